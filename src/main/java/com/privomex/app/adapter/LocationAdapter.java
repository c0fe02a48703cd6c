/*
 * Shows each location from a map's values as a row with its name and a check mark on the entry
 * whose code equals Func.getLocation(). Rows follow the map's iteration order, which a HashMap
 * leaves undefined. getItem returns only the position, so callers index the public locations list
 * themselves.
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
import com.privomex.app.model.Location;
import com.privomex.app.utils.Func;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationAdapter extends BaseAdapter {
    public ArrayList<Location> locations;
    private Context context;

    public LocationAdapter(HashMap locations, Context context) {
        super();
        // A one-time copy of the values, so the map passed in can change without affecting this
        // list.
        this.locations = new ArrayList(locations.values());
        this.context = context;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        // The position boxed as an Integer, not the Location.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Each row is inflated anew, and the view argument is not reused.
        View convertView = inflater.inflate(R.layout.adapter_location, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageButton check = (ImageButton) convertView.findViewById(R.id.check);

        Location location = locations.get(i);

        // Unlike the language list, this name is plain text and not a resource id.
        name.setText(location.name);

        // Rows that do not match are made INVISIBLE, which keeps the layout width the same on each
        // row.
        if (Func.getLocation().equals(location.code)) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
