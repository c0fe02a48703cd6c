/*
 * Edits the account email address. The field is prefilled from the "email" extra. Pressing update
 * locks the field and button and starts EmailEditTask with the text at that moment. The task posts
 * the email with the client id. Its onPostExecute unlocks the controls, then either shows a toast
 * and closes, or shows an alert whose text comes from CONS.ERRORMSGS for the server's error code.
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

public class EmailEditActivity extends BasicActivity {

    private Button updateButton;
    private EditText emailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);

        setUpTopBar(R.string.text_update_email);

        updateButton = (Button) findViewById(R.id.btn_update);
        emailEditText = (EditText) findViewById(R.id.edit_email);

        // Without extras the field starts empty. A missing "email" key gives null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String email = (String) extras.get("email");
            emailEditText.setText(email);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked until onPostExecute so the address cannot change, or be sent twice, while
                // the request is running.
                emailEditText.setEnabled(false);
                updateButton.setClickable(false);
                String email = emailEditText.getText().toString();
                // The text is passed in at click time, so the background thread never touches the
                // EditText.
                new EmailEditTask (email).execute();
            }
        });
    }

    class EmailEditTask extends AsyncTask<Void, Void, Void> {
        private JSONObject outdata;
        private String email;

        EmailEditTask(String email) {
            this.email = email;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.EMAIL);
            HttpManager.setParam("client_id", Func.getClientId());
            // The address is sent exactly as typed, with no format check on the client side.
            HttpManager.setParam("email", email);
            outdata = HttpManager.getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result){

            // Unlocked before parsing so every outcome, including a null response, leaves the
            // screen usable.
            updateButton.setClickable(true);
            emailEditText.setEnabled(true);

            try {
                int status = outdata.getInt("status");
                if (status == 200) {
                    JSONObject data = (JSONObject) outdata.get("data");
                    Boolean success = data.getBoolean("success");

                    if (success) {
                        String successString = getResources().getString(R.string.text_update_success);
                        Toast.makeText(EmailEditActivity.this, successString, Toast.LENGTH_SHORT).show();
                        // Closing returns to AccountActivity, whose onResume reloads the profile
                        // and shows the new email.
                        finish();
                    } else {
                        // On failure the server's code picks the message resource through
                        // CONS.ERRORMSGS.
                        int code = data.getInt("code");

                        AlertDialog alert = new AlertDialog.Builder(EmailEditActivity.this).create();
                        String title = getResources().getString(R.string.text_alert);
                        String message = getResources().getString(CONS.ERRORMSGS.get(code));
                        alert.setTitle(title);
                        alert.setMessage(message);
                        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only closes the alert. The screen stays open so the
                                        // address can be corrected and sent again.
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
                // A null response, for example a failed request, is reported as no network. JSON
                // errors above are only logged, with no message to the user.
                Func.setAlert(EmailEditActivity.this, Func.getLang(EmailEditActivity.this, R.string.alert_network_not_available));
            }
        }
    }

}
