/*
 * Shown when access to a device, identified by a BLE address passed in the intent, is denied. The
 * confirm button returns to MainActivity. The send-request button asks the server for permission
 * through DevicePermissionRequestTask, with the button disabled and relabelled as loading while
 * the request runs. When the task finishes, it restores the button and, on success, confirms with
 * a toast and returns to MainActivity.
 */
package com.privomex.app.main.authorization;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.main.MainActivity;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppCompatActivity directly rather than BasicActivity, so no top bar is set up here.
 */
public class DeniedActivity extends AppCompatActivity {
    private Button btnConfirm, btnSendRequest;
    private String bleAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denied);

        // The launching intent must carry extras with "ble_address"; with no extras at all,
        // getString is called on null and onCreate fails.
        Bundle bundle = getIntent().getExtras();
        bleAddress = bundle.getString("ble_address");

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnSendRequest = (Button) findViewById(R.id.btn_send_request);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new MainActivity is started and this screen finished, so pressing Back from
                // MainActivity does not lead back here.
                Intent intent = new Intent(DeniedActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled and given the loading label until onPostExecute puts back the original
                // label, so only one request runs at a time.
                btnSendRequest.setEnabled(false);
                String s = Func.getLang(DeniedActivity.this, R.string.btn_loading);
                btnSendRequest.setText(s);
                new DevicePermissionRequestTask(bleAddress).execute();
            }
        });
    }

    /**
     * Takes the address through its constructor and keeps its own copy, so the request uses the
     * value that was captured when the button was tapped.
     */
    private class DevicePermissionRequestTask extends AsyncTask<Void, Void, Void> {
        private JSONObject outdata;
        private String bleAddress;

        DevicePermissionRequestTask(String bleAddress) {
            this.bleAddress = bleAddress;
        }
        @Override
        protected Void doInBackground(Void... params) {

            // send request and get data
            HttpManager.setMethod("POST");
            // Parameters are set on HttpManager before getData, which then performs the POST and
            // returns the parsed reply.
            HttpManager.setUrl(ADDR.DEVICE_PERMISSION_REQUEST);
            HttpManager.setParam("ble_address", bleAddress);
            HttpManager.setParam("client_id", Func.getClientId());
            outdata = HttpManager.getData();


            return null;
        }

        //the operations to be done after hidden task.
        @Override
        protected void onPostExecute(final Void img) {
            // Restores the button before reading the response, so the user can retry after any
            // outcome.
            btnSendRequest.setEnabled(true);
            String s = Func.getLang(DeniedActivity.this, R.string.btn_send_request);
            btnSendRequest.setText(s);

            try {
                // unpack
                int status = outdata.getInt("status");
                if (status == 200) {
                    JSONObject data = (JSONObject) outdata.get("data");
                    Boolean isSuccess = data.getBoolean("success");
                    // Only a success response leaves this screen. Failure, a non-200 status or a
                    // malformed response keeps the user here without a message; no response
                    // alerts that the network is not available.
                    if (isSuccess) {
                        String message = Func.getLang(DeniedActivity.this, R.string.alert_device_permission_sent);
                        Toast.makeText(DeniedActivity.this, message, Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(DeniedActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Func.setAlert(DeniedActivity.this, Func.getLang(DeniedActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
