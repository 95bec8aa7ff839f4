package com.Renrivo.android.nfc;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the data of an NFC tag intent: the first NDEF text or URI record.
 */
public class NFCReader {

    /** The text (without language code) or URI of the first such record, else null. */
    public String getDataFromIntent(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null) {
            return null;
        }
        for (Parcelable message : messages) {
            for (NdefRecord record : ((NdefMessage) message).getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    byte[] payload = record.getPayload();
                    int languageLength = payload[0] & 0x3f;
                    boolean utf16 = (payload[0] & 0x80) != 0;
                    return new String(payload, 1 + languageLength, payload.length - 1 - languageLength,
                            utf16 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
                }
                Uri uri = record.toUri();
                if (uri != null) {
                    return uri.toString();
                }
            }
        }
        return null;
    }
}
