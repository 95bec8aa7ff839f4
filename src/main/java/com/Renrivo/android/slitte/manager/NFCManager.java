package com.Renrivo.android.slitte.manager;

import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * Reads the RFID (tag id) of a scanned NFC tag.
 */
public class NFCManager {

    private static NFCManager instance;

    public static synchronized NFCManager getInstance() {
        if (instance == null) {
            instance = new NFCManager();
        }
        return instance;
    }

    /** The tag id (NfcAdapter.EXTRA_ID) as hex, upper or lower case; null when the intent carries none. */
    public String getRFID(Intent intent, boolean upperCase) {
        byte[] id = intent != null ? intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) : null;
        if (id == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : id) {
            hex.append(String.format(upperCase ? "%02X" : "%02x", b));
        }
        return hex.toString();
    }
}
