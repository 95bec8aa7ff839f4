package com.Renrivo.android.chayns.calls.data;

public class Ble {
    /** Status of the BLE (setup) server as reported to the page. */
    public enum BleStatus {
        STOPPED(0), STARTED(1);

        private final int value;

        BleStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
