/*
 * Keeps the app's local state in one private SharedPreferences file named "lux" and adds a few
 * Android helpers for locale, dialogs, network checks and number conversion. Device,
 * permitted-device, verified-address and advanced-mode lists are stored as Gson JSON strings. Each
 * add or delete reads the whole list, changes it in memory and writes it back with a synchronous
 * commit. The latest device reading is kept as one string under "device_data", and its fields are
 * cut out by fixed character positions only when it is exactly 100 characters long. The static
 * context must be assigned before use: most readers fall back to empty, false or zero when it is
 * null, but the list writers dereference it directly.
 */
package com.privomex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.model.Device;
import com.privomex.app.model.Mode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * All members are static, and the only shared state is the context field. Every preference access
 * opens the same "lux" file in MODE_PRIVATE, so each key below is global to the app and any caller
 * can overwrite it.
 */
public class Func {
    /**
     * Application-wide context that every preference and resource lookup goes through; it must be
     * assigned before the first call, or readers return their fallbacks and unguarded writers
     * throw NullPointerException.
     */
    public static Context context = null;

    /**
     * 添加设备
     */
    public static void addDevice(Device device) {
        // Starts from the stored list, which is empty rather than null when nothing has been saved
        // yet or context is null.
        List<Device> devices = getDevices();
        boolean save = true;
        // Gson can parse the JSON text "null" to a null list, so this branch still starts a fresh
        // list in that case.
        if (devices != null) {
            for (Device d : devices) {
                // Devices are matched on address alone; this call needs every stored device to
                // have a non-null address.
                if (d.address.equals(device.address)) {
                    save = false;
                    break;
                }
            }
        } else {
            devices = new ArrayList<Device>();
        }

        // A duplicate address leaves the stored list untouched, so the first saved Device object
        // for an address wins and later details are ignored.
        if (save) {
            devices.add(device);
            Gson gson = new Gson();
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("devices", gson.toJson(devices));
            // commit writes synchronously and returns only after the file is updated, so a
            // getDevices call right after this sees the new entry.
            editor.commit();
        }
    }

    public static void deleteDevice(Device device) {
        List<Device> devices = getDevices();
        ListIterator<Device> lit = devices.listIterator();
        // The manual index follows the iterator position so that remove(index) deletes exactly the
        // element just returned by next().
        int index = 0;
        while (lit.hasNext()) {
            Device d = lit.next();
            if (d.address.equals(device.address)) {
                devices.remove(index);
                // Leaving the loop right after the removal means the iterator is never advanced
                // after the list changed, and only the first device with a matching address is
                // removed.
                break;
            }
            index++;
        }

        // The list is written back even when no address matched; in that case the stored JSON is
        // simply rewritten with the same content.
        Gson gson = new Gson();
        SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
        editor.putString("devices", gson.toJson(devices));
        editor.commit();

        // If the removed device was the most recent connection, that address is blanked out so
        // later lookups don't point at a device no longer in the list; the same editor is reused
        // for this second commit.
        if (getMostRecentConnectDevice().equals(device.address)) {
            editor.putString("most_recent_connect_device", "");
            editor.commit();
        }
    }

    /**
     * 获取全部设备
     */
    public static ArrayList<Device> getDevices() {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<Device> type at runtime, which
        // Gson needs to build Device objects instead of untyped maps.
        Type type = new TypeToken<List<Device>>() {
        }.getType();
        if (context != null) {
            String devices = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("devices", "");
            // An empty string means nothing has been stored yet, or clearDevices ran, and both
            // cases yield a new empty list.
            if (!devices.isEmpty()) {
                return gson.fromJson(devices, type);
            } else {
                return new ArrayList<Device>();
            }
        }
        return new ArrayList<Device>();
    }

