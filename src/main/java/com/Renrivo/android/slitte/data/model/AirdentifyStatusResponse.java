package com.Renrivo.android.slitte.data.model;

/**
 * Airdentify status answer of the server.
 */
public class AirdentifyStatusResponse {

    private int range;

    public AirdentifyStatusResponse() {
    }

    public int getRange() {
        return range;
    }
}
