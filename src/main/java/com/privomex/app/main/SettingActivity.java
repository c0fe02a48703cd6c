/*
 * Shows the current version, unit, notification, language, time zone, location and heating-time
 * settings, each row opening its own editing activity. Views are bound once in onCreate, while
 * labels and values are refreshed in every onResume so changes made in the sub-screens appear on
 * return. Labels are localised through Func.getLang, and stored setting codes are turned into
 * display names through the CONF lookup tables.
 */
package com.privomex.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.florent37.viewanimator.ViewAnimator;
import com.privomex.app.R;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.setting.HeatingTimeSettingActivity;
import com.privomex.app.main.setting.LanguageSettingActivity;
import com.privomex.app.main.setting.LocationSettingActivity;
import com.privomex.app.main.setting.NotificationSettingActivity;
import com.privomex.app.main.setting.TimeZoneSettingActivity;
import com.privomex.app.main.setting.UnitSettingActivity;
import com.privomex.app.main.setting.VersionActivity;
import com.privomex.app.model.Language;
import com.privomex.app.model.Location;
import com.privomex.app.model.Time;
import com.privomex.app.model.TimeZone;
import com.privomex.app.model.Unit;
import com.privomex.app.utils.Func;

public class SettingActivity extends BasicActivity {
	private TextView titleTextView;
	
	private TextView versionTextView;
	private TextView versionAlertTextView;
	private TextView unitTextView;
	private TextView notificationTextView;
	private TextView languageTextView;
	private TextView timezoneTextView;
	private TextView locationTextView;
	private TextView versionLabelTextView;
	private TextView unitLabelTextView;
	private TextView notificationLabelTextView;
	private TextView languageLabelTextView;
	private TextView timezoneLabelTextView;
	private TextView locationLabelTextView;
	private TextView heatingTimeLabelTextView;
	private TextView heatingTimeTextView;
	
	private LinearLayout versionLayout;
	private LinearLayout unitLayout;
	private LinearLayout notificationLayout;
	private LinearLayout languageLayout;
	private LinearLayout timezoneLayout;
	private LinearLayout locationLayout;
	private LinearLayout heatingTimeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setUpTopBar(R.string.text_setting);
		
		versionTextView 			= (TextView) findViewById(R.id.text_version);
		versionAlertTextView 		= (TextView) findViewById(R.id.text_version_alert);
		unitTextView 				= (TextView) findViewById(R.id.text_unit);
		notificationTextView 		= (TextView) findViewById(R.id.text_notification);
		languageTextView 			= (TextView) findViewById(R.id.text_language);
		timezoneTextView 			= (TextView) findViewById(R.id.text_timezone);
		locationTextView 			= (TextView) findViewById(R.id.text_location);
		heatingTimeTextView 		= (TextView) findViewById(R.id.text_heating_time);
		versionLabelTextView 		= (TextView) findViewById(R.id.text_version_label);
		unitLabelTextView 			= (TextView) findViewById(R.id.text_unit_label);
		notificationLabelTextView 	= (TextView) findViewById(R.id.text_notification_label);
		languageLabelTextView 		= (TextView) findViewById(R.id.text_language_label);
		timezoneLabelTextView 		= (TextView) findViewById(R.id.text_timezone_label);
		locationLabelTextView 		= (TextView) findViewById(R.id.text_location_label);
		heatingTimeLabelTextView 	= (TextView) findViewById(R.id.text_heating_time_label);

		versionLayout 		= (LinearLayout) findViewById(R.id.layout_version);
		unitLayout 			= (LinearLayout) findViewById(R.id.layout_unit);
		notificationLayout  = (LinearLayout) findViewById(R.id.layout_notification);
		languageLayout 		= (LinearLayout) findViewById(R.id.layout_language);
		timezoneLayout 		= (LinearLayout) findViewById(R.id.layout_time_zone);
		locationLayout 		= (LinearLayout) findViewById(R.id.layout_location);
		heatingTimeLayout	= (LinearLayout) findViewById(R.id.layout_heating_time);

