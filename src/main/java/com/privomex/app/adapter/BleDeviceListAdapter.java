/*
 * Keeps the devices found by a Bluetooth LE scan for a ListView and shows one row per device with
 * its name. addDevice keeps three parallel lists (device, signal strength, scan record) aligned at
 * the same index and updates the last two when a device is seen again. clear empties all three
 * lists and refreshes the list view. getView reads only the device list.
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

public class BleDeviceListAdapter extends BaseAdapter {

    private ArrayList<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();
    private ArrayList<Integer> RSSIs = new ArrayList<Integer>();
    private ArrayList<String> scanRecords = new ArrayList<String>();
    private LayoutInflater mInflater;

    private Context context;


    public BleDeviceListAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * A new device is appended to all three lists together, so index i refers to the same device
     * in each. A repeat is found by contains, which uses BluetoothDevice.equals, and only has its
     * RSSI and scan record overwritten at the index whose address matches. Unlike clear, this
     * method does not notify the list view.
     */
    public void addDevice(BluetoothDevice device, int rssi, String scanRecord) {
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
            RSSIs.add(rssi);
            scanRecords.add(scanRecord);
        } else {
            for (int i = 0; i < mLeDevices.size(); i++) {
                BluetoothDevice dev = mLeDevices.get(i);
                if (device.getAddress().equals(dev.getAddress())) {
                    RSSIs.set(i, rssi);
                    scanRecords.set(i, scanRecord);
                }
            }
        }
    }


    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position);
    }


    @Override
    public int getCount() {
        return mLeDevices.size();
    }


    @Override
    public Object getItem(int i) {
        return mLeDevices.get(i);
    }


    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            // Each inflated row caches its TextView in a ViewHolder tag, so a recycled row skips
            // findViewById.
            view = mInflater.inflate(R.layout.adapter_device_list, null);

            viewHolder = new ViewHolder();
            viewHolder.devicename = (TextView) view.findViewById(R.id.device_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BluetoothDevice device = mLeDevices.get(i);
        final String deviceName = device.getName();
        final String deviceAddress = device.getAddress();

        // getName can return null for a device that advertises no name, so the row falls back to
        // the unknown-device string.
        if (deviceName != null)
            viewHolder.devicename.setText(deviceName);
        else
            viewHolder.devicename.setText(context.getResources().getString(R.string.text_unknown_device));

        return view;
    }


    public void clear() {
        mLeDevices.clear();
        RSSIs.clear();
        scanRecords.clear();
        notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView devicename;
    }
}
