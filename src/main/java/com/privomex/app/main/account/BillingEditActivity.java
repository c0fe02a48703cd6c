/*
 * Edits the billing address. Fields are prefilled from the extras sent by AccountActivity.
 * Pressing update locks the inputs, copies the four values into a map and starts BillingEditTask,
 * which posts them with the client id. onPostExecute unlocks the inputs first. On success it shows
 * a toast and closes. On failure it shows an alert whose text is looked up from the server's error
 * code through CONS.ERRORMSGS.
 */
package com.privomex.app.main.account;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.constant.CONS;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingEditActivity extends BasicActivity {
    private Button updateButton;
    private EditText streetEditText;
    private EditText cityEditText;
    private EditText stateEditText;
    private EditText zipcodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_billing);

        setUpTopBar(R.string.text_update_billing);

        updateButton = (Button) findViewById(R.id.btn_update);
        streetEditText = (EditText) findViewById(R.id.edit_street);
        cityEditText = (EditText) findViewById(R.id.edit_city);
        stateEditText = (EditText) findViewById(R.id.edit_state);
        zipcodeEditText = (EditText) findViewById(R.id.edit_zipcode);

        // Extras are read only when present. A screen started without them opens with empty
        // fields.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String street = (String) extras.get("street");
            String city = (String) extras.get("city");
            String state = (String) extras.get("state");
            String zipcode = (String) extras.get("zipcode");
            streetEditText.setText(street);
            cityEditText.setText(city);
            stateEditText.setText(state);
            zipcodeEditText.setText(zipcode);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs and button stay locked until onPostExecute, which prevents edits and a
                // second submit while the request runs.
                streetEditText.setEnabled(false);
                cityEditText.setEnabled(false);
                stateEditText.setEnabled(false);
                zipcodeEditText.setEnabled(false);
                updateButton.setClickable(false);
                String street = streetEditText.getText().toString();
                String city = cityEditText.getText().toString();
                String state = stateEditText.getText().toString();
                String zipcode = zipcodeEditText.getText().toString();

                // Values are copied at click time, so the background task does not read the
                // EditTexts from its worker thread.
                HashMap<String, String> data = new HashMap<>();
                data.put("street", street);
                data.put("city", city);
                data.put("state", state);
                data.put("zipcode", zipcode);
                new BillingEditTask(data).execute();
            }
        });
    }

    class BillingEditTask extends AsyncTask<Void, Void, Void> {

        private JSONObject outdata;
        private HashMap<String, String> data;

        BillingEditTask(HashMap<String, String> data) {
            this.data = data;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.BILLING);
            HttpManager.setParam("client_id", Func.getClientId());
            // All four fields are always sent, including empty strings. This screen does no check
            // on the client side.
            HttpManager.setParam("street", data.get("street"));
            HttpManager.setParam("city", data.get("city"));
            HttpManager.setParam("state", data.get("state"));
            HttpManager.setParam("zipcode", data.get("zipcode"));
            outdata = HttpManager.getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result){

            // Unlocking happens before parsing, so the inputs come back on every path, including
            // failure and a null response.
            streetEditText.setEnabled(true);
            cityEditText.setEnabled(true);
            stateEditText.setEnabled(true);
            zipcodeEditText.setEnabled(true);
            updateButton.setClickable(true);

            try {
                int status = outdata.getInt("status");
                if (status == 200) {
                    JSONObject data = (JSONObject) outdata.get("data");
                    Boolean success = data.getBoolean("success");

                    if (success) {
                        String successString = getResources().getString(R.string.text_update_success);
                        Toast.makeText(BillingEditActivity.this, successString, Toast.LENGTH_SHORT).show();
                        // Closing returns to AccountActivity, whose onResume fetches the updated
                        // address.
                        finish();
                    } else {
                        // The error code is read only on failure and is mapped to a string
                        // resource through CONS.ERRORMSGS.
                        int code = data.getInt("code");

                        AlertDialog alert = new AlertDialog.Builder(BillingEditActivity.this).create();
                        String title = getResources().getString(R.string.text_alert);
                        String message = getResources().getString(CONS.ERRORMSGS.get(code));
                        alert.setTitle(title);
                        alert.setMessage(message);
                        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Dismissing keeps this screen open with the entered
                                        // values, so the user can correct them and try again.
                                        dialog.dismiss();
                                    }
                                });
                        alert.show();
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                // A null response from HttpManager lands here and shows the no-network alert. The
                // inputs were already unlocked above.
                Func.setAlert(BillingEditActivity.this, Func.getLang(BillingEditActivity.this, R.string.alert_network_not_available));
            }
        }
    }

}
