/*
 * Shows the failed-verification message with a single confirm button that closes this screen.
 */
package com.privomex.app.main.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privomex.app.R;
import com.privomex.app.main.BasicActivity;

public class VerificationFailActivity extends BasicActivity
{
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_fail);
        setUpTopBar(R.string.text_authenticity_verify_fail);

        this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only finishes; the scanner that opens this screen does not finish itself, so the
                // user lands back on it and can scan again.
                finish();
            }
        });
    }

}
