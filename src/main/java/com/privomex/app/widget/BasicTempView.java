/*
 * Shows four preset-mode tiles, highlights the one the device is running, and lets the user switch
 * presets by tapping a tile. At build time it picks the CN or US preset table and restores the
 * highlight only when the stored temperatures match that preset exactly. A tap is acted on only
 * when the stored working status parses to zero. In that case it highlights the tile and sends the
 * preset's three temperatures and mode number through the hosting activity; otherwise it shows an
 * alert dialog. Highlighting always goes through setupModes or clearModes down to setupMode, which
 * restyles the tile's inner layout and its text.
 */
package com.privomex.app.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privomex.app.R;
import com.privomex.app.bletester.DeviceConnActivity;
import com.privomex.app.constant.CONF;
import com.privomex.app.model.Mode;
import com.privomex.app.utils.Func;

import java.util.HashMap;

public class BasicTempView extends LinearLayout {

    private Context context;
    /**
     * Starts at 1 and changes only when a click matches one of the four tile ids; an unmatched id
     * leaves the previous mode in place.
     */
    private Integer currentMode = 1;
    private RelativeLayout mode1RelativeLayout;
    private RelativeLayout mode2RelativeLayout;
    private RelativeLayout mode3RelativeLayout;
    private RelativeLayout mode4RelativeLayout;

    /**
     * Preset table looked up by mode number (1 to 4 as used here); the looked-up Mode supplies
     * temp1..temp3 for writing and for comparison.
     */
    private HashMap<Integer, Mode> basicModes;
    /**
     * Maps mode numbers 1 to 4 to their tiles; setupMode looks tiles up here, so any other number
     * yields null and fails on getChildAt.
     */
    private HashMap<Integer, RelativeLayout> modeLayoutHashMap;

