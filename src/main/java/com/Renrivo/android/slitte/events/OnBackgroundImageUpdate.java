/*
 * Event built with a single boolean flag, which it keeps in a final field.
 */
package com.Renrivo.android.slitte.events;

public class OnBackgroundImageUpdate {
    private final boolean update;

    public OnBackgroundImageUpdate(boolean update) {
        this.update = update;
    }
}
