/*
 * Checks the advanced-mode panel of DeviceActivity against a simulated HeatingDevice and a running
 * portal: adding, selecting, editing and deleting a mode, and the alerts that refuse an add or a
 * select. setUp registers an account, boots, logs in, connects with DeviceJobsTest.connect and
 * opens the advanced view, in that order; tearDown drops the device connection and stops the
 * portal. pick fills in the mode form and saves it, modeButton finds a mode by its button text,
 * and portalModes reads the modes the portal holds for the account.
 */
package com.privomex.app.main.device;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.constant.CONF;
import com.privomex.app.model.Mode;
import com.privomex.app.utils.Func;
import com.privomex.device.HeatingDevice;
import com.privomex.portal.Portal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedModesTest {
    private Portal portal;
    private HeatingDevice device;
    private int clientId;
    private DeviceActivity screen;

    @Before
    public void setUp() throws Exception {
        portal = Host.startPortal();
        // Coarse location is granted up front, because Android withholds Bluetooth LE scan results
        // without a location permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        device = new HeatingDevice("LUX DRAGON", DeviceJobsTest.ADDRESS, Host.startBleService());
        clientId = Host.register("ann@example.org", "secret");
        com.privomex.app.main.MainActivity main = Host.boot();
        Func.setLogin(clientId);
        screen = DeviceJobsTest.connect(main, device);
        screen.findViewById(R.id.btn_advanced).performClick();
    }

    @After
    public void tearDown() {
        device.dropConnection();
        portal.stop();
    }

    /** The advanced view's mode button with this text. */
    private Button modeButton(String text) {
        ViewGroup modes = screen.findViewById(R.id.modes);
        for (int i = 0; i < modes.getChildCount(); i++) {
            // Each child of the modes layout is a group whose first child is the mode's button;
            // the add button is found the same way, by its btn_new text.
            Button button = (Button) ((ViewGroup) modes.getChildAt(i)).getChildAt(0);
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no mode button " + text);
    }

    private void pick(String name, int category, int temp1, int temp2, int temp3) {
        ((EditText) screen.findViewById(R.id.edit_device_name)).setText(name);
        ((Spinner) screen.findViewById(R.id.spinner_category)).setSelection(category);
        ((NumberPicker) screen.findViewById(R.id.temp1_picker)).setValue(CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp1);
        ((NumberPicker) screen.findViewById(R.id.temp2_picker)).setValue(CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp2);
        ((NumberPicker) screen.findViewById(R.id.temp3_picker)).setValue(CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp3);
        screen.findViewById(R.id.btn_save).performClick();
    }

    private JSONArray portalModes() {
        return Host.call(ADDR.MODE_LIST, "client_id", "" + clientId).optJSONArray("modes");
    }

    @Test
    public void addSelectEditAndDeleteAnAdvancedMode() throws Exception {
        modeButton(screen.getString(R.string.btn_new)).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_save).getVisibility());
        pick("Evening", 1, 230, 231, 232);
        // Saving a new mode writes it to the device as mode 4, whose temperatures are held in
        // temps[3]: here 230, 231 and 232.
        Host.await(() -> device.mode == 4 && device.temps[3][0] == 230);
        assertEquals(232, device.temps[3][2]);
        Host.await(() -> portalModes().length() == 1);
        JSONObject saved = portalModes().getJSONObject(0);
        assertEquals("Evening", saved.getString("name"));
        assertEquals(1, saved.getInt("category_id"));
        // The account's day_oil count on the portal goes to 1 after the save and to 2 after the
        // later select.
        Host.await(() -> Host.call(ADDR.ACCOUNT, "client_id", "" + clientId).optInt("day_oil") == 1);
        Host.await(() -> Func.getAdvancedModes().size() == 1);

        // Moves the device off mode 4 and idles, so the select below has a change to make.
        device.mode = 1;
        Host.idle(6000);
        modeButton("Evening").performClick();
        assertEquals(String.format(screen.getString(R.string.text_set_mode_success_name), "Evening"), ShadowToast.getTextOfLatestToast());
        Host.await(() -> device.mode == 4);
        Host.await(() -> Host.call(ADDR.ACCOUNT, "client_id", "" + clientId).optInt("day_oil") == 2);

        // Opening the new-mode form and cancelling it leaves the saved mode in place for btn_edit
        // to load.
        modeButton(screen.getString(R.string.btn_new)).performClick();
        screen.findViewById(R.id.btn_cancel).performClick();
        screen.findViewById(R.id.btn_edit).performClick();
        assertEquals("Evening", ((EditText) screen.findViewById(R.id.edit_device_name)).getText().toString());
        pick("Late evening", 2, 240, 231, 232);
        Host.await(() -> device.temps[3][0] == 240);
        Host.await(() -> "Late evening".equals(portalModes().optJSONObject(0).optString("name")));
        assertEquals(2, portalModes().getJSONObject(0).getInt("category_id"));

        screen.findViewById(R.id.btn_delete).performClick();
        assertEquals(String.format(screen.getString(R.string.alert_are_you_sure_to_delete_mode), "Late evening"), Host.awaitDialogMessage());
        // The neutral button confirms the delete, and the mode then leaves both the portal and
        // Func.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Host.await(() -> portalModes().length() == 0);
        Host.await(() -> Func.getAdvancedModes().isEmpty());
    }

    @Test
    public void addingAlertsWithoutLoginAtTheLimitAndWithoutName() throws Exception {
        String add = screen.getString(R.string.btn_new);
        modeButton(add).performClick();
        pick("", 0, 220, 220, 220);
        assertEquals(screen.getString(R.string.error_mode_name_required), Host.awaitDialogMessage());

        // Fills Func with CONF.CONFIG_ADVANCED_LIMIT modes, so the next add is refused with the
        // limit error.
        for (int i = 1; i <= CONF.CONFIG_ADVANCED_LIMIT; i++) {
            Func.addAdvancedMode(new Mode(i, "M" + i, 0, 200, 200, 200 + i));
        }
        ShadowDialog.reset();
        modeButton(add).performClick();
        assertEquals(screen.getString(R.string.error_add_advanced_mode_limit), Host.awaitDialogMessage());

        // After logout the add is refused with the login error instead.
        Func.setLogout();
        ShadowDialog.reset();
        modeButton(add).performClick();
        assertEquals(screen.getString(R.string.error_add_advanced_mode_login), Host.awaitDialogMessage());
    }

    @Test
    public void selectingAModeWhileHeatingAlertsAndWritesNothing() throws Exception {
        Func.addAdvancedMode(new Mode(7, "Hot", 0, 240, 240, 240));
        device.battery = 79;
        // Battery 79 shows up as 4F, its hex value, in the stored data once a frame from the
        // device has been read.
        Host.await(() -> Func.getStoredDeviceBatteryVolume().equals("4F"));
        // Replaces the first four hex characters of the stored frame with AA01 and keeps the rest;
        // with that frame, the select below must raise the heating alert.
        Func.setStoredDeviceData("AA01" + Func.getStoredDeviceData().substring(4));
        modeButton("Hot").performClick();
        assertEquals(screen.getString(R.string.alert_disable_setting_when_heating), Host.awaitDialogMessage());
        Host.idle(2000);
        // Nothing was written, because mode 4's first temperature is still not 240.
        assertTrue(device.temps[3][0] != 240);
    }
}
