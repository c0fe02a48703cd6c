/*
 * Builds a connection report from DeviceLog.getLog(), prefixed with the app version, and offers it
 * to any app that accepts an email-type ACTION_SEND through a chooser. The top bar and back button
 * are set up the same way as the cash report screen, on the same layout. Unlike the cash report,
 * nothing is cleared after sending, so each press resends the whole log as DeviceLog returns it.
 */
package com.privomex.app.main.log;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.utils.DeviceLog;
import com.privomex.app.utils.Func;

public class DeviceLogActivity extends BasicActivity {
    // Action Bar
    private TextView titleTextView;
    private ImageButton backButton;

    // Button
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_report);
        // Setup TopBar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.widget_toolbar);
        // Looked up by name in the custom toolbar, so this has to follow setCustomView.
        titleTextView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titleTextView.setText(getResources().getString(R.string.text_connect_report));
        backButton = (ImageButton) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceLogActivity.this.finish();
            }
        });

        // Set Button
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String log = DeviceLog.getLog();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String subject = "Device Connection Report";
                // The log is appended with no label, after a blank line following the version
                // line.
                String body = "(App Version: " + Func.getVersion() + ")\n\n" + log;

                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.setType("message/rfc822");

                // The chooser lets the user pick the mail app. Nothing here checks that the mail
                // was actually sent.
                startActivity(Intent.createChooser(sendIntent, "Title:"));
            }
        });
    }
}
