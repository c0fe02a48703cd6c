/*
 * Lists CONF.locations, and a tap saves the chosen location code through Func. The saved location
 * is what the heating time screen reads to pick cnTime or usTime defaults, so changing it changes
 * those defaults when no times are saved.
 */
package com.privomex.app.main.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privomex.app.R;
import com.privomex.app.adapter.LocationAdapter;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.Location;
import com.privomex.app.utils.Func;

import java.util.ArrayList;

public class LocationSettingActivity extends BasicActivity {
    // Controller
    private ListView locationListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_location);
        setUpTopBar(R.string.text_location_setting);
        // Set Controller
        locationListView = (ListView) findViewById(R.id.location_list);
        // Set Adapter
        final LocationAdapter adapter = new LocationAdapter(CONF.locations, this);
        locationListView.setAdapter(adapter);
        // Set Click Listener
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the map's values in iteration order, which must
                // match the adapter's row order.
                ArrayList<Location> locations = new ArrayList<>(CONF.locations.values());
                Location location = locations.get(position);
                // Tapping the location that is already saved does nothing; otherwise the code is
                // saved and the list is redrawn so the rows can reflect the new selection.
                if (!Func.getLocation().equals(location.code)) {
                    Func.setLocation(location.code);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
