/*
 * Lists CONF.units, and a tap saves that unit's code through Func and redraws the list. Each tap
 * saves immediately, even if the same unit is tapped again.
 */
package com.privomex.app.main.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privomex.app.R;
import com.privomex.app.adapter.UnitAdapter;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.Unit;
import com.privomex.app.utils.Func;

import java.util.ArrayList;

public class UnitSettingActivity extends BasicActivity {
    // Controller
    private ListView unitListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_unit);
        setUpTopBar(R.string.text_unit_setting);
        // Set Controller
        unitListView = (ListView) findViewById(R.id.unit_list);
        // Set Adapter
        final UnitAdapter adapter = new UnitAdapter(CONF.units, this);
        unitListView.setAdapter(adapter);
        // Set Click Listener
        unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index relies on the map's values iterating in the same order the adapter
                // shows its rows.
                ArrayList<Unit> units = new ArrayList<>(CONF.units.values());
                Unit unit = units.get(position);
                Func.setUnit(unit.code);
                // Update UI
                adapter.notifyDataSetChanged();
            }
        });
    }
}
