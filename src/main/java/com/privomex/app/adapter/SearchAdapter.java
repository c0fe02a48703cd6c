/*
 * Lists Bluetooth devices as rows that show either the device's name or, when it has none, its
 * hardware address. Rows are recycled: the first inflation stores a holder with both text views in
 * the view's tag, and later calls read the holder back and refill it. The device list is kept by
 * reference, so devices the caller adds to it appear once notifyDataSetChanged is called.
 */
package com.privomex.app.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privomex.app.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    /**
     * This is the caller's list itself, not a copy, so its size and contents are read live on each
     * getCount and getView.
     */
    ArrayList<BluetoothDevice> arraySource;

    private LayoutInflater factory;
    private Context context;

    public SearchAdapter(Context context, ArrayList<BluetoothDevice> arraySource) {
        this.context = context;
        this.arraySource = arraySource;
        // Created once here rather than on each getView call.
        this.factory = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arraySource.size();
    }

    @Override
    public Object getItem(int i) {
        // Gives back the position, not the BluetoothDevice; callers read arraySource at that
        // index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceItem deviceItem;

        // Only a new row needs its text views looked up; a recycled row carries them in its tag.
        if (view == null) {
            view = factory.inflate(R.layout.search_adapter, null);

            deviceItem = new DeviceItem();
            deviceItem.deviceName = (TextView) view.findViewById(R.id.device_name);
            deviceItem.deviceAddress = (TextView) view.findViewById(R.id.device_address);

            view.setTag(deviceItem);
        } else
            deviceItem = (DeviceItem) view.getTag();

        BluetoothDevice device = arraySource.get(i);
        String deviceName = device.getName();

        // A null or empty name falls back to the hardware address, so every row shows some
        // identifier. Both fields are cleared first, as a recycled row holds another device's.
        deviceItem.deviceName.setText("");
        deviceItem.deviceAddress.setText("");
        if (deviceName != null && (deviceName.equals("") == false)) {
            deviceItem.deviceName.setText(deviceName);
        } else
            deviceItem.deviceAddress.setText(device.getAddress());

        return view;
    }

    /**
     * Holds one row's two text views so recycled rows skip findViewById.
     */
    private class DeviceItem {
        TextView deviceName;
        TextView deviceAddress;
    }

}
