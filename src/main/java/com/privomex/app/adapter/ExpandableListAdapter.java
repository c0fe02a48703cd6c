/*
 * Feeds an ExpandableListView from a list of header models and a map of child lists keyed by those
 * headers. Group rows show each header's icon name, and only group 0 also shows its child count.
 * Child rows are inflated fresh on each call. Group 0 rows show device names with a minus button
 * that calls the hosting MainActivity's deleteDevice, and they end in an "add" row. Group 4 rows
 * show names. resetData swaps both collections and makes the list redraw, so the context passed in
 * must be a MainActivity for the delete button's cast to succeed.
 */
package com.privomex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.main.MainActivity;
import com.privomex.app.model.Device;
import com.privomex.app.model.ExpandedMenuModel;
import com.privomex.app.model.Menu;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the side menu. Group 0 lists devices plus a trailing "add" row, group 4 lists log
 * entries, and every other group has no children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * Used for the inflater service and string resources, and cast to MainActivity when a device's
     * minus button is clicked.
     */
    private Context context;
    private List<ExpandedMenuModel> listDataHeader; // header titles
    // child data keyed by header
    private HashMap<ExpandedMenuModel, List<?>> listDataChild;

    /**
     * Every header at positions 0 and 4 must have a list in the child map. The child lookups below
     * do not check for a missing key. Both collections are kept by reference.
     */
    public ExpandableListAdapter(Context context, List<ExpandedMenuModel> listDataHeader,
                                 HashMap<ExpandedMenuModel, List<?>> listChildData, ExpandableListView expList)
    {
        this.context = context;
        this.listDataChild = listChildData;
        this.listDataHeader = listDataHeader;
    }

    @Override
    public int getGroupCount()
    {
        return this.listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // With 3 devices this returns 4: positions 0 to 2 are devices and position 3 is the add
        // row.
        if (groupPosition == 0)
        {
            // extra row for the "add device" entry
            return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size() + 1;
        }
        else if (groupPosition == 4)
        {
            return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
        }

        // Groups other than 0 and 4 never expand, so getChildView is not called for them.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // A position equal to the list size is group 0's add row, which has no model, so a
        // placeholder object is returned instead of indexing one past the end.
        if(this.listDataChild.get(this.listDataHeader.get(groupPosition)).size() == childPosition)
            return new Object();

        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are plain positions; see hasStableIds below.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // The same child id appears in every group, since only the position is used.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ExpandedMenuModel headerTitle = (ExpandedMenuModel) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.widget_menu, null);
        }

        // The group layout is the same for every header, so a recycled convertView can be refilled
        // in place.
        TextView lblListHeader = (TextView)convertView.findViewById(R.id.name);
        lblListHeader.setText(headerTitle.getIconName());

        TextView qty = (TextView)convertView.findViewById(R.id.qty);

        // The count shows only the stored devices, not the add row: 3 devices give "(3)" over 4
        // child rows. Here a missing list shows "(0)" instead of throwing.
        if(groupPosition > 0){
            qty.setVisibility(View.GONE);
        }
        else {
            List<?> child = this.listDataChild.get(this.listDataHeader.get(groupPosition));

            qty.setText("(" + Integer.toString(child != null ? child.size() : 0) + ")");
            qty.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent)
    {
        // The passed convertView is never reused, because groups 0 and 4 use different layouts and
        // a recycled row could come from the other one.
        LayoutInflater infalInflater = (LayoutInflater) this.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int count = this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();

        if (groupPosition == 0)
        {
            // This matches the +1 in getChildrenCount: the row just past the last device is the
            // add entry.
            if (count == childPosition)
            {
                convertView = infalInflater.inflate(R.layout.widget_submenu_device_add, null);

                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(context.getResources().getString(R.string.text_add));
            }
            else
            {
                convertView = infalInflater.inflate(R.layout.widget_submenu_device, null);

                String deviceName = ((Device) getChild(groupPosition, childPosition)).name;

                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(deviceName);

                ImageButton minus = (ImageButton) convertView.findViewById(R.id.minus);
                // childPosition is captured per row, and because the add row comes last, positions
                // 0 to count-1 line up with indexes in the device list passed to deleteDevice.
                minus.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        ((MainActivity)context).deleteDevice(childPosition);
                    }
                });
            }
        }
        else if (groupPosition == 4)
        {
            convertView = infalInflater.inflate(R.layout.widget_submenu_log, null);

            // Group 4 children must be Menu instances.
            String date = ((Menu) getChild(groupPosition, childPosition)).name;

            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(date);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child can be selected, including the add row.
        return true;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are positions, so they shift when an item is removed and cannot identify items
        // across changes.
        return false;
    }

    /**
     * Both collections are kept by reference. notifyDataSetChanged makes the list query counts and
     * views again.
     */
    public void  resetData(List<ExpandedMenuModel> header,  HashMap<ExpandedMenuModel, List<?>> body) {
        this.listDataChild = body;
        this.listDataHeader = header;

        notifyDataSetChanged();
    }
}
