/*
 * A vertical layout that inflates a form with a mode name field, a three-item category spinner,
 * three temperature pickers and cancel and save buttons. The constructor calls init() once, which
 * fills the spinner and gives all three pickers the same index range, labels and middle starting
 * index. Afterwards the getters and setters convert between picker index and temperature as MAX
 * minus index. The buttons are handed out for callers to wire up, and show() and hide() toggle
 * visibility.
 */
package com.privomex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.utils.Func;

import java.util.ArrayList;
import java.util.List;

public class PickerControlView extends LinearLayout {

    /**
     * Kept so init() can read string resources for the spinner items.
     */
    private Context context;
    private Spinner categorySpinner;
    private NumberPicker temp1Picker, temp2Picker, temp3Picker;
    private EditText modeNameEdit;
    private ImageButton cancelButton, saveButton;

    public PickerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true must happen before init(), because init() looks up the
        // inflated children under this view.
        LayoutInflater.from(context).inflate(R.layout.widget_picker_control, this, true);
        this.context = context;
        init();
    }

    private void init() {

        temp1Picker = findViewById(R.id.temp1_picker);
        temp2Picker = findViewById(R.id.temp2_picker);
        temp3Picker = findViewById(R.id.temp3_picker);

        cancelButton = findViewById(R.id.btn_cancel);
        saveButton = findViewById(R.id.btn_save);

        modeNameEdit = findViewById(R.id.edit_device_name);

        categorySpinner = findViewById(R.id.spinner_category);

        //value filling
        List<String> categoryList = new ArrayList<>();

        String catText1 = context.getResources().getString(R.string.text_cigarette);
        String catText2 = context.getResources().getString(R.string.text_joint);
        String catText3 = context.getResources().getString(R.string.text_other);

        // Spinner positions follow this order, so cigarette is 0, joint 1 and other 2;
        // getCategoryId and setCategoryId use these positions as ids.
        categoryList.add(catText1);
        categoryList.add(catText2);
        categoryList.add(catText3);

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(context, R.layout.adapter_spinner_item, categoryList);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);

        int range = CONF.CONFIG_CENTIGRADE_MAX_TEMP - CONF.CONFIG_CENTIGRADE_MIN_TEMP;
        int defaultVal = CONF.CONFIG_CENTIGRADE_MIN_TEMP + range/2;
        // The index of the middle temperature: with MIN 20 and range 20, 30 - 20 = 10.
        defaultVal = defaultVal - CONF.CONFIG_CENTIGRADE_MIN_TEMP;

        //temperature pickers preparation
        temp1Picker.setMinValue(0);
        // Indices run from 0 to range, giving range+1 positions, which is why the label array
        // below has range+1 entries for setDisplayedValues.
        temp1Picker.setMaxValue(range);

        temp2Picker.setMinValue(0);
        temp2Picker.setMaxValue(range);

        temp3Picker.setMinValue(0);
        temp3Picker.setMaxValue(range);

        String[] defaultStrings = new String[range+1];

        //temperature values filling
        for (int t=0; t <= range; ++t) {

            // Since MAX - MIN equals range, this is range - range/2 - t: with range 20, index 0
            // shows +10, index 10 shows 0 and index 20 shows -10.
            int inversedTemp = CONF.CONFIG_CENTIGRADE_MAX_TEMP - CONF.CONFIG_CENTIGRADE_MIN_TEMP - range/2 - t;

            String tempUnit;

            // In Fahrenheit mode only the label text changes, through Func.toFahrenheit; the index
            // a picker holds means the same in both units.
            if (Func.getUnit().equals("f")) {

                tempUnit = " \u00B0F";
                inversedTemp = Func.toFahrenheit(inversedTemp);

                // Positive values get a leading plus sign, while zero and negative values print as
                // they are.
                if (inversedTemp > 0)
                    defaultStrings[t] = "+" + inversedTemp + tempUnit;
                else
                    defaultStrings[t] = inversedTemp + tempUnit;

            } else {

                tempUnit = " \u00B0C";

                if (inversedTemp > 0)
                    defaultStrings[t] = "+" + inversedTemp + tempUnit;
                else
                    defaultStrings[t] = inversedTemp + tempUnit;

            }

        }

        temp1Picker.setDisplayedValues(defaultStrings);
        temp2Picker.setDisplayedValues(defaultStrings);
        temp3Picker.setDisplayedValues(defaultStrings);

        temp1Picker.setValue(defaultVal);
        temp2Picker.setValue(defaultVal);
        temp3Picker.setValue(defaultVal);

    }

    public void setTemps(Integer temp1, Integer temp2, Integer temp3) {

        // Inverse of getTemp1: with MAX 40, a temperature of 35 gives index 5.
        int index1 = CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp1;
        int index2 = CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp2;
        int index3 = CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp3;

        temp1Picker.setValue(index1);
        temp2Picker.setValue(index2);
        temp3Picker.setValue(index3);

    }

    public void setDefaultTemps() {

        // This sets index range/2, the same middle index that init() sets.
        int defaultValue = (CONF.CONFIG_CENTIGRADE_MAX_TEMP - CONF.CONFIG_CENTIGRADE_MIN_TEMP) / 2;

        temp1Picker.setValue(defaultValue);
        temp2Picker.setValue(defaultValue);
        temp3Picker.setValue(defaultValue);

    }

    public int getCategoryId() {
        // Position in the list built in init(), or -1 when nothing is selected.
        return categorySpinner.getSelectedItemPosition();
    }

    public void setCategoryId(int id) {
        categorySpinner.setSelection(id);
    }

    public int getTemp1() {
        // Index 0 maps to MAX, and each step down the picker lowers the result by one.
        return CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp1Picker.getValue();
    }

    public int getTemp2() {
        return CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp2Picker.getValue();
    }

    public int getTemp3() {
        return CONF.CONFIG_CENTIGRADE_MAX_TEMP - temp3Picker.getValue();
    }

    public void setModeName(String name) {
        modeNameEdit.setText(name);
    }

    public String getModeName() {
        return modeNameEdit.getText().toString();
    }

    public void clearModeName() {
        modeNameEdit.setText("");
    }

    /**
     * This view attaches no listener, so the caller must set click handling on both buttons.
     */
    public ImageButton getCancelButton() {
        return cancelButton;
    }

    public ImageButton getSaveButton() {
        return saveButton;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE also removes the view's space from the parent layout, unlike INVISIBLE.
        setVisibility(View.GONE);
    }

}
