package com.Renrivo.android.chayns.calls.action.general;

public class QRScanCall {
    /** Camera the QR scanner uses. */
    public enum CameraType {
        BACK, FRONT
    }
}
