/*
 * Lists CONF.timezones, and a tap saves that time zone's code through Func and redraws the list.
 * Selections take effect immediately with no confirm step.
 */
package com.privomex.app.main.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privomex.app.R;
import com.privomex.app.adapter.TimeZoneAdapter;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.TimeZone;
import com.privomex.app.utils.Func;

import java.util.ArrayList;

public class TimeZoneSettingActivity extends BasicActivity {
    // Controller
    private ListView timeZoneListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_time_zone);
        setUpTopBar(R.string.text_timezone_setting);
        // Set Controller
        timeZoneListView = (ListView) findViewById(R.id.time_zone_list);
        // Set Adapter
        final TimeZoneAdapter adapter = new TimeZoneAdapter(CONF.timezones, this);
        timeZoneListView.setAdapter(adapter);
        // Set Click Listener
        timeZoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps to the map's values in iteration order, so the adapter must list
                // CONF.timezones in that order.
                ArrayList<TimeZone> timezones = new ArrayList<>(CONF.timezones.values());
                TimeZone timezone = timezones.get(position);
                // Saved on every tap, including a tap on the zone already chosen, unlike the
                // location screen, which skips an unchanged code.
                Func.setTimezone(timezone.code);
                // Update UI
                adapter.notifyDataSetChanged();
            }
        });
    }
}
