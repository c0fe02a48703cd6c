/*
 * Reads QR codes with the camera and checks each decoded text against the server's verification
 * endpoint. The camera runs only between onResume and onPause, with this activity registered as
 * the result handler. Each decode starts a VerificationTask, which posts the text as serial_code
 * in the background. Back on the UI thread it opens the success screen and closes the scanner, or
 * opens the fail screen and keeps the scanner open. The preview resumes two seconds after each
 * decode.
 */
package com.privomex.app.main.verification;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationScannerActivity extends BasicActivity implements ZXingScannerView.ResultHandler
{
    private ZXingScannerView zxingScannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_scanner);
        setUpTopBar(R.string.text_qrcode_scan);

        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);

        zxingScannerView = new ZXingScannerView(this);
        contentFrame.addView(zxingScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        zxingScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        zxingScannerView.startCamera();          // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        zxingScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {

        // The raw decoded text is sent as it is; no format check happens here.
        String serialCode = rawResult.getText();

        VerificationTask myTask = new VerificationTask(serialCode);
        myTask.execute();

        Handler handler = new Handler();
        // After a decode the scanner view delivers no more results until resumeCameraPreview is
        // called, so the 2000 ms delay limits how often a code held in view is sent again.
        handler.postDelayed(new Runnable(){
            public void run() {
                zxingScannerView.resumeCameraPreview(VerificationScannerActivity.this);
            }
        }, 2000);
    }

    class VerificationTask extends AsyncTask<Void, Void, Void>
    {
        private JSONObject outdata;

        private String serialCode;

        VerificationTask(String serialCode)
        {
            this.serialCode = serialCode;
        }

        /**
         * HttpManager is set up through static setters, so the method, URL and parameter are set
         * right before getData on this background thread.
         */
        protected Void doInBackground(Void... params)
        {
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.VERIFICATION);
            HttpManager.setParam("serial_code", serialCode);
            outdata = HttpManager.getData();

            return null;
        }

        protected void onPostExecute(final Void result) {

            try
            {
                // Any status other than 200 is ignored without a message, and the scanner stays
                // open.
                if(outdata.getInt("status") == 200){

                    JSONObject jsonObject = (JSONObject) outdata.get("data");
                    Boolean success =  jsonObject.getBoolean("success");

                    if(success)
                    {
                        Intent intent = new Intent(VerificationScannerActivity.this, VerificationSuccessActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(VerificationScannerActivity.this, VerificationFailActivity.class);
                        startActivity(intent);
                    }
                }
            }catch(JSONException e){

                e.printStackTrace();
            }catch(NullPointerException e) {
                e.printStackTrace();
                Func.setAlert(VerificationScannerActivity.this, Func.getLang(VerificationScannerActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
