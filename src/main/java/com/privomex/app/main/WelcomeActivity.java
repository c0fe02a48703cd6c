/*
 * Runs the launch screen. It installs a process-wide crash handler, gives the Func and DeviceLog
 * helpers the application context, starts a background fetch of the basic configuration, stores
 * the screen size in the "lux" preferences and starts BleService. After 80 ms it moves to
 * DeviceActivity or MainActivity and finishes. ConfigTask fills the shared static mode maps and
 * times in CONF, but the delayed switch does not wait for it, so the next screen can open before
 * the configuration arrives.
 */
package com.privomex.app.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.device.DeviceActivity;
import com.privomex.app.model.Mode;
import com.privomex.app.model.Time;
import com.privomex.app.network.HttpManager;
import com.privomex.app.service.BleService;
import com.privomex.app.utils.DeviceLog;
import com.privomex.app.utils.Func;
import com.privomex.app.utils.TopExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Created on the main thread with the activity, so the runnable posted below runs on the UI
     * thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Replaces the default handler for uncaught exceptions on every thread, not only this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        // These static contexts are set before ConfigTask and the delayed routing call into Func.
        // Using the application context keeps the helpers from holding this short-lived activity.
        Func.context = this.getApplicationContext();
        DeviceLog.context = this.getApplicationContext();

        // get basic configuration
        new ConfigTask().execute();

        // get screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Later screens read the screen size from the "lux" preferences.
        SharedPreferences settings = this.getSharedPreferences("lux", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("screen_width", metrics.widthPixels);
        editor.putInt("screen_height", metrics.heightPixels);
        // commit writes synchronously, so the width and height are saved before this method goes
        // on to start the next screens.
        editor.commit();

        Intent intent = new Intent(getBaseContext(), BleService.class);
        startService(intent);

        // The 80 ms delay is fixed and is not tied to ConfigTask finishing. Both branches call
        // finish, so Back does not return to this screen.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                long latestConnectTime = Func.getMostRecentConnectTime();

                // Reconnects only when every check passes: network up, logged in, a recorded time
                // other than 0, a non-empty device address, and that time within
                // CONF.CONFIG_AUTO_RECONNECT_TIME milliseconds of now in either direction. For
                // example, with a window of 600000, a connection 5 minutes (300000 ms) ago
                // qualifies and one 20 minutes ago falls back to MainActivity.
                if (Func.isNetworkAvailable() && Func.isLogin()
                        && latestConnectTime != 0 && !Func.getMostRecentConnectDevice().isEmpty()
                        && Math.abs(latestConnectTime - System.currentTimeMillis()) < CONF.CONFIG_AUTO_RECONNECT_TIME) {
                    String latestDevice = Func.getMostRecentConnectDevice();
                    Intent intent = new Intent(WelcomeActivity.this, DeviceActivity.class);
                    intent.putExtra("DEVICE_ADDRESS", latestDevice);
                    intent.putExtra("BACK_HOME", true);
                    startActivity(intent);
                    finish();
                }
                else {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 80);
   }

    /**
     * Fetches the basic configuration off the UI thread and writes it into static CONF fields on
     * the UI thread.
     */
    private class ConfigTask extends AsyncTask<Void, Void, Void> {
        private JSONObject outdata;

        @Override
        protected Void doInBackground(Void... arg0) {

            // HttpManager is configured through static setters before getData, so each request
            // depends on this method, URL and parameter order.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.CONFIG_BASIC);
            // client_id is sent only for a logged-in user. Otherwise the request carries no
            // parameters.
            if (Func.isLogin()) {
                HttpManager.setParam("client_id", Func.getClientId());
            }
            // outdata can be null, for example on a failed request. The dereference in
            // onPostExecute then throws and lands in the NullPointerException catch, which leaves
            // CONF unchanged.
            outdata = HttpManager.getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result){

            try {
                int status = outdata.getInt("status");
                // Any status other than 200 leaves all CONF values as they were.
                if (status == 200) {
                    JSONObject data = (JSONObject)outdata.get("data");

                    // Set CN basics
                    int index;
                    JSONArray list = data.getJSONArray("cn_basic_modes");
                    for (int i = 0; i < list.length(); ++i) {
                        JSONObject mode = (JSONObject) list.get(i);
                        index = mode.getInt("index");
                        Mode m = new Mode();
                        m.temp1 = mode.getInt("temp1");
                        m.temp2 = mode.getInt("temp2");
                        m.temp3 = mode.getInt("temp3");
                        // Entries are keyed by the server's index, so a repeated index replaces
                        // the earlier mode, and indexes missing from this response keep their
                        // older entries.
                        CONF.cnBasicModes.put(index, m);
                    }

                    // Set US basics
                    list = data.getJSONArray("us_basic_modes");
                    for (int i = 0; i < list.length(); ++i) {
                        JSONObject mode = (JSONObject) list.get(i);
                        index = mode.getInt("index");
                        Mode m = new Mode();
                        m.temp1 = mode.getInt("temp1");
                        m.temp2 = mode.getInt("temp2");
                        m.temp3 = mode.getInt("temp3");
                        CONF.usBasicModes.put(index, m);
                    }

                    // Set CN Time
                    // Updates are applied in order. If this key is missing, the mode maps above
                    // are already written but both times keep their old values.
                    JSONObject jsonTime = (JSONObject) data.get("cn_time");
                    Time t = new Time();
                    t.time1 = jsonTime.getInt("time1");
                    t.time2 = jsonTime.getInt("time2");
                    t.time3 = jsonTime.getInt("time3");
                    CONF.cnTime = t;

                    // Set US Time
                    jsonTime = (JSONObject) data.get("us_time");
                    t = new Time();
                    t.time1 = jsonTime.getInt("time1");
                    t.time2 = jsonTime.getInt("time2");
                    t.time3 = jsonTime.getInt("time3");
                    // The US time is replaced only after the CN time parsed, so a missing
                    // "us_time" updates cnTime but not usTime.
                    CONF.usTime = t;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

}
