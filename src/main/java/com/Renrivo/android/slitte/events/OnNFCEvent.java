/*
 * Immutable event with one activate flag, fixed at construction.
 */
package com.Renrivo.android.slitte.events;

public class OnNFCEvent {
    private final boolean activate;

    public OnNFCEvent(boolean activate) {
        this.activate = activate;
    }

    public boolean isActivate() {
        return activate;
    }
}
