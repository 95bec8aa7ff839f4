package com.Renrivo.android.chayns.calls.data;

/** Answer of the BLE server call (sent to the page as JSON). */
public class BleServerResponse {
    private int bleStatus;

    public void setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
    }
}
