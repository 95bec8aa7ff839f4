/*
 * Runs at most one Bluetooth LE scan for the single instance. Each advertisement carrying iBeacon
 * manufacturer data becomes a "uuid-major-minor" key in a shared synchronized set, and only the
 * first sighting of a key is logged. start checks and sets the callback under the instance lock,
 * so two calls cannot both start a scan.
 */
package com.Renrivo.android.slitte.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.Renrivo.android.helpers.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Scans for iBeacons (Apple manufacturer data, type 0x02 0x15) once Bluetooth is on and keeps the beacons seen.
 */
public class BeaconHandler {

    private static final int APPLE_COMPANY_ID = 0x004C;

    private static BeaconHandler instance;

    private final Set<String> m_beacons = Collections.synchronizedSet(new HashSet<String>());
    private ScanCallback m_scanCallback;

    public static synchronized BeaconHandler getInstance() {
        if (instance == null) {
            instance = new BeaconHandler();
        }
        return instance;
    }

    /** Starts the beacon scan unless it runs already or Bluetooth is off (then a later call starts it). */
    public synchronized void start(Context context) {
        android.bluetooth.BluetoothManager manager =
                (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // A set callback means a scan already runs; with Bluetooth off nothing is stored, so a
        // later call can still start it.
        if (m_scanCallback != null || adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        m_scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String beacon = beaconId(result.getScanRecord());
                // add returns false for a key already in the set, so each beacon is logged once.
                if (beacon != null && m_beacons.add(beacon)) {
                    Logger.i("BeaconHandler", "beacon in range: " + beacon);
                }
            }
        };
        adapter.getBluetoothLeScanner().startScan(m_scanCallback);
    }

    /** "uuid-major-minor" of an iBeacon advertisement, else null. */
    private static String beaconId(ScanRecord record) {
        byte[] data = record != null ? record.getManufacturerSpecificData(APPLE_COMPANY_ID) : null;
        // Needs 22 bytes: type and length 0x02 0x15, then 16 UUID bytes (2–17), major (18–19) and
        // minor (20–21).
        if (data == null || data.length < 22 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            uuid.append(String.format("%02x", data[i]));
        }
        // Big-endian unsigned 16 bits: bytes 0x01 0x02 give 1 × 256 + 2 = 258; the & 0xff stops
        // sign extension of bytes at or above 0x80.
        int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        return uuid + "-" + major + "-" + minor;
    }
}