    /**
     * 删除全部设备
     */
    public static void clearDevices() {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // Clearing writes an empty string instead of "[]"; getDevices then takes its isEmpty
            // branch and returns an empty list.
            editor.putString("devices", "");
            editor.commit();
        }
    }

    public static ArrayList<String> getVerifiedBleAddresses() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        if (context != null) {
            // Addresses are kept as a JSON array of strings under their own key, separate from the
            // saved Device list.
            String addresses = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("verified_ble_addresses", "");
            if (!addresses.isEmpty()) {
                return gson.fromJson(addresses, type);
            } else {
                return new ArrayList<String>();
            }
        }
        return new ArrayList<String>();
    }

    public static void addVerifiedBleAddress(String address) {
        List<String> addresses = getVerifiedBleAddresses();
        boolean save = true;
        if (addresses != null) {
            for (String d : addresses) {
                // The match is exact and case-sensitive, so the same address in different letter
                // case would be stored twice.
                if (d.equals(address)) {
                    save = false;
                    break;
                }
            }
        } else {
            addresses = new ArrayList<String>();
        }

        if (save) {
            addresses.add(address);
            Gson gson = new Gson();
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("verified_ble_addresses", gson.toJson(addresses));
            editor.commit();
        }
    }

    /**
     * 添加模式
     */
    public static void addMode(Mode mode) {
        // Appends to the shared in-memory CONF.modes list only; nothing is written to preferences,
        // so the mode does not outlast the process.
        CONF.modes.add(mode);
    }

    public static ArrayList<Device> getPermittedDevices() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Device>>() {
        }.getType();
        if (context != null) {
            String permittedDevices = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("permitted_devices", "");
            if (!permittedDevices.isEmpty()) {
                // Uses the same empty-string convention as getDevices, so after clearPermitDevices
                // this returns an empty list.
                return gson.fromJson(permittedDevices, type);
            } else {
                return new ArrayList<Device>();
            }
        }
        return new ArrayList<Device>();
    }

    /**
     * 清除允许连接设备
     */
    public static void clearPermitDevices() {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("permitted_devices", "");
            editor.commit();
        }
    }

    public static void addPermittedDevice(Device device) {
        List<Device> permittedDevices = getPermittedDevices();
        ListIterator<Device> lit = permittedDevices.listIterator();
        boolean save = true;
        while (lit.hasNext()) {
            Device d = lit.next();
            // TextUtils.equals tolerates null addresses on either side, and two null addresses
            // count as the same device.
            if (TextUtils.equals(d.address, device.address)) {
                save = false;
                break;
            }
        }

        if (save == true) {
            permittedDevices.add(device);
            Gson gson = new Gson();
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("permitted_devices", gson.toJson(permittedDevices));
            editor.commit();
        }
    }

    public static ArrayList<Mode> getAdvancedModes() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Mode>>() {
        }.getType();
        if (context != null) {
            String advanced_modes = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("advanced_modes", "");
            if (!advanced_modes.isEmpty()) {
                return gson.fromJson(advanced_modes, type);
            } else {
                return new ArrayList<Mode>();
            }
        }
        return new ArrayList<Mode>();
    }

    public static void clearAdvancedModes() {
        if (context != null) {
            Gson gson = new Gson();
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // Clearing stores "[]" instead of an empty string; Gson parses that to an empty list,
            // so getAdvancedModes returns an empty list in both cases.
            editor.putString("advanced_modes", gson.toJson(new ArrayList<Mode>()));
            editor.commit();
        }
    }

    public static void addAdvancedMode(Mode advancedMode) {
        List<Mode> advancedModes = getAdvancedModes();
        ListIterator<Mode> lit = advancedModes.listIterator();
        boolean save = true;
        while (lit.hasNext()) {
            Mode d = lit.next();
            // Advanced modes are identified by modeId, compared with ==; an entry whose id is
            // already stored is not added again.
            if (d.modeId == advancedMode.modeId) {
                save = false;
                break;
            }
        }

        if (save == true) {
            advancedModes.add(advancedMode);
            Gson gson = new Gson();
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("advanced_modes", gson.toJson(advancedModes));
            editor.commit();
        }
    }

    public static void setStoredDeviceData(String data) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // The string is stored as given, with no length check; the field getters below return
            // "" unless the stored value is exactly 100 characters long.
            editor.putString("device_data", data);
            editor.commit();
        }
    }

    public static void setStoredDeviceDataTimestamp(long timestamp) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // Kept under its own key, so it changes only when callers set it and is not tied to
            // writes of the data string.
            editor.putLong("device_data_timestamp", timestamp);
            editor.commit();
        }
    }

    public static boolean deviceDataChanged(String deviceData) {
        // Returns false when context is null; otherwise compares against the stored string, which
        // defaults to "", so any non-empty reading counts as changed on first use. deviceData must
        // not be null.
        boolean changed = false;
        if (context != null) {
            String storedData = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("device_data", "");
            if (!deviceData.equals(storedData)) {
                changed = true;
            }
        }
        return changed;
    }

    public static String getStoredDeviceData() {
        String storedDeviceData = "";
        if (context != null) {
            storedDeviceData = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("device_data", "");
        }
        return storedDeviceData;
    }

    public static long getStoredDeviceDataTimestamp() {
        long deviceDataTimestamp = 0;
        if (context != null) {
            deviceDataTimestamp = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getLong("device_data_timestamp", 0);
        }
        return deviceDataTimestamp;
    }

    public static String getStoredDeviceWorkingStatus() {
        String deviceWorkingStatus = "";
        if (context != null) {
            String storedDeviceData = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("device_data", "");
            // A reading of any other length gives "" rather than a partial slice; for a valid
            // reading this returns characters 2 and 3.
            if (storedDeviceData.length() == 100) {
                deviceWorkingStatus = storedDeviceData.substring(2, 4);
            }
        }
        return deviceWorkingStatus;
    }

    public static String getDeviceMode(String deviceData) {
        String deviceMode = "";
        // Same positions as getStoredDeviceMode, but applied to a reading the caller passes in
        // instead of the stored one.
        if (deviceData.length() == 100) {
            deviceMode = deviceData.substring(32, 34);
        }
        return deviceMode;
    }

    public static String getStoredDeviceMode() {
        String deviceMode = "";
        if (context != null) {
            String storedDeviceData = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("device_data", "");
            if (storedDeviceData.length() == 100) {
                deviceMode = storedDeviceData.substring(32, 34);
            }
        }
        return deviceMode;
    }

    public static String getDeviceBatteryVolume(String deviceData) {
        String batteryVolume = "";
        if (deviceData.length() == 100) {
            // Characters 58 and 59 of a 100-character reading; the stored-data variant below uses
            // the same positions.
            batteryVolume = deviceData.substring(58, 60);
        }
        return batteryVolume;
    }

    public static String getStoredDeviceBatteryVolume() {
        String batteryVolume = "";
        if (context != null) {
            String storedDeviceData = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("device_data", "");
            if (storedDeviceData.length() == 100) {
                batteryVolume = storedDeviceData.substring(58, 60);
            }
        }
        return batteryVolume;
    }

    public static String getStoredDeviceTemp(int id, int subId) {
        String temp = "";
        if (context != null) {
            String storedDeviceData = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("device_data", "");
            if (storedDeviceData.length() == 100) {
                // Fields begin at position 8, each id takes 6 characters and each subId takes 2
                // within it; for example, id 2 and subId 3 give 8 + 6 + 4 = 18, so characters 18
                // and 19 are returned. Values that push the end past 100 throw
                // StringIndexOutOfBoundsException.
                int offset = 8 + (id - 1) * 6 + (subId - 1) * 2;
                temp = storedDeviceData.substring(offset, offset + 2);
            }
        }
        return temp;
    }

    /**
     * 获取机芯温度
     */
    public static String getDeviceTemp(String deviceData, int id, int subId) {
        String temp = "";
        if (deviceData.length() == 100) {
            // Same layout as getStoredDeviceTemp; with id 1 and subId 1 the offset is 8, so
            // characters 8 and 9 are returned.
            int offset = 8 + (id - 1) * 6 + (subId - 1) * 2;
            temp = deviceData.substring(offset, offset + 2);
        }
        return temp;
    }

    public static String getStoredDeviceChargingStatus() {
        String chargingStatus = "";
        if (context != null) {
            String storedDeviceData = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("device_data", "");
            if (storedDeviceData.length() == 100) {
                // Characters 62 and 63 of the stored 100-character reading, or "" when no reading
                // of that length is stored.
                chargingStatus = storedDeviceData.substring(62, 64);
            }
        }
        return chargingStatus;
    }

    /**
     * 获取充电状态
     */
    public static String getDeviceChargingStatus(String deviceData) {
        String chargingStatus = "";
        if (context != null) {
            // Returns "" when context is null, even though only the given string is sliced here.
            if (deviceData.length() == 100) {
                chargingStatus = deviceData.substring(62, 64);
            }
        }
        return chargingStatus;
    }

    public static boolean isLogin() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getBoolean("is_login", false);
        }
        return false;
    }

    public static void setLogin(int id) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // The id is saved as its decimal string, so getClientId returns, for example, "42" for
            // id 42.
            editor.putBoolean("is_login", true);
            editor.putString("client_id", Integer.toString(id));
            editor.commit();
        }
    }

    public static void setLogout() {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // Only the flag is cleared; client_id stays stored, so getClientId still returns the
            // last id after logout.
            editor.putBoolean("is_login", false);
            editor.commit();
        }
    }

    public static String getClientId() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("client_id", "");
        }
        return "";
    }

    public static String getUnit() {
        if (context != null) {
            // A missing key gives the CONF default, while a null context gives "", so these two
            // fallbacks differ.
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("unit", CONF.CONFIG_UNIT);
        }
        return "";
    }

    public static boolean getNotification() {
        if (context != null) {
            // A missing key gives CONF.CONFIG_NOTIFICATION, but a null context gives false
            // whatever that default is.
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getBoolean("notification", CONF.CONFIG_NOTIFICATION);
        }
        return false;
    }

    public static String getLanguage() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("language", CONF.CONFIG_LANGUAGE);
        }
        return "";
    }

    public static int getTimezone() {
        if (context != null) {
            // A missing key gives CONF.CONFIG_TIMEZONE, while a null context gives 0.
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getInt("timezone", CONF.CONFIG_TIMEZONE);
        }
        return 0;
    }

    public static String getLocation() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("location", CONF.CONFIG_LOCATION);
        }
        return "";
    }

    public static String getName() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("name", "");
        }
        return "";
    }

    public static String getEmail() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("email", "");
        }
        return "";
    }

    public static String getPassword() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("password", "");
        }
        return "";
    }

    public static String getPhone() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("phone", "");
        }
        return "";
    }

    public static String getBillingStreet() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("billing_street", "");
        }
        return "";
    }

    public static String getBillingCity() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("billing_city", "");
        }
        return "";
    }

    public static String getBillingState() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("billing_state", "");
        }
        return "";
    }

    public static String getBillingZipcode() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("billing_zipcode", "");
        }
        return "";
    }

    public static String getShippingStreet() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("shipping_street", "");
        }
        return "";
    }

    public static String getShippingCity() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("shipping_city", "");
        }
        return "";
    }

    public static String getShippingState() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("shipping_state", "");
        }
        return "";
    }

    public static String getShippingZipcode() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("shipping_zipcode", "");
        }
        return "";
    }

    public static void setName(String name) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("name", name);
            editor.commit();
        }
    }

    public static void setEmail(String email) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("email", email);
            editor.commit();
        }
    }

    public static void setPhone(String phone) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("phone", phone);
            editor.commit();
        }
    }

    public static void setBillingStreet(String billingStreet) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("billing_street", billingStreet);
            editor.commit();
        }
    }

    public static void setBillingCity(String billingCity) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
        editor.putString("billing_city", billingCity);
        editor.commit();
    }

    public static void setBillingState(String billingState) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("billing_state", billingState);
            editor.commit();
        }
    }

    public static void setBillingZipcode(String billingZipcode) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("billing_zipcode", billingZipcode);
            editor.commit();
        }
    }

    public static void setShippingStreet(String shippingStreet) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("shipping_street", shippingStreet);
            editor.commit();
        }
    }

    public static void setShippingCity(String shippingCity) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("shipping_city", shippingCity);
            editor.commit();
        }
    }

    public static void setShippingState(String shippingState) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("shipping_state", shippingState);
            editor.commit();
        }
    }

    public static void setShippingZipcode(String shippingZipcode) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("shipping_zipcode", shippingZipcode);
            editor.commit();
        }
    }

    public static void setUnit(String unit) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("unit", unit);
            editor.commit();
        }
    }

    public static void setNotification(Boolean notification) {
        SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
        editor.putBoolean("notification", notification);
        editor.commit();
    }

    public static void setLanguage(String language) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("language", language);
            editor.commit();
        }
    }

    public static void setTimezone(int timezone) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putInt("timezone", timezone);
            editor.commit();
        }
    }

    public static void setLocation(String location) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("location", location);
            editor.commit();
        }
    }

    public static String getVersion() {
        if (context != null) {
            try {
                // Reads the versionName of this app's own package; a missing package or a null
                // context both give "".
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static void setLocale(Activity activity, String language) {
        // The new Locale is built from the language code alone, with no country part.
        Locale locale = new Locale(language);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Setting the JVM default as well affects locale-sensitive formatting outside resource
        // lookup; the copied configuration is then applied to the activity's base context
        // resources.
        Locale.setDefault(locale);
        config.setLocale(locale);
        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * @param str
     * @return 判断是否是整数的方法
     */
    public static boolean isInteger(String str) {

        // Accepts an optional leading minus followed by one or more ASCII digits: "-12" and "007"
        // give true, while "", "-", "+5" and "1.0" give false.
        if (null == str) {
            return false;
        }
        int length = str.length();
        if (length == 0) {
            return false;
        }
        int i = 0;
        if (str.charAt(0) == '-') {
            if (1 == length) {
                return false;
            }
            i = 1;
        }
        // There is no limit on the number of digits, so a true result does not guarantee that
        // Integer.parseInt will fit the value in an int.
        for (; i < length; i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static byte[] str2Byte(String msg) {
        // Reads the string two characters at a time, from the left, as base-16 byte values.
        if (msg.length() % 2 != 0) {
            // An odd length gets a leading zero so the pairs line up: "ABC" becomes "0ABC", giving
            // the pairs "0A" and "BC".
            msg = "0" + msg;
        }
        String[] hexStr = new String[msg.length() / 2];
        byte[] bytes = new byte[msg.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            hexStr[i] = msg.substring(2 * i, 2 * i + 2);
        }
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255 for each pair, and the byte cast wraps values above 127:
            // "BC" is 188 and becomes -68. A non-hex pair throws NumberFormatException.
            bytes[i] = (byte) (Integer.parseInt(hexStr[i], 16));
        }
        return bytes;
    }

    /**
     * px 转 dp
     */
    public static int pxToDp(int px) {
        if (context == null)
            return -1;
        float ret = context.getResources().getDisplayMetrics().densityDpi;
        // dp = px / (densityDpi / 160); for example, densityDpi 320 and 100 px give 50. Returns -1
        // when context is not set.
        return Math.round(px / (ret / 160f));
    }

    public static String getLang(Activity activity, int id) {
        if (context != null) {
            // Builds a separate Resources object whose locale comes from the stored language
            // setting, so the returned string follows the in-app choice rather than the device
            // locale.
            Configuration conf = context.getResources().getConfiguration();
            String language = getLanguage();
            conf.locale = new Locale(language);//输入想要的语言，比如zh，en
            final DisplayMetrics dm = new DisplayMetrics();
            // Display metrics come from the given activity's window, so the activity must be
            // attached to a window.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Resources resources = new Resources(context.getAssets(), dm, conf);
            return resources.getString(id);
        }
        return "";
    }

    public static int getChargeTime(int volume) {
        // Scales the missing percentage by a per-unit constant: volume 100 gives 0, and volume 40
        // gives 60 times CONF.CONFIG_TIME_PER_BATTERY_VOLUME, truncated to int.
        return (int) ((100 - volume) * CONF.CONFIG_TIME_PER_BATTERY_VOLUME);
    }

    public static void setAlert(Activity activity, String text) {
        if (context != null) {
            // Shown only when context is set; the dialog has the alert title, the given message
            // and a single neutral OK button that just dismisses it.
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(activity.getResources().getString(R.string.text_alert));
            alertDialog.setMessage(text);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getResources().getString(R.string.text_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    public static int getScreenWidth() {
        if (context != null) {
            // Reads only; 0 is returned when no width has been stored or context is null.
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getInt("screen_width", 0);
        }
        return 0;
    }

    public static int getScreenHeight() {
        if (context != null) {
            return context.getSharedPreferences("lux", Context.MODE_PRIVATE).getInt("screen_height", 0);
        }
        return 0;
    }

    /**
     * 保存最近一次连接时间
     */
    public static void setMostRecentConnectTime() {
        if (context != null) {
            // Saves the wall-clock time in milliseconds since the epoch; getMostRecentConnectTime
            // returns 0 until this has run.
            Long now = System.currentTimeMillis();
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putLong("most_recent_connect_time", now);
            editor.commit();
        }
    }

    public static long getMostRecentConnectTime() {
        long time = 0;
        if (context != null) {
            time = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getLong("most_recent_connect_time", 0);
        }
        return time;
    }

    /**
     * 保存最近连接设备地址
     */
    public static void setMostRecentConnectDevice(String device) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // deleteDevice compares this value to the address of a device being removed, so it
            // should hold the same address format.
            editor.putString("most_recent_connect_device", device);
            editor.commit();
        }
    }

    /**
     * 获取最近连接设备地址
     */
    public static String getMostRecentConnectDevice() {
        String device = "";
        if (context != null) {
            device = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("most_recent_connect_device", "");
        }
        return device;
    }


    /**
     * 判断设备是否成功验证后连接的
     */
    public static Boolean deviceVerified() {
        Boolean verified = false;
        if (context != null) {
            // Defaults to false both when the flag was never set and when context is null.
            verified = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getBoolean("device_verified", false);
        }
        return verified;
    }

    /**
     * 设置连接设备验证标志
     */
    public static void setDeviceVerified(Boolean verified) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putBoolean("device_verified", verified);
            editor.commit();
        }
    }

    /**
     * 保存预热时间
     */
    public static void setHeatingTime(int heatingTime, int id) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // One key per id, so id 3 is stored under "heating_time_3"; getHeatingTime returns 0
            // for an id never set.
            editor.putInt("heating_time_" + id, heatingTime);
            editor.commit();
        }
    }

    /**
     * 获取预热时间
     */
    public static int getHeatingTime(int id) {
        int heatingTime = 0;
        if (context != null) {
            heatingTime = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getInt("heating_time_" + id, 0);
        }
        return heatingTime;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable() {
        boolean available = false;
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            // True only when an active network exists and reports itself connected; no active
            // network gives false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (mNetworkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return available;
    }

    /**
     * 保存服务器版本
     */
    public static void setServerVersion(String version) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            editor.putString("server_version", version);
            editor.commit();
        }
    }

    /**
     * 获取服务器版本
     */
    public static String getServerVersion() {
        String version = "";
        if (context != null) {
            // Returns "" until setServerVersion has stored a value, or when context is null.
            version = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getString("server_version", "");
        }
        return version;
    }

    public static void setNewVersionAlertRead() {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // Nothing in this class sets the flag back to false, so once set it stays set in the
            // stored preferences.
            editor.putBoolean("new_version_alert_read", true);
            editor.commit();
        }
    }

    public static Boolean getNewVersionAlertRead() {
        boolean isRead = false;
        if (context != null) {
            isRead = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getBoolean("new_version_alert_read", false);
        }
        return isRead;
    }

    public static void setTempOffset(int temp) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // Stored as an int; getTempOffset returns 0 until this is called.
            editor.putInt("temp_offset", temp);
            editor.commit();
        }
    }

    public static int getTempOffset() {
        int temp = 0;
        if (context != null) {
            temp = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getInt("temp_offset", 0);
        }
        return temp;
    }

    public static void setTimeOffset(int time) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("lux", Context.MODE_PRIVATE).edit();
            // Stored as an int; getTimeOffset returns 0 until this is called.
            editor.putInt("time_offset", time);
            editor.commit();
        }
    }

    public static int getTimeOffset() {
        int time = 0;
        if (context != null) {
            time = context.getSharedPreferences("lux", Context.MODE_PRIVATE).getInt("time_offset", 0);
        }
        return time;
    }

    public static int toFahrenheit(int celsius) {
        // celsius * 9 is int arithmetic, and the division by 5f is in float; the cast then
        // truncates toward zero, so 37 gives 98.6 and returns 98, and -1 gives 30.2 and returns
        // 30.
        return (int) (celsius * 9 / 5f + 32);
    }
}
