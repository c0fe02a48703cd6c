/*
 * Confirms a genuine device. On continue it records the device as verified and sends the user to
 * the device list when logged in, or to login otherwise.
 */
package com.privomex.app.main.verification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privomex.app.R;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.main.account.LoginActivity;
import com.privomex.app.main.device.DeviceListActivity;
import com.privomex.app.utils.Func;

public class VerificationSuccessActivity extends BasicActivity
{
    private Button continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_success);
        setUpTopBar(R.string.text_authenticity_verify_success);

        this.continueButton = (Button) this.findViewById(R.id.btn_continue);

        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A location must be chosen first; when it is empty the user only sees an alert
                // and stays here, and the verified flag is not set.
                if(Func.getLocation().isEmpty()) {
                    Func.setAlert(VerificationSuccessActivity.this, getResources().getString(R.string.alert_select_basic_mode_preference));
                }else {

                    // The flag is set before navigating, so the next screen already sees the
                    // device as verified.
                    Func.setDeviceVerified(true);

                    Intent intent;
                    if (Func.isLogin()) {
                        intent = new Intent(VerificationSuccessActivity.this, DeviceListActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(VerificationSuccessActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }

                    // Finished on both branches so that Back does not return to this confirmation.
                    finish();
                }
            }
        });
    }

}
