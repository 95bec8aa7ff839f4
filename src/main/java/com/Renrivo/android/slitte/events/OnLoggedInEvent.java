/*
 * Immutable event with a single success flag, set by its constructor.
 */
package com.Renrivo.android.slitte.events;

public class OnLoggedInEvent {
    private final boolean success;

    public OnLoggedInEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
