/*
 * Edits the signed-in client's phone number. onCreate fills the field from a "phone" intent extra
 * when there is one, and Update locks the controls and starts PhoneEditTask. That task posts the
 * client id from Func and the new number through HttpManager off the UI thread. On the UI thread
 * it unlocks the controls, then either shows a toast and closes the screen, or shows an alert
 * chosen by the server's error code. A null response is reported as no network.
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

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneEditActivity extends BasicActivity
{
    private Button updateButton;
    private EditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);

        setUpTopBar(R.string.text_update_phone);

        updateButton = (Button) findViewById(R.id.btn_update);
        phoneEditText = (EditText) findViewById(R.id.edit_phone);

        // The caller can pass the current number as the "phone" extra. Without any extras, the
        // field keeps its layout default.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String phone = (String) extras.get("phone");
            phoneEditText.setText(phone);
        }

        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disable click after clicking on Update
                updateButton.setClickable(false);
                // There is no empty check, so an empty field is sent as is.
                phoneEditText.setEnabled(false);

                // The number is captured into the task when Update is pressed, and later edits
                // don't change it.
                String phone = phoneEditText.getText().toString();
                PhoneEditTask phoneEditTask = new PhoneEditTask(phone);
                phoneEditTask.execute();
            }
        });
    }

    /**
     * A non-static inner class, so onPostExecute can reach the activity's views and finish().
     * doInBackground fills outData before onPostExecute reads it.
     */
    class PhoneEditTask extends AsyncTask<Void, Void, Void>
    {
        private String phone;
        private JSONObject outData;

        PhoneEditTask(String phone)
        {
            this.phone = phone;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // HttpManager is set up through static calls, so all of them must come before getData
            // issues the request.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.PHONE);
            // The account is chosen by the client id that Func holds.
            HttpManager.setParam("client_id", Func.getClientId());
            HttpManager.setParam("phone", phone);

            outData = HttpManager.getData();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // Controls are restored before parsing, so the form is usable again whatever the
            // response.
            updateButton.setClickable(true);
            phoneEditText.setEnabled(true);

            try
            {
                // A null outData throws NullPointerException here, which the last catch turns into
                // a network alert. Any status other than 200 shows nothing.
                Integer status = outData.getInt("status");

                if (status == 200) // Status OK
                {
                    JSONObject data = (JSONObject) outData.get("data");
                    Boolean success = data.getBoolean("success");

                    if (success) // Update success
                    {
                        String alertMessage = getResources().getString(R.string.text_update_success);
                        Toast.makeText(PhoneEditActivity.this, alertMessage, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else // Update fail
                    {
                        int code = data.getInt("code");

                        AlertDialog alertDialog = new AlertDialog.Builder(PhoneEditActivity.this).create();
                        String title = getResources().getString(R.string.text_alert);
                        // The failure code selects the message resource through CONS.ERRORMSGS.
                        String alertMessage = getResources().getString(CONS.ERRORMSGS.get(code));
                        alertDialog.setTitle(title);
                        alertDialog.setMessage(alertMessage);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            }
            catch (JSONException ex)
            {
                // A malformed response is only logged.
                ex.printStackTrace();
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
                Func.setAlert(PhoneEditActivity.this, Func.getLang(PhoneEditActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
