package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;

import java.util.Arrays;

/**
 * Confirms a recognised NFC tag (INTENT_EXTRA_NFC_DATA) by vibrating when INTENT_EXTRA_VIBRATE is set; the same tag
 * again within INTENT_EXTRA_INTERVAL ms is not confirmed twice. Stops itself after each request.
 */
public class NFCRecognitionCheckService extends Service {

    private static byte[] s_lastTagId;
    private static long s_lastRecognition;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Intent tagIntent = intent.getParcelableExtra("INTENT_EXTRA_NFC_DATA");
            byte[] tagId = tagIntent != null ? tagIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID) : null;
            long now = SystemClock.elapsedRealtime();
            boolean repeated = tagId != null && Arrays.equals(tagId, s_lastTagId)
                    && now - s_lastRecognition < intent.getIntExtra("INTENT_EXTRA_INTERVAL", 0);
            s_lastTagId = tagId;
            s_lastRecognition = now;
            if (!repeated && intent.getBooleanExtra("INTENT_EXTRA_VIBRATE", false)) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0L, 150L, 100L, 150L}, -1);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
