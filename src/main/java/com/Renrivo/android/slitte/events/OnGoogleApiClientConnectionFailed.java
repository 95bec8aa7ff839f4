/*
 * Immutable event carrying one integer error code, which is returned unchanged.
 */
package com.Renrivo.android.slitte.events;

public class OnGoogleApiClientConnectionFailed {
    private final int errorCode;

    public OnGoogleApiClientConnectionFailed(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