		// One listener dispatches on view id; the final else catches the heating-time row, so any
		// other view given this listener would also open HeatingTimeSettingActivity.
		View.OnClickListener settingClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.layout_version) {
					Intent intent = new Intent(SettingActivity.this, VersionActivity.class);
					startActivity(intent);
				} else if (v.getId() == R.id.layout_unit) {
					Intent intent = new Intent(SettingActivity.this, UnitSettingActivity.class);
					startActivity(intent);
				} else if (v.getId() == R.id.layout_notification) {
					Intent intent = new Intent(SettingActivity.this, NotificationSettingActivity.class);
					startActivity(intent);
				} else if (v.getId() == R.id.layout_language) {
					Intent intent = new Intent(SettingActivity.this, LanguageSettingActivity.class);
					startActivity(intent);
				} else if (v.getId() == R.id.layout_time_zone) {
					Intent intent = new Intent(SettingActivity.this, TimeZoneSettingActivity.class);
					startActivity(intent);
				} else if (v.getId() == R.id.layout_location) {
					Intent intent = new Intent(SettingActivity.this, LocationSettingActivity.class);
					startActivity(intent);
				} else {
                    Intent intent = new Intent(SettingActivity.this, HeatingTimeSettingActivity.class);
                    startActivity(intent);
                }
			}
		};
		versionLayout.setOnClickListener(settingClickListener);
		unitLayout.setOnClickListener(settingClickListener);
		notificationLayout.setOnClickListener(settingClickListener);
		languageLayout.setOnClickListener(settingClickListener);
		timezoneLayout.setOnClickListener(settingClickListener);
		locationLayout.setOnClickListener(settingClickListener);
		heatingTimeLayout.setOnClickListener(settingClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resolves the action-bar title view's id by its resource name at run time, then resets
		// its text so a language change shows on return.
		int resID = getResources().getIdentifier("action_bar_title", "id", getPackageName());
		
		titleTextView = (TextView) findViewById(resID);
		titleTextView.setText(Func.getLang(SettingActivity.this, R.string.text_setting));
		
		versionLabelTextView.setText(Func.getLang(SettingActivity.this, R.string.text_version));
		unitLabelTextView.setText(Func.getLang(SettingActivity.this, R.string.text_unit));
		notificationLabelTextView.setText(Func.getLang(SettingActivity.this, R.string.text_notification));
		languageLabelTextView.setText(Func.getLang(SettingActivity.this, R.string.text_language));
		timezoneLabelTextView.setText(Func.getLang(SettingActivity.this, R.string.text_timezone));
		locationLabelTextView.setText(Func.getLang(SettingActivity.this, R.string.text_location));
		heatingTimeLabelTextView.setText(Func.getLang(SettingActivity.this, R.string.text_heating_time));
		
		String client = Func.getVersion();
		String server = Func.getServerVersion();
		
		// The server version is the one stored by MainActivity's version task; when it differs
		// from the app version the alert badge is shown and swung for 2000 ms, otherwise it is
		// removed from layout.
		if (!client.equals(server)) {
			versionAlertTextView.setVisibility(View.VISIBLE);
			ViewAnimator.animate(versionAlertTextView).swing().duration(2000).start();
		} else {
			versionAlertTextView.setVisibility(View.GONE);
		}
		
		versionTextView.setText("v" + Func.getVersion());

		boolean notification = Func.getNotification();
		
		String unit = Func.getUnit();
		// Stored settings are codes; the CONF maps turn them into display objects whose name is
		// shown.
		Unit u = CONF.units.get(unit);
		unitTextView.setText(u.name);
		
		if(notification) {
			notificationTextView.setText(getResources().getString(R.string.text_on));
		} else {
			notificationTextView.setText(getResources().getString(R.string.text_off));
		}
		
		String language = Func.getLanguage();
		Language l = CONF.languages.get(language);
		languageTextView.setText(l.name);
		
		// Time zone is stored as an int key, unlike the string keys used for unit, language and
		// location.
		int timezone = Func.getTimezone();
		TimeZone t = CONF.timezones.get(timezone);
		timezoneTextView.setText(t.name);
		
		String location = Func.getLocation();
		// An empty location means none chosen, so the field keeps its layout text.
		if (!location.isEmpty()) {
			Location loc = CONF.locations.get(location);
			locationTextView.setText(loc.name);
		}
		
		// If any of the three stored heating times is 0, the regional defaults are shown instead
		// of the stored values. For example stored values 10, 0 and 15 display the defaults.
		// Location "cn" selects cnTime; any other location, including empty, selects usTime.
		if (Func.getHeatingTime(1) == 0 || Func.getHeatingTime(2) == 0 || Func.getHeatingTime(3) == 0) {
		    Time time;
		    if (Func.getLocation().equals("cn")) {
                time = CONF.cnTime;
            } else {
                time = CONF.usTime;
            }
            String timeValue = time.time1 + ", " + time.time2 + ", " + time.time3;
            heatingTimeTextView.setText(timeValue);
        } else {
            String timeValue = Func.getHeatingTime(1) + ", " + Func.getHeatingTime(2) + ", " + Func.getHeatingTime(3);
            heatingTimeTextView.setText(timeValue);
        }
	}
}
