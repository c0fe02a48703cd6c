/*
 * Fetches this client's device permission records from the server and shows them in a
 * pull-to-refresh list. onCreate wires the views and starts the first load. The reload button and
 * the pull gesture both run DevicePermissionTask, which sends a POST in the background and then,
 * on the UI thread, turns the JSON reply into DevicePermission objects for the one shared adapter.
 * The progress bar, the refresh spinner and the empty-state layout are switched around each load.
 */
package com.privomex.app.main.device;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baoyz.widget.PullRefreshLayout;
import com.privomex.app.R;
import com.privomex.app.adapter.DevicePermissionListAdapter;
import com.privomex.app.constant.ADDR;
import com.privomex.app.main.BasicActivity;
import com.privomex.app.model.DevicePermission;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicePermissionActivity extends BasicActivity {
    private ListView devicePermissionListView;
    private PullRefreshLayout pullRefreshLayout;
    private Button btnReload;
    private ProgressBar progressBar;
    private RelativeLayout noDevicePermissionLayout;
    /**
     * Created once in onCreate and reused, so each load replaces the adapter's data instead of
     * building a new adapter.
     */
    private DevicePermissionListAdapter devicePermissionListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_permission_list);
        setUpTopBar(R.string.text_device_permission_request);

        btnReload = (Button) findViewById(R.id.btn_reload);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        noDevicePermissionLayout = (RelativeLayout) findViewById(R.id.no_device_permission);
        devicePermissionListView = (ListView) findViewById(R.id.device_permission_list);

        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a new task 200 ms later through the layout's own handler, without
                // the progress bar that loadDevicePermission shows.
                pullRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new DevicePermissionTask().execute();
                    }
                }, 200L);
            }
        });

        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through loadDevicePermission so the progress bar shows and the empty layout
                // hides before the request starts.
                loadDevicePermission();
            }
        });

        // set empty view
        devicePermissionListView.setEmptyView(findViewById(R.id.no_device_permission));

        // set adapter
        devicePermissionListAdapter = new DevicePermissionListAdapter(this);
        devicePermissionListView.setAdapter(devicePermissionListAdapter);

        // load device permission list
        loadDevicePermission();
    }

    /**
     * A new task is made on every call because an AsyncTask instance can run only once. Calls are
     * not cancelled or merged, so overlapping loads each update the adapter when they finish.
     */
    public void loadDevicePermission() {
        progressBar.setVisibility(View.VISIBLE);
        noDevicePermissionLayout.setVisibility(View.GONE);
        new DevicePermissionTask().execute();
    }

    private class DevicePermissionTask extends AsyncTask<Void,Void,Void> {

        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground. If it stays null, the first read throws NullPointerException, which is
         * handled below as a network failure.
         */
        private JSONObject outdata;

        @Override
        protected Void doInBackground(Void... voids) {
            // The request is set up through static HttpManager calls in order: method, URL, then
            // the client_id parameter. After that, getData performs the request.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.DEVICE_PERMISSION_LIST);
            HttpManager.setParam("client_id",Func.getClientId());
            outdata = HttpManager.getData();
            return  null;
        }
        @Override
        protected void onPostExecute(Void v){
            // Both indicators are cleared first so they stop even when the status is not 200 or
            // parsing fails.
            progressBar.setVisibility(View.GONE);
            pullRefreshLayout.setRefreshing(false);
            try {
                // Only status 200 updates the list. Any other status leaves the previous rows in
                // place and shows no message.
                if (outdata.getInt("status") == 200) {
                    JSONObject dataJsonObj = (JSONObject) outdata.get("data");
                    // variables read from the server response
                    int devicePermissionId;
                    String username;
                    String email;
                    String bleAddress;
                    String firstname;
                    String lastname;
                    String dateAdded;
                    String status;

                    ArrayList<DevicePermission> devicePermissionList = new ArrayList<DevicePermission>();
                    // Every element must carry all eight keys. One missing key throws
                    // JSONException and drops the whole batch, so the adapter keeps its old rows.
                    JSONArray jsonMemberArray = dataJsonObj.getJSONArray("device_permissions");

                    for (int i = 0; i < jsonMemberArray.length(); i++) {
                        JSONObject jItem = (JSONObject) jsonMemberArray.get(i);
                        devicePermissionId = jItem.getInt("device_permission_id");
                        username = jItem.getString("username");
                        email = jItem.getString("email");
                        bleAddress = jItem.getString("ble_address");
                        firstname = jItem.getString("firstname");
                        lastname = jItem.getString("lastname");
                        status = jItem.getString("status");
                        dateAdded = jItem.getString("date_added");

                        DevicePermission devicePermission = new DevicePermission();
                        devicePermission.devicePermissionId = devicePermissionId;
                        devicePermission.username = username;
                        devicePermission.email = email;
                        devicePermission.bleAddress = bleAddress;
                        devicePermission.firstname = firstname;
                        devicePermission.lastname = lastname;
                        devicePermission.status = status;
                        devicePermission.dateAdded = dateAdded;
                        devicePermissionList.add(devicePermission);
                    }
                    devicePermissionListAdapter.setDevicePermissions(devicePermissionList);
                    devicePermissionListAdapter.notifyDataSetChanged();

                    // The empty layout must be shown here because loadDevicePermission hid it. For
                    // example, a reply with "device_permissions": [] produces zero rows and this
                    // layout appears.
                    if (devicePermissionList.size() == 0) {
                        noDevicePermissionLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (NullPointerException ex)
            {
                // A null reply lands here and the user sees the network alert. JSON errors above
                // are only logged.
                ex.printStackTrace();
                Func.setAlert(DevicePermissionActivity.this, Func.getLang(DevicePermissionActivity.this, R.string.alert_network_not_available));
            }
        }
    }
}
