package com.Renrivo.android.slitte.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The BLE scan a page asks for: each device found goes to the page's callback (its address) until the scan is
 * stopped (SlitteActivity stops it on every page change).
 */
public class BluetoothManager {

    private static BluetoothManager instance;

    private BluetoothLeScanner m_scanner;
    private ScanCallback m_scanCallback;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    /** Starts a scan (replacing a running one); nothing with Bluetooth off. */
    public synchronized void startScan(Context context, final Callback<String> deviceCallback) {
        stopScan();
        android.bluetooth.BluetoothManager manager =
                (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        m_scanner = adapter.getBluetoothLeScanner();
        m_scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                deviceCallback.callback(result.getDevice().getAddress());
            }
        };
        m_scanner.startScan(m_scanCallback);
    }

    public synchronized boolean isActive() {
        return m_scanCallback != null;
    }

    public synchronized void stopScan() {
        if (m_scanCallback != null) {
            m_scanner.stopScan(m_scanCallback);
            m_scanCallback = null;
        }
    }
}
