/*
 * Immutable event carrying one access code string, which getAccessCode returns unchanged.
 */
package com.Renrivo.android.slitte.events;

public class OnInstaLoggedInEvent {
    private final String accessCode;

    public OnInstaLoggedInEvent(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getAccessCode() {
        return accessCode;
    }
}
