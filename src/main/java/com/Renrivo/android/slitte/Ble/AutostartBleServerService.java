/*
 * Bound service that advertises a connectable BLE signal carrying the setup key as service data
 * under a fixed service UUID. A client binds, gets the service through LocalBinder and calls
 * publishServer. The advertise callback, or a missing or disabled adapter, then reports STARTED or
 * STOPPED as an int to the main activity's scanBleCallback. Advertising stops on unbind and on
 * destroy, and each publishServer call first stops any earlier advertising.
 */
package com.Renrivo.android.slitte.Ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;

import java.nio.charset.StandardCharsets;

/**
 * Advertises the app's setup server over BLE with the setup key (SlitteApp.getSetupKey()) as service data, while
 * bound. The advertising status goes to SlitteActivity's scanBleCallback.
 */
public class AutostartBleServerService extends Service {

    /**
     * Service-data key of the advertisement; a scanner has to look for this UUID to find the setup
     * key.
     */
    private static final ParcelUuid SETUP_UUID = ParcelUuid.fromString("0000fd5a-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public AutostartBleServerService getServerInstance() {
            return AutostartBleServerService.this;
        }
    }

    private final IBinder m_binder = new LocalBinder();
    private BluetoothLeAdvertiser m_advertiser;

    private final AdvertiseCallback m_advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            report(Ble.BleStatus.STARTED);
        }

        @Override
        public void onStartFailure(int errorCode) {
            report(Ble.BleStatus.STOPPED);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopAdvertising();
        // Returning false means onRebind is not called when clients bind again, so advertising
        // resumes only through a new publishServer call.
        return false;
    }

    @Override
    public void onDestroy() {
        stopAdvertising();
        super.onDestroy();
    }

    /** Starts advertising with the setup key; STOPPED is reported when Bluetooth is missing or off. */
    public void publishServer() {
        // Stopping first keeps a repeated publishServer call from starting a second advertisement
        // with the same callback, which the Bluetooth stack rejects as already started.
        stopAdvertising();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // getBluetoothLeAdvertiser returns null when Bluetooth is off or the device cannot
        // advertise, so in all three cases STOPPED is reported and nothing starts.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeAdvertiser() == null) {
            report(Ble.BleStatus.STOPPED);
            return;
        }
        String setupKey = SlitteApp.getSetupKey();
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(true).build();
        // A null setup key is sent as empty service data. The key's UTF-8 bytes must fit in the
        // advertising packet, otherwise onStartFailure reports STOPPED.
        AdvertiseData data = new AdvertiseData.Builder()
                .addServiceData(SETUP_UUID, (setupKey != null ? setupKey : "").getBytes(StandardCharsets.UTF_8)).build();
        m_advertiser = adapter.getBluetoothLeAdvertiser();
        // The result arrives later through m_advertiseCallback, so STARTED is reported only after
        // the stack accepts the advertisement.
        m_advertiser.startAdvertising(settings, data, m_advertiseCallback);
    }

    private void stopAdvertising() {
        if (m_advertiser != null) {
            m_advertiser.stopAdvertising(m_advertiseCallback);
            // Clearing the field makes a second call do nothing, such as onDestroy running after
            // onUnbind.
            m_advertiser = null;
        }
    }

    private static void report(Ble.BleStatus status) {
        SlitteActivity activity = SlitteActivity.getInstance();
        // When there is no activity instance or no callback is set, the status is dropped.
        if (activity != null && activity.scanBleCallback != null) {
            activity.scanBleCallback.callback(status.getValue());
        }
    }
}
