/*
 * Builds and sends a crash report by email. Pressing send reads the saved trace file from the
 * app's private storage, adds the app version, and hands both to whatever mail app the user picks.
 * It then deletes the trace file, so each trace is sent at most once. The top bar uses a custom
 * toolbar whose back button closes the screen.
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
import com.privomex.app.utils.Func;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CashLogActivity extends BasicActivity {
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
        // The title and back views belong to the inflated widget_toolbar layout and are looked up
        // by name at runtime, so this lookup must come after setCustomView or it finds nothing.
        titleTextView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        titleTextView.setText(getResources().getString(R.string.text_cash_report));
        backButton = (ImageButton) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashLogActivity.this.finish();
            }
        });

        // Set Button
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stackTrace = "";

                try {
                    // openFileInput reads from the app's private files directory; a missing file
                    // raises FileNotFoundException, an IOException, so the catch sends the report
                    // with an empty trace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput("stack.trace")));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so "\n" is added back. If reading fails
                        // partway, the lines read so far stay in the report.
                        stackTrace += line + "\n";
                    }
                    reader.close();
                } catch (IOException e) {
                    // No readable trace file; send the report without it
                }


                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String subject = "Cash Report";
                String body = "(App Version: " + Func.getVersion() + ")\n\n Trace: " + stackTrace;

                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.setType("message/rfc822");

                // startActivity returns without waiting for the mail to be sent, so the deletion
                // below runs at once; the trace is already copied into body, so the message is
                // unaffected.
                startActivity(Intent.createChooser(sendIntent, "Title:"));

                // After this, a second press finds no file and sends only the version line.
                deleteFile("stack.trace");
            }
        });
    }
}
