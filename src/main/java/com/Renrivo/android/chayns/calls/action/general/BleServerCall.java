package com.Renrivo.android.chayns.calls.action.general;

public class BleServerCall {
    /** Status of the BLE server (Wi-Fi provisioning) as reported to the page. */
    public enum BleServerStatus {
        STOPPED(0), STARTED(1);

        private final int value;

        BleServerStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
