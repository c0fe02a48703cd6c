/*
 * Shows the installed app version and compares it with the version reported by
 * Func.getServerVersion. When they differ, a download button and a swinging alert text appear. The
 * button opens a dialog whose single button sends the user to a download page in a browser. When
 * the versions match, both views are hidden and no listener is attached.
 */
package com.privomex.app.main.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.privomex.app.R;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.utils.Func;

public class VersionActivity extends BasicActivity {
    // Controller
    private Button btnDownload;
    private TextView versionTextView;
    private TextView versionAlertTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        setUpTopBar(R.string.text_version);

        // Set Controller
        btnDownload = (Button) findViewById(R.id.btn_download);
        versionTextView = (TextView) findViewById(R.id.text_version);
        versionAlertTextView = (TextView) findViewById(R.id.text_version_alert);

        // Shown as "v" plus the raw version string, for example "v1.2".
        versionTextView.setText("v"+Func.getVersion());

        // This is a plain string inequality, so a server version that is older than the installed
        // one also shows the download prompt. A null server version also counts as different,
        // because equals(null) is false.
        if (!Func.getVersion().equals(Func.getServerVersion())) {
            // Display
            btnDownload.setVisibility(View.VISIBLE);
            versionAlertTextView.setVisibility(View.VISIBLE);

            // Show Alert On UI
            ViewAnimator.animate(versionAlertTextView).swing().duration(2000).start();

            // Set Listener
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog text comes through Func.getLang rather than getString directly.
                    AlertDialog alertDialog = new AlertDialog.Builder(VersionActivity.this).create();
                    String title = Func.getLang(VersionActivity.this, R.string.text_alert);
                    String msg = Func.getLang(VersionActivity.this, R.string.alert_install_new_version);
                    String btn = Func.getLang(VersionActivity.this, R.string.text_got_it);
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(msg);
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, btn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The neutral button opens the download page in whichever app handles
                            // ACTION_VIEW for that address.
                            Intent browserIntent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://download.example"));
                            startActivity(browserIntent);
                        }
                    });
                    alertDialog.show();
                }
            });
        } else {
            // Hide All
            btnDownload.setVisibility(View.GONE);
            versionAlertTextView.setVisibility(View.GONE);
        }
    }
}
