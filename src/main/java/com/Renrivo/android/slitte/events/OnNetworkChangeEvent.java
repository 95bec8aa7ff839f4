/*
 * Immutable event whose connected flag sits in a nested Response object that the constructor
 * builds. Only code in this package can create a Response, because that constructor is
 * package-private.
 */
package com.Renrivo.android.slitte.events;

public class OnNetworkChangeEvent {
    private final Response response;

    public OnNetworkChangeEvent(boolean connected) {
        response = new Response(connected);
    }

    public Response getResponse() {
        return response;
    }

    public static class Response {
        private final boolean connected;

        Response(boolean connected) {
            this.connected = connected;
        }

        public boolean isConnected() {
            return connected;
        }
    }
}
