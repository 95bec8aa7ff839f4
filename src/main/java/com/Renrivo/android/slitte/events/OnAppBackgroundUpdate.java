/*
 * Immutable event with one bgChange flag, fixed at construction and read through isBgChange.
 */
package com.Renrivo.android.slitte.events;

public class OnAppBackgroundUpdate {
    private final boolean bgChange;

    public OnAppBackgroundUpdate(boolean bgChange) {
        this.bgChange = bgChange;
    }

    public boolean isBgChange() {
        return bgChange;
    }
}
