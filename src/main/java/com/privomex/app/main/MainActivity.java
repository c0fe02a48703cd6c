/*
 * Runs the home screen: a HomeFragment inside a drawer layout, plus a navigation drawer built as
 * an expandable list whose group positions are hard-wired to actions (0 devices, 1 account, 2
 * device permission, 3 settings, 4 reports, 5 logout when logged in). The menu is rebuilt from
 * Func state on every resume, after logout and after a device is deleted. Bluetooth callbacks
 * overridden from DeviceDataActivity push connection, battery and charge state into the fragment.
 * Each resume also starts a background version check that may prompt once to update.
 */
package com.privomex.app.main;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.privomex.app.R;
import com.privomex.app.adapter.ExpandableListAdapter;
import com.privomex.app.bletester.DeviceDataActivity;
import com.privomex.app.constant.ADDR;
import com.privomex.app.fragment.HomeFragment;
import com.privomex.app.main.account.AccountActivity;
import com.privomex.app.main.account.LoginActivity;
import com.privomex.app.main.device.DeviceActivity;
import com.privomex.app.main.device.DeviceListActivity;
import com.privomex.app.main.device.DevicePermissionActivity;
import com.privomex.app.main.log.CashLogActivity;
import com.privomex.app.main.log.DeviceLogActivity;
import com.privomex.app.main.setting.VersionActivity;
import com.privomex.app.model.Device;
import com.privomex.app.model.ExpandedMenuModel;
import com.privomex.app.model.Menu;
import com.privomex.app.network.HttpManager;
import com.privomex.app.utils.Func;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends DeviceDataActivity {
	private Toolbar toolbar;
	private NavigationView navigationView;
	private DrawerLayout drawerLayout;
	private ExpandableListView expandableList;
	private ExpandableListAdapter menuAdapter;
	private List<ExpandedMenuModel> listDataHeader;
	/**
	 * Maps a header to its child rows; only the devices header (index 0) and the report header
	 * (index 4) get entries.
	 */
	public HashMap<ExpandedMenuModel, List<?>> listDataChild;
	/**
	 * Holds the most recently created dialog so onPause can dismiss it.
	 */
	private AlertDialog alertDialog;
	private HomeFragment	homeFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		expandableList = (ExpandableListView) findViewById(R.id.navigation_menu);
		// This single instance is placed in the container below and reused by onResume and every
		// Bluetooth callback.
		homeFragment = new HomeFragment();
		
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.addDrawerListener(actionBarDrawerToggle);
		// Aligns the toolbar's toggle icon with the drawer's current open or closed state.
		actionBarDrawerToggle.syncState();
		
		View navigationHeader  = navigationView.getHeaderView(0);
		ImageView backImageView = (ImageView) navigationHeader.findViewById(R.id.img_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawers();
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction rt =  fragmentManager.beginTransaction();
		// Replace drops whatever the container already holds, so the visible fragment is the one
		// referenced by homeFragment.
		rt.replace(R.id.fmain, homeFragment);
		rt.commit();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on each resume so login state and device changes made in other activities show
		// in the drawer.
		setUpNavigationMenu();

		// Resets to the disconnected text each resume; postDataTask overwrites it once device data
		// arrives.
		homeFragment.setStatusTextView(Func.getLang(MainActivity.this, R.string.text_no_device_connected));
		
		// A new task is needed each time because an AsyncTask instance can execute only once.
		new VersionTask().execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(alertDialog != null) {
			// Dismissing here keeps a showing dialog from outliving the activity's window.
			alertDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
	    DrawerLayout navDrawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		// Close the navDrawer if it is already open 
		if (navDrawer.isDrawerOpen(Gravity.START)) {
			navDrawer.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Rebuilds headers and children from scratch and installs a fresh adapter and listeners. The
	 * order of adds fixes the positions both listeners test, so without a login there are five
	 * groups (0 to 4) and logout appears as 5 only when logged in. Reordering headers means
	 * updating the groupPosition checks and the get(0) and get(4) lookups.
	 */
	@SuppressWarnings("serial")
	private void setUpNavigationMenu() {
		listDataChild = new HashMap<ExpandedMenuModel, List<?>>();
		listDataHeader = new ArrayList<ExpandedMenuModel>();
		// Adding data header

		//Device
		ExpandedMenuModel item1 = new ExpandedMenuModel();
		item1.setIconName(Func.getLang(MainActivity.this, R.string.text_devices));
		listDataHeader.add(item1);
		
		//Account
		ExpandedMenuModel item2 = new ExpandedMenuModel();
		item2.setIconName(Func.getLang(MainActivity.this, R.string.text_account));
		listDataHeader.add(item2);
		
		//Device Permission
		ExpandedMenuModel item3 = new ExpandedMenuModel();
		item3.setIconName(Func.getLang(MainActivity.this, R.string.text_device_permission));
		listDataHeader.add(item3);
		
		//Setting
		ExpandedMenuModel item4 = new ExpandedMenuModel();
		item4.setIconName(Func.getLang(MainActivity.this, R.string.text_setting));
		listDataHeader.add(item4);
		
		//Report
		ExpandedMenuModel item5 = new ExpandedMenuModel();
		item5.setIconName(Func.getLang(MainActivity.this, R.string.text_log_report));
		listDataHeader.add(item5);
		
		if (Func.isLogin()) {
			//Logout
			ExpandedMenuModel item6 = new ExpandedMenuModel();
			item6.setIconName(Func.getLang(MainActivity.this, R.string.text_logout));
			listDataHeader.add(item6);
		}
		
		// Adding child data
		List<Device> devices = Func.getDevices();
		// Device children come straight from Func.getDevices(); the child click handler treats a
		// position equal to the list size as the row after the last device.
		listDataChild.put(listDataHeader.get(0), devices); // Header, Child data
		
		//Report children
		List<Menu> reportList = new ArrayList<Menu>(){
			{
				// Double-brace initialisation makes an anonymous ArrayList subclass, which is why
				// the method suppresses the serial warning; index 0 is the cash report and 1 the
				// connect report, matching the group-4 branch of the child handler.
				add(new Menu(Func.getLang(MainActivity.this, R.string.text_cash_report)));
				add(new Menu(Func.getLang(MainActivity.this, R.string.text_connect_report)));
			}
		};
		listDataChild.put(listDataHeader.get(4), reportList); // Header, Child data
		
		// The adapter is given the list view as well as the data.
		menuAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild, expandableList);
		expandableList.setAdapter(menuAdapter);
		
		//Setting group child click listener
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				//Device
				if (groupPosition == 0) {
					if (Func.isLogin()) {
						List<Device> devices = Func.getDevices();
						if (devices.size() > 0) {
							if (devices.size() == childPosition) {
								Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
								startActivity(intent);
							} else {
								if (Func.isNetworkAvailable()) {
									Device device = devices.get(childPosition);
									Intent intent = new Intent(MainActivity.this, DeviceActivity.class);
									// The extras carry the chosen device's name and address to
									// DeviceActivity.
									intent.putExtra("BACK_HOME", false);
									intent.putExtra("DEVICE_NAME", device.name);
									intent.putExtra("DEVICE_ADDRESS", device.address);
									startActivity(intent);
								}
							}
						} else {
							Intent intent = new Intent(MainActivity.this, DeviceListActivity.class);
							startActivity(intent);
						}
					} else {
						alertDialog = new AlertDialog.Builder(MainActivity.this).create();
						String title = Func.getLang(MainActivity.this, R.string.text_alert);
						String btnGoLogin = Func.getLang(MainActivity.this, R.string.btn_go_login);
						String alertConnectLogin = Func.getLang(MainActivity.this, R.string.alert_connect_login);
						
						alertDialog.setTitle(title);
						alertDialog.setMessage(alertConnectLogin);
						alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, btnGoLogin,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(MainActivity.this, LoginActivity.class);
									startActivity(intent);
								}
						});
						 
						alertDialog.show();
					}
				}

				//Report
				if (groupPosition == 4) {
					if (childPosition == 0) {
						Intent intent = new Intent(MainActivity.this, CashLogActivity.class);
						startActivity(intent);
					} else if (childPosition == 1) {
						Intent intent = new Intent(MainActivity.this, DeviceLogActivity.class);
						startActivity(intent);
					}
					
				}
				
				// The drawer closes after every child tap, including when only a dialog is shown
				// or nothing opens; returning true marks the click handled.
				drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				drawerLayout.closeDrawer(Gravity.START);
				return true;
		    }
		});
		
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				if (groupPosition == 0) {
					// Tapping the devices group collapses the report group; tapping reports does
					// not collapse devices.
					parent.collapseGroup(4);
					
					//Let the devices group expand and collapse
					return false;
				} else if (groupPosition == 1) {
					Intent intent;
					// Account and device permission both fall back to LoginActivity when not
					// logged in.
					if (Func.isLogin()) {
						intent = new Intent(MainActivity.this, AccountActivity.class);
					} else {
						intent = new Intent(MainActivity.this, LoginActivity.class);
					}
					
					startActivity(intent);
				} else if (groupPosition == 2) {
					Intent intent;
					if (Func.isLogin()) {
						intent = new Intent(MainActivity.this, DevicePermissionActivity.class);
					} else {
						intent = new Intent(MainActivity.this, LoginActivity.class);
					}
					
					startActivity(intent);
					
				} else if (groupPosition == 3) {
					Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                    
				} else if (groupPosition == 4) {
					//Let the report group expand and collapse
					return false;
				} else if (groupPosition == 5) {
					//Close navigation menu and show question dialog
					alertDialog = new AlertDialog.Builder(MainActivity.this).create();
					String title = Func.getLang(MainActivity.this, R.string.text_alert);
					String logoutmsg = Func.getLang(MainActivity.this, R.string.text_alert_logout);
					
					alertDialog.setTitle(title);
					alertDialog.setMessage(logoutmsg);
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, Func.getLang(MainActivity.this, R.string.text_ok),
						new DialogInterface.OnClickListener() {
					
							// Clears login, devices, permitted devices and advanced modes before
							// rebuilding, so the new menu is built from the cleared state.
							public void onClick(DialogInterface dialog, int which) {
								//Set clear local storage and other preference
								Func.setLogout();
								Func.clearDevices();
								Func.clearPermitDevices();
								Func.clearAdvancedModes();
								//reset
								setUpNavigationMenu();
								// menuAdapter now refers to the adapter just created by
								// setUpNavigationMenu.
								menuAdapter.notifyDataSetChanged();
								String msg = Func.getLang(MainActivity.this, R.string.text_logout_success);
								Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
					});
					 
					alertDialog.show();
					
				}
				
				// The drawer is closed even for logout, leaving the confirmation dialog on the
				// home screen.
				drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
				drawerLayout.closeDrawer(Gravity.START);
		        return true;
		    }
		});
    }

    @Override
	public void postDisconnectTask() {
		homeFragment.setCharge(false);
		homeFragment.disableDeviceAddress();
		homeFragment.disableBatteryVolume();
		homeFragment.setConnectView(false);

        homeFragment.setStatusTextView(Func.getLang(MainActivity.this, R.string.text_no_device_connected));
    }

	@Override
    public void postDataTask(int batteryVolume, int chargeStatus) {
		BluetoothDevice myDevice;

		if (bleService != null && bleService.mBluetoothGatt != null) {
			myDevice = bleService.mBluetoothGatt.getDevice();

            homeFragment.setConnectView(true);

			// Update device address
            homeFragment.enableDeviceAddress(myDevice.getAddress());
			
			// BluetoothDevice.getName() returns null when no name is available, so a generic
			// connected text is used.
			if (myDevice.getName() != null) {
				String deviceName = myDevice.getName();
				// The localised template receives the device name as its format argument.
				String connected = String.format(Func.getLang(MainActivity.this, R.string.text_device_name_connect), deviceName);
                homeFragment.setStatusTextView(connected);
			} else {
				String connected = Func.getLang(MainActivity.this, R.string.text_device_connect);
                homeFragment.setStatusTextView(connected);
			}
		}

		if (batteryVolume != -1) {
			//Get battery charge volume
            homeFragment.setBatteryVolume(batteryVolume);
		}

		if (chargeStatus != -1) {
			if (chargeStatus == 1) {
                homeFragment.setCharge(true);
			} else {
                homeFragment.setCharge(false);
			}
		}
    }
	
	/**
	 * index refers to Func.getDevices() at call time; the device is captured now, so confirming
	 * later deletes that device even if the list changes meanwhile.
	 */
	public void deleteDevice(int index) {
		final Device device = Func.getDevices().get(index);
		// Device delete
		alertDialog = new AlertDialog.Builder(this).create();
		String title = Func.getLang(MainActivity.this, R.string.text_alert);
		String alert_delete_device = Func.getLang(MainActivity.this, R.string.text_alert_delete_device);
		
		alertDialog.setTitle(title);
		alertDialog.setMessage(alert_delete_device);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, Func.getLang(MainActivity.this, R.string.text_ok),
			new DialogInterface.OnClickListener() {
		
				public void onClick(DialogInterface dialog, int which) {
					Func.deleteDevice(device);
					// Disconnect runs for whichever device is deleted while the service is bound,
					// and the home view is reset to the no-device state.
					if (bleService != null) {
						bleService.disconnect();
					}
					
					homeFragment.setCharge(false);
					homeFragment.disableDeviceAddress();
					homeFragment.disableBatteryVolume();
					homeFragment.setStatusTextView(Func.getLang(MainActivity.this, R.string.text_no_device_connected));
					
					//reset, set device list
					listDataChild.put(listDataHeader.get(0), Func.getDevices());
					// Refreshes the existing adapter in place instead of rebuilding the whole
					// menu.
					menuAdapter.resetData(listDataHeader, listDataChild);
					expandableList.invalidateViews();
					//close navigation drawer
					drawerLayout.closeDrawer(Gravity.START);
					dialog.dismiss();
				}
		});
		 
		alertDialog.show();
	}

	/**
	 * Fetches the server version off the main thread. HttpManager is configured through static
	 * setters before getData(), so method and URL must be set in that order before each request.
	 * outdata is written in the background and read in onPostExecute on the main thread.
	 */
	private class VersionTask extends AsyncTask<Void, Void, Void> {
		private JSONObject outdata;
		
		@Override
		protected Void doInBackground(Void... params) {
			HttpManager.setMethod("GET");
			HttpManager.setUrl(ADDR.VERSION);
			
			outdata = HttpManager.getData();
			
			return null;
		}

	    protected void onPostExecute(Void unused) {
	    	try {
	    		// Expects a body like {"status":200,"data":{"version":"..."}}; a null response or
	    		// a missing field is caught below and ends the method without a dialog.
	    		int status = outdata.getInt("status");
	    		
	    		if (status == 200) {
	    			
	    			JSONObject obj = (JSONObject)outdata.get("data");
	    			String version = obj.getString("version");
	    			
	    			//Save new version
	    			Func.setServerVersion(version);

	    			//Compare app version
	    			boolean read = Func.getNewVersionAlertRead();
	    			if (!read) {
		    			String serverVersion = Func.getServerVersion();
		    			String appVersion = Func.getVersion();
		    			
		    			// Exact string comparison, so "1.2" and "1.2.0" count as different and
		    			// trigger the prompt.
		    			if (!appVersion.equals(serverVersion)) {
		    				/*
		    				 * if not equals
		    				 * NEW_VERSION_AVAILABLE
		    				 * DOWNLOAD_NEW_VERSION
		    				 */
		    				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Either button records the alert as read; the prompt is
									// offered only while getNewVersionAlertRead() is false.
									Func.setNewVersionAlertRead();
									
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										//Intent to version activity
										Intent intent = new Intent(MainActivity.this, VersionActivity.class);
										startActivity(intent);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										break;
									}
								}
							};
							
							String downloadNow = Func.getLang(MainActivity.this, R.string.btn_download_now);
		    				String later = Func.getLang(MainActivity.this, R.string.btn_later);
		    				String newVersionAvailable = Func.getLang(MainActivity.this, R.string.alert_new_version_available);
		    				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		    				// Not cancelable, so the user must press a button and the read flag is
		    				// always set through the listener.
		    				builder.setCancelable(false);
		    				builder.setMessage(newVersionAvailable).setPositiveButton(downloadNow, dialogClickListener)
		    					.setNegativeButton(later, dialogClickListener).show();
		    			}
	    			}
	    		}
	    	} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	} 
	
}
