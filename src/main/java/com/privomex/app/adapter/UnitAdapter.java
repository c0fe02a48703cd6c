/*
 * Shows each unit from a map's values as a row with its name and a check mark on the entry whose
 * code equals Func.getUnit(). Rows follow the copied map values in HashMap iteration order.
 * clearSelection sets the public clearing flag to true, asks the list to redraw, and then sets the
 * flag back to false.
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
import com.privomex.app.model.Unit;
import com.privomex.app.utils.Func;

import java.util.ArrayList;
import java.util.HashMap;

public class UnitAdapter extends BaseAdapter {
    /**
     * A Boolean object, so it is null until clearSelection first runs; getView does not read it.
     */
    public Boolean clearing;
    public ArrayList<Unit> units;
    private Context context;

    public UnitAdapter(HashMap units, Context context) {
        super();
        // Copies the map's values once, so later edits to the map do not reach this list.
        this.units = new ArrayList(units.values());
        this.context = context;
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public Object getItem(int i) {
        // The position boxed as an Integer, not the Unit.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated anew on each call, and the view argument is ignored.
        View convertView = inflater.inflate(R.layout.adapter_unit, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        ImageButton check = (ImageButton) convertView.findViewById(R.id.check);

        Unit unit = units.get(i);

        name.setText(unit.name);

        if (Func.getUnit().equals(unit.code)) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * notifyDataSetChanged runs between setting clearing to true and back to false, so the flag is
     * true only while that call runs.
     */
    public void clearSelection() {
        clearing = true;

        this.notifyDataSetChanged();

        clearing = false;
    }
}
