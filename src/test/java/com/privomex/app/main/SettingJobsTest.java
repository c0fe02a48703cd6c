package com.privomex.app.main;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.privomex.app.Host;
import com.privomex.app.R;
import com.privomex.app.main.setting.HeatingTimeSettingActivity;
import com.privomex.app.main.setting.LanguageSettingActivity;
import com.privomex.app.utils.Func;
import com.privomex.app.widget.PickerControlView;
import com.privomex.portal.Portal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
    private Portal portal;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        // A fresh portal on a free port for each test; tearDown stops it so the next one can
        // start.
        portal = Host.startPortal();
        Host.startBleService();
        MainActivity main = Host.boot();
        Host.tapDrawerGroup(main, 3);
        settings = Host.follow(main);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a setting screen from the overview. */
    private Activity open(int row) throws Exception {
        // The click only records the started intent; follow is what creates and resumes the
        // screen.
        settings.findViewById(row).performClick();
        return Host.follow(settings);
    }

    /** Taps the row of a setting list whose label is the string. */
    private void choose(Activity screen, int list, int label) {
        ListView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter with no convertView, so its label and check
            // mirror the adapter's current data.
            View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.name).equals(screen.getString(label))) {
                // The click is only performed for the first row whose label matches; when none
                // matches, the method throws.
                rows.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + screen.getString(label));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Whether the list row with the label shows its check. */
    private boolean checked(Activity screen, int list, int label) {
        ListView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (text(row, R.id.name).equals(screen.getString(label))) {
                return row.findViewById(R.id.check).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no row " + screen.getString(label));
    }

    private void backToSettings(Activity screen) {
        // Finishing first makes back destroy the screen instead of only stopping it.
        screen.finish();
        Host.back(screen, settings);
    }

    @Test
    public void overviewShowsTheCurrentValuesAndTheVersionAlert() throws Exception {
        // These are the values shown when nothing has been chosen yet, including heating times of
        // "120, 80, 70".
        assertEquals("v2.9.5", text(settings, R.id.text_version));
        assertEquals(View.GONE, settings.findViewById(R.id.text_version_alert).getVisibility());
        assertEquals(settings.getString(R.string.text_centigrade), text(settings, R.id.text_unit));
        assertEquals(settings.getString(R.string.text_off), text(settings, R.id.text_notification));
        assertEquals(settings.getString(R.string.text_chinese), text(settings, R.id.text_language));
        assertEquals(settings.getString(R.string.text_american_los_angeles), text(settings, R.id.text_timezone));
        assertEquals(settings.getString(R.string.text_china), text(settings, R.id.text_location));
        assertEquals("120, 80, 70", text(settings, R.id.text_heating_time));

        // A server version newer than the app's 2.9.5 turns the alert on both in the version
        // screen and in the resumed overview.
        Func.setServerVersion("3.0.0");
        Activity version = open(R.id.layout_version);
        assertEquals(version.getString(R.string.alert_new_version_available), text(version, R.id.text_version_alert));
        backToSettings(version);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.text_version_alert).getVisibility());
    }

    @Test
    public void unitMovesTheCheckAndThePickerLabelsFollow() throws Exception {
        Activity unit = open(R.id.layout_unit);
        choose(unit, R.id.unit_list, R.string.text_fahrenheit);
        assertEquals("f", Func.getUnit());
        assertTrue(checked(unit, R.id.unit_list, R.string.text_fahrenheit));
        assertFalse(checked(unit, R.id.unit_list, R.string.text_centigrade));
        // The picker is created after the change, so its labels reflect the stored unit.
        String[] labels = ((NumberPicker) new PickerControlView(unit, null).findViewById(R.id.temp1_picker)).getDisplayedValues();
        assertTrue(Arrays.toString(labels), labels[0].endsWith("°F"));
        backToSettings(unit);
        assertEquals(settings.getString(R.string.text_fahrenheit), text(settings, R.id.text_unit));
    }

    @Test
    public void notificationSwitchesOnAndOffAndReopensAsStored() throws Exception {
        Activity notification = open(R.id.layout_notification);
        Switch toggle = notification.findViewById(R.id.switch_notify);
        assertFalse(toggle.isChecked());
        // setChecked runs the switch's listener, which stores the value at once, before any back
        // navigation.
        toggle.setChecked(true);
        assertTrue(Func.getNotification());
        assertEquals(notification.getString(R.string.text_on), toggle.getText().toString());
        backToSettings(notification);
        notification = open(R.id.layout_notification);
        toggle = notification.findViewById(R.id.switch_notify);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        assertFalse(Func.getNotification());
    }

    @Test
    public void languageChangesTheScreensStrings() throws Exception {
        Activity language = open(R.id.layout_language);
        choose(language, R.id.language_list, R.string.text_english);
        assertEquals("en", Func.getLanguage());
        // Choosing a language makes the screen start its own class again, so the new strings take
        // effect.
        assertEquals(LanguageSettingActivity.class.getName(), shadowOf(language).getNextStartedActivity().getComponent().getClassName());
        backToSettings(language);
        // Back on the overview, the labels read in English, so it rereads its strings when
        // resumed.
        assertEquals("Version", text(settings, R.id.text_version_label));
        assertEquals("Settings", text(settings, R.id.action_bar_title));
    }

    @Test
    public void timeZoneAndLocationAreChosenAndTheTimesFollowTheLocation() throws Exception {
        Activity zone = open(R.id.layout_time_zone);
        choose(zone, R.id.time_zone_list, R.string.text_asian_dubai);
        // The stored timezone for the Dubai row is 4.
        assertEquals(4, Func.getTimezone());
        assertTrue(checked(zone, R.id.time_zone_list, R.string.text_asian_dubai));
        backToSettings(zone);

        Activity location = open(R.id.layout_location);
        choose(location, R.id.location_list, R.string.text_united_states);
        assertEquals("us", Func.getLocation());
        assertTrue(checked(location, R.id.location_list, R.string.text_united_states));
        backToSettings(location);
        // Choosing the United States changes the first time from 120 to 80 while the other two
        // stay the same, and the heating screen's first field shows it.
        assertEquals("80, 80, 70", text(settings, R.id.text_heating_time));
        Activity heating = open(R.id.layout_heating_time);
        assertEquals("80", ((EditText) heating.findViewById(R.id.edit_time1)).getText().toString());
    }

    @Test
    public void heatingTimesAreSavedOnlyBetween51And119() throws Exception {
        HeatingTimeSettingActivity heating = (HeatingTimeSettingActivity) open(R.id.layout_heating_time);
        // The three tries are one below the range (50), one above it (120) and one that is not a
        // number ("x"). Each must raise the alert and store nothing, so getHeatingTime(1) stays 0.
        String[][] tries = {{"50", "80", "70"}, {"60", "120", "70"}, {"60", "x", "70"}};
        for (String[] times : tries) {
            ((EditText) heating.findViewById(R.id.edit_time1)).setText(times[0]);
            ((EditText) heating.findViewById(R.id.edit_time2)).setText(times[1]);
            ((EditText) heating.findViewById(R.id.edit_time3)).setText(times[2]);
            // Resetting makes awaitDialogMessage wait for the dialog of this try, not the previous
            // one.
            ShadowDialog.reset();
            heating.findViewById(R.id.btn_update).performClick();
            assertEquals(heating.getString(R.string.alert_heating_time), Host.awaitDialogMessage());
            assertEquals(0, Func.getHeatingTime(1));
        }
        ((EditText) heating.findViewById(R.id.edit_time1)).setText("51");
        ((EditText) heating.findViewById(R.id.edit_time2)).setText("119");
        // 51 and 119 are the bounds and are both accepted. The third field still holds "70" from
        // the last try.
        heating.findViewById(R.id.btn_update).performClick();
        // A valid save finishes the screen.
        assertTrue(heating.isFinishing());
        assertEquals(51, Func.getHeatingTime(1));
        assertEquals(119, Func.getHeatingTime(2));
        assertEquals(70, Func.getHeatingTime(3));
        backToSettings(heating);
        assertEquals("51, 119, 70", text(settings, R.id.text_heating_time));
    }
}
