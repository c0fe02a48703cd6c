/*
 * Lists device permission requests, one row per DevicePermission with a name, the date added and a
 * status button. The button's colour, label and click dialog depend on the status text: pending
 * offers grant or reject, reject offers to grant, and any other status offers to reject. A choice
 * runs DevicePermissionUpdateTask, which posts the new status through HttpManager. When the server
 * reports success, the task calls loadDevicePermission on the owning activity, which must
 * therefore be a DevicePermissionActivity. Data arrives through setDevicePermissions.
 */
package com.privomex.app.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.constant.ADDR;
import com.privomex.app.main.device.DevicePermissionActivity;
import com.privomex.app.model.DevicePermission;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePermissionListAdapter extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 until setDevicePermissions is called.
     */
    private ArrayList<DevicePermission> devicePermissions = new ArrayList<DevicePermission>();
    private LayoutInflater mInflater;
    private Activity activity;


    public DevicePermissionListAdapter(Activity activity) {
        super();
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }


    @Override
    public int getCount() {
        return this.devicePermissions.size();
    }


    @Override
    public Object getItem(int i) {
        return this.devicePermissions.get(i);
    }


    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (view == null) {

            view = mInflater.inflate(R.layout.adapter_device_permission_item, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.dateAdded = (TextView) view.findViewById(R.id.date_added);
            viewHolder.btnAction = (Button) view.findViewById(R.id.btn_action);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The values used inside the click listeners are declared final because anonymous classes
        // can only capture effectively final locals.
        final int devicePermissionId = this.devicePermissions.get(i).devicePermissionId;
        String username = this.devicePermissions.get(i).username;
        final String email = this.devicePermissions.get(i).email;
        final String status = this.devicePermissions.get(i).status;
        String dateAdded = this.devicePermissions.get(i).dateAdded;

        // A user without a name is shown by email address.
        if (username.isEmpty()) {
            username = email;
        }

        viewHolder.name.setText(username);
        viewHolder.dateAdded.setText(dateAdded);

        // Only "pending" and "reject" are matched here; any other status value gets the black
        // granted style.
        if (status.equals("pending")) {
            viewHolder.btnAction.setBackgroundColor(Color.rgb(240, 190, 26));
            viewHolder.btnAction.setText(Func.getLang(activity, R.string.btn_device_permission_pending));
        }
        else if (status.equals("reject")) {
            viewHolder.btnAction.setBackgroundColor(Color.rgb(242, 46, 31));
            viewHolder.btnAction.setText(Func.getLang(activity, R.string.btn_device_permission_rejected));
        }
        else {
            viewHolder.btnAction.setBackgroundColor(Color.rgb(0, 0, 0));
            viewHolder.btnAction.setText(Func.getLang(activity, R.string.btn_device_permission_granded));
        }

        // Labels and messages are resolved through Func.getLang on each bind. The three message
        // templates are later formatted with the displayed name.
        final String btnGrant = Func.getLang(activity, R.string.text_grant);
        final String btnReject = Func.getLang(activity, R.string.text_reject);
        final String btnConfirm = Func.getLang(activity, R.string.text_confirm);
        final String btnCancel = Func.getLang(activity, R.string.text_cancel);
        final String msgDeviceDespChoice = Func.getLang(activity, R.string.text_device_permission_desp_choice);
        final String msgDeviceDespGrant = Func.getLang(activity, R.string.text_device_permission_desp_grant);
        final String msgDeviceDespReject = Func.getLang(activity, R.string.text_device_permission_desp_reject);
        // username may have been reassigned above, so this final copy is what the listeners
        // capture.
        final String username_copy = username;

        viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Status is captured at bind time, so the dialog matches the label shown on the
                // button.
                if (status.equals("pending")) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                // In this dialog the positive button is labelled Reject and the
                                // negative one Grant, so BUTTON_POSITIVE rejects and
                                // BUTTON_NEGATIVE grants.
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Reject button clicked
                                    rejectDevicePermission(devicePermissionId);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //Grant button clicked
                                    grantDevicePermission(devicePermissionId);
                                    break;


                            }
                        }
                    };

                    // setMessage fills the name into the localized question, and show builds and
                    // displays the dialog in one call.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(String.format(msgDeviceDespChoice, username_copy));
                    builder.setPositiveButton(btnReject, dialogClickListener);
                    builder.setNegativeButton(btnGrant, dialogClickListener);
                    builder.show();
                }
                else if (status.equals("reject")) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                        // Positive is Cancel and does nothing; negative is Confirm and grants.
                        case DialogInterface.BUTTON_POSITIVE:
                          //No button clicked
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //Yes button clicked
                            grantDevicePermission(devicePermissionId);
                            break;


                        }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(String.format(msgDeviceDespGrant, username_copy));
                    builder.setPositiveButton(btnCancel, dialogClickListener);
                    builder.setNegativeButton(btnConfirm, dialogClickListener);
                    builder.show();
                }
                else {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                // Positive is Cancel; negative is Confirm and rejects a request
                                // shown as granted.
                                case DialogInterface.BUTTON_POSITIVE:
                                    //No button clicked
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //Yes button clicked
                                    rejectDevicePermission(devicePermissionId);
                                    break;


                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(String.format(msgDeviceDespReject, username_copy));
                    builder.setPositiveButton(btnCancel, dialogClickListener);
                    builder.setNegativeButton(btnConfirm, dialogClickListener);
                    builder.show();
                }
            }
        });


        return view;
    }


    /**
     * The list is held by reference and the view is not notified here; clear later empties this
     * same list object.
     */
    public void setDevicePermissions(ArrayList<DevicePermission> devicePermissions) {
        this.devicePermissions = devicePermissions;
    }


    public void clear() {
        this.devicePermissions.clear();
        notifyDataSetChanged();
    }


    /**
     * Grant and reject go through the same task and differ only in the status text sent.
     */
    private void grantDevicePermission(int devicePermissionId) {
        DevicePermissionUpdateTask task = new DevicePermissionUpdateTask(devicePermissionId, "grant");
        task.execute();
    }

    private void rejectDevicePermission(int devicePermissionId) {
        DevicePermissionUpdateTask task = new DevicePermissionUpdateTask(devicePermissionId, "reject");
        task.execute();
    }


    /**
     * Holds a row's views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView dateAdded;
        Button btnAction;
    }


    /**
     * Sends the update off the UI thread, then, back on the UI thread, reloads the activity's list
     * only on a confirmed success.
     */
    private class DevicePermissionUpdateTask extends AsyncTask<Void, Void, Void> {

        private int devicePermissionId;
        private String status;
        private JSONObject outdata;

        DevicePermissionUpdateTask(int devicePermissionId, String status) {
            this.devicePermissionId = devicePermissionId;
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // HttpManager keeps request state in static fields, so the method, URL and both
            // parameters must be set before getData sends them.
            HttpManager.setMethod("POST");
            HttpManager.setUrl(ADDR.DEVICE_PERMISSION_UPDATE);
            HttpManager.setParam("device_permission_id", Integer.toString(devicePermissionId));
            HttpManager.setParam("status", status);
            outdata = HttpManager.getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A reply such as {"status":200,"data":{"success":true}} triggers the reload. Any
                // other code, or success false, leaves the list as it is.
                int code = outdata.getInt("status");
                if (code == 200) {
                    JSONObject data = (JSONObject) outdata.get("data");
                    boolean success = data.getBoolean("success");
                    if (success) {
                        ((DevicePermissionActivity) activity).loadDevicePermission();
                    }
                }
            }
            catch (JSONException e) {
                // A missing key or a wrong type in the reply ends here without a reload.
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                // A null reply makes outdata.getInt throw, which is caught here, so no reload
                // happens.
                e.printStackTrace();
            }
        }
    }
}
