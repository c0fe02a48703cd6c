/*
 * Introduces the authenticity check and routes the user onward: the scan button opens the scanner
 * screen once camera access is held, asking for it first if needed, while the skip button just
 * closes this screen. When permission has to be requested, the answer arrives in
 * onRequestPermissionsResult, which either opens the scanner or shows a short toast and stays
 * here.
 */
package com.privomex.app.main.verification;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.privomex.app.R;
import com.privomex.app.constant.CONS;
import com.privomex.app.main.BasicActivity;

public class VerificationDespActivity extends BasicActivity
{
    private Button scanButton, skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_desp);
        setUpTopBar(R.string.text_verification);

        this.skipButton = (Button) this.findViewById(R.id.btn_skip);
        this.scanButton = (Button) this.findViewById(R.id.btn_scan);

        this.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check runs on every tap because camera access can be revoked from system
                // settings between visits.
                if (ContextCompat.checkSelfPermission(VerificationDespActivity.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The request code must match the case in onRequestPermissionsResult;
                    // the scanner is opened from there once the user grants access.
                    ActivityCompat.requestPermissions(VerificationDespActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            CONS.CAMERA_PERMISSION);
                }else{
                    // Access is already granted, so go straight to the scanner and finish this
                    // screen so that Back from the scanner does not return here.
                    Intent intent = new Intent(VerificationDespActivity.this, VerificationScannerActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping leaves the verification flow without starting any other screen.
                finish();
            }
        });
    }

    /**
     * Only the camera request code is handled; any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CONS.CAMERA_PERMISSION:
                // An empty result array means the request was interrupted, so it is treated like a
                // denial and only the toast is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent intent = new Intent(VerificationDespActivity.this, VerificationScannerActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(VerificationDespActivity.this, getResources().getString(R.string.text_camera_permission_alert), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
