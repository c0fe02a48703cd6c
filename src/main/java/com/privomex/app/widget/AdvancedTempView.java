/*
 * Shows the user's stored advanced temperature modes as a row of buttons and applies, adds, edits
 * or deletes them. Tapping a mode writes its three temperatures to the device through the host
 * activity and logs the use on the server. Add and edit share one picker overlay, whose save
 * button starts an add or edit request depending on addingMode. Each request is an AsyncTask that
 * posts through HttpManager and, on success, runs ModeListTask, which replaces the stored list and
 * rebuilds the buttons. setActivity must be called before addPickerControlView, and both must be
 * called before any handler fires.
 */
package com.privomex.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.viewanimator.ViewAnimator;
import com.privomex.app.R;
import com.privomex.app.bletester.DeviceConnActivity;
import com.privomex.app.constant.ADDR;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.device.DeviceActivity;
import com.privomex.app.model.Mode;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity given to setActivity must be both a DeviceActivity and a DeviceConnActivity,
 * because the handlers and tasks cast it to each of them.
 */
public class AdvancedTempView extends LinearLayout {
    /**
     * The constructor builds the mode buttons straight away from the stored list, but the click
     * handlers need the activity and the picker, which are only set up later by setActivity and
     * addPickerControlView.
     */
    public AdvancedTempView(Context context, AttributeSet attr) {
        super(context, attr);

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view, so init can find the children with findViewById;
        // init must run after the inflate.
        inflater.inflate(R.layout.widget_advanced_temp, this, true);

        init();
    }

    private void init() {
        flowLayout = (FlowLayout)findViewById(R.id.modes);
        editButton = (ImageButton)findViewById(R.id.btn_edit);
        deleteButton = (ImageButton)findViewById(R.id.btn_delete);
        temp1TextView = (TextView)findViewById(R.id.text_temp1);
        temp2TextView = (TextView)findViewById(R.id.text_temp2);
        temp3TextView = (TextView)findViewById(R.id.text_temp3);
        containerLayout = (LinearLayout)findViewById(R.id.container);
        categoryTextView = (TextView)findViewById(R.id.text_category);

        // The edit and delete buttons are made square at 8% of the screen width; for example, a
        // width of 1080 px gives 86.4, which the cast truncates to 86 px.
        ViewGroup.LayoutParams editLayoutParams = editButton.getLayoutParams();
        editLayoutParams.width = (int)(Func.getScreenWidth() * 0.08);
        editLayoutParams.height = (int)(Func.getScreenWidth() * 0.08);
        editButton.requestLayout();

        ViewGroup.LayoutParams deleteLayoutParams = deleteButton.getLayoutParams();
        deleteLayoutParams.width = (int)(Func.getScreenWidth() * 0.08);
        deleteLayoutParams.height = (int)(Func.getScreenWidth() * 0.08);
        deleteButton.requestLayout();

        // The edit and delete handlers read modeSelected when they are clicked, not now, so they
        // act on whatever a tap, setTempsView, setModeSelected or a finished task last stored
        // there.
        setButtons();
        setButtonActions();
    }


    /**
     * Builds one mode button inside its own RelativeLayout wrapper and appends it to the flow
     * layout. The wrapper is 7% of the screen height and the button 6%; for example, 1920 px gives
     * 134 px and 115 px, and the button is centred vertically inside the wrapper.
     */
    private Button setButton(Mode mode) {
        int layoutHeight = (int)(Func.getScreenHeight() * 0.07);
        int buttonHeight = (int)(Func.getScreenHeight() * 0.06);

        RelativeLayout wrapperLayout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams wrapperLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight);
        wrapperLayout.setLayoutParams(wrapperLP);

        wrapperLayout.setPadding(20, 10, 0, 10);

        // Views are appended in call order, so the order of the buttons follows the order of the
        // stored mode list.
        flowLayout.addView(wrapperLayout);

