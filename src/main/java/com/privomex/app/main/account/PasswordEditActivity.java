/*
 * Changes the signed-in client's password. Update locks the button and field, then
 * PasswordEditTask posts the client id from Func together with the new password through
 * HttpManager off the UI thread. Back on the UI thread the task unlocks the controls. On success
 * it shows a toast and closes the screen; on failure it shows an alert chosen by the server's
 * error code. A null response is reported as no network.
 */
package com.privomex.app.main.account;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.constant.CONS;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordEditActivity extends BasicActivity
{
    private TextView titleTextView;
    private ImageButton backButton;
    private Button updateButton;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.widget_toolbar);

        // These toolbar views come from the custom action bar layout set just above, so they are
        // found by resource name and must be looked up after setCustomView.
        titleTextView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titleTextView.setText(getResources().getString(R.string.text_update_password));

        backButton = (ImageButton) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        updateButton = (Button) findViewById(R.id.btn_update);
        passwordEditText = (EditText) findViewById(R.id.edit_password);

        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disable click after clicking on Update
                updateButton.setClickable(false);
                // Unlike login, there is no empty check here, so whatever the field holds, empty
                // text included, is sent.
                passwordEditText.setEnabled(false);

                // The value is captured into the task, so what is sent is fixed when the button is
                // pressed.
                String password = passwordEditText.getText().toString();
                PasswordEditTask passwordEditTask = new PasswordEditTask(password);
                passwordEditTask.execute();
            }
        });
    }

    /**
     * A non-static inner class, so onPostExecute can reach the activity's views and finish().
     * outData is written in doInBackground and read afterwards in onPostExecute.
     */
    class PasswordEditTask extends AsyncTask<Void, Void, Void>
    {
        private String password;
        private JSONObject outData;

        PasswordEditTask(String password)
        {
            this.password = password;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // HttpManager is configured through static calls, so the method, URL and both
            // parameters must be set before getData sends the request.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.PASSWORD);
            // The account to change is identified by the client id held in Func, not by anything
            // typed on this screen.
            HttpManager.setParam("client_id", Func.getClientId());
            HttpManager.setParam("password", password);

            outData = HttpManager.getData();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // Controls are re-enabled before parsing, so every outcome below, exceptions included,
            // lets the user try again.
            updateButton.setClickable(true);
            passwordEditText.setEnabled(true);

            try
            {
                // A null outData throws NullPointerException here, which the last catch shows as a
                // network alert. Statuses other than 200 end with no message.
                Integer status = outData.getInt("status");

                if (status == 200) // Status OK
                {
                    JSONObject data = (JSONObject) outData.get("data");
                    Boolean success = data.getBoolean("success");

                    if (success) // Update success
                    {
                        String alertMessage = getResources().getString(R.string.text_update_success);
                        Toast.makeText(PasswordEditActivity.this, alertMessage, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else // Update fail
                    {
                        int code = data.getInt("code");

                        AlertDialog alertDialog = new AlertDialog.Builder(PasswordEditActivity.this).create();
                        String title = getResources().getString(R.string.text_alert);
                        // The server's failure code selects the message resource through
                        // CONS.ERRORMSGS.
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
                // A malformed or incomplete response is only logged; the user sees nothing beyond
                // the re-enabled form.
                ex.printStackTrace();
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
                Func.setAlert(PasswordEditActivity.this, Func.getLang(PasswordEditActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
