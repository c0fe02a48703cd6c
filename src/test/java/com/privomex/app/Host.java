package com.privomex.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.privomex.app.constant.ADDR;
import com.privomex.app.main.MainActivity;
import com.privomex.app.network.HttpManager;
import com.privomex.app.service.BleService;
import com.privomex.portal.Portal;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part that Android itself plays for the app under Robolectric: it creates BleService for the
 * screens that bind it, points the portal addresses at a server on this machine, and follows the
 * activities that the app starts.
 */
public class Host {
    public static BleService bleService;
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<>();

    /** Points every ADDR field's scheme and host at base, e.g. "http://127.0.0.1:8080". */
    public static void pointPortalAt(String base) throws IllegalAccessException {
        for (Field field : ADDR.class.getFields()) {
            String url = (String) field.get(null);
            field.set(null, url.replaceFirst("^https?://[^/]+", base));
        }
    }

    /** Starts the portal stand-in with its shipped settings on a free port and points the app at it. */
    public static Portal startPortal() throws Exception {
        Portal portal = Portal.fromFiles("stubs/portal/portal.properties");
        pointPortalAt("http://127.0.0.1:" + portal.start(0));
        return portal;
    }

    /** Calls the portal as the app does, from the test: for state that another screen makes. */
    public static JSONObject call(String url, String... params) {
        HttpManager.setMethod("POST");
        HttpManager.setUrl(url);
        for (int i = 0; i < params.length; i += 2) {
            HttpManager.setParam(params[i], params[i + 1]);
        }
        return HttpManager.getData().optJSONObject("data");
    }

    /** A new portal account; returns its client id. */
    public static int register(String email, String password) {
        return call(ADDR.REGISTER, "email", email, "password", password, "password_again", password).optInt("client_id");
    }

    /** Creates BleService as Android would on the first bind, and hands its binder to every bind. */
    public static BleService startBleService() {
        Application app = RuntimeEnvironment.getApplication();
        controllers.clear();
        bleService = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleService.class), bleService.onBind(new Intent(app, BleService.class)));
        return bleService;
    }

    /** Runs the main looper's tasks due within the given milliseconds. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets time pass on the main looper, 25 ms a step, until the condition holds, while the app's
     * background tasks run.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(25);
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app did not get there within 5 seconds");
        }
    }

    /** The message of the dialog that the app showed last, once it shows one. */
    public static String awaitDialogMessage() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The app started from the launcher until its splash screen has opened the main screen. */
    public static MainActivity boot() throws Exception {
        Activity welcome = launch();
        idle(100);
        return follow(welcome);
    }

    /** Taps a header of the main screen's drawer menu. */
    public static void tapDrawerGroup(MainActivity main, int group) {
        ExpandableListView menu = main.findViewById(R.id.navigation_menu);
        menu.performItemClick(menu.getAdapter().getView(group, null, menu), group, group);
    }

    /** The app started as the launcher starts it: WelcomeActivity, on its launcher intent. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Opens the activity that the given one started last, as Android does: the given one is
     * paused and stopped, or destroyed when it has finished, and the new one created and resumed.
     */
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        leave(from);
        return start(next);
    }

    /** Goes back from a finished activity to the one below it, which is resumed again. */
    public static void back(Activity finished, Activity below) {
        leave(finished);
        controllers.get(below).restart().resume();
    }

    private static void leave(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.get(activity);
        if (controller != null) {
            controller.pause().stop();
            if (activity.isFinishing()) {
                controller.destroy();
            }
        }
    }

    /** Creates and resumes the activity that the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }
}
