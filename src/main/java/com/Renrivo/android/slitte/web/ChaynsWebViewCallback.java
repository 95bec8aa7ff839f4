package com.Renrivo.android.slitte.web;

/** Keys under which a page registers its JS callbacks. */
public enum ChaynsWebViewCallback {
    GEO_LOCATION,
    BLUETOOTH,
    SUMUP_PAYMENT,
    GOOGLEPAY_PAYMENT_REQUEST,
    BACK_BUTTON,
    QR_CODE,
    SPEECH_TO_TEXT,
    INTERNAL_URL_CLOSE,
    VISIBILITY_CHANGE,
    NFC_RECOGNITION,
    NFC_RFID,
    NFC_PERSON_ID
}
