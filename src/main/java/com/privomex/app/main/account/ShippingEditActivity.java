/*
 * Lets the user edit a shipping address (street, city, state, zipcode) and submit it to the
 * server. onCreate fills the four fields from the launching intent's extras. A tap on the update
 * button locks the form, gathers the text and starts ShippingEditTask. The task sends the request
 * through static HttpManager calls (method, URL, parameters, then getData) on a background thread.
 * Back on the UI thread, it unlocks the form and either closes the screen on success or shows an
 * alert.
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

/**
 * The views are assigned in onCreate and are used later by the click listener and the task's
 * onPostExecute.
 */
public class ShippingEditActivity extends BasicActivity {
    private Button updateButton;
    private EditText streetEditText, cityEditText, stateEditText, zipcodeEditText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_shipping);
        setUpTopBar(R.string.text_update_shipping);

        // get references
        updateButton = (Button) findViewById(R.id.btn_update);
        streetEditText = (EditText) findViewById(R.id.edit_street);
        cityEditText = (EditText) findViewById(R.id.edit_city);
        stateEditText = (EditText) findViewById(R.id.edit_state);
        zipcodeEditText = (EditText) findViewById(R.id.edit_zipcode);

        // Extras are optional; without them the fields keep their layout defaults, and an absent
        // key gives null for that field.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String street = (String) b.get("street");
            String city = (String) b.get("city");
            String state = (String) b.get("state");
            String zipcode = (String) b.get("zipcode");

            streetEditText.setText(street);
            cityEditText.setText(city);
            stateEditText.setText(state);
            zipcodeEditText.setText(zipcode);
        }


        // listen to update button
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields and button stay locked while the request is in flight so the sent values
                // cannot change and a second tap cannot start another task; onPostExecute is the
                // only place that unlocks them.
                streetEditText.setEnabled(false);
                cityEditText.setEnabled(false);
                stateEditText.setEnabled(false);
                zipcodeEditText.setEnabled(false);
                updateButton.setClickable(false);

                String street = streetEditText.getText().toString();
                String city = cityEditText.getText().toString();
                String state = stateEditText.getText().toString();
                String zipcode = zipcodeEditText.getText().toString();

                // Keys must match the ones ShippingEditTask reads back with data.get; a mismatched
                // key would send null for that parameter.
                HashMap data = new HashMap();
                data.put("street", street);
                data.put("city", city);
                data.put("state", state);
                data.put("zipcode", zipcode);

                new ShippingEditTask(data).execute();
            }
        });
    }

    /**
     * Inner (non-static) class, so onPostExecute can reach the activity's views, resources and
     * finish().
     */
    class ShippingEditTask extends AsyncTask<Void, Void, Void> {
        private HashMap<String, String> data;
        private JSONObject outdata;

        ShippingEditTask(HashMap data) {
            this.data = data;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // send request and get data
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.SHIPPING);
            HttpManager.setParam("client_id", Func.getClientId());
            HttpManager.setParam("street", data.get("street"));
            HttpManager.setParam("city", data.get("city"));
            HttpManager.setParam("state", data.get("state"));
            HttpManager.setParam("zipcode", data.get("zipcode"));
            // Stored in a field so onPostExecute, which runs after this method on the UI thread,
            // can read it.
            outdata = HttpManager.getData();
            return null;
        }

        //the operations to be done after hidden task.
        @Override
        protected void onPostExecute(final Void img) {
            // Unlocks the form first, so the user can edit and resubmit whatever the outcome below
            // is.
            streetEditText.setEnabled(true);
            cityEditText.setEnabled(true);
            stateEditText.setEnabled(true);
            zipcodeEditText.setEnabled(true);
            updateButton.setClickable(true);
            String message, title;

            try {

                // unpack response
                int status = outdata.getInt("status");
                // Any status other than 200 falls through with no message, and the form simply
                // stays open.
                if (status == 200) {
                    JSONObject data = (JSONObject)outdata.get("data");
                    Boolean isSuccess = data.getBoolean("success");
                    if (isSuccess) {
                        title = getResources().getString(R.string.text_update_success);
                        Toast.makeText(ShippingEditActivity.this, title, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {

                        // The server's error code is looked up in CONS.ERRORMSGS to get a string
                        // resource id for the alert text.
                        int code = data.getInt("code");
                        final AlertDialog alertDialog = new AlertDialog.Builder(ShippingEditActivity.this).create();
                        title = getResources().getString(R.string.text_alert);
                        message = getResources().getString(CONS.ERRORMSGS.get(code));

                        alertDialog.setTitle(title);
                        alertDialog.setMessage(message);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Func.setAlert(ShippingEditActivity.this,
                        Func.getLang(ShippingEditActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
