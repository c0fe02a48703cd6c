/*
 * Drives the device-permission flow through its screens against a Portal started fresh for each
 * test, with the BLE service running. Setup registers a holder who requests ADDRESS first. Each
 * test then registers requesters whose requests for the same address land in the holder's list,
 * and the holder opens that list through the main drawer. Rows are rebuilt from the list adapter
 * on every read, so state checks see the adapter's current data. answer resets the dialog shadow
 * before each tap, so the dialog it reads is the one that tap opened.
 */
package com.privomex.app.main.device;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.main.MainActivity;
import com.privomex.app.main.authorization.DeniedActivity;
import com.privomex.app.utils.Func;
import com.privomex.portal.Portal;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest {
    /**
     * Every request in these tests names this one address, so the holder's request and each
     * requester's request meet in the holder's list.
     */
    static final String ADDRESS = "C8:FD:19:00:00:01";
    private Portal portal;
    private int holder;

    @Before
    public void setUp() throws Exception {
        portal = Host.startPortal();
        Host.startBleService();
        // The holder's id is kept because openAsHolder logs in with it and the first test queries
        // the holder's request list by it.
        holder = Host.register("holder@example.org", "secret");
        Host.call(ADDR.USERNAME, "client_id", "" + holder, "username", "Hal");
        Host.call(ADDR.DEVICE_PERMISSION_REQUEST, "client_id", "" + holder, "ble_address", ADDRESS);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Registers an account and sets its display name, returning the client id; it does not request
     * the device, so callers send that request themselves.
     */
    private int requester(String email, String name) {
        int id = Host.register(email, "secret");
        Host.call(ADDR.USERNAME, "client_id", "" + id, "username", name);
        return id;
    }

    private DevicePermissionActivity openAsHolder() throws Exception {
        MainActivity main = Host.boot();
        // Login is set after Host.boot, so the drawer tap below is made as the holder.
        Func.setLogin(holder);
        Host.tapDrawerGroup(main, 2);
        return Host.follow(main);
    }

    private View row(DevicePermissionActivity screen, int position) {
        ListView list = screen.findViewById(R.id.device_permission_list);
        // Builds a fresh row from the adapter instead of reading a child of the ListView, so a row
        // exists without any layout pass and reflects the adapter's data at call time.
        return list.getAdapter().getView(position, null, list);
    }

    private String state(DevicePermissionActivity screen, int position) {
        return ((Button) row(screen, position).findViewById(R.id.btn_action)).getText().toString();
    }

    /** Taps the row's state button and answers the dialog with its positive or negative button. */
    private void answer(DevicePermissionActivity screen, int position, int button) throws Exception {
        // Clearing earlier dialogs makes getLatestDialog return the one this tap opens, not the
        // dialog left from a previous answer.
        ShadowDialog.reset();
        row(screen, position).findViewById(R.id.btn_action).performClick();
        Host.awaitDialogMessage();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void askingForADeviceSendsTheRequestAndReturnsToTheMainScreen() throws Exception {
        Host.boot();
        Func.setLogin(requester("ann@example.org", "Ann"));
        // Starts DeniedActivity directly with the address in its ble_address extra, the screen a
        // requester without permission gets.
        DeniedActivity denied = Host.start(new Intent(Func.context, DeniedActivity.class).putExtra("ble_address", ADDRESS));
        denied.findViewById(R.id.btn_send_request).performClick();
        // The screen finishing marks the request as sent; only then are the toast and the next
        // started activity checked.
        Host.await(denied::isFinishing);
        assertEquals(Func.getLang(denied, R.string.alert_device_permission_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(denied).getNextStartedActivity().getComponent().getClassName());
        // Checks the request at the portal too: the holder's list holds Ann's request, still
        // pending.
        JSONArray requests = Host.call(ADDR.DEVICE_PERMISSION_LIST, "client_id", "" + holder).getJSONArray("device_permissions");
        assertEquals("Ann", requests.getJSONObject(0).getString("username"));
        assertEquals("pending", requests.getJSONObject(0).getString("status"));
    }

    @Test
    public void holderGrantsAndRejectsRequestsThroughTheDialogs() throws Exception {
        int ann = requester("ann@example.org", "Ann");
        int bob = requester("bob@example.org", "Bob");
        Host.call(ADDR.DEVICE_PERMISSION_REQUEST, "client_id", "" + ann, "ble_address", ADDRESS);
        Host.call(ADDR.DEVICE_PERMISSION_REQUEST, "client_id", "" + bob, "ble_address", ADDRESS);
        DevicePermissionActivity screen = openAsHolder();
        ListView list = screen.findViewById(R.id.device_permission_list);
        // Both requests must be loaded before rows are read; Ann asked first and is expected in
        // row 0.
        Host.await(() -> list.getAdapter().getCount() == 2);
        String pending = Func.getLang(screen, R.string.btn_device_permission_pending);
        assertEquals("Ann", ((TextView) row(screen, 0).findViewById(R.id.name)).getText().toString());
        assertEquals(pending, state(screen, 0));

        // The negative button (button2) on Ann's pending request grants it, while the positive
        // button (button1) on Bob's pending request rejects it.
        answer(screen, 0, android.R.id.button2);
        String granted = Func.getLang(screen, R.string.btn_device_permission_granded);
        Host.await(() -> state(screen, 0).equals(granted));
        answer(screen, 1, android.R.id.button1);
        String rejected = Func.getLang(screen, R.string.btn_device_permission_rejected);
        Host.await(() -> state(screen, 1).equals(rejected));

        // Pressing button2 again flips each state: Ann goes from granted to rejected and Bob from
        // rejected to granted, so what button2 does depends on the row's current state.
        answer(screen, 0, android.R.id.button2);
        Host.await(() -> state(screen, 0).equals(rejected));
        answer(screen, 1, android.R.id.button2);
        Host.await(() -> state(screen, 1).equals(granted));
        // Bob's grant reaches the portal: logging in as Bob lists ADDRESS among his permitted
        // devices.
        assertTrue(Host.call(ADDR.LOGIN, "email", "bob@example.org", "password", "secret")
                .getJSONArray("permitted_devices").toString().contains(ADDRESS));
    }

    @Test
    public void emptyListShowsItsViewAndPullAndReloadLoadAgain() throws Exception {
        DevicePermissionActivity screen = openAsHolder();
        // Only the holder has requested ADDRESS so far, and the list is expected to be empty, with
        // its empty view shown.
        Host.await(() -> screen.findViewById(R.id.no_device_permission).getVisibility() == View.VISIBLE);
        ListView list = screen.findViewById(R.id.device_permission_list);

        int ann = requester("ann@example.org", "Ann");
        Host.call(ADDR.DEVICE_PERMISSION_REQUEST, "client_id", "" + ann, "ble_address", ADDRESS);
        // No swipe gesture is played here, so the refresh listener is read from
        // SwipeRefreshLayout's private mListener field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        Host.await(() -> list.getAdapter().getCount() == 1);

        int bob = requester("bob@example.org", "Bob");
        Host.call(ADDR.DEVICE_PERMISSION_REQUEST, "client_id", "" + bob, "ble_address", ADDRESS);
        // The reload button must load again just as the pull did, picking up Bob's request for a
        // count of 2.
        screen.findViewById(R.id.btn_reload).performClick();
        Host.await(() -> list.getAdapter().getCount() == 2);
    }
}