        Button button = new Button(getContext());
        // Clearing the state list animator removes the default press and elevation animation, so
        // only the drawable shows the button's state.
        button.setStateListAnimator(null);
        button.setPadding(20, 0, 20, 0);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        button.setLayoutParams(layoutParams);
        wrapperLayout.addView(button);

        // When the button is added, RelativeLayout converts its plain ViewGroup.LayoutParams into
        // RelativeLayout.LayoutParams, which is why this cast works only after addView.
        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
        buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        button.setLayoutParams(buttonLayoutParams);

        // The tag carries the Mode, so the click listener reads the mode back from the clicked
        // view rather than from a captured variable.
        button.setTag(mode);
        button.setText(mode.name);
        button.setTypeface(null, Typeface.BOLD);
        button.setBackgroundResource(R.drawable.btn_mode);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        // The selected background is used only when the stored device mode parses from hex to the
        // advanced-mode constant and all three stored temperatures match. For example, stored
        // temps "b4", "be" and "c8" parse to 180, 190 and 200 and highlight a mode with exactly
        // those values. An empty mode string skips the check.
        String modeHex = Func.getStoredDeviceMode();
        if(!modeHex.isEmpty()) {
            int deviceMode = Integer.parseInt(modeHex, 16);

            if(deviceMode == CONF.CONFIG_ADVANCED_MODE) {
                String temp1Hex = Func.getStoredDeviceTemp(deviceMode, 1);
                String temp2Hex = Func.getStoredDeviceTemp(deviceMode, 2);
                String temp3Hex = Func.getStoredDeviceTemp(deviceMode, 3);

                int deviceTemp1 = Integer.parseInt(temp1Hex, 16);
                int deviceTemp2 = Integer.parseInt(temp2Hex, 16);
                int deviceTemp3 = Integer.parseInt(temp3Hex, 16);

                if(mode.temp1 == deviceTemp1 && mode.temp2 == deviceTemp2 && mode.temp3 == deviceTemp3) {
                    button.setBackgroundResource(R.drawable.btn_mode_select);
                }
            }
        }

        // A tap always updates the category label and modeSelected. It writes to the device only
        // when the stored working status is zero. The toast and the history log follow only if
        // writeDeviceData returns true.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Button button = (Button)view;
                Mode mode = (Mode)button.getTag();
                setCategory(mode.categoryId);

                modeSelected = mode;

