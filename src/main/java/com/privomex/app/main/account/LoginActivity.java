/*
 * Signs a user in with email and password. The Login button first checks that neither field is
 * empty, then puts a loading overlay over the form, locks it and starts LoginTask, which posts the
 * credentials through HttpManager on a background thread. When the response comes back on the UI
 * thread, the task unlocks the form. On success it stores the client id, replaces the stored
 * permitted devices and advanced modes with the lists from the response, and closes the screen. A
 * failure shows an alert chosen by the server's error code, and a missing response is reported as
 * no network.
 */
package com.privomex.app.main.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.constant.CONS;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.Device;
import com.privomex.app.model.Mode;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BasicActivity
{
    private TextView titleTextView;
    private ImageButton backButton;
    private Button skipButton;
    private Button loginButton;
    private Button registerButton;
    private EditText emailEditText;
    private EditText passwordEditText;
    /**
     * The overlay shown while LoginTask runs; onPostExecute hides it again.
     */
    private RelativeLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.widget_toolbar);

        // These toolbar views live in the custom action bar layout set just above, so they are
        // looked up by resource name at runtime and must come after setCustomView.
        titleTextView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titleTextView.setText(getResources().getString(R.string.text_login));

        backButton = (ImageButton) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Back and Skip both just close this screen, without signing in.
                finish();
            }
        });

        skipButton = (Button) findViewById(R.id.btn_skip);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        emailEditText = (EditText) findViewById(R.id.edit_email);
        passwordEditText = (EditText) findViewById(R.id.edit_password);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();

                // Only exactly empty text is rejected; a field holding only spaces passes and is
                // sent as it is.
                if (email.equals("") || password.equals(""))
                {
                    // Tell user that email or password cannot be empty
                    AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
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
                    // bringToFront draws the overlay above the form so it covers it while visible.
                    // The overlay and the disabled controls are undone in LoginTask.onPostExecute,
                    // so a second request can't start while one is in flight.
                    loadingLayout.bringToFront();
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Disable click after clicking on Login
                    loginButton.setClickable(false);
                    // Disable input when logging in
                    emailEditText.setEnabled(false);
                    passwordEditText.setEnabled(false);

                    // A new task is created for each attempt because an AsyncTask instance can be
                    // executed only once. execute returns at once, and the result is handled later
                    // in onPostExecute.
                    LoginTask loginTask = new LoginTask(email, password);
                    loginTask.execute();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity opens on top of this screen, which stays open underneath.
                startActivity(registerIntent);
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
     * A non-static inner class, so onPostExecute can reach the activity's views and call finish().
     * doInBackground writes outData and onPostExecute reads it afterwards, an order that AsyncTask
     * guarantees.
     */
    class LoginTask extends AsyncTask<Void, Void, Void>
    {
        private String email;
        private String password;
        /**
         * The parsed response body, or null when getData returned nothing. It is read only in
         * onPostExecute.
         */
        private JSONObject outData;

        LoginTask(String email, String password)
        {
            this.email = email;
            this.password = password;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // HttpManager is set up through static calls, so the method, URL and both parameters
            // must all be set before getData sends the request.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.LOGIN);
            HttpManager.setParam("email", email);
            HttpManager.setParam("password", password);

            outData = HttpManager.getData();

            System.out.println(outData);

            return null;
        }

        @Override
        protected void onPostExecute(final Void result)
        {
            // The controls are restored before any parsing, so every outcome, including the caught
            // exceptions below, leaves the form usable again.
            loginButton.setClickable(true);
            emailEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
            // Hide loading layout
            loadingLayout.setVisibility(View.GONE);

            try
            {
                // If outData is null, this call throws NullPointerException, which the last catch
                // reports as a network problem. A status other than 200 falls through with no
                // message.
                Integer status = outData.getInt("status");

                if (status == 200) // Status OK
                {
                    // A missing data, success or other expected key throws JSONException, which is
                    // only logged.
                    JSONObject data = (JSONObject) outData.get("data");
                    Boolean success = data.getBoolean("success");

                    if (success) // Login Success
                    {
                        Integer clientId = data.getInt("client_id");

                        // The client id is stored first, and the lists are then refilled one entry
                        // at a time. A JSONException partway through therefore leaves the id set
                        // and the lists holding only the entries read so far.
                        Func.setLogin(clientId);
                        // The list is cleared first so it holds only this account's devices,
                        // rather than adding them to those from an earlier login.
                        Func.clearPermitDevices();

                        JSONArray permittedDevices = data.getJSONArray("permitted_devices");
                        for (int i = 0; i < permittedDevices.length(); i++)
                        {
                            JSONObject device = (JSONObject) permittedDevices.get(i);
                            String bleAddress = device.getString("ble_address");
                            // Only the ble_address of each entry is used.
                            Func.addPermittedDevice(new Device("", bleAddress));
                        }

                        // This list is cleared the same way, so it mirrors the advanced_modes
                        // array of this response.
                        Func.clearAdvancedModes();

                        JSONArray advancedModes = data.getJSONArray("advanced_modes");
                        for (int i = 0; i < advancedModes.length(); i++)
                        {
                            JSONObject modeJSON = (JSONObject) advancedModes.get(i);

                            Integer modeId = modeJSON.getInt("mode_id");
                            String name = modeJSON.getString("name");
                            String code = modeJSON.getString("code");
                            Integer temp1 = modeJSON.getInt("temp1");
                            Integer temp2 = modeJSON.getInt("temp2");
                            Integer temp3 = modeJSON.getInt("temp3");
                            Integer categoryId = modeJSON.getInt("category_id");

                            // Each JSON entry becomes one Mode with all seven fields copied.
                            // getInt throws if any id or temperature is missing or isn't numeric.
                            Mode mode = new Mode();
                            mode.modeId = modeId;
                            mode.name = name;
                            mode.code = code;
                            mode.temp1 = temp1;
                            mode.temp2 = temp2;
                            mode.temp3 = temp3;
                            mode.categoryId = categoryId;

                            Func.addAdvancedMode(mode);
                        }

                        String alertMessage = getResources().getString(R.string.alert_login_success);
                        Toast.makeText(LoginActivity.this, alertMessage, Toast.LENGTH_LONG).show();
                        // Closing the screen returns to whichever screen opened login.
                        finish();
                    }
                    else // Login Fail
                    {
                        int code = data.getInt("code");

                        // Only the email/password mismatch code clears the password; the email is
                        // kept so the user can retry.
                        if (code == CONS.ERROR_LOGIN_EMAIL_PASSWORD_NOT_MATCH)
                        {
                            // Reset password
                            passwordEditText.setText("");
                        }

                        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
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
                ex.printStackTrace();
            }
            catch (NullPointerException ex)
            {
                ex.printStackTrace();
                // Reached when the response body is null, and shown to the user as network not
                // available.
                Func.setAlert(LoginActivity.this, Func.getLang(LoginActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
