/*
 * Abstract base screen that binds to BleService for the device address passed in the launching
 * intent. It sets up that device's read and write characteristics and turns incoming data
 * broadcasts into calls on four abstract hooks for subclasses. Setup runs on two paths:
 * onServiceConnected reuses an existing connection to the same address and otherwise asks the
 * service to connect, and the services-discovered broadcast repeats the characteristic setup. Both
 * paths pick the service whose UUID starts with 0000ffe0, enable notifications on its first
 * characteristic and keep its second as gattWriteChar. The flag enableDataRead gates frame
 * parsing: it is set on resume, cleared on pause and during writeDeviceData, and set again by a
 * delayed handler task after each write.
 */
package com.privomex.app.bletester;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.privomex.app.constant.CONF;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.Mode;
import com.privomex.app.model.Time;
import com.privomex.app.service.BleService;
import com.privomex.app.utils.DeviceLog;
import com.privomex.app.utils.Func;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class DeviceConnActivity extends BasicActivity {
    /**
     * Static, so the address and name are shared by every instance of every subclass; onCreate
     * overwrites them only when the launching intent carries DEVICE_ADDRESS.
     */
    protected static String bleAddress;
    protected static String bleName;
    /**
     * Set when the binding completes and cleared on disconnect, so code running before
     * onServiceConnected sees null.
     */
    protected BleService bleService;
    /**
     * Target of writeDeviceData; it stays null until a setup path finds the service with at least
     * two characteristics, and while it is null writeDeviceData returns false.
     */
    public BluetoothGattCharacteristic gattWriteChar;
    /**
     * When false, ACTION_DATA_AVAILABLE broadcasts are ignored entirely, so frames arriving during
     * a write or while paused are dropped rather than queued.
     */
    protected boolean enableDataRead;
    /**
     * Main-looper handler whose only task is the delayed unlock posted after a write; onPause
     * clears all its callbacks.
     */
    private Handler unlockHandler = new Handler(Looper.getMainLooper());

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the bound service returning its LocalBinder, which holds for the
            // in-process BleService.
            BleService.LocalBinder binder = (BleService.LocalBinder) service;
            bleService = binder.getService();
            // finish only schedules the close; the checks below still run in this call.
            if (!bleService.init()) {
                finish();
            }
            // The existing link is reused only if the service already holds a GATT object
            // connected to the same address this screen was opened for; any other state, including
            // a link to a different device, falls through to connect(bleAddress).
            if (bleService.mBluetoothGatt != null && bleService.getConnectState() == BluetoothGatt.STATE_CONNECTED
                    && bleService.getBluetoothDeviceAddress().equals(bleAddress)) {

                List<BluetoothGattService> services = bleService.mBluetoothGatt.getServices();
                // services keyed by the first 8 characters of their UUID
                Map<String, UUID> uuidMap = new HashMap<>();
                // If two services share the same eight-character prefix, the later one in the list
                // replaces the earlier one in the map.
                for (BluetoothGattService service2: services) {
                    UUID uuid = service2.getUuid();
                    String preUuidStr = uuid.toString().substring(0,8);
                    uuidMap.put(preUuidStr, uuid);
                }

                //------read
                UUID readServiceUUID = uuidMap.get("0000ffe0");
                if (bleService.mBluetoothGatt.getService(readServiceUUID)!=null) {
                    // The read characteristic is simply the first one the service lists, not
                    // chosen by UUID or property.
                    UUID readUUID = bleService.mBluetoothGatt.getService(readServiceUUID).getCharacteristics().get(0).getUuid();
                    BluetoothGattCharacteristic readChar = bleService.mBluetoothGatt.getService(readServiceUUID).getCharacteristic(readUUID);
                    // Notifications are enabled through the characteristic's first descriptor, if
                    // it has any; the descriptor write is issued and its result is not checked.
                    if (readChar.getDescriptors().size() != 0) {
                        BluetoothGattDescriptor descriptor = readChar.getDescriptors().get(0);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        bleService.mBluetoothGatt.writeDescriptor(descriptor);
                    }
                    // The checks below run in order and each call replaces the previous setting,
                    // so the final state is on exactly when NOTIFY is set; e.g. properties
                    // WRITE|NOTIFY first turn it off, then on.
                    final int charaProp = readChar.getProperties();

                    // notifications are only enabled for the notify property
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                        bleService.mBluetoothGatt.setCharacteristicNotification(readChar, false);
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                        bleService.mBluetoothGatt.setCharacteristicNotification(readChar, false);
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                        bleService.mBluetoothGatt.setCharacteristicNotification(readChar, false);
                    }
                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                        bleService.mBluetoothGatt.setCharacteristicNotification(readChar, true);
                    }
                } else {
                    DeviceLog.addLine("read service returns null");
                }

                //------write
                UUID writeServiceUUID = uuidMap.get("0000ffe0");
                // The write characteristic is the service's second one, so a service with a single
                // characteristic leaves gattWriteChar unchanged.
                if (bleService.mBluetoothGatt.getService(writeServiceUUID)!=null
                        && bleService.mBluetoothGatt.getService(writeServiceUUID).getCharacteristics().size() > 1){
                    UUID writeUUID = bleService.mBluetoothGatt.getService(writeServiceUUID).getCharacteristics().get(1).getUuid();
                    gattWriteChar = bleService.mBluetoothGatt.getService(writeServiceUUID).getCharacteristic(writeUUID);
                } else {
                    DeviceLog.addLine("write service returns null");
                }


            } else {
                // No characteristic setup happens on this path; it is left to the
                // services-discovered broadcast handled in the receiver.
                bleService.connect(bleAddress);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost, not on unbindService; after this
            // getDeviceName returns an empty string.
            bleService = null;
        }
    };

    /**
     * Handles four of the actions registered in gattUpdateIntentFilter: connect, disconnect,
     * service discovery and data; the other three registered actions reach onReceive but match no
     * branch.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
               DeviceLog.addLine("device is connected");
               DeviceLog.addLine("device address is: "+bleAddress);
                postConnectTask();
            }
            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                DeviceLog.addLine("device is disconnected");
                postDisconnectTask();
            }
            if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                DeviceLog.addLine("device service discovered");
                // The RSSI request and the Func calls storing the latest connect time and device
                // run before the subclass hook, so they are already done when
                // postServiceDiscoverTask runs.
                DeviceConnActivity.this.bleService.mBluetoothGatt.readRemoteRssi();
                Func.setMostRecentConnectTime();
                Func.setMostRecentConnectDevice(bleAddress);

                // The hook runs before characteristic setup, so gattWriteChar may still be null or
                // left from an earlier connection while it executes.
                postServiceDiscoverTask();

                List<BluetoothGattService> services = bleService.mBluetoothGatt.getServices();
                Map<String, UUID> uuidMap = new HashMap<>();
                for (BluetoothGattService service:services) {
                    UUID uuid = service.getUuid();
                    String preUuidStr = uuid.toString().substring(0,8);
                    uuidMap.put(preUuidStr, uuid);
                }

                //------read
                UUID readServiceUUID = uuidMap.get("0000ffe0");
                // Without the service, or with fewer than its two characteristics, the device
                // offers nothing to read from or write to.
                BluetoothGattService readService = bleService.mBluetoothGatt.getService(readServiceUUID);
                if (readService == null || readService.getCharacteristics().size() < 2) {
                    DeviceLog.addLine("read service returns null");
                    // Returning here leaves gattWriteChar as it was, and no notification setup is
                    // attempted.
                    return;
                }
                UUID readUUID = bleService.mBluetoothGatt.getService(readServiceUUID).getCharacteristics().get(0).getUuid();
                BluetoothGattCharacteristic readChar = bleService.mBluetoothGatt.getService(readServiceUUID).getCharacteristic(readUUID);
                if (readChar.getDescriptors().size() != 0) {
                    BluetoothGattDescriptor descriptor = readChar.getDescriptors().get(0);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bleService.mBluetoothGatt.writeDescriptor(descriptor);
                }
                // Same ordering rule as in onServiceConnected: the last matching check wins, so
                // notifications end up on only when NOTIFY is set.
                final int charaProp = readChar.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    bleService.mBluetoothGatt.setCharacteristicNotification(readChar, false);
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    bleService.mBluetoothGatt.setCharacteristicNotification(readChar, false);
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    bleService.mBluetoothGatt.setCharacteristicNotification(readChar, false);
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    bleService.mBluetoothGatt.setCharacteristicNotification(readChar, true);
                }
                try {
                    // Blocks the main thread, where this receiver runs, for 200 ms between the
                    // notification setup and the write characteristic lookup.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //------write
                UUID writeServiceUUID = uuidMap.get("0000ffe0");
                // The size check above guarantees a second characteristic exists, so get(1) stays
                // in range here.
                UUID writeUUID = bleService.mBluetoothGatt.getService(writeServiceUUID).getCharacteristics().get(1).getUuid();
                gattWriteChar = bleService.mBluetoothGatt.getService(writeServiceUUID).getCharacteristic(writeUUID);

            }

            // Only a frame that starts at the first AA00, ends at the next 0088 inclusive and is
            // exactly 100 characters long is parsed; anything else is ignored.
            if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                if (enableDataRead) {
                    final Bundle bundle = intent.getExtras();
                    String data = bundle.getString("com.example.bluetooth.le.EXTRA_DATA");
                    if (data != null) {
                        int indexStart = data.indexOf("AA00");
                        if (indexStart != -1) {
                            String dataRev = data.substring(indexStart);
                            int indexEnd = dataRev.indexOf("0088");
                            // indexEnd+4 keeps the four end-marker characters; e.g. 92 characters
                            // between the markers give 4 + 92 + 4 = 100. With no end marker
                            // indexEnd is -1, the cut keeps three characters and the length test
                            // rejects it.
                            dataRev = dataRev.substring(0, indexEnd+4);
                            if (dataRev.length() == 100) {
                                String deviceChargingStatus = Func.getDeviceChargingStatus(dataRev);
                                // Each field is compared with the values Func stored from the
                                // previous frame; a change in charging status, battery or settings
                                // triggers postDataTask.
                                boolean chargingStateChanged = !deviceChargingStatus.equals(Func.getStoredDeviceChargingStatus());
                                // battery stays -1 when the hex field equals the stored one, so -1
                                // tells postDataTask the level is unchanged; e.g. a new field 5A
                                // is passed as 90.
                                int battery = -1;
                                String batteryStr = Func.getDeviceBatteryVolume(dataRev);
                                if (!batteryStr.equals(Func.getStoredDeviceBatteryVolume())) {
                                    battery = Integer.parseInt(batteryStr, 16);
                                }
                                String deviceMode = Func.getDeviceMode(dataRev);
                                // The mode field is parsed as hex and handed to each temperature
                                // lookup, since Func.getDeviceTemp takes the mode along with the
                                // slot number 1 to 3.
                                String deviceTemp1 = Func.getDeviceTemp(dataRev,Integer.parseInt(deviceMode,16),1);
                                String deviceTemp2 = Func.getDeviceTemp(dataRev,Integer.parseInt(deviceMode,16),2);
                                String deviceTemp3 = Func.getDeviceTemp(dataRev,Integer.parseInt(deviceMode,16),3);
                                // Starts true so that with an empty stored mode, as after the
                                // reset in onResume, the frame counts as changed.
                                boolean deviceSettingsChanged = true;
                                String storedDeviceMode = Func.getStoredDeviceMode();
                                if (!storedDeviceMode.isEmpty()) {
                                    String storedDeviceTemp1 = Func.getStoredDeviceTemp(Integer.parseInt(storedDeviceMode,16),1);
                                    String storedDeviceTemp2 = Func.getStoredDeviceTemp(Integer.parseInt(storedDeviceMode,16),2);
                                    String storedDeviceTemp3 = Func.getStoredDeviceTemp(Integer.parseInt(storedDeviceMode,16),3);
                                    deviceSettingsChanged = !(deviceMode.equals(storedDeviceMode) &&
                                            deviceTemp1.equals(storedDeviceTemp1) && deviceTemp2.equals(storedDeviceTemp2) &&
                                            deviceTemp3.equals(storedDeviceTemp3));
                                }
                                // The new frame is stored before deciding whether to post, so the
                                // next frame is compared against this one whether or not this one
                                // triggered the hook.
                                Func.setStoredDeviceData(dataRev);
                                if (chargingStateChanged || battery != -1 || deviceSettingsChanged ) {
                                    DeviceLog.addLine("fire device post data task");
                                    boolean isCharging = true;
                                    // Any nonzero hex charging status counts as charging; e.g. 00
                                    // gives false, 01 or 02 gives true.
                                    if (Integer.parseInt(deviceChargingStatus, 16) == 0) {
                                        isCharging = false;
                                    }
                                    int mode = Integer.parseInt(deviceMode, 16);
                                    int temp1 = Integer.parseInt(deviceTemp1, 16);
                                    int temp2 = Integer.parseInt(deviceTemp2, 16);
                                    int temp3 = Integer.parseInt(deviceTemp3, 16);
                                    Mode mode1 = new Mode(temp1,temp2,temp3,mode);
                                    // modeChanged is passed as false from here, even when
                                    // deviceSettingsChanged caused the call.
                                    postDataTask(isCharging, battery, mode1, false);
                                }
                            }

                        }
                    }
                }
            }
        }
    };

    /**
     * Builds a fresh filter on each call; it is used once, in onCreate, when the receiver is
     * registered.
     */
    private static IntentFilter gattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_CHAR_READED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.BATTERY_LEVEL_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_RSSI");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The log is cleared on every creation, so lines from an earlier screen do not carry over.
        DeviceLog.clear();
        // Without a DEVICE_ADDRESS extra nothing is bound or registered, the static address and
        // name keep their previous values, and the unbind in onDestroy throws the
        // IllegalArgumentException it catches.
        if (getIntent().hasExtra("DEVICE_ADDRESS")) {
            bleName = getIntent().getExtras().getString("DEVICE_NAME");
            bleAddress = getIntent().getExtras().getString("DEVICE_ADDRESS");
            Intent intent = new Intent(this, BleService.class);
            // BIND_AUTO_CREATE starts the service if needed; onServiceConnected runs
            // asynchronously afterwards, so bleService is still null when onCreate returns.
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // The receiver is registered right after the bind, so connection broadcasts can arrive
            // before or after onServiceConnected.
            registerReceiver(broadcastReceiver,gattUpdateIntentFilter());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables frame parsing; onPause, writeDeviceData and its delayed unlock are the other
        // places that change this flag.
        enableDataRead = true;
        // Clearing the stored frame makes the first valid frame after resume compare against empty
        // values, so it normally reports as changed and reaches postDataTask.
        Func.setStoredDeviceData("");
    }

    @Override
    public void onPause() {
        super.onPause();
        enableDataRead = false;
        // Removing all callbacks cancels a pending post-write unlock, so parsing stays off until
        // onResume sets the flag again.
        unlockHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbind and unregister share one try: if unbindService throws because nothing was
            // bound, unregisterReceiver is skipped too, and in that case onCreate registered
            // neither.
            unbindService(connection);
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }


    /**
     * Subclass hooks called from the receiver: on connect, on disconnect, after service discovery,
     * and when a parsed frame shows a change.
     */
    protected abstract void postConnectTask();
    protected abstract void postDisconnectTask();
    protected abstract void postServiceDiscoverTask();
    protected abstract void postDataTask(boolean isCharging, int battery, Mode mode, boolean modeChanged);

    /**
     * Returns an empty string only when no service is bound; otherwise the name comes from the
     * GATT object's device.
     */
    protected String getDeviceName() {
        if (bleService != null) {
            return bleService.mBluetoothGatt.getDevice().getName();
        } else {
            return "";
        }
    }

    /**
     * Builds one configuration frame as a hex string and writes it to gattWriteChar, returning
     * true once the write is issued and false when no write characteristic is known; parsing is
     * paused until CONF.CONFIG_READ_UNLOCK_TIME after the write.
     */
    public boolean writeDeviceData(int temp1, int temp2, int temp3, int mode) {
        if (gattWriteChar != null) {
            enableDataRead = false;
            // Each temperature is shifted by the stored offset before encoding, then the three
            // values are repeated four times in the order temp1, temp2, temp3.
            int tempOffset = Func.getTempOffset();
            temp1 += tempOffset;
            temp2 += tempOffset;
            temp3 += tempOffset;
            // Integer.toHexString adds no padding: e.g. 40, 45, 50 give 28, 2D, 32, and the twelve
            // fields form 282D32 four times over; a value below 16 yields a single digit and
            // shortens the string.
            String temp_a = Integer.toHexString(temp1).toUpperCase();
            String temp_b = Integer.toHexString(temp2).toUpperCase();
            String temp_c = Integer.toHexString(temp3).toUpperCase();
            String temp_d = Integer.toHexString(temp1).toUpperCase();
            String temp_e = Integer.toHexString(temp2).toUpperCase();
            String temp_f = Integer.toHexString(temp3).toUpperCase();
            String temp_g = Integer.toHexString(temp1).toUpperCase();
            String temp_h = Integer.toHexString(temp2).toUpperCase();
            String temp_i = Integer.toHexString(temp3).toUpperCase();
            String temp_j = Integer.toHexString(temp1).toUpperCase();
            String temp_k = Integer.toHexString(temp2).toUpperCase();
            String temp_l = Integer.toHexString(temp3).toUpperCase();
            String data = temp_a + temp_b + temp_c + temp_d + temp_e + temp_f + temp_g + temp_h + temp_i + temp_j + temp_k + temp_l;
            // Times are the saved heating times when all three are set, else the location's
            // default, plus the time offset.
            Time time = new Time(Func.getHeatingTime(1), Func.getHeatingTime(2), Func.getHeatingTime(3));
            if (time.time1 == 0 || time.time2 == 0 || time.time3 == 0) {
                time = Func.getLocation().equals("cn")? CONF.cnTime : CONF.usTime;
            }

            // The offset applies to whichever times were chosen; e.g. times 10, 20, 30 with offset
            // 2 are sent as C, 16, 20 in hex.
            int timeOffset = Func.getTimeOffset();
            int time_a1 = time.time1 + timeOffset;
            int time_b1 = time.time2 + timeOffset;
            int time_c1 = time.time3 + timeOffset;

            System.out.println("time1Adjust: "+time_a1);
            System.out.println("time2Adjust: "+time_b1);
            System.out.println("time3Adjust: "+time_c1);

            String time_a = Integer.toHexString(time_a1).toUpperCase();
            String time_b = Integer.toHexString(time_b1).toUpperCase();
            String time_c = Integer.toHexString(time_c1).toUpperCase();
            data += time_a + time_b + time_c;
            String freeze_a ="505050";
            String freeze_b ="505050";
            String freeze_c ="505050";
            String freeze_d ="505050";

            data += freeze_a+freeze_b+freeze_c+freeze_d;
            // A fixed run of zeros ending in 55 closes the frame.
            data += "0000000000000000000000000000000000000000000055";
            // The header is added last; mode is inserted in decimal without padding, so mode 1
            // gives BB0301 followed by the temperature, time, freeze and trailing fields.
            data = "BB030"+mode+data;
            // Func.str2Byte turns the assembled string into the bytes set on the characteristic.
            byte[] writeData = Func.str2Byte(data);

            System.out.println(data);
            gattWriteChar.setValue(writeData);
            bleService.mBluetoothGatt.writeCharacteristic(gattWriteChar);
            // re-enable incoming data handling after the write settles; a pause cancels this
            unlockHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableDataRead = true;
                }
            },CONF.CONFIG_READ_UNLOCK_TIME);
            return true;
        } else {
            return false;
        }
    }
}
