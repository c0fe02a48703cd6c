/*
 * Lets the user change their username and submit it to the server. onCreate pre-fills the field
 * from the "username" extra when one is given. The update button locks the field and button, then
 * runs UsernameEditTask. The task POSTs client_id and the new name to ADDR.USERNAME, and then
 * unlocks the form. On success it shows a toast and closes, and on failure it shows an alert
 * chosen by the server's error code.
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

public class UsernameEditActivity extends BasicActivity {
    private Button updateButton;
    private EditText usernameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        setUpTopBar(R.string.text_update_username);

        // get references
        updateButton = (Button) findViewById(R.id.btn_update);
        usernameEditText = (EditText) findViewById(R.id.edit_username);

        // The extra is optional; without a bundle the field keeps the layout's initial text.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String username = (String) b.get("username");
            usernameEditText.setText(username);
        }

        // listen to update button
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deactivate button
                updateButton.setClickable(false);
                usernameEditText.setEnabled(false);

                // The text is read once here and handed to the task, so the request uses exactly
                // what was on screen at the tap.
                String username = usernameEditText.getText().toString();

                new UsernameEditTask(username).execute();
            }
        });
    }

    /**
     * Inner class, so its callbacks can touch the activity's views and call finish().
     */
    class UsernameEditTask extends AsyncTask<Void, Void, Void> {
        private String username;
        private JSONObject outdata;

        UsernameEditTask(String username) {
            this.username = username;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // send request and get data
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.USERNAME);
            HttpManager.setParam("client_id", Func.getClientId());
            HttpManager.setParam("username", username);
            outdata = HttpManager.getData();
            return null;
        }

        //the operations to be done after hidden task.
        @Override
        protected void onPostExecute(final Void img) {
            String message, title;
            // Re-enables input before examining the response, so every outcome, including the
            // error paths, leaves the form usable.
            updateButton.setClickable(true);
            usernameEditText.setEnabled(true);

            try {
                // unpack response
                int status = outdata.getInt("status");
                // Only status 200 is examined further; any other status leaves the screen open
                // without feedback.
                if (status == 200) {
                    JSONObject data = (JSONObject)outdata.get("data");
                    Boolean isSuccess = data.getBoolean("success");
                    if (isSuccess) {
                        title = getResources().getString(R.string.text_update_success);
                        Toast.makeText(UsernameEditActivity.this, title, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {

                        // The server's code selects the alert text through CONS.ERRORMSGS, which
                        // maps it to a string resource id.
                        int code = data.getInt("code");
                        final AlertDialog alertDialog = new AlertDialog.Builder(UsernameEditActivity.this).create();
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
                Func.setAlert(UsernameEditActivity.this,
                        Func.getLang(UsernameEditActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
