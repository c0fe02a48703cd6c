/*
 * Keeps one GATT connection that bound callers start and stop through the LocalBinder instance.
 * init looks up and caches the Bluetooth adapter, and connect needs it. connect replaces any
 * earlier GATT object with a new one. The callback records the connection state and turns GATT
 * events into broadcasts. On connect it sends the connected action and starts service discovery,
 * which is followed by the services-discovered action. Each characteristic change becomes a data
 * broadcast carrying the value as hex.
 */
package com.privomex.app.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.privomex.app.utils.Utils;

/**
 * Keeps the one GATT connection to the device and broadcasts its events to the screens that bind
 * it (DeviceConnActivity and DeviceDataActivity).
 */
public class BleService extends Service {
    /**
     * Receivers filter on these action strings. EXTRA_DATA is the key of the hex payload in
     * ACTION_DATA_AVAILABLE.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * This field is public, so bound callers reach the GATT object directly. connect replaces it,
     * and disconnect leaves it set.
     */
    public BluetoothGatt mBluetoothGatt;

    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    /**
     * connect sets this to CONNECTING, and only the callback moves it to CONNECTED or
     * DISCONNECTED.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * False when the phone has no Bluetooth adapter.
     */
    public boolean init() {
        // The adapter is looked up once and then cached. It stays null when the system has no
        // Bluetooth manager.
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Opens a new GATT connection to the address, closing the one before; the result comes as
     * broadcasts.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // The old GATT object is closed first, so at most one connection is held.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothDeviceAddress = address;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // With autoConnect false this is a direct connection attempt, not a wait until the device
        // appears.
        mBluetoothGatt = device.connectGatt(this, false, gattCallback);
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // This only asks for a disconnect. The state and the broadcast change when the
            // callback reports DISCONNECTED.
            mBluetoothGatt.disconnect();
        }
    }

    public int getConnectState() {
        return mConnectionState;
    }

    public String getBluetoothDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Intermediate states such as CONNECTING and DISCONNECTING are ignored here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            // Example: the value bytes {0x01, (byte) 0xAB} are sent as "01AB".
            intent.putExtra(EXTRA_DATA, Utils.bytesToHex(characteristic.getValue()));
            sendBroadcast(intent);
        }
    };
}
