/*
 * Home screen panel with a connect/connected button pair, a background image and status, battery
 * and charge text that callers update through its public methods. onCreateView inflates the
 * layout, caches the views in fields and wires both buttons. Each button checks for a network
 * first, then for a login (offering a dialog that opens LoginActivity), and only then opens the
 * device list or a device screen. onResume always resets to the unconnected look, so a caller must
 * call setConnectView(true) again after each resume to show the connected state. The view fields
 * stay null until onCreateView runs, so the setters must not be called before it.
 */
package com.privomex.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privomex.app.R;
import com.privomex.app.main.account.LoginActivity;
import com.privomex.app.main.device.DeviceActivity;
import com.privomex.app.main.device.DeviceListActivity;
import com.privomex.app.utils.Func;

public class HomeFragment extends Fragment {

    private ImageView bgImageView;
    private TextView statusTextView;
    private TextView batteryVolumeTextView;
    private TextView chargeTextView;
    private ImageButton connectButton;
    private ImageButton connectedButton;
    /**
     * Address handed to DeviceActivity by the connected button. Null means no device is known,
     * which sends the user to the device list instead. Within this class it is set and cleared
     * only through enableDeviceAddress and disableDeviceAddress.
     */
    private String deviceAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        bgImageView = (ImageView) view.findViewById(R.id.image_bg);
        statusTextView = (TextView) view.findViewById(R.id.text_status);
        batteryVolumeTextView = (TextView) view.findViewById(R.id.text_battery_volume);
        chargeTextView = (TextView) view.findViewById(R.id.text_charge);
        connectButton = (ImageButton) view.findViewById(R.id.btn_connect);
        connectedButton = (ImageButton) view.findViewById(R.id.btn_connected);

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network is checked before the login, so with no network the user sees only
                // the network alert and never the login prompt.
                if (Func.isNetworkAvailable()) {
                    if (Func.isLogin() == false) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        String alertTitle = Func.getLang(getActivity(), R.string.text_alert);
                        String btnLogin = Func.getLang(getActivity(), R.string.btn_go_login);
                        String tipLogin = Func.getLang(getActivity(), R.string.alert_connect_login);
                        alertDialog.setTitle(alertTitle);
                        alertDialog.setMessage(tipLogin);
                        // The neutral button is the dialog's only button; it dismisses the dialog
                        // before starting LoginActivity.
                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, btnLogin, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                        });
                        alertDialog.show();
                    } else {
                        // With a network and a login, the connect button always goes to the device
                        // list, whatever deviceAddress holds.
                        Intent intent = new Intent(getContext(), DeviceListActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Func.setAlert(getActivity(), Func.getLang(getActivity(), R.string.alert_network_not_available));
                }
            }
        });

        connectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same network and login gates as the connect button, in the same order;
                // deviceAddress picks the destination only after both pass.
                if (Func.isNetworkAvailable() == false){
                    Func.setAlert(getActivity(), Func.getLang(getActivity(), R.string.alert_network_not_available));
                } else if (Func.isLogin() == false) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    String alertTitle = Func.getLang(getActivity(), R.string.text_alert);
                    String btnLogin = Func.getLang(getActivity(), R.string.btn_go_login);
                    String tipLogin = Func.getLang(getActivity(), R.string.alert_connect_login);
                    alertDialog.setTitle(alertTitle);
                    alertDialog.setMessage(tipLogin);
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, btnLogin, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    alertDialog.show();
                } else if (deviceAddress == null) {
                    Intent intent = new Intent(getContext(), DeviceListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), DeviceActivity.class);
                    // The address is the only data passed; the receiving activity must look up the
                    // same DEVICE_ADDRESS key to get it.
                    intent.putExtra("DEVICE_ADDRESS", deviceAddress);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts from the unconnected look, whatever state was shown before the pause.
        setConnectView(false);
    }

    public void setStatusTextView(String text) {
        statusTextView.setText(text);
    }

    /**
     * Swaps the background, the button image and which of the two buttons is visible, leaving
     * exactly one of them visible. The image is picked by name at run time: language "en" gives
     * drawable/btn_connected_en (or btn_connect_en), and any other language gives the _cn variant.
     * getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
     * Resources.NotFoundException.
     */
    public void setConnectView(boolean isConnected) {
        if (isConnected) {
            String langId;
            if (Func.getLanguage().equals("en")) {
                langId = "drawable/btn_connected_en";
            } else {
                langId = "drawable/btn_connected_cn";
            }
            bgImageView.setImageResource(R.drawable.main_bg_connected);
            // The name already carries its type prefix, so defType is null; the package name fixes
            // which app's resources are searched.
            int id = getResources().getIdentifier(langId, null, getContext().getPackageName());
            Drawable drawable = getResources().getDrawable(id);
            connectedButton.setImageDrawable(drawable);
            connectButton.setVisibility(View.GONE);
            connectedButton.setVisibility(View.VISIBLE);
        } else {
            String langId;
            if (Func.getLanguage().equals("en")) {
                langId = "drawable/btn_connect_en";
            } else {
                langId = "drawable/btn_connect_cn";
            }
            bgImageView.setImageResource(R.drawable.main_bg_unconnected);
            int id = getResources().getIdentifier(langId, null, getContext().getPackageName());
            Drawable drawable = getResources().getDrawable(id);
            connectButton.setImageDrawable(drawable);
            connectButton.setVisibility(View.VISIBLE);
            connectedButton.setVisibility(View.GONE);
        }
    }

    /**
     * Concatenation turns 85 into "85%", and a null Integer gives "null%". It also makes the text
     * visible again after disableBatteryVolume.
     */
    public void setBatteryVolume(Integer volume) {
        batteryVolumeTextView.setText(volume + "%");
        batteryVolumeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the battery and the charge text; setBatteryVolume and setCharge each restore only
     * their own view.
     */
    public void disableBatteryVolume() {
        batteryVolumeTextView.setVisibility(View.GONE);
        chargeTextView.setVisibility(View.GONE);
    }

    /**
     * The Boolean is unboxed here, so a null argument throws NullPointerException.
     */
    public void setCharge(Boolean isCharge) {
        if (isCharge) {
            chargeTextView.setText(Func.getLang(getActivity(), R.string.text_charging));
        } else {
            chargeTextView.setText(Func.getLang(getActivity(), R.string.text_not_charging));
        }
        chargeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the address; the connected button reads it on its next click.
     */
    public void enableDeviceAddress(String address) {
        deviceAddress = address;
    }

    public void disableDeviceAddress() {
        deviceAddress = null;
    }
}
