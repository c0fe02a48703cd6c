/*
 * Edits three heating times that are read and stored through Func, addressed by slot 1 to 3. On
 * open, the fields show the saved times only if all three are nonzero; otherwise they show the
 * default Time for the saved location. Update parses all three fields and checks each against
 * checkTime. Only if every one passes are all three saved and the screen closed; any failure shows
 * one alert and saves nothing.
 */
package com.privomex.app.main.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.Time;
import com.privomex.app.utils.Func;

public class HeatingTimeSettingActivity extends BasicActivity {
    // Button
    private Button updateButton;

    // EditText
    private EditText time1EditText;
    private EditText time2EditText;
    private EditText time3EditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_heating_time);
        setUpTopBar(R.string.text_heating_time_setting);

        // Bind Button
        updateButton = (Button) findViewById(R.id.btn_update);

        // Bind EditText
        time1EditText = (EditText) findViewById(R.id.edit_time1);
        time2EditText = (EditText) findViewById(R.id.edit_time2);
        time3EditText = (EditText) findViewById(R.id.edit_time3);

        // Load Heating Time Values
        if (Func.getHeatingTime(1) != 0 && Func.getHeatingTime(2) != 0 && Func.getHeatingTime(3) != 0) {
            String time1 = String.valueOf(Func.getHeatingTime(1));
            String time2 = String.valueOf(Func.getHeatingTime(2));
            String time3 = String.valueOf(Func.getHeatingTime(3));
            time1EditText.setText(time1);
            time2EditText.setText(time2);
            time3EditText.setText(time3);
        } else {
            Time defaultTime;
            // Only the code "cn" selects cnTime. Any other location code, including one not in the
            // list, gets usTime.
            if (Func.getLocation().equals("cn")) {
                defaultTime = CONF.cnTime;
            } else {
                defaultTime = CONF.usTime;
            }

            // Load Default
            String time1 = String.valueOf(defaultTime.time1);
            String time2 = String.valueOf(defaultTime.time2);
            String time3 = String.valueOf(defaultTime.time3);
            time1EditText.setText(time1);
            time2EditText.setText(time2);
            time3EditText.setText(time3);
        }

        // Set Update Button
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load Value From EditText
                int time1;
                int time2;
                int time3;
                // parseInt throws on empty text, non-digits or values beyond int range such as
                // "99999999999". "-5" parses but is then rejected by checkTime.
                try {
                    time1 = Integer.parseInt(time1EditText.getText().toString());
                    time2 = Integer.parseInt(time2EditText.getText().toString());
                    time3 = Integer.parseInt(time3EditText.getText().toString());
                } catch (NumberFormatException e) {
                    // Empty or non-numeric input
                    Func.setAlert(HeatingTimeSettingActivity.this, getResources().getString(R.string.alert_heating_time));
                    return;
                }

                // Validate
                if (checkTime(time1) && checkTime(time2) && checkTime(time3)) {
                    // Update
                    Func.setHeatingTime(time1, 1);
                    Func.setHeatingTime(time2, 2);
                    Func.setHeatingTime(time3, 3);

                    // Back
                    HeatingTimeSettingActivity.this.finish();
                } else {
                    // The same alert covers both parse errors and out-of-range values.
                    Func.setAlert(HeatingTimeSettingActivity.this, getResources().getString(R.string.alert_heating_time));
                }
            }
        });
    }

    // Check Valid: (50, 120)
    private boolean checkTime(int time) {
        if (50 < time && time < 120) {
            return true;
        }

        return false;
    }
}
