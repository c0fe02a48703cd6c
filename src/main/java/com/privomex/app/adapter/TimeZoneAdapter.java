/*
 * Shows each time zone from a map's values as a row with its name and a check mark on the entry
 * whose code matches Func.getTimezone(). The map's values are copied into a list once, so row
 * order is the HashMap's iteration order. getItem returns only the position, and callers read the
 * public timezones list for the model.
 */
package com.privomex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.model.TimeZone;
import com.privomex.app.utils.Func;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeZoneAdapter extends BaseAdapter {
    public ArrayList<TimeZone> timezones;
    private Context context;

    public TimeZoneAdapter(HashMap timezones, Context context) {
        super();
        // A snapshot of the map's values, so later changes to the map are not seen.
        this.timezones = new ArrayList(timezones.values());
        this.context = context;
    }

    @Override
    public int getCount() {
        return timezones.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the TimeZone.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // A fresh row on each call; the view argument is never reused.
        View convertView = inflater.inflate(R.layout.adapter_time_zone, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageButton check = (ImageButton) convertView.findViewById(R.id.check);

        TimeZone timezone = timezones.get(i);

        name.setText(timezone.name);

        // The code is compared with ==, unlike the equals checks the other list adapters use.
        if (Func.getTimezone() == timezone.code) {
            check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the check's space so unchecked rows line up with the checked one.
            check.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
