/*
 * Runs a Bluetooth LE GATT server inside a bound service. A client binds through LocalBinder and
 * calls initialize, which opens the server and publishes one primary service with a notify-only
 * command characteristic and a writable result characteristic. startWifiScan and bleConnectWifi
 * then build a JSON command, and sendCommand stores it as the command value and notifies every
 * connected device. The device's write to the result characteristic is passed as UTF-8 text to the
 * callback of the latest command. The GATT callback keeps m_devices in step with connections and
 * reports the address list to the initialize callback on each change; unbinding closes the server,
 * so initialize must run again after a new bind.
 */
package com.Renrivo.android.slitte.Ble;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BLE GATT server for setting up Wi-Fi on a device: the device connects, the app sends it commands (Wi-Fi scan,
 * Wi-Fi connect) as notifications of the command characteristic, and the device writes its answer to the result
 * characteristic. Status goes to the callbacks as BleServerResponse, the connected devices as a list of addresses,
 * a device's answer as its text.
 */
public class BleServerService extends Service {

    /**
     * These identify the one service and its two characteristics built in initialize; incoming
     * writes are routed by comparing against RESULT_UUID, so changing a value changes which writes
     * reach the result callback.
     */
    static final UUID SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID COMMAND_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID RESULT_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Returned by onBind so a client in the same process can call this service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BleServerService getService() {
            return BleServerService.this;
        }
    }

    private final IBinder m_binder = new LocalBinder();
    /**
     * Devices that reported a connected state. Copy-on-write means the loops in sendCommand and
     * sendConnectedDevices run over a snapshot and never fail when the GATT callback changes the
     * list meanwhile.
     */
    private final List<BluetoothDevice> m_devices = new CopyOnWriteArrayList<>();
    private BluetoothGattServer m_server;
    /**
     * Kept so sendCommand sets its value on the very characteristic object that was added to the
     * server.
     */
    private BluetoothGattCharacteristic m_command;
    /**
     * Set by initialize; it receives the start status and, after every connection change, the list
     * of addresses.
     */
    private Callback<Object> m_serverCallback;
    /**
     * Callback of the most recently sent command; every write to the result characteristic goes
     * here, so an answer is delivered to whichever command was sent last.
     */
    private Callback<Object> m_resultCallback;

    private final BluetoothGattServerCallback m_gattCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // Any state other than connected removes the device; removing a device that is not in
            // the list changes nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                m_devices.add(device);
            } else {
                m_devices.remove(device);
            }
            // Reports after every state change, even one that left the list as it was; with no
            // initialize callback nothing is sent.
            sendConnectedDevices(m_serverCallback);
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Acknowledges the write before handling it, echoing offset and value, so the device's
            // write completes even for a characteristic other than the result one.
            if (responseNeeded) {
                m_server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
            // Writes to any other characteristic are only acknowledged, and a result write with no
            // pending callback is dropped.
            if (RESULT_UUID.equals(characteristic.getUuid()) && m_resultCallback != null) {
                m_resultCallback.callback(new String(value, StandardCharsets.UTF_8));
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing here ties the server's life to the binding; with m_server null, sendCommand
        // answers null until initialize runs again.
        if (m_server != null) {
            m_server.close();
            m_server = null;
        }
        m_devices.clear();
        // false asks for no onRebind, so a later bind goes through onBind again.
        return false;
    }

    /** Opens the GATT server and answers STARTED; STOPPED and false when Bluetooth is missing or off. */
    public boolean initialize(Context context, Callback<Object> callback) {
        // Stored first, because the GATT callback reads it for connection reports once the server
        // is open.
        m_serverCallback = callback;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A manager, an adapter and an enabled adapter are all required; if any is missing,
        // m_server stays null and STOPPED is reported.
        boolean enabled = manager != null && manager.getAdapter() != null && manager.getAdapter().isEnabled();
        m_server = enabled ? manager.openGattServer(context, m_gattCallback) : null;
        // The null check covers both the disabled case and a null returned by openGattServer.
        if (m_server == null) {
            answerStatus(callback, BleServerCall.BleServerStatus.STOPPED);
            return false;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Readable and notifying: commands reach devices only as notifications sent by sendCommand
        // after it sets this value.
        m_command = new BluetoothGattCharacteristic(COMMAND_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(m_command);
        // Write-only, so device answers can arrive only through onCharacteristicWriteRequest.
        service.addCharacteristic(new BluetoothGattCharacteristic(RESULT_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        m_server.addService(service);
        answerStatus(callback, BleServerCall.BleServerStatus.STARTED);
        return true;
    }

    /**
     * Wraps the status value in a BleServerResponse; a null callback receives nothing.
     */
    private static void answerStatus(Callback<Object> callback, BleServerCall.BleServerStatus status) {
        if (callback != null) {
            BleServerResponse response = new BleServerResponse();
            response.setBleStatus(status.getValue());
            callback.callback(response);
        }
    }

    /** Answers the addresses of the connected devices. */
    public void sendConnectedDevices(Callback<Object> callback) {
        // Builds a fresh list of address strings from the current snapshot; with no devices, the
        // callback receives an empty list.
        if (callback != null) {
            List<String> addresses = new ArrayList<>();
            for (BluetoothDevice device : m_devices) {
                addresses.add(device.getAddress());
            }
            callback.callback(addresses);
        }
    }

    /**
     * Sends an object with action scanWifi and the customer number; the device's answer arrives as
     * text through the callback.
     */
    public void startWifiScan(String customerNumber, Callback<Object> callback) {
        JsonObject command = new JsonObject();
        command.addProperty("action", "scanWifi");
        command.addProperty("customerNumber", customerNumber);
        sendCommand(command, callback);
    }

    /**
     * Packs all Wi-Fi parameters into one connectWifi command; the security type is added as a
     * number and the rest as strings.
     */
    public void bleConnectWifi(String bssId, String password, int securityType, String identity, String identityPhase2,
                               String anonymousIdentity, Callback<Object> callback) {
        JsonObject command = new JsonObject();
        command.addProperty("action", "connectWifi");
        command.addProperty("bssId", bssId);
        command.addProperty("password", password);
        command.addProperty("securityType", securityType);
        command.addProperty("identity", identity);
        command.addProperty("identityPhase2", identityPhase2);
        command.addProperty("anonymousIdentity", anonymousIdentity);
        sendCommand(command, callback);
    }

    /** Notifies the connected devices of the command; their answer goes to the callback, null when none is connected. */
    private void sendCommand(JsonObject command, Callback<Object> callback) {
        // With no server or no connected device, the callback receives null at once and the
        // previous m_resultCallback stays in place.
        if (m_server == null || m_devices.isEmpty()) {
            if (callback != null) {
                callback.callback(null);
            }
            return;
        }
        // Set before notifying, so an answer that arrives quickly already finds this command's
        // callback.
        m_resultCallback = callback;
        // The whole JSON text becomes one characteristic value, encoded as UTF-8.
        m_command.setValue(command.toString().getBytes(StandardCharsets.UTF_8));
        for (BluetoothDevice device : m_devices) {
            // false sends a notification rather than an indication, so the device returns no
            // confirmation.
            m_server.notifyCharacteristicChanged(device, m_command, false);
        }
    }
}
