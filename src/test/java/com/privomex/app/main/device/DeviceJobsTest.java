/*
 * Exercises the device screens with a simulated HeatingDevice on the shadow BLE service and a
 * running portal. The tests cover finding and connecting, battery and charge display, the bytes of
 * each write command, reconnecting, the main screen's device status, removing a saved device,
 * launching back into the recent device and the connection report. setUp grants location, starts
 * the portal and creates the device, which stays out of reach until a test calls bringIntoReach;
 * tearDown drops its connection and stops the portal. connect and text are package-visible because
 * AdvancedModesTest reuses them.
 */
package com.privomex.app.main.device;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.bletester.DeviceDataActivity;
import com.privomex.app.main.MainActivity;
import com.privomex.app.main.WelcomeActivity;
import com.privomex.app.main.log.DeviceLogActivity;
import com.privomex.app.model.Device;
import com.privomex.app.service.BleService;
import com.privomex.app.utils.DeviceLog;
import com.privomex.app.utils.Func;
import com.privomex.app.utils.Utils;
import com.privomex.device.HeatingDevice;
import com.privomex.portal.Portal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Shared with AdvancedModesTest; its first three octets match the KETTLE device in
     * findListsOnlyTheHeatingDevicesAndRescans, which the list still leaves out.
     */
    static final String ADDRESS = "C8:FD:19:00:00:01";
    private Portal portal;
    private HeatingDevice device;

    @Before
    public void setUp() throws Exception {
        portal = Host.startPortal();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        device = new HeatingDevice("LUX DRAGON", ADDRESS, Host.startBleService());
    }

    @After
    public void tearDown() {
        device.dropConnection();
        portal.stop();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** From the main screen, logged in: the connect button, the device list, then the device. */
    static DeviceActivity connect(MainActivity main, HeatingDevice device) throws Exception {
        main.findViewById(R.id.btn_connect).performClick();
        DeviceListActivity list = Host.follow(main);
        // The device is brought into reach only once the list screen is open, and the test then
        // waits for the first row.
        device.bringIntoReach();
        ListView devices = list.findViewById(R.id.lv_deviceList);
        Host.await(() -> devices.getAdapter().getCount() > 0);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        DeviceActivity screen = Host.follow(list);
        // Returns only when the battery text matches the device, which shows that a data frame has
        // reached the screen.
        Host.await(() -> text(screen, R.id.charge_rate).equals(device.battery + "%"));
        return screen;
    }

    /** Connected from the main screen, then back on it. */
    private MainActivity connectedAndBack() throws Exception {
        MainActivity main = bootLoggedIn();
        DeviceActivity screen = connect(main, device);
        screen.finish();
        // Host.back returns control to main once the device screen has finished; the connection
        // stays up for the main-screen tests.
        Host.back(screen, main);
        return main;
    }

    private MainActivity bootLoggedIn() throws Exception {
        MainActivity main = Host.boot();
        Func.setLogin(1);
        return main;
    }

    /** The device screen opened from the main screen while the device is out of reach. */
    private DeviceActivity openOutOfReach(MainActivity main) throws Exception {
        // Opens DeviceActivity for ADDRESS directly, without the list, while the device is out of
        // reach, so the screen stays in its connecting state.
        main.startActivity(new Intent(main, DeviceActivity.class).putExtra("BACK_HOME", false).putExtra("DEVICE_ADDRESS", ADDRESS));
        return Host.follow(main);
    }

    @Test
    public void findListsOnlyTheHeatingDevicesAndRescans() throws Exception {
        MainActivity main = bootLoggedIn();
        main.findViewById(R.id.btn_connect).performClick();
        DeviceListActivity list = Host.follow(main);
        // With nothing in reach, the first scan and a rescan both end empty: the empty label is
        // still hidden after idling 3000 past the rescan and appears after 4000 more.
        Host.idle(5000);
        list.findViewById(R.id.btn_rescan).performClick();
        Host.idle(3000);
        assertEquals(View.GONE, list.findViewById(R.id.no_device).getVisibility());
        Host.idle(4000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_device).getVisibility());
        ListView devices = list.findViewById(R.id.lv_deviceList);
        assertEquals(0, devices.getAdapter().getCount());

        // A KETTLE with an address of the same prefix is also in reach, yet the list settles at
        // one row, LUX DRAGON, and stays that way after further idling.
        new HeatingDevice("KETTLE", "C8:FD:19:00:00:09", Host.bleService).bringIntoReach();
        device.bringIntoReach();
        list.findViewById(R.id.btn_rescan).performClick();
        // A rescan hides the empty label at once, before any result comes in.
        assertEquals(View.GONE, list.findViewById(R.id.no_device).getVisibility());
        Host.await(() -> devices.getAdapter().getCount() == 1);
        Host.idle(2000);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("LUX DRAGON", ((TextView) row.findViewById(R.id.device_name)).getText().toString());

        devices.performItemClick(row, 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ADDRESS, opened.getStringExtra("DEVICE_ADDRESS"));
        // Choosing a row starts DeviceActivity with the address as DEVICE_ADDRESS and finishes the
        // list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void connectShowsBatteryChargingAndStoresTheDevice() throws Exception {
        MainActivity main = bootLoggedIn();
        DeviceActivity screen = connect(main, device);
        // connect waited for the device's battery text, so 80% is this device's starting battery;
        // the charge time line shows 4.
        assertEquals("80%", text(screen, R.id.charge_rate));
        assertEquals(String.format(screen.getString(R.string.text_charge_time), 4), text(screen, R.id.charge_time));
        Host.await(() -> text(screen, R.id.action_bar_title).equals("LUX DRAGON"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.basic_temp).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.advanced_temp).getVisibility());
        assertEquals(ADDRESS, Func.getDevices().get(0).address);

        // A full battery that is charging switches the time line to text_charge_completed.
        device.battery = 100;
        device.charging = true;
        Host.await(() -> text(screen, R.id.charge_time).equals(screen.getString(R.string.text_charge_completed)));

        // Mode 4 on the device swaps the basic temperature panel for the advanced one.
        device.mode = 4;
        device.temps[3] = new int[]{230, 231, 232};
        Host.await(() -> screen.findViewById(R.id.advanced_temp).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.basic_temp).getVisibility());

        screen.finish();
        Host.back(screen, main);
        ExpandableListView menu = main.findViewById(R.id.navigation_menu);
        // The devices group header counts saved devices in its qty view, here (1), after this
        // connect stored the device.
        View devicesHeader = menu.getExpandableListAdapter().getGroupView(0, false, null, menu);
        assertEquals("(1)", ((TextView) devicesHeader.findViewById(R.id.qty)).getText().toString());
    }

    @Test
    public void basicTileWritesItsPresetAndIsSelectedByTheNextFrame() throws Exception {
        DeviceActivity screen = connect(bootLoggedIn(), device);
        Host.idle(1000);
        // Tapping the second basic tile toasts its index, and the device receives mode 2 with
        // temps[1] holding that tile's preset, first 200 and last 192.
        screen.findViewById(R.id.mode2).performClick();
        assertEquals(String.format(screen.getString(R.string.text_set_mode_success_index), "2"), ShadowToast.getTextOfLatestToast());
        Host.await(() -> device.mode == 2);
        assertEquals(200, device.temps[1][0]);
        assertEquals(192, device.temps[1][2]);
        TextView tile2 = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.mode2)).getChildAt(0)).getChildAt(0);
        TextView tile1 = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.mode1)).getChildAt(0)).getChildAt(0);
        // Tile colours follow the mode the device reports, so the test idles for the next frame
        // before it checks that tile 2 is black and tile 1 is gray.
        Host.idle(6000);
        assertEquals(screen.getColor(R.color.black), tile2.getCurrentTextColor());
        assertEquals(screen.getColor(R.color.colorGray2), tile1.getCurrentTextColor());
    }

    @Test
    public void commandCarriesModeTempsPlusOffsetAndTimesPlusOffset() throws Exception {
        DeviceActivity screen = connect(bootLoggedIn(), device);
        Func.setTempOffset(10);
        Func.setTimeOffset(3);
        assertTrue(screen.writeDeviceData(200, 201, 202, 3));
        // The latest bytes written to the shadow GATT, as hex.
        String command = Utils.bytesToHex(shadowOf(Host.bleService.mBluetoothGatt).getLatestWrittenBytes());
        // Each temperature carries the temp offset of 10: 200, 201 and 202 become 210, 211 and
        // 212, which are D2, D3 and D4 in hex, and that triple appears four times.
        String temps = "D2D3D4";
        assertEquals("BB0303" + temps + temps + temps + temps + "7B5349" + "505050505050505050505050"
                + "0000000000000000000000000000000000000000000055", command);
    }

    @Test
    public void commandTimesAreTheSavedHeatingTimesElseTheLocationsDefault() throws Exception {
        DeviceActivity screen = connect(bootLoggedIn(), device);
        int offset = Func.getTimeOffset();
        Func.setLocation("us");
        Host.idle(1000);
        screen.findViewById(R.id.mode2).performClick();
        Host.await(() -> device.times[0] == 80 + offset && device.times[2] == 70 + offset);

        Func.setHeatingTime(95, 1);
        Func.setHeatingTime(51, 2);
        Func.setHeatingTime(119, 3);
        screen.findViewById(R.id.mode3).performClick();
        Host.await(() -> device.mode == 3);
        assertEquals(95 + offset, device.times[0]);
        assertEquals(51 + offset, device.times[1]);
        assertEquals(119 + offset, device.times[2]);
    }

    @Test
    public void mainScreenCommandGivesEachTimeOneByte() throws Exception {
        MainActivity main = Host.start(new Intent(connect(bootLoggedIn(), device), MainActivity.class));
        // writeDeviceData is looked up on DeviceDataActivity and made accessible, then invoked on
        // the main screen instance.
        Method write = DeviceDataActivity.class.getDeclaredMethod("writeDeviceData", int.class, int.class, int.class, int.class);
        write.setAccessible(true);
        assertTrue((Boolean) write.invoke(main, 10, 200, 90, 1));
        String command = Utils.bytesToHex(shadowOf(Host.bleService.mBluetoothGatt).getLatestWrittenBytes());
        // Here the three values 10, 200 and 90 go out as one byte each, 0A, C8 and 5A, and the
        // group is repeated four times.
        assertEquals("BB0301" + "0AC85A0AC85A0AC85A0AC85A" + "774F45" + "505050505050505050"
                + "0000000000000000000000000000000000000000000055", command);
    }

    @Test
    public void aDeviceWithoutTheHeatingServiceCrashesNeitherScreen() throws Exception {
        MainActivity main = bootLoggedIn();
        DeviceActivity screen = openOutOfReach(main);
        Host.await(() -> Host.bleService.mBluetoothGatt != null);
        BluetoothGatt gatt = Host.bleService.mBluetoothGatt;
        // A device that offers only the standard Bluetooth Battery Service, 0x180F, and no heating
        // service.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(gatt).notifyConnection(ADDRESS);
        Host.idle(500);
        // The failed service lookup is logged, and the main screen still opens with its connect
        // button.
        assertTrue(DeviceLog.getLog().contains("read service returns null"));
        MainActivity home = Host.start(new Intent(screen, MainActivity.class));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_connect).getVisibility());
    }

    @Test
    public void leavingWhileConnectingStopsTheConnectingDots() throws Exception {
        MainActivity main = bootLoggedIn();
        DeviceActivity screen = openOutOfReach(main);
        screen.finish();
        Host.back(screen, main);
        String title = text(screen, R.id.action_bar_title);
        // Real time passes here and then pending work is run; the title shown when the screen was
        // left must not have advanced.
        Thread.sleep(1300);
        Host.idle(0);
        assertEquals(title, text(screen, R.id.action_bar_title));
    }

    @Test
    public void lostConnectionOffersReconnectAfterTheWait() throws Exception {
        DeviceActivity screen = connect(bootLoggedIn(), device);
        device.dropConnection();
        // A dropped connection shows the fail layout, with reconnect held disabled until the wait
        // is over.
        Host.await(() -> screen.findViewById(R.id.connect_fail_layout).getVisibility() == View.VISIBLE);
        Button reconnect = screen.findViewById(R.id.btn_reconnect);
        assertFalse(reconnect.isEnabled());
        assertEquals(Func.getLang(screen, R.string.btn_waitting), reconnect.getText().toString());
        Host.idle(6000);
        assertTrue(reconnect.isEnabled());
        assertEquals(Func.getLang(screen, R.string.btn_reconnect), reconnect.getText().toString());

        Host.await(() -> text(screen, R.id.action_bar_title).equals(screen.getString(R.string.text_disconnect)));
        reconnect.performClick();
        // Reconnect brings back the connecting title; bringing the device into reach with battery
        // 70 completes the reconnect, shown by 70% and a hidden fail layout.
        Host.await(() -> text(screen, R.id.action_bar_title).startsWith(screen.getString(R.string.text_connecting_dot1)));
        device.battery = 70;
        device.bringIntoReach();
        Host.await(() -> text(screen, R.id.charge_rate).equals("70%"));
        assertTrue(device.isConnected());
        assertEquals(View.GONE, screen.findViewById(R.id.connect_fail_layout).getVisibility());
    }

    @Test
    public void mainScreenShowsTheConnectedDeviceUntilItDisconnects() throws Exception {
        MainActivity main = connectedAndBack();
        // The status line fills text_device_name_connect with the device name.
        String connected = String.format(Func.getLang(main, R.string.text_device_name_connect), "LUX DRAGON");
        Host.await(() -> text(main, R.id.text_status).equals(connected));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_connected).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_connect).getVisibility());
        assertEquals("80%", text(main, R.id.text_battery_volume));
        assertEquals(Func.getLang(main, R.string.text_not_charging), text(main, R.id.text_charge));
        device.battery = 44;
        device.charging = true;
        Host.await(() -> text(main, R.id.text_charge).equals(Func.getLang(main, R.string.text_charging)));
        assertEquals("44%", text(main, R.id.text_battery_volume));

        device.dropConnection();
        // After the drop, the status line, the connect button and the hidden battery and charge
        // views all return to the disconnected layout.
        Host.await(() -> text(main, R.id.text_status).equals(Func.getLang(main, R.string.text_no_device_connected)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_connect).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_battery_volume).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_charge).getVisibility());
    }

    @Test
    public void removingASavedDeviceDeletesAndDisconnectsIt() throws Exception {
        MainActivity main = connectedAndBack();
        ExpandableListView menu = main.findViewById(R.id.navigation_menu);
        menu.expandGroup(0);
        View row = menu.getExpandableListAdapter().getChildView(0, 0, false, null, menu);
        // The minus on the first saved device asks for confirmation; button3, the neutral button,
        // deletes the device and it is disconnected.
        row.findViewById(R.id.minus).performClick();
        assertEquals(Func.getLang(main, R.string.text_alert_delete_device), Host.awaitDialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Host.await(() -> Func.getDevices().isEmpty());
        Host.await(() -> !device.isConnected());
        View devicesHeader = menu.getExpandableListAdapter().getGroupView(0, true, null, menu);
        assertEquals("(0)", ((TextView) devicesHeader.findViewById(R.id.qty)).getText().toString());
        // With no devices the header reads (0), yet the group still reports one child row.
        assertEquals(1, menu.getExpandableListAdapter().getChildrenCount(0));

        Func.addDevice(new Device("Lux Dragon", ADDRESS));
        // Tells every bound ServiceConnection that BleService is gone, then deletes a device added
        // again, which must still be removed without the service.
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(main, BleService.class));
        }
        main.deleteDevice(0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Host.await(() -> Func.getDevices().isEmpty());
    }

    @Test
    public void startReconnectsToTheRecentDeviceOnlyWhenLoggedIn() throws Exception {
        connect(bootLoggedIn(), device);
        // A new launch while logged in with a known device goes from the welcome screen straight
        // to DeviceActivity for that address, with BACK_HOME set.
        Activity welcome = Host.launch();
        Host.idle(100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ADDRESS, next.getStringExtra("DEVICE_ADDRESS"));
        assertTrue(next.getBooleanExtra("BACK_HOME", false));

        // Logged out, the same launch goes to MainActivity instead.
        Func.setLogout();
        welcome = Host.launch();
        Host.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome instanceof WelcomeActivity);
    }

    @Test
    public void connectionReportHoldsTheConnectionLog() throws Exception {
        MainActivity main = connectedAndBack();
        ExpandableListView menu = main.findViewById(R.id.navigation_menu);
        menu.expandGroup(4);
        // Child 1 of group 4, the report group, opens the device log; performItemClick needs the
        // flat list position of that child.
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 1)), 1);
        DeviceLogActivity report = Host.follow(main);
        // An empty stack.trace file is created first, and sending must leave it in place.
        report.openFileOutput("stack.trace", 0).close();
        report.findViewById(R.id.btn_send).performClick();
        assertTrue(new File(report.getFilesDir(), "stack.trace").exists());
        Intent chooser = shadowOf(report).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT carries
        // the connection log lines checked below.
        String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("device is connected"));
        assertTrue(body, body.contains("device address is: " + ADDRESS));
        assertTrue(body, body.contains("device post data task begin"));
    }
}
