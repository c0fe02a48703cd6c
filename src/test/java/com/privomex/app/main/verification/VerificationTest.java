/*
 * Runs the serial-verification flow against a Portal started for each test, from the description
 * screen through the camera scanner to the success or failure screen. Serials are fed to the
 * scanner through ScannerCamera.show, and Robolectric's shadow records which activity each step
 * starts. The success screen's continue button routes by login and location state. A camera
 * refusal or grant is played by calling onRequestPermissionsResult directly.
 */
package com.privomex.app.main.verification;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.main.account.LoginActivity;
import com.privomex.app.main.device.DeviceListActivity;
import com.privomex.app.utils.Func;
import com.privomex.device.ScannerCamera;
import com.privomex.portal.Portal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    private Portal portal;
    private Application app;

    @Before
    public void setUp() throws Exception {
        portal = Host.startPortal();
        Host.startBleService();
        // Permissions are granted on this application object, so each test that needs the camera
        // grants it before opening the scanner.
        app = RuntimeEnvironment.getApplication();
        Host.boot();
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    /**
     * Reaches the scanner the way a user does, through the scan button; without the camera
     * permission granted first, the button asks for it instead, as the last test shows.
     */
    private VerificationScannerActivity openScanner() throws Exception {
        VerificationDespActivity desp = Host.start(new android.content.Intent(app, VerificationDespActivity.class));
        desp.findViewById(R.id.btn_scan).performClick();
        return Host.follow(desp);
    }

    @Test
    public void issuedSerialVerifiesAndContinuesToTheDeviceListOrLogin() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        VerificationScannerActivity scanner = openScanner();
        ScannerCamera.show(scanner, "PX-2020-004711");
        // The scanner finishing signals that the serial was checked and the success screen was
        // started.
        Host.await(scanner::isFinishing);
        VerificationSuccessActivity success = Host.follow(scanner);
        success.findViewById(R.id.btn_continue).performClick();
        // Continue marks the device verified even with no one logged in, and then goes to login.
        assertTrue(Func.deviceVerified());
        assertEquals(LoginActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());

        // With a login set, the same button goes to the device list instead.
        Func.setLogin(1);
        success.findViewById(R.id.btn_continue).performClick();
        assertEquals(DeviceListActivity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherSerialFailsAndNoLocationAlerts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        VerificationScannerActivity scanner = openScanner();
        ScannerCamera.show(scanner, "PX-1999-000000");
        // The failure case is awaited by the activity it starts, since only that started intent is
        // checked here.
        Host.await(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        assertEquals(VerificationFailActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

        // With the location cleared, continue on the success screen shows the basic-mode alert and
        // leaves the device unverified.
        Func.setLocation("");
        VerificationSuccessActivity success = Host.start(new android.content.Intent(app, VerificationSuccessActivity.class));
        success.findViewById(R.id.btn_continue).performClick();
        assertEquals(success.getString(R.string.alert_select_basic_mode_preference), Host.awaitDialogMessage());
        assertTrue(!Func.deviceVerified());
    }

    @Test
    public void withoutCameraPermissionItAsksAndARefusalShowsTheToast() throws Exception {
        VerificationDespActivity desp = Host.start(new android.content.Intent(app, VerificationDespActivity.class));
        desp.findViewById(R.id.btn_scan).performClick();
        // Without a grant, the scan button asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(desp).getLastRequestedPermission().requestedPermissions[0]);
        // The user's answer is delivered by calling the callback directly, first a refusal and
        // then a grant.
        desp.onRequestPermissionsResult(10000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(desp.getString(R.string.text_camera_permission_alert), ShadowToast.getTextOfLatestToast());

        desp.onRequestPermissionsResult(10000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant in the callback opens the scanner without another tap.
        assertEquals(VerificationScannerActivity.class.getName(), shadowOf(desp).getNextStartedActivity().getComponent().getClassName());
    }
}
