/*
 * Keeps one advertiser built on the application context, so no activity is held. startBle reads
 * the session's person id and, when LE advertising is available, broadcasts it as UTF-8 service
 * data under a fixed service UUID, low-power and non-connectable; the advertising flag follows
 * what the callback reports.
 */
package com.Renrivo.android.slitte.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.Renrivo.android.helpers.Logger;

import java.nio.charset.StandardCharsets;

/**
 * Advertises the signed-in user's person id over BLE so that nearby devices can find the person.
 */
public class BlePersonFinderManager {

    private static final ParcelUuid PERSON_FINDER_UUID = ParcelUuid.fromString("0000fd5b-0000-1000-8000-00805f9b34fb");

    private static BlePersonFinderManager instance;

    private final Context m_context;
    /**
     * Set only by the advertise callback, so it stays false until the stack reports success and
     * turns false again after a failure.
     */
    private volatile boolean m_advertising;

    private final AdvertiseCallback m_advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            m_advertising = true;
        }

        @Override
        public void onStartFailure(int errorCode) {
            m_advertising = false;
            Logger.e("BLE person finder advertising failed: " + errorCode);
        }
    };

    private BlePersonFinderManager(Context context) {
        m_context = context.getApplicationContext();
    }

    /**
     * The context of the first call is used; contexts passed later are ignored.
     */
    public static synchronized BlePersonFinderManager get(Context context) {
        if (instance == null) {
            instance = new BlePersonFinderManager(context);
        }
        return instance;
    }

    public boolean isAdvertising() {
        return m_advertising;
    }

    /** Starts advertising the person id; nothing without a session or with Bluetooth off. */
    public void startBle() {
        String personId = LoginManager.getInstance().getPersonId();
        android.bluetooth.BluetoothManager manager =
                (android.bluetooth.BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // Without a session there is no id to send; with Bluetooth off or no advertiser the call
        // just returns and can be made again later.
        if (personId == null || adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeAdvertiser() == null) {
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER).setConnectable(false).build();
        // The id is sent as raw UTF-8 bytes, so a receiver gets it back by decoding the service
        // data with the same charset.
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceData(PERSON_FINDER_UUID, personId.getBytes(StandardCharsets.UTF_8)).build();
        adapter.getBluetoothLeAdvertiser().startAdvertising(settings, data, m_advertiseCallback);
    }
}
