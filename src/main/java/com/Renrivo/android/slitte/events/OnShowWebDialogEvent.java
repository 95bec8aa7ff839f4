/*
 * Immutable event with a single showing flag, fixed at construction.
 */
package com.Renrivo.android.slitte.events;

public class OnShowWebDialogEvent {
    private final boolean showing;

    public OnShowWebDialogEvent(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }
}