    public BasicTempView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with attachToRoot true makes the tiles children of this view, which is why
        // init, called after it, can find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.widget_basic_temp, this, true);
        this.context = context;
        init();
    }

    private void init() {
        // Basic Mode views
        mode1RelativeLayout = findViewById(R.id.mode1);
        mode2RelativeLayout = findViewById(R.id.mode2);
        mode3RelativeLayout = findViewById(R.id.mode3);
        mode4RelativeLayout = findViewById(R.id.mode4);

        modeLayoutHashMap = new HashMap<>();
        modeLayoutHashMap.put(1, mode1RelativeLayout);
        modeLayoutHashMap.put(2, mode2RelativeLayout);
        modeLayoutHashMap.put(3, mode3RelativeLayout);
        modeLayoutHashMap.put(4, mode4RelativeLayout);

        // Only the exact region string "cn" selects the CN presets; any other value falls through
        // to the US presets.
        if (Func.getLocation().equals("cn")) {
            basicModes = CONF.cnBasicModes;
        } else {
            basicModes = CONF.usBasicModes;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send data to the BLE device
                String deviceState = Func.getStoredDeviceWorkingStatus();
                boolean setModeSuccess = false;
                AlertDialog alertDialog;
                String alertTitle;
                String alertMessage;

                // An empty stored status makes the tap do nothing: no write, no toast, no alert.
                if (!deviceState.isEmpty()) {
                    // The status is hex text, so "00" gives 0 and allows the change, while "01"
                    // gives 1 and shows the alert; non-hex text throws NumberFormatException.
                    int deviceStateValue = Integer.parseInt(deviceState, 16);
                    if (deviceStateValue == 0x00) {
                        switch(v.getId()) {
                            case R.id.mode1:
                                currentMode = 1;
                                break;
                            case R.id.mode2:
                                currentMode = 2;
                                break;
                            case R.id.mode3:
                                currentMode = 3;
                                break;
                            case R.id.mode4:
                                currentMode = 4;
                                break;
                            default:
                                break;
                        }

                        // The highlight is updated before the write, so the tapped tile stays
                        // selected even when writeDeviceData returns false.
                        setupModes(currentMode);

                        Mode mode = basicModes.get(currentMode);
                        // The cast requires this view to be created with a DeviceConnActivity as
                        // its context; any other context throws ClassCastException on the first
                        // allowed tap.
                        setModeSuccess = ((DeviceConnActivity) context).writeDeviceData(
                                mode.temp1, mode.temp2, mode.temp3, currentMode
                        );
                        if (setModeSuccess) {
                            String successMessage = String.format(
                                    getResources().getString(R.string.text_set_mode_success_index), String.valueOf(currentMode)
                            );
                            Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else { // Send alert message
                        alertDialog = new AlertDialog.Builder(context).create();
                        alertTitle = getResources().getString(R.string.text_alert);
                        alertMessage = getResources().getString(R.string.alert_disable_setting_when_heating);
                        alertDialog.setTitle(alertTitle);
                        alertDialog.setMessage(alertMessage);
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            }
        };

        mode1RelativeLayout.setOnClickListener(onClickListener);
        mode2RelativeLayout.setOnClickListener(onClickListener);
        mode3RelativeLayout.setOnClickListener(onClickListener);
        mode4RelativeLayout.setOnClickListener(onClickListener);

        // Setup modes
        String deviceMode = Func.getStoredDeviceMode();
        // An empty stored mode leaves every tile with the styling from the layout.
        if (!deviceMode.isEmpty()) {
            // The stored mode is hex text, so "02" selects preset 2, and the same number is used
            // for the temperature lookups.
            int deviceModeInt = Integer.parseInt(deviceMode, 16);
            Mode mode = basicModes.get(deviceModeInt);
            int temp1 = Integer.parseInt(Func.getStoredDeviceTemp(deviceModeInt, 1), 16);
            int temp2 = Integer.parseInt(Func.getStoredDeviceTemp(deviceModeInt, 2), 16);
            int temp3 = Integer.parseInt(Func.getStoredDeviceTemp(deviceModeInt, 3), 16);
            // All three stored temperatures must equal the preset's; a single mismatch, such as a
            // custom setting, clears all four tiles instead of highlighting one.
            if (mode.temp1 == temp1 && mode.temp2 == temp2 && mode.temp3 == temp3) {
                setupModes(deviceModeInt);
            } else {
                clearModes();
            }
        }
    }

    /**
     * Resets all four tiles before marking the active one, so at most one tile looks selected
     * afterwards.
     */
    public void setupModes(Integer activeMode) {
        setupMode(1, false);
        setupMode(2, false);
        setupMode(3, false);
        setupMode(4, false);
        setupMode(activeMode, true);
    }

    public void clearModes() {
        setupMode(1, false);
        setupMode(2, false);
        setupMode(3, false);
        setupMode(4, false);
    }

    /**
     * Styles one tile as selected or unselected by changing its background and its text font and
     * colour.
     */
    private void setupMode(Integer mode, boolean active) {
        if (modeLayoutHashMap != null) {
            RelativeLayout modeRelativeLayout = modeLayoutHashMap.get(mode);
            // Each tile's first child must be a LinearLayout; only that layout and its direct
            // TextView children are restyled, not deeper ones.
            LinearLayout innerLinearLayout = (LinearLayout) modeRelativeLayout.getChildAt(0);
            
            if (active) {
                innerLinearLayout.setBackgroundResource(R.drawable.button_bg_selected);
            } else {
                innerLinearLayout.setBackgroundResource(R.drawable.button_bg);
            }

            int childCount = innerLinearLayout.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View children = innerLinearLayout.getChildAt(i);
                if (children instanceof TextView) {
                    TextView textView = (TextView) children;
                    if (active) {
                        // Resources.getFont needs API 26, so older devices get only the colour
                        // change and keep the layout's font.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            textView.setTypeface(context.getResources().getFont(R.font.ralewaysemibold));
                        }
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            textView.setTypeface(context.getResources().getFont(R.font.ralewayregular));
                        }
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGray2));
                    }
                }
            }
        }
    }
}