                String status = Func.getStoredDeviceWorkingStatus();
                // If the stored status is empty, nothing is written and no alert is shown.
                if(!status.isEmpty()) {
                    int _status = Integer.parseInt(status, 16);
                    // Status "0" or "00" parses to 0 and allows the write. Any other value, such
                    // as "01", shows the alert_disable_setting_when_heating warning instead.
                    if(_status == 0) {
                        boolean result = ((DeviceConnActivity)activity).writeDeviceData(mode.temp1, mode.temp2, mode.temp3, CONF.CONFIG_ADVANCED_MODE);
                        if(result) {
                            String msg = String.format(getResources().getString(R.string.text_set_mode_success_name), mode.name);
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            // The history request sends only the mode id, and its response is not
                            // read.
                            new ModeHistoryAddTask(mode).execute();
                        }
                    } else {
                        String warnMsg = getResources().getString(R.string.alert_disable_setting_when_heating);
                        Func.setAlert(activity, warnMsg);
                    }
                }
            }
        });

        return button;
    }


    /**
     * Builds the trailing "new" button with the same wrapper and sizing as setButton but with add
     * styling. Its click checks login first, then the mode count, and only then opens the empty
     * picker.
     */
    private Button setAddButton() {
        int layoutHeight = (int)(Func.getScreenHeight() * 0.07);
        int buttonHeight = (int)(Func.getScreenHeight() * 0.06);

        RelativeLayout wrapperLayout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams wrapperLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, layoutHeight);
        wrapperLayout.setPadding(20, 10, 0, 10);
        wrapperLayout.setLayoutParams(wrapperLP);

        flowLayout.addView(wrapperLayout);

        Button button = new Button(getContext());
        button.setStateListAnimator(null);
        button.setPadding(20, 0, 20, 0);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        button.setLayoutParams(layoutParams);
        wrapperLayout.addView(button);

        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
        buttonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        button.setLayoutParams(buttonLayoutParams);

        button.setTextColor(Color.BLACK);
        button.setTypeface(null, Typeface.BOLD);
        button.setBackgroundResource(R.drawable.btn_mode_add);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        button.setText(getResources().getString(R.string.btn_new));

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Func.isLogin()) {
                    String msg = getResources().getString(R.string.error_add_advanced_mode_login);
                    Func.setAlert(activity, msg);
                } else if (Func.getAdvancedModes().size() >= CONF.CONFIG_ADVANCED_LIMIT) {
                    String msg = getResources().getString(R.string.error_add_advanced_mode_limit);
                    Func.setAlert(activity, msg);
                } else {
                    // The picker's save button then creates a new mode instead of editing one, and
                    // the selection stays for edit and delete.
                    addingMode = true;
                    // The temperatures are reset before the overlay appears, whereas the edit path
                    // loads the selection's values instead.
                    pickerControlView.setDefaultTemps();
                    pickerControlView.setVisibility(View.VISIBLE);
                    // The overlay slides in over 300 ms, and scrolling of the host is turned off
                    // until the save or cancel handler turns it back on.
                    ViewAnimator.animate(pickerControlView).slideTopIn().duration(300).start();
                    ((DeviceActivity)activity).disableScroll();
                }
            }
        });

        return button;
    }


    /**
     * Rebuilds the buttons from scratch: removing all views first keeps repeated calls after each
     * list refresh from adding duplicates. The modes come in stored order and the add button
     * always comes last, so an empty list shows only the add button.
     */
    public void setButtons() {
        flowLayout.removeAllViews();
        ArrayList<Mode> modes = Func.getAdvancedModes();
        for (int i = 0; i < modes.size(); i++) {
            Mode mode = modes.get(i);
            setButton(mode);
        }

        setAddButton();
    }


    /**
     * When the device's stored settings are in advanced mode and match a stored mode, this sets
     * modeSelected and fills the category and the three temperature labels. The panel is shown
     * when a match is found and hidden otherwise. When the stored mode string is empty, the panel
     * and selection are left as they were.
     */
    public void setTempsView() {
        boolean found = false;

        String modeHex = Func.getStoredDeviceMode();
        if(!modeHex.isEmpty()) {
            int deviceMode = Integer.parseInt(modeHex, 16);

            if(deviceMode == CONF.CONFIG_ADVANCED_MODE) {
                String temp1Hex = Func.getStoredDeviceTemp(deviceMode, 1);
                String temp2Hex = Func.getStoredDeviceTemp(deviceMode, 2);
                String temp3Hex = Func.getStoredDeviceTemp(deviceMode, 3);

                int deviceTemp1 = Integer.parseInt(temp1Hex, 16);
                int deviceTemp2 = Integer.parseInt(temp2Hex, 16);
                int deviceTemp3 = Integer.parseInt(temp3Hex, 16);

                ArrayList<Mode> modes = Func.getAdvancedModes();
                for (int i = 0; i < modes.size(); i++) {
                    Mode mode = modes.get(i);

                    // The first mode in list order whose three temperatures all match wins, so of
                    // two modes with identical temperatures only the earlier one is ever selected
                    // here.
                    if(mode.temp1 == deviceTemp1 && mode.temp2 == deviceTemp2 && mode.temp3 == deviceTemp3) {
                        found = true;
                        modeSelected = mode;
                        showContainer();

                        setCategory(mode.categoryId);
                        setTemp(1, deviceTemp1);
                        setTemp(2, deviceTemp2);
                        setTemp(3, deviceTemp3);

                        break;
                    }
                }
            }

            // A device in any mode other than advanced leaves found false, so the panel is hidden.
            if(found) {
                showContainer();
            } else {
                hideContainer();
            }
        }
    }

    private void setButtonActions() {
        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving from here goes through ModeEditTask.
                addingMode = false;
                // The picker is made visible first and then filled from the current selection, so
                // the name, category and temperatures shown are those of modeSelected at click
                // time.
                pickerControlView.setVisibility(View.VISIBLE);
                pickerControlView.setModeName(modeSelected.name);
                pickerControlView.setCategoryId(modeSelected.categoryId);
                pickerControlView.setTemps(modeSelected.temp1, modeSelected.temp2, modeSelected.temp3);
                ViewAnimator.animate(pickerControlView).slideTopIn().duration(300).start();
                ((DeviceActivity)activity).disableScroll();
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog has only one button, so closing it any other way deletes nothing.
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                String title = getResources().getString(R.string.text_alert);
                String message = String.format(getResources().getString(R.string.alert_are_you_sure_to_delete_mode), modeSelected.name);

                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.text_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((DeviceActivity)activity).showLoading();
                                // modeSelected is read when OK is pressed, not when the dialog
                                // opened. The loading indicator shown before it is hidden by
                                // ModeDeleteTask.onPostExecute.
                                new ModeDeleteTask(modeSelected).execute();

                                dialog.dismiss();
                            }
                        });

                alertDialog.show();
            }
        });
    }


    /**
     * This must run before addPickerControlView and before any click, since both cast this
     * activity.
     */
    public void setActivity(Activity _activity) {
        this.activity = _activity;
    }


    /**
     * Creates the picker overlay in the host's RelativeLayout, hidden, centred and sized to 80% by
     * 65% of the screen; for example, 1080 by 1920 px gives 864 by 1248 px. It also wires the
     * picker's save and cancel buttons.
     */
    public void addPickerControlView() {
        pickerControlView = new PickerControlView(getContext(), null);
        RelativeLayout containerLayout = ((DeviceActivity)activity).getContainerLayout();
        containerLayout.addView(pickerControlView);
        pickerControlView.setVisibility(View.GONE);

        // The cast works because adding the picker to a RelativeLayout gave it
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pickerControlView.getLayoutParams();

        layoutParams.width = (int)(Func.getScreenWidth() * 0.8);
        layoutParams.height = (int)(Func.getScreenHeight() * 0.65);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pickerControlView.setLayoutParams(layoutParams);

        // A layout pass is requested so the new size and centring rule take effect.
        containerLayout.requestLayout();

        pickerControlView.getSaveButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String modeName = pickerControlView.getModeName();

                // With an empty name, only an alert is shown: the overlay stays open and the
                // entered values are kept.
                if(!modeName.equals("")) {
                    // The name is cleared before hiding, so the next open, for add or edit, does
                    // not start with stale text.
                    pickerControlView.clearModeName();

                    pickerControlView.setVisibility(View.GONE);
                    ((DeviceActivity)activity).showLoading();

                    ((DeviceActivity)activity).enableScroll();

                    // The values are read after the picker is hidden; hiding does not clear them.
                    int temp1 = pickerControlView.getTemp1();
                    int temp2 = pickerControlView.getTemp2();
                    int temp3 = pickerControlView.getTemp3();
                    int categoryId = pickerControlView.getCategoryId();

                    // Edit keeps the selection's server id. The add button means create, and the
                    // server assigns the id.
                    if(!addingMode) {
                        int modeId = modeSelected.modeId;
                        Mode mode = new Mode(modeId, modeName, categoryId, temp1, temp2, temp3);
                        new ModeEditTask(mode).execute();
                    } else {
                        Mode mode = new Mode(modeName, categoryId, temp1, temp2, temp3);
                        new ModeAddTask(mode).execute();
                    }
                } else {
                    String msg = getResources().getString(R.string.error_mode_name_required);
                    Func.setAlert(activity, msg);
                }
            }
        });


        pickerControlView.getCancelButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerControlView.clearModeName();
                pickerControlView.setVisibility(View.GONE);
                ((DeviceActivity)activity).enableScroll();
            }
        });
    }


    /**
     * Sets modeSelected to the first stored mode whose three temperatures match the device's
     * stored ones, without touching any view. Unlike setTempsView, it looks up the temperatures
     * under whatever device mode is stored. It also re-reads the stored mode for each list entry.
     * With no match, an empty list or an empty mode string, the previous selection stays.
     */
    public void setModeSelected() {
        ArrayList<Mode> modes = Func.getAdvancedModes();
        for (int i = 0; i < modes.size(); i++) {
            Mode mode = modes.get(i);
            String modeHex = Func.getStoredDeviceMode();

            if(!modeHex.isEmpty()) {
                int deviceMode = Integer.parseInt(modeHex, 16);

                String temp1Hex = Func.getStoredDeviceTemp(deviceMode, 1);
                String temp2Hex = Func.getStoredDeviceTemp(deviceMode, 2);
                String temp3Hex = Func.getStoredDeviceTemp(deviceMode, 3);

                int deviceTemp1 = Integer.parseInt(temp1Hex, 16);
                int deviceTemp2 = Integer.parseInt(temp2Hex, 16);
                int deviceTemp3 = Integer.parseInt(temp3Hex, 16);

                if(mode.temp1 == deviceTemp1 && mode.temp2 == deviceTemp2 && mode.temp3 == deviceTemp3) {
                    modeSelected = mode;
                    break;
                }
            }
        }
    }


    /**
     * Shows a temperature as its offset from the middle of the centigrade range, with a plus sign
     * only when the offset is positive. For example, with a minimum of 150 and a maximum of 250,
     * the middle is 100 / 2 + 150 = 200, so 215 shows "+15 °C", 200 shows "0 °C" and 190 shows
     * "-10 °C". The integer division drops the half of an odd range.
     */
    public void setTemp(Integer index, Integer temp) {
        int centigradeMid = (CONF.CONFIG_CENTIGRADE_MAX_TEMP - CONF.CONFIG_CENTIGRADE_MIN_TEMP) / 2 + CONF.CONFIG_CENTIGRADE_MIN_TEMP;

        // Only when the unit is "c" are the labels changed; for any other unit, and for an index
        // other than 1 to 3, the text stays as it was.
        if(Func.getUnit().equals("c")) {
            String tempText;
            if((temp - centigradeMid) > 0) {
                tempText = "+" + (temp - centigradeMid) + " °C";
            } else {
                tempText = (temp - centigradeMid) + " °C";
            }

            if(index == 1) {
                temp1TextView.setText(tempText);
            }

            if(index == 2) {
                temp2TextView.setText(tempText);
            }

            if(index == 3) {
                temp3TextView.setText(tempText);
            }
        }
    }


    /**
     * Category 0 and category 1 have their own labels; every other id, including negative ones,
     * shows the "other" label.
     */
    public void setCategory(int categoryId) {
        String category;

        if (categoryId == 0) {
            category = activity.getResources().getString(R.string.text_cigarette);
        } else if (categoryId == 1) {
            category = activity.getResources().getString(R.string.text_joint);
        } else {
            category = activity.getResources().getString(R.string.text_other);
        }

        categoryTextView.setText(category);
    }


    public void showContainer() {
        // The panel is made visible before the fade-in so the 1200 ms animation can be seen;
        // hideContainer removes it at once with no animation.
        containerLayout.setVisibility(View.VISIBLE);
        ViewAnimator.animate(containerLayout).fadeIn().duration(1200).start();
    }

    public void hideContainer() {
        containerLayout.setVisibility(View.GONE);
    }


    // Async
    class ModeListTask extends AsyncTask<Void, Void, Void> {
        private JSONObject outdata;

        @Override
        protected Void doInBackground(Void... params) {
            // The method, URL and parameters are set before getData, which runs on the background
            // thread; the JSON is handled in onPostExecute on the UI thread.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.MODE_LIST);
            HttpManager.setParam("client_id", Func.getClientId());
            this.outdata = HttpManager.getData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                int status = outdata.getInt("status");
                if(status == 200) {
                    JSONObject data = (JSONObject)outdata.get("data");
                    Boolean success = data.getBoolean("success");

                    if(success) {
                        Func.clearAdvancedModes();

                        JSONArray modes = data.getJSONArray("modes");
                        for(int i = 0 ; i < modes.length() ; i++) {
                            JSONObject modeObj = (JSONObject)modes.get(i);

                            Integer id = modeObj.getInt("mode_id");
                            String name = modeObj.getString("name");
                            String code = modeObj.getString("code");
                            Integer temp1 = modeObj.getInt("temp1");
                            Integer temp2 = modeObj.getInt("temp2");
                            Integer temp3 = modeObj.getInt("temp3");
                            Integer categoryId = modeObj.getInt("category_id");

                            Mode mode = new Mode();
                            mode.modeId = id;
                            mode.name = name;
                            mode.code = code;
                            mode.temp1 = temp1;
                            mode.temp2 = temp2;
                            mode.temp3 = temp3;
                            mode.categoryId = categoryId;

                            Func.addAdvancedMode(mode);
                        }

                        // Rebuilding also re-applies the selected highlight from the stored device
                        // values.
                        setButtons();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Func.setAlert(activity, Func.getLang(activity, R.string.alert_network_not_available));
            }
        }
    }


    /**
     * Logs that a mode was used; onPostExecute does nothing, so the result is not checked.
     */
    class ModeHistoryAddTask extends AsyncTask<Void, Void, Void> {
        private JSONObject outdata;
        private Mode mode;

        ModeHistoryAddTask(Mode _mode) {
            this.mode = _mode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.MODE_HISTORY_ADD);
            HttpManager.setParam("client_id", Func.getClientId());
            HttpManager.setParam("mode_id", Integer.toString(mode.modeId));
            this.outdata = HttpManager.getData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }


    /**
     * Creates a mode from the picker values. On success, the mode takes the mode_id returned by
     * the server and becomes the selection. The task then refreshes the list, writes the
     * temperatures to the device and logs the use. The loading indicator is hidden first, whatever
     * the outcome.
     */
    class ModeAddTask extends AsyncTask<Void, Void, Void> {
        private JSONObject outdata;
        private Mode mode;

        ModeAddTask(Mode _mode) {
            this.mode = _mode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.MODE_ADD);

            HttpManager.setParam("client_id", Func.getClientId());
            HttpManager.setParam("name", mode.name);
            HttpManager.setParam("category_id", Integer.toString(mode.categoryId));
            HttpManager.setParam("temp1", Integer.toString(mode.temp1));
            HttpManager.setParam("temp2", Integer.toString(mode.temp2));
            HttpManager.setParam("temp3", Integer.toString(mode.temp3));
            this.outdata = HttpManager.getData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ((DeviceActivity)activity).hideLoading();

            try {
                int status = outdata.getInt("status");
                if (status == 200) {
                    JSONObject data = (JSONObject) outdata.get("data");
                    Boolean success = data.getBoolean("success");

                    if (success) {
                        Integer modeId = data.getInt("mode_id");
                        this.mode.modeId = modeId;

                        modeSelected = this.mode;

                        setCategory(this.mode.categoryId);

                        // The list refresh runs on its own. Unlike the tap path, the device
                        // write's result is not checked here, and the history entry is posted
                        // anyway.
                        new ModeListTask().execute();

                        ((DeviceConnActivity) activity).writeDeviceData(this.mode.temp1, this.mode.temp2, this.mode.temp3, CONF.CONFIG_ADVANCED_MODE);
                        new ModeHistoryAddTask(this.mode).execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Func.setAlert(activity, Func.getLang(activity, R.string.alert_network_not_available));
            }
        }
    }


    /**
     * Updates the existing mode by its id, without a client id. On success, the task refreshes the
     * list, selects the edited values, writes them to the device and logs the use. The loading
     * indicator is hidden first, whatever the outcome.
     */
    class ModeEditTask extends AsyncTask<Void, Void, Void> {
        private JSONObject outdata;
        private Mode mode;

        ModeEditTask(Mode _mode) {
            this.mode = _mode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.MODE_EDIT);

            HttpManager.setParam("mode_id", Integer.toString(mode.modeId));
            HttpManager.setParam("name", mode.name);
            HttpManager.setParam("temp1", Integer.toString(mode.temp1));
            HttpManager.setParam("temp2", Integer.toString(mode.temp2));
            HttpManager.setParam("temp3", Integer.toString(mode.temp3));
            HttpManager.setParam("category_id", Integer.toString(mode.categoryId));
            this.outdata = HttpManager.getData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ((DeviceActivity)activity).hideLoading();

            try {
                int status = outdata.getInt("status");
                if(status == 200) {
                    JSONObject data = (JSONObject)outdata.get("data");
                    Boolean success = data.getBoolean("success");

                    if(success) {
                        new ModeListTask().execute();

                        // The selection becomes the Mode built from the picker, not an entry of
                        // the refreshed list, which may still be loading.
                        modeSelected = this.mode;
                        setCategory(this.mode.categoryId);

                        ((DeviceConnActivity)activity).writeDeviceData(this.mode.temp1, this.mode.temp2, this.mode.temp3, CONF.CONFIG_ADVANCED_MODE);
                        new ModeHistoryAddTask(this.mode).execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Func.setAlert(activity, Func.getLang(activity, R.string.alert_network_not_available));
            }
        }
    }


    /**
     * Deletes the mode by its id. On success, the task hides the details panel that described the
     * selection and refreshes the list, which rebuilds the buttons without the deleted mode.
     */
    class ModeDeleteTask extends AsyncTask<Void, Void, Void> {
        private JSONObject outdata;
        private Mode mode;

        ModeDeleteTask(Mode _mode) {
            this.mode = _mode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.MODE_DELETE);
            HttpManager.setParam("mode_id", Integer.toString(this.mode.modeId));
            this.outdata = HttpManager.getData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ((DeviceActivity)activity).hideLoading();

            try {
                int status = outdata.getInt("status");
                if(status == 200) {
                    JSONObject data = (JSONObject)outdata.get("data");
                    Boolean success = data.getBoolean("success");

                    if(success) {
                        hideContainer();
                        new ModeListTask().execute();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Func.setAlert(activity, Func.getLang(activity, R.string.alert_network_not_available));
            }
        }
    }

    /**
     * This is null until setActivity is called.
     */
    private Activity activity;
    /**
     * This holds one wrapper per mode, followed by the add button.
     */
    private FlowLayout flowLayout;
    /**
     * This is null until addPickerControlView is called.
     */
    private PickerControlView pickerControlView;
    private ImageButton editButton;
    private ImageButton deleteButton;
    private TextView temp1TextView;
    private TextView temp2TextView;
    private TextView temp3TextView;
    private TextView categoryTextView;

    /**
     * The mode that edit and delete act on.
     */
    private Mode modeSelected;
    /**
     * True when the picker was opened by the add button: its save creates a new mode.
     */
    private boolean addingMode;
    /**
     * This is the panel with the category and the three temperature labels, switched by
     * showContainer and hideContainer.
     */
    private LinearLayout containerLayout;
}
