/*
 * Scans for BLE devices with the startLeScan API and lists only those whose upper-cased name
 * equals CONF.CONFIG_DEVICE_NAME. A tapped entry opens DeviceActivity. A 7000 ms check on the
 * shared handler shows a no-device panel and stops the scan if the list is still empty.
 * scan_devices, the pull-to-refresh and the rescan button clear the list and restart both the scan
 * and that check. On API 23 and later, coarse location permission is checked first; below API 23,
 * onCreate starts no scan. onDestroy removes the pending check and stops the scan.
 */
package com.privomex.app.main.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.privomex.app.R;
import com.privomex.app.adapter.BleDeviceListAdapter;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.utils.Utils;

public class DeviceListActivity extends BasicActivity {
    private ImageButton backButton;
    private ListView listView;
    private BleDeviceListAdapter bleDeviceListAdapter;

    private PullRefreshLayout pullRefreshLayout;
    private ProgressBar progressBar;
    private RelativeLayout noDeviceLayout;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private Handler handler;
    private Runnable runnable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setUpTopBar(R.string.text_device_list);

        progressBar = (ProgressBar) findViewById(R.id.pb_empty);
        listView = (ListView) findViewById(R.id.lv_deviceList);
        noDeviceLayout = (RelativeLayout) findViewById(R.id.no_device);

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The refresh waits 200 ms before rescanning; scan_devices then turns the refresh
        // indicator off.
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scan_devices();
                    }
                }, 200); //delay in milliseconds before rescanning
            }
        });

        // The empty view is the progress bar, so the spinner shows whenever the adapter holds no
        // devices.
        listView.setEmptyView(findViewById(R.id.pb_empty));
        bleDeviceListAdapter = new BleDeviceListAdapter(this);
        listView.setAdapter(bleDeviceListAdapter);
        setListItemListener();

        // Created on the UI thread in onCreate, so the timeout runs there. After 7000 ms with an
        // empty list it shows the no-device layout and stops the scan. If devices were found, the
        // scan keeps running until an item tap or onDestroy, which also drops a pending timeout.
        handler = new Handler();
        runnable =  new Runnable() {
            public void run() {
                if (bleDeviceListAdapter.getCount() == 0) {
                    progressBar.setVisibility(View.GONE);
                    noDeviceLayout.setVisibility(View.VISIBLE);
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }
        };
        // The runnable reads mBluetoothAdapter, which is assigned below; this works because it
        // first runs 7000 ms after this post.
        handler.postDelayed(runnable, 7000);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                // Scan callbacks are not tied to the UI thread, so filtering and adapter updates
                // are moved onto it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unnamed devices are skipped. The name is upper-cased before the exact
                        // comparison, so only an upper-case CONFIG_DEVICE_NAME can ever match.
                        if (device.getName() != null && device.getName().toUpperCase().equals(CONF.CONFIG_DEVICE_NAME)) {
                            bleDeviceListAdapter.addDevice(device,rssi,Utils.bytesToHex(scanRecord));
                            bleDeviceListAdapter.notifyDataSetChanged();
                            invalidateOptionsMenu();
                        }
                    }
                });
            }
        };

        Button refresh =  (Button) findViewById(R.id.btn_rescan);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan_devices();
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 10022 must match the case in onRequestPermissionsResult.
            int permissionCheck = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 10022);
            }else {
                // Posted to the UI thread, where scan_devices changes the views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scan_devices();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending check stops it from changing views after destruction; both
        // discovery and the LE scan are then stopped.
        handler.removeCallbacks(runnable);
        bleDeviceListAdapter.clear();
        mBluetoothAdapter.cancelDiscovery();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10022: {
                // A denied request starts no scan.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                // The scan starts on a new thread rather than through scan_devices. The list is
                // not cleared, and the only no-device check is the one posted in onCreate, which
                // still counts from creation.
                Thread trd = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                    }
                });
                trd.start();
                break;
            }
        }
    }

    /**
     * Resets the list and the empty-state views, then schedules a new 7000 ms no-device check in
     * place of any pending one.
     */
    private void scan_devices(){
        // The list is cleared before scanning, so devices found by an earlier scan have to be
        // reported again to reappear.
        bleDeviceListAdapter.clear();
        progressBar.setVisibility(View.VISIBLE);
        noDeviceLayout.setVisibility(View.GONE);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 7000);
        pullRefreshLayout.setRefreshing(false);
    }

    private void setListItemListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //Set listener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scanning stops before the next screen opens, so no more devices are added after
                // a choice.
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                BluetoothDevice mBluetoothDevice = bleDeviceListAdapter.getDevice(position);
                Intent i = new Intent(DeviceListActivity.this, DeviceActivity.class);
                Bundle b = new Bundle();
                // BACK_HOME false makes DeviceActivity's back button only finish it; since this
                // list also finishes, back then skips past both screens.
                b.putBoolean("BACK_HOME", false);
                b.putString("DEVICE_NAME",mBluetoothDevice.getName());
                b.putString("DEVICE_ADDRESS",mBluetoothDevice.getAddress());
                i.putExtras(b);
                startActivity(i);
                finish();
            }
        });
    }
}
