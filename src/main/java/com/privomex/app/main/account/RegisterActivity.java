/*
 * Creates a new account from an email and a password typed twice. Register checks that all three
 * fields are non-empty, then puts a loading overlay over the form, locks it and starts
 * RegisterTask. The task posts the three values through HttpManager on a background thread. On the
 * UI thread it unlocks the form and clears both password fields, then either shows a toast and
 * closes the screen, or shows an alert chosen by the server's error code. A null response is
 * reported as no network. Skip closes the screen.
 */
package com.privomex.app.main.account;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.constant.CONS;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BasicActivity
{
    private Button skipButton;
    private Button registerButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText passwordAgainEditText;
    /**
     * The overlay shown while RegisterTask runs; onPostExecute hides it again.
     */
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setUpTopBar(R.string.text_register);

        skipButton = (Button) findViewById(R.id.btn_skip);
        registerButton = (Button) findViewById(R.id.btn_register);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        emailEditText = (EditText) findViewById(R.id.edit_email);
        passwordEditText = (EditText) findViewById(R.id.edit_password);
        passwordAgainEditText = (EditText) findViewById(R.id.edit_password_again);

        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String passwordAgain = passwordAgainEditText.getText().toString();

                // Only exactly empty text is rejected. The two passwords are not compared here;
                // both are sent for the server to check.
                if (email.equals("") || password.equals("") || passwordAgain.equals(""))
                {
                    // Tell user that email or password cannot be empty
                    AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
                    String alertTitle = getResources().getString(R.string.text_alert);
                    String alertMessage = getResources().getString(R.string.error_email_or_password_empty);
                    alertDialog.setTitle(alertTitle);
                    alertDialog.setMessage(alertMessage);
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.text_ok),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
                else
                {
                    // bringToFront draws the overlay above the form while it is visible. The
                    // overlay and the disabled controls are reset in RegisterTask.onPostExecute,
                    // so only one request runs at a time.
                    loadingLayout.bringToFront();
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Disable click after clicking on Register
                    registerButton.setClickable(false);
                    // Disable input when registering
                    emailEditText.setEnabled(false);
                    passwordEditText.setEnabled(false);
                    passwordAgainEditText.setEnabled(false);

                    // A new task is created for each attempt because an AsyncTask instance can run
                    // only once.
                    RegisterTask registerTask = new RegisterTask(email, password, passwordAgain);
                    registerTask.execute();
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * A non-static inner class, so onPostExecute can reach the activity's views and finish().
     * outData is written in doInBackground and read afterwards in onPostExecute.
     */
    class RegisterTask extends AsyncTask<Void, Void, Void>
    {
        private String email;
        private String password;
        private String passwordAgain;
        private JSONObject outData;

        RegisterTask(String email, String password, String passwordAgain)
        {
            this.email = email;
            this.password = password;
            this.passwordAgain = passwordAgain;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // HttpManager is configured through static calls, so the method, URL and all three
            // parameters must be set before getData sends the request.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.REGISTER);
            HttpManager.setParam("email", email);
            HttpManager.setParam("password", password);
            // The repeated password is sent as its own parameter, password_again.
            HttpManager.setParam("password_again", passwordAgain);

            outData = HttpManager.getData();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // The form is re-enabled before parsing, so every outcome below, exceptions included,
            // leaves it usable.
            registerButton.setClickable(true);
            emailEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
            passwordAgainEditText.setEnabled(true);

            // Both password fields are cleared after every response, success or failure, so a
            // retry needs them typed again. The email is kept.
            passwordEditText.setText("");
            passwordAgainEditText.setText("");

            // Hide loading layout
            loadingLayout.setVisibility(View.GONE);

            try
            {
                // A null outData throws NullPointerException here, which the last catch reports as
                // a network problem. A status other than 200 ends with no message.
                Integer status = outData.getInt("status");

                if (status == 200) // Status OK
                {
                    JSONObject data = (JSONObject) outData.get("data");
                    Boolean success = data.getBoolean("success");

                    if (success) // Register success
                    {
                        // Success does not sign the user in; nothing is stored in Func, and the
                        // screen just shows a toast and closes.
                        String alertMessage = getResources().getString(R.string.alert_register_success);
                        Toast.makeText(RegisterActivity.this, alertMessage, Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else // Register fail
                    {
                        int code = data.getInt("code");

                        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
                        String title = getResources().getString(R.string.text_alert);
                        // The failure code picks the message resource through CONS.ERRORMSGS.
                        String alertMessage = getResources().getString(CONS.ERRORMSGS.get(code));
                        alertDialog.setTitle(title);
                        alertDialog.setMessage(alertMessage);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.text_ok),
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
                // A malformed or incomplete response is only logged.
                ex.printStackTrace();
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
                Func.setAlert(RegisterActivity.this, Func.getLang(RegisterActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
