/*
 * Stand-in for the Bluetooth LE heating device itself, which is hardware: a peripheral under
 * Robolectric's Bluetooth shadows. While in reach it advertises its name and address to the LE
 * scans the phone runs, accepts the phone's GATT connection, offers service 0000ffe0 with a
 * notifying first characteristic (with its configuration descriptor) and a writable second one,
 * reports its state every second as a 50-byte status frame, and takes the mode and temperatures
 * of each command written to it.
 */
package com.privomex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.privomex.app.service.BleService;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class HeatingDevice {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    public int battery = 80;
    public boolean charging;
    public int mode = 1;
    /** Temperatures of modes 1 to 4, three each: the factory presets until a command changes them. */
    public final int[][] temps = {{190, 188, 182}, {200, 198, 192}, {210, 208, 202}, {220, 218, 212}};
    public final int[] times = {119, 79, 69};

    private final BleService phone;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGatt served;
    private BluetoothGattCharacteristic notify;
    private byte[] lastCommand;
    private boolean inReach;

    /** A device near the phone whose BleService would connect to it. */
    public HeatingDevice(String name, String address, BleService phone) {
        this.name = name;
        this.address = address;
        this.phone = phone;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!inReach) {
                return;
            }
            advertise();
            BluetoothGatt asked = phone.mBluetoothGatt;
            if (asked != null && asked != served && address.equals(asked.getDevice().getAddress())
                    && !shadowOf(asked).isClosed()) {
                accept(asked);
            }
            if (gatt != null && shadowOf(gatt).isConnected()) {
                takeCommand();
                report();
            }
            radio.postDelayed(this, 1000);
        }
    };

    /** Switches the device on near the phone: from now on it advertises, connects and reports. */
    public void bringIntoReach() {
        inReach = true;
        radio.removeCallbacks(tick);
        radio.post(tick);
    }

    /** Switches the device off: the connection drops and it no longer advertises. */
    public void dropConnection() {
        inReach = false;
        radio.removeCallbacks(tick);
        if (gatt != null && shadowOf(gatt).isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
        gatt = null;
    }

    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(), 0, record, 2, name.length());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    private void accept(BluetoothGatt asked) {
        gatt = asked;
        served = asked;
        lastCommand = null;
        shadowOf(gatt.getDevice()).setName(name);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(address);
    }

    /** Takes mode, temperatures and times from the command written last, if it is new. */
    private void takeCommand() {
        byte[] command = shadowOf(gatt).getLatestWrittenBytes();
        if (command == null || command == lastCommand || command.length < 18 || (command[0] & 0xff) != 0xBB) {
            return;
        }
        lastCommand = command;
        mode = command[2] & 0x0f;
        for (int i = 0; i < 3; i++) {
            temps[mode - 1][i] = command[3 + i] & 0xff;
            times[i] = command[15 + i] & 0xff;
        }
    }

    /** The 50-byte status frame, as the app reads it. */
    private byte[] frame() {
        byte[] frame = new byte[50];
        frame[0] = (byte) 0xAA;
        for (int m = 0; m < 4; m++) {
            for (int i = 0; i < 3; i++) {
                frame[4 + m * 3 + i] = (byte) temps[m][i];
            }
        }
        frame[16] = (byte) mode;
        for (int i = 0; i < 3; i++) {
            frame[17 + i] = (byte) times[i];
        }
        frame[29] = (byte) battery;
        frame[31] = (byte) (charging ? 1 : 0);
        frame[49] = (byte) 0x88;
        return frame;
    }

    private void report() {
        notify.setValue(frame());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected() && phone.getConnectState() == BluetoothProfile.STATE_CONNECTED;
    }
}
