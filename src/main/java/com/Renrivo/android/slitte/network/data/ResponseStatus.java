package com.Renrivo.android.slitte.network.data;

/**
 * Status answer of the server.
 */
public class ResponseStatus {

    private int statusCode;
    private String statusMessage;

    public ResponseStatus() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
