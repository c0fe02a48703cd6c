/*
 * Shows one switch for the notification setting stored through Func. The switch starts from the
 * saved value with an On or Off label. Each toggle saves the new value at once and relabels the
 * switch; there is no separate save step.
 */
package com.privomex.app.main.setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.privomex.app.R;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.utils.Func;

public class NotificationSettingActivity extends BasicActivity {
    // Controller
    private Switch switchNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);
        setUpTopBar(R.string.text_notification_setting);
        // Bind Controller
        switchNotify = (Switch) findViewById(R.id.switch_notify);

        // Set State and Label
        switchNotify.setChecked(Func.getNotification());
        // Reads the setting again rather than reusing the value just applied; both reads return
        // the same stored flag.
        if (Func.getNotification()) {
            switchNotify.setText(getResources().getString(R.string.text_on));
        } else {
            switchNotify.setText(getResources().getString(R.string.text_off));
        }

        // Set Listener
        switchNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Update
                if (isChecked) {
                    // Turn On
                    Func.setNotification(true);
                    switchNotify.setText(getResources().getString(R.string.text_on));
                } else {
                    // Turn Off
                    Func.setNotification(false);
                    switchNotify.setText(getResources().getString(R.string.text_off));
                }
            }
        });
    }
}
