/*
 * Shows the signed-in user's profile and opens an edit screen for each field. onCreate sets up the
 * custom toolbar and gives all six rows one click listener, which passes the current values to the
 * edit screen as intent extras. onResume starts AccountTask each time the screen becomes visible,
 * so changes saved in an edit screen show up on return. AccountTask's onPostExecute writes the
 * cached fields that the click listener reads. Before the first successful response those fields
 * are still null, and null extras are sent.
 */
package com.privomex.app.main.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BasicActivity {
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView phoneTextView;
    private TextView billingTextView;
    private TextView shippingTextView;
    private LinearLayout nameLayout;
    private LinearLayout emailLayout;
    private LinearLayout passwordLayout;
    private LinearLayout phoneLayout;
    private LinearLayout billingLayout;
    private LinearLayout shippingLayout;
    private ImageButton backButton;

    /**
     * Last values received from the server. The UI thread writes them in onPostExecute and reads
     * them in the click listener.
     */
    private String username;
    private String email;
    private String street;
    private String city;
    private String state;
    private String zipcode;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.widget_toolbar);
        // The title and back button are in the custom toolbar layout, so they are looked up by
        // name through getIdentifier and not through R.id constants.
        TextView mTitle = ((TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName())));
        mTitle.setText(getResources().getString(R.string.text_account));
        backButton = (ImageButton) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameTextView = (TextView) findViewById(R.id.text_name);
        emailTextView = (TextView) findViewById(R.id.text_email);
        phoneTextView = (TextView) findViewById(R.id.text_phone);
        billingTextView = (TextView) findViewById(R.id.text_billing);
        shippingTextView = (TextView) findViewById(R.id.text_shipping);

        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        emailLayout = (LinearLayout) findViewById(R.id.layout_email);
        passwordLayout = (LinearLayout) findViewById(R.id.layout_password);
        phoneLayout = (LinearLayout) findViewById(R.id.layout_phone);
        billingLayout = (LinearLayout) findViewById(R.id.layout_billing);
        shippingLayout = (LinearLayout) findViewById(R.id.layout_shipping);

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                // With no network the click does nothing and shows no message.
                if (Func.isNetworkAvailable()) {  // network available
                    if (v.getId() == R.id.layout_name) {
                        Intent intent = new Intent(AccountActivity.this, UsernameEditActivity.class);
                        intent.putExtra("username", username);
                        startActivity(intent);
                    } else if (v.getId() == R.id.layout_email) {
                        Intent intent = new Intent(AccountActivity.this, EmailEditActivity.class);
                        intent.putExtra("email", email);
                        startActivity(intent);
                    } else if (v.getId() == R.id.layout_password) {
                        Intent intent = new Intent(AccountActivity.this, PasswordEditActivity.class);
                        startActivity(intent);
                    } else if (v.getId() == R.id.layout_phone) {
                        Intent intent = new Intent(AccountActivity.this, PhoneEditActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else if (v.getId() == R.id.layout_billing) {
                        Intent intent = new Intent(AccountActivity.this, BillingEditActivity.class);
                        // Billing and shipping both get the single street, city, state and zipcode
                        // fetched by AccountTask, so both edit screens start from the same
                        // address.
                        intent.putExtra("street", street);
                        intent.putExtra("city", city);
                        intent.putExtra("state", state);
                        intent.putExtra("zipcode", zipcode);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AccountActivity.this, ShippingEditActivity.class);
                        intent.putExtra("street", street);
                        intent.putExtra("city", city);
                        intent.putExtra("state", state);
                        intent.putExtra("zipcode", zipcode);
                        startActivity(intent);
                    }
                }
            }
        };

        nameLayout.setOnClickListener(listener);
        emailLayout.setOnClickListener(listener);
        passwordLayout.setOnClickListener(listener);
        phoneLayout.setOnClickListener(listener);
        billingLayout.setOnClickListener(listener);
        shippingLayout.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new task starts on every resume, including the first one after onCreate, so the fields
        // refresh after returning from an edit screen.
        new AccountTask().execute();
    }

    class AccountTask extends AsyncTask<Void, Void, Void> {

        private JSONObject outdata;

        @Override
        protected Void doInBackground(Void... arg0) {

            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.ACCOUNT);
            // The account is chosen only by client_id, so a logged-in client id is assumed here.
            HttpManager.setParam("client_id", Func.getClientId());
            outdata = HttpManager.getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result){

            try {
                int status = outdata.getInt("status");
                if (status == 200) {
                    JSONObject data = (JSONObject) outdata.get("data");
                    // getBoolean returns a primitive that is boxed here and unboxed again in the
                    // if check below.
                    Boolean success = data.getBoolean("success");

                    // When success is false, the screen keeps whatever it showed before and no
                    // message appears.
                    if (success) {
                        username = data.getString("username");
                        email = data.getString("email");
                        street = data.getString("street");
                        city = data.getString("city");
                        state = data.getString("state");
                        zipcode = data.getString("zipcode");
                        phone = data.getString("phone");

                        String text_not_set = getResources().getString(R.string.text_not_set);
                        // Empty username and phone show the "not set" text, but email is shown as
                        // received, even when empty.
                        if (!username.isEmpty()) {
                            nameTextView.setText(username);
                        } else {
                            nameTextView.setText(text_not_set);
                        }
                        emailTextView.setText(email);
                        if (!phone.isEmpty()) {
                            phoneTextView.setText(phone);
                        } else {
                            phoneTextView.setText(text_not_set);
                        }

                        // All four parts must be non-empty, even though zipcode is not shown. For
                        // example, "Main St", "Springfield", "IL" and "62701" display "Main St
                        // Springfield IL", and an empty zipcode shows "not set" in both rows.
                        if (!street.isEmpty() && !city.isEmpty()
                                && !state.isEmpty() && !zipcode.isEmpty()) {
                            billingTextView.setText(street + " " + city + " " + state);
                            shippingTextView.setText(street + " " + city + " " + state);
                        } else {
                            billingTextView.setText(text_not_set);
                            shippingTextView.setText(text_not_set);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Func.setAlert(AccountActivity.this, Func.getLang(AccountActivity.this, R.string.alert_network_not_available));
            }
        }
    }

}
