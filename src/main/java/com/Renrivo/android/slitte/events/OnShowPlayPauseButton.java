/*
 * Immutable event with a single showing flag, fixed at construction.
 */
package com.Renrivo.android.slitte.events;

public class OnShowPlayPauseButton {
    private final boolean showing;

    public OnShowPlayPauseButton(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }
}
