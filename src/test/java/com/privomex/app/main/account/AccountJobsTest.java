/*
 * Drives the account screens against a running portal: the portal's settings filling static CONF
 * on start, registration and login with their alerts, logout from the drawer, the account editors,
 * the new-version prompt and the network alerts. setUp starts the portal and BLE service before
 * every test and tearDown stops the portal, so each test creates its own accounts with
 * Host.register or the register screen. The helpers type into and tap views by id, and openLogin
 * reaches LoginActivity through drawer group 1 while logged out. Many checks clear ShadowDialog
 * before a tap so that awaitDialogMessage sees the dialog raised by that tap.
 */
package com.privomex.app.main.account;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.constant.CONF;
import com.privomex.app.constant.STATS;
import com.privomex.app.main.MainActivity;
import com.privomex.app.main.setting.VersionActivity;
import com.privomex.app.model.Mode;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;
import com.privomex.portal.Portal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Portal portal;

    @Before
    public void setUp() throws Exception {
        portal = Host.startPortal();
        Host.startBleService();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * While logged out, drawer group 1 opens LoginActivity;
     * accountShowsPortalValuesAndEachEditorSaves taps the same group while logged in and gets
     * AccountActivity instead.
     */
    private LoginActivity openLogin(MainActivity main) throws Exception {
        Host.tapDrawerGroup(main, 1);
        return Host.follow(main);
    }

    @Test
    public void startFillsBasicModesAndTimesFromPortal() throws Exception {
        // The portal serves comma-separated triples, so cn.mode.1 = 191,189,183 should land as
        // temp1 191 and temp3 183 of CONF.cnBasicModes entry 1 once the app boots.
        portal.settings().setProperty("cn.mode.1", "191,189,183");
        portal.settings().setProperty("us.time", "81,79,69");
        try {
            Host.boot();
            // The values are filled after boot returns, so the test waits on the first one instead
            // of reading it at once.
            Host.await(() -> CONF.cnBasicModes.get(1).temp1 == 191);
            assertEquals(183, (int) CONF.cnBasicModes.get(1).temp3);
            assertEquals(79, (int) CONF.usTime.time2);
        } finally {
            // CONF is static and outlives the test, so it is put back to 190,188,182 and 80,80,70;
            // DeviceJobsTest expects the us times to be 80 and 70.
            CONF.cnBasicModes.put(1, new Mode(190, 188, 182));
            CONF.usTime.time1 = 80;
            CONF.usTime.time2 = 80;
            CONF.usTime.time3 = 70;
        }
    }

    @Test
    public void registerCreatesAccountThatLogsIn() throws Exception {
        LoginActivity login = openLogin(Host.boot());
        // The register screen is reached from the login screen, not from the drawer.
        tap(login, R.id.btn_register);
        RegisterActivity register = Host.follow(login);
        type(register, R.id.edit_email, "ann@example.org");
        type(register, R.id.edit_password, "secret");
        type(register, R.id.edit_password_again, "secret");
        tap(register, R.id.btn_register);
        // Success finishes the register screen and shows a toast; the direct LOGIN call then
        // proves the account exists on the portal.
        Host.await(register::isFinishing);
        assertEquals(register.getString(R.string.alert_register_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.call(ADDR.LOGIN, "email", "ann@example.org", "password", "secret").getBoolean("success"));
    }

    @Test
    public void registerAlertsOnEmptyFieldsUsedEmailAndDifferentPasswords() throws Exception {
        Host.register("ann@example.org", "secret");
        LoginActivity login = openLogin(Host.boot());
        tap(login, R.id.btn_register);
        RegisterActivity register = Host.follow(login);
        tap(register, R.id.btn_register);
        assertEquals(register.getString(R.string.error_email_or_password_empty), Host.awaitDialogMessage());

        // The passwords match here, so the only fault left is the used email.
        type(register, R.id.edit_email, "ann@example.org");
        type(register, R.id.edit_password, "a");
        type(register, R.id.edit_password_again, "a");
        ShadowDialog.reset();
        tap(register, R.id.btn_register);
        assertEquals(register.getString(R.string.error_email_used), Host.awaitDialogMessage());

        // A new email with passwords that differ; the screen stays open after this alert.
        type(register, R.id.edit_email, "bob@example.org");
        type(register, R.id.edit_password, "a");
        type(register, R.id.edit_password_again, "b");
        ShadowDialog.reset();
        tap(register, R.id.btn_register);
        assertEquals(register.getString(R.string.error_password_not_same), Host.awaitDialogMessage());
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginStoresClientDevicesAndAdvancedModes() throws Exception {
        int clientId = Host.register("ann@example.org", "secret");
        // Seeds the portal directly with one permitted device and one advanced mode, so login has
        // something to copy into Func.
        Host.call(ADDR.DEVICE_PERMISSION_REQUEST, "client_id", "" + clientId, "ble_address", "AA:BB:CC:DD:EE:01");
        Host.call(ADDR.MODE_ADD, "client_id", "" + clientId, "name", "Evening", "category_id", "1",
                "temp1", "200", "temp2", "210", "temp3", "220");
        LoginActivity login = openLogin(Host.boot());
        type(login, R.id.edit_email, "ann@example.org");
        type(login, R.id.edit_password, "secret");
        tap(login, R.id.btn_login);
        // The login screen finishes only after the portal has answered and the data is stored.
        Host.await(login::isFinishing);

        assertTrue(Func.isLogin());
        assertEquals("" + clientId, Func.getClientId());
        assertEquals("AA:BB:CC:DD:EE:01", Func.getPermittedDevices().get(0).address);
        Mode mode = Func.getAdvancedModes().get(0);
        assertEquals("Evening", mode.name);
        assertEquals(1, (int) mode.categoryId);
        assertEquals(210, (int) mode.temp2);
    }

    @Test
    public void loginAlertsOnWrongPasswordUnknownEmailAndEmptyFields() throws Exception {
        Host.register("ann@example.org", "secret");
        LoginActivity login = openLogin(Host.boot());
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.error_email_or_password_empty), Host.awaitDialogMessage());

        type(login, R.id.edit_email, "ann@example.org");
        type(login, R.id.edit_password, "wrong");
        ShadowDialog.reset();
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.error_email_password_not_match), Host.awaitDialogMessage());
        // A wrong password clears the password field, so the next step types it again.
        assertEquals("", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());

        type(login, R.id.edit_email, "nobody@example.org");
        type(login, R.id.edit_password, "secret");
        ShadowDialog.reset();
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.error_email_not_found), Host.awaitDialogMessage());
        // None of the three failures logs the user in.
        assertFalse(Func.isLogin());
    }

    @Test
    public void logoutFromDrawerClearsLoginDevicesPermitsAndModes() throws Exception {
        MainActivity main = Host.boot();
        // The login, devices, permit and mode are set directly in Func, and a new MainActivity is
        // started so its drawer shows the logout group at index 5.
        Func.setLogin(3);
        Func.addDevice(new com.privomex.app.model.Device("Lux Dragon", "AA:BB:CC:DD:EE:01"));
        Func.addPermittedDevice(new com.privomex.app.model.Device("", "AA:BB:CC:DD:EE:01"));
        Func.addAdvancedMode(new Mode(1, "Evening", 0, 200, 210, 220));
        main = Host.start(new android.content.Intent(main, MainActivity.class));
        Host.tapDrawerGroup(main, 5);
        // button3 is the dialog's neutral button, and in this dialog it confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Host.await(() -> !Func.isLogin());
        assertTrue(Func.getDevices().isEmpty());
        assertTrue(Func.getPermittedDevices().isEmpty());
        assertTrue(Func.getAdvancedModes().isEmpty());
        assertEquals(Func.getLang(main, R.string.text_logout_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountShowsPortalValuesAndEachEditorSaves() throws Exception {
        int clientId = Host.register("ann@example.org", "secret");
        MainActivity main = Host.boot();
        Func.setLogin(clientId);
        Host.tapDrawerGroup(main, 1);
        // The account screen is built through an ActivityController from the intent the drawer
        // started, so the test can later pause and resume that same instance.
        ActivityController<AccountActivity> controller =
                Robolectric.buildActivity(AccountActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AccountActivity account = controller.get();
        TextView email = account.findViewById(R.id.text_email);
        // Values arrive from the portal after setup, so the test waits for the email before it
        // reads the fields that are still unset.
        Host.await(() -> email.getText().toString().equals("ann@example.org"));
        String notSet = account.getString(R.string.text_not_set);
        assertEquals(notSet, ((TextView) account.findViewById(R.id.text_name)).getText().toString());
        assertEquals(notSet, ((TextView) account.findViewById(R.id.text_billing)).getText().toString());

        edit(controller, R.id.layout_name, new int[]{R.id.edit_username}, "Ann Lee");
        edit(controller, R.id.layout_phone, new int[]{R.id.edit_phone}, "555-0100");
        edit(controller, R.id.layout_email, new int[]{R.id.edit_email}, "ann.lee@example.org");
        edit(controller, R.id.layout_password, new int[]{R.id.edit_password}, "better");
        edit(controller, R.id.layout_billing, new int[]{R.id.edit_street, R.id.edit_city, R.id.edit_state, R.id.edit_zipcode},
                "1 Main St", "Springfield", "IL", "62701");
        edit(controller, R.id.layout_shipping, new int[]{R.id.edit_street, R.id.edit_city, R.id.edit_state, R.id.edit_zipcode},
                "2 Oak Ave", "Portland", "OR", "97201");

        // Pauses and resumes the screen, then waits for the changed email as a sign that the
        // screen has picked up the saved values.
        controller.pause().resume();
        Host.await(() -> email.getText().toString().equals("ann.lee@example.org"));
        assertEquals("Ann Lee", ((TextView) account.findViewById(R.id.text_name)).getText().toString());
        assertEquals("555-0100", ((TextView) account.findViewById(R.id.text_phone)).getText().toString());
        // The address rows join street, city and state with spaces and leave out the zip code, so
        // 2 Oak Ave, Portland, OR gives 2 Oak Ave Portland OR.
        assertEquals("2 Oak Ave Portland OR", ((TextView) account.findViewById(R.id.text_billing)).getText().toString());
        assertEquals("2 Oak Ave Portland OR", ((TextView) account.findViewById(R.id.text_shipping)).getText().toString());
        // The changed email and password must also work for a direct portal login.
        assertTrue(Host.call(ADDR.LOGIN, "email", "ann.lee@example.org", "password", "better").getBoolean("success"));
    }

    /** Opens an editor from the account screen, enters the values and saves. */
    private void edit(ActivityController<AccountActivity> account, int row, int[] fields, String... values) throws Exception {
        // fields and values are paired by index, so values needs at least as many entries as
        // fields. Each editor is reached by tapping its row and then followed from the account
        // screen.
        account.get().findViewById(row).performClick();
        Activity editor = Host.follow(account.get());
        for (int i = 0; i < fields.length; i++) {
            type(editor, fields[i], values[i]);
        }
        tap(editor, R.id.btn_update);
        // Each save finishes the editor and toasts text_update_success before the next edit starts
        // again from the account screen.
        Host.await(editor::isFinishing);
        assertEquals(editor.getString(R.string.text_update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorsShowTheErrorForAnEmptyValue() throws Exception {
        // No activity is booted in this test, so Func.context is set to the application before the
        // intents below are built with it.
        Func.context = org.robolectric.RuntimeEnvironment.getApplication();
        Func.setLogin(Host.register("ann@example.org", "secret"));
        // The three arrays run in parallel: index i pairs an editor screen with its field and with
        // the error expected when that field is empty.
        int[][] editors = {{R.id.edit_username}, {R.id.edit_phone}, {R.id.edit_email}, {R.id.edit_password}};
        Class<?>[] screens = {UsernameEditActivity.class, PhoneEditActivity.class, EmailEditActivity.class, PasswordEditActivity.class};
        int[] errors = {R.string.error_username_empty, R.string.error_phone_empty, R.string.error_email_empty, R.string.error_password_empty};
        for (int i = 0; i < screens.length; i++) {
            Activity editor = Host.start(new android.content.Intent(Func.context, screens[i]));
            type(editor, editors[i][0], "");
            ShadowDialog.reset();
            tap(editor, R.id.btn_update);
            assertEquals(editor.getString(errors[i]), Host.awaitDialogMessage());
        }
        // The billing editor has four fields; filling in only the street still gives
        // error_billing_empty.
        Activity billing = Host.start(new android.content.Intent(Func.context, BillingEditActivity.class));
        type(billing, R.id.edit_street, "1 Main St");
        ShadowDialog.reset();
        tap(billing, R.id.btn_update);
        assertEquals(billing.getString(R.string.error_billing_empty), Host.awaitDialogMessage());
    }

    @Test
    public void newerPortalVersionOffersTheDownload() throws Exception {
        // A portal version of 3.0.0 makes boot raise the new-version alert.
        portal.settings().setProperty("version", "3.0.0");
        MainActivity main = Host.boot();
        assertEquals(Func.getLang(main, R.string.alert_new_version_available), Host.awaitDialogMessage());
        // button1, the positive button, opens VersionActivity and marks the alert as read.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Host.idle(0);
        assertEquals(VersionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Func.getNewVersionAlertRead());

        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        ((Button) version.findViewById(R.id.btn_download)).performClick();
        Host.awaitDialogMessage();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Host.idle(0);
        assertEquals("http://download.example", shadowOf(version).getNextStartedActivity().getDataString());
    }

    @Test
    public void unresolvableHostGivesNoHostAndAFailedRequestTheNetworkAlert() throws Exception {
        // HttpManager keeps its method and URL as static state, which is set here before getData.
        // The .invalid domain never resolves, so the result carries a status of HTTP_NO_HOST
        // instead of being null.
        HttpManager.setMethod("GET");
        HttpManager.setUrl("http://portal.invalid/version/version/get_version");
        assertEquals(STATS.HTTP_NO_HOST, HttpManager.getData().getInt("status"));

        LoginActivity login = openLogin(Host.boot());
        // With the portal stopped, a request to the login address returns null, and the login
        // screen shows the network alert.
        portal.stop();
        HttpManager.setUrl(ADDR.LOGIN);
        HttpManager.setMethod("POST");
        assertNull(HttpManager.getData());
        type(login, R.id.edit_email, "ann@example.org");
        type(login, R.id.edit_password, "secret");
        ShadowDialog.reset();
        tap(login, R.id.btn_login);
        assertEquals(Func.getLang(login, R.string.alert_network_not_available), Host.awaitDialogMessage());
        // Restarts the portal so that tearDown stops a running one.
        portal.start(0);
    }
}
