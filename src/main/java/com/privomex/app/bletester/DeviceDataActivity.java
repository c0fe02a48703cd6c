/*
 * Serves as the base for screens that talk to a BLE device through BleService. On resume it binds
 * the service and registers a receiver for GATT broadcasts. Once a connected device binds, it
 * finds the service keyed "0000ffe0", turns on notifications for that service's first
 * characteristic, and keeps the second as the write characteristic. Data broadcasts are cut into
 * 100-character hex frames, and only changed battery or charging values reach the subclass through
 * postDataTask. writeDeviceData sends one command string and pauses frame parsing until a delayed
 * task turns it back on; the lifecycle methods, the receiver and the write path all share the
 * enableDataRead flag.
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
import com.privomex.app.model.Time;
import com.privomex.app.service.BleService;
import com.privomex.app.utils.DeviceLog;
import com.privomex.app.utils.Func;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class DeviceDataActivity extends BasicActivity {

    /**
     * Set when the service binds and cleared when it disconnects. writeDeviceData dereferences it
     * only once gattWriteChar has been found, and both are set in the same binding callback.
     */
    protected BleService bleService;

    /**
     * Second characteristic of the 0000ffe0 service. It stays null until a connected device
     * exposing that service binds, and writeDeviceData returns false while it is null.
     */
    protected BluetoothGattCharacteristic gattWriteChar;

    /**
     * Gates frame parsing in the receiver. It is true after resume, and false during pause and for
     * CONF.CONFIG_READ_UNLOCK_TIME milliseconds after each write.
     */
    private boolean enableDataRead;

    /**
     * Only the re-enable task is posted here, so onPause can drop it with
     * removeCallbacksAndMessages(null) without affecting anything else.
     */
    private Handler unlockHandler = new Handler(Looper.getMainLooper());


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void onResume() {
        super.onResume();

        enableDataRead = true;

        // Clears the frame that the receiver stores at the end of each accepted frame.
        Func.setStoredDeviceData("");

        Intent gattServiceIntent = new Intent(this, BleService.class);
        // Binding happens on each resume and is released in onDestroy; the receiver is registered
        // here and unregistered in onPause.
        bindService(gattServiceIntent, connection, BIND_AUTO_CREATE);
        registerReceiver(broadcastReceiver, gattUpdateIntentFilter());
    }


    public void onPause() {
        super.onPause();

        // Pausing stops frame parsing and the receiver; the service stays bound.
        enableDataRead = false;
        unlockHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(broadcastReceiver);
    }


    protected void onDestroy() {
        super.onDestroy();

        // Android throws IllegalArgumentException for a service that is not bound; it is caught
        // here so destroy still completes.
        try {
            unbindService(connection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    protected final ServiceConnection connection = new ServiceConnection() {

        //BLE服务连接成功
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            // When init fails the activity is asked to finish, but the method still goes on to the
            // connection checks below.
            if (!bleService.init()) {
                DeviceDataActivity.this.finish();
            }
            // A device is set up here only if it is already connected when the binding completes;
            // otherwise gattWriteChar keeps its previous value.
            if (bleService.mBluetoothGatt != null && bleService.getConnectState() == BluetoothGatt.STATE_CONNECTED) {
                List<BluetoothGattService> gattServices = bleService.mBluetoothGatt.getServices();
                HashMap<String, UUID> uuids = new HashMap<>();
                DeviceLog.addLine("going to read UUID");
                for (BluetoothGattService gattService : gattServices) {
                    UUID serviceId = gattService.getUuid();
                    // Services are keyed by the first eight characters of their UUID string, so
                    // 0000ffe0-0000-1000-8000-00805f9b34fb gives "0000ffe0". If two services share
                    // a prefix, the one listed last wins.
                    String serviceKey = serviceId.toString().substring(0, 8);
                    DeviceLog.addLine("UUID: " + serviceId.toString());
                    uuids.put(serviceKey, serviceId);
                }

                UUID serviceUuid = uuids.get("0000ffe0");
                // A device without this service, or with fewer than its two characteristics, leaves
                // gattWriteChar null.
                if (bleService.mBluetoothGatt.getService(serviceUuid) == null
                        || bleService.mBluetoothGatt.getService(serviceUuid).getCharacteristics().size() < 2) {
                    return;
                }

                // The characteristic at index 0 receives notifications, and the one at index 1
                // becomes the write characteristic further down.
                UUID characteristicUuid = bleService.mBluetoothGatt.getService(serviceUuid).getCharacteristics().get(0).getUuid();

                BluetoothGattCharacteristic characteristic = bleService.mBluetoothGatt.getService(serviceUuid).getCharacteristic(characteristicUuid);

                //监听特征回复
                if (characteristic.getDescriptors().size() != 0) {
                    // Only the first descriptor gets the enable-notification value. The descriptor
                    // write is asynchronous and its result is not checked here.
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bleService.mBluetoothGatt.writeDescriptor(descriptor);
                }

                //打开特征通知
                int charaProp = characteristic.getProperties();
                //如果该特征支持WRITE
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    bleService.mBluetoothGatt.setCharacteristicNotification(characteristic, false);
                }
                //如果该特征支持WRITE_NO_RESPONSE
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    bleService.mBluetoothGatt.setCharacteristicNotification(characteristic, false);
                }
                //如果该特征支持READ
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    bleService.mBluetoothGatt.setCharacteristicNotification(characteristic, false);
                }
                //如果该特征支持NOTIFY
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    // This check runs last, so when NOTIFY is set the local notification state
                    // ends up true whatever the earlier checks did. Without NOTIFY the state is
                    // false or left unchanged.
                    bleService.mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                }

                //打开写特征
                serviceUuid = uuids.get("0000ffe0");
                // Index 1 exists because the check above returns when there are fewer than two
                // characteristics.
                characteristicUuid = bleService.mBluetoothGatt.getService(serviceUuid).getCharacteristics().get(1).getUuid();
                gattWriteChar = bleService.mBluetoothGatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // The write characteristic found earlier is kept, but writeDeviceData needs bleService
            // again before it can send.
            bleService = null;
        }
    };

    /**
     * Active only between onResume and onPause. A disconnect broadcast is passed to the subclass
     * whatever enableDataRead is, while data broadcasts are parsed only when it is true.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                postDisconnectTask();
            }
            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                if ( enableDataRead ){
                    String data = intent.getExtras().getString("com.example.bluetooth.le.EXTRA_DATA");
                    if (data != null) {
                        // A frame starts at the first "AA00" in the hex string and ends after the
                        // first "0088" that follows, so "xxAA00…0088yy" becomes "AA00…0088".
                        int index = data.indexOf("AA00");
                        if (index != -1) {
                            data = data.substring(index);
                            index = data.indexOf("0088");
                            data = data.substring(0, index + 4);
                            // Only frames of exactly 100 hex characters, that is 50 bytes, are
                            // used; any other length is dropped without being stored.
                            if (data.length() == 100) {
                                String batteryVolume = Func.getDeviceBatteryVolume(data);
                                String preBatteryVolume = Func.getStoredDeviceBatteryVolume();
                                int newBatteryVolume = -1;
                                // The battery value is parsed as hex only when it differs from the
                                // stored one, so "4B" gives 75. A value of -1 means unchanged.
                                if (!batteryVolume.equals(preBatteryVolume)) {
                                    newBatteryVolume = Integer.parseInt(batteryVolume, 16);
                                }

                                String chargingStatus = Func.getDeviceChargingStatus(data);
                                String preChargingStatus = Func.getStoredDeviceChargingStatus();
                                int newChargingStatus = -1;
                                // The charging status must also pass Func.isInteger before the
                                // base-16 parse; -1 again means unchanged.
                                if (Func.isInteger(chargingStatus) && !chargingStatus.equals(preChargingStatus)) {
                                    newChargingStatus = Integer.parseInt(chargingStatus, 16);
                                }

                                // The subclass is called only when at least one value changed,
                                // with -1 passed for the other one.
                                if(newBatteryVolume != -1 || newChargingStatus != -1){
                                    postDataTask(newBatteryVolume, newChargingStatus);
                                }

                                Func.setStoredDeviceData(data);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Four actions are registered, but the receiver acts only on disconnect and data-available;
     * broadcasts for the other two arrive and are ignored.
     */
    private static IntentFilter gattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

        return intentFilter;
    }

    /**
     * Builds one hex command from three time bytes, a region time block and a mode digit, and
     * writes it to gattWriteChar. Returns false without writing when no write characteristic has
     * been found.
     */
    protected boolean writeDeviceData(int time1, int time2, int time3, int mode) {
        if (this.gattWriteChar != null) {
            // Frame parsing stays off from here until the delayed task below, or the next resume,
            // sets the flag again.
            enableDataRead = false;

            //time A
            String timeANumber1 = String.format("%02X", time1 & 0xFF);
            // Each value is masked to its low byte and printed as two upper-case hex digits, so
            // 300 & 0xFF = 44 gives "2C".
            String timeANumber2 = String.format("%02X", time2 & 0xFF);
            String timeANumber3 = String.format("%02X", time3 & 0xFF);
            //time B
            String timeBNumber1 = String.format("%02X", time1 & 0xFF);
            String timeBNumber2 = String.format("%02X", time2 & 0xFF);
            String timeBNumber3 = String.format("%02X", time3 & 0xFF);
            //time C
            String timeCNumber1 = String.format("%02X", time1 & 0xFF);
            String timeCNumber2 = String.format("%02X", time2 & 0xFF);
            String timeCNumber3 = String.format("%02X", time3 & 0xFF);
            //time D
            String timeDNumber1 = String.format("%02X", time1 & 0xFF);
            String timeDNumber2 = String.format("%02X", time2 & 0xFF);
            String timeDNumber3 = String.format("%02X", time3 & 0xFF);

            // The same three times are repeated four times, giving twelve fields of one byte, two
            // hex digits, each.
            String timeNumber = timeANumber1 + timeANumber2 + timeANumber3 + timeBNumber1 + timeBNumber2 + timeBNumber3
                    + timeCNumber1 + timeCNumber2 + timeCNumber3 + timeDNumber1 + timeDNumber2 + timeDNumber3;

            //The following time depends on the stored location
            //mode a
            Time currentTime;
            // Any stored location other than "cn" selects the US times.
            if(Func.getLocation().equals("cn")){
                currentTime = CONF.cnTime;
            }else{
                currentTime = CONF.usTime;
            }
            // These fields are unpadded hex of each value minus one, so cnTime 120, 80, 70 gives
            // "77", "4F", "45". A value below 17 gives a single digit.
            String modeANumber1 = Integer.toHexString(currentTime.time1-1).toUpperCase();
            String modeANumber2 = Integer.toHexString(currentTime.time2-1).toUpperCase();
            String modeANumber3 = Integer.toHexString(currentTime.time3-1).toUpperCase();

            // Three fixed "505050" groups follow the three region time fields.
            String modeTime = modeANumber1 + modeANumber2 + modeANumber3 + "505050" + "505050" + "505050";

            String modeNumber = modeTime + "0000000000000000000000000000000000000000000055";

            // mode is appended in decimal, so mode 1 gives the prefix "BB0301".
            String number = "BB030" + mode + timeNumber + modeNumber;

            // A mode from 0 to 9 keeps the prefix at six hex digits before the twelve time fields.
            byte[] writeData = Func.str2Byte(number);
            gattWriteChar.setValue(writeData);
            // The write goes through the GATT held by the bound service. Its result is not
            // checked, and true is returned once it is issued.
            bleService.mBluetoothGatt.writeCharacteristic(gattWriteChar);


            // The handler runs on the main looper, so the flag is reset on the same thread as the
            // receiver. A pause cancels it, and the next resume enables parsing again.
            unlockHandler.postDelayed(new Runnable() {
                public void run() {
                    enableDataRead = true;
                }
            }, CONF.CONFIG_READ_UNLOCK_TIME);
            return true;
        }

        return false;
    }

    /**
     * Receives the new battery and charging values, with -1 for whichever one did not change.
     */
    abstract protected void postDataTask(int battery, int charging);
    /**
     * Called for each disconnect broadcast received while the activity is resumed.
     */
    abstract protected void postDisconnectTask();

}
