/*
 * Immutable event carrying one message string for its subscribers.
 */
package com.Renrivo.android.slitte.events;

public class OnShowNotificationEvent {
    private final String message;

    public OnShowNotificationEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
