/*
 * Shows one BLE device's battery level and temperature mode, switching between a loading state, a
 * connection-failure panel and the content. onCreate chooses a toolbar, finds the views, starts
 * the animated "connecting" title and shows the spinner. The superclass callbacks postConnectTask,
 * postDisconnectTask and postDataTask then move the screen between those states. postDataTask
 * passes its values through a map to updateUI, which fills the battery pie and charge text and
 * picks the basic or advanced tab. It does this by comparing the reported temperatures with a
 * preset basic mode, and setLayout resizes the sections to match. The timer field is shared by
 * setLoadingTitle, setTitle and onDestroy.
 */
package com.privomex.app.main.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import az.plainpie.PieView;
import az.plainpie.animation.PieAngleAnimation;

import com.github.florent37.viewanimator.ViewAnimator;
import com.privomex.app.R;
import com.privomex.app.bletester.DeviceConnActivity;
import com.privomex.app.constant.CONF;
import com.privomex.app.main.MainActivity;
import com.privomex.app.model.Device;
import com.privomex.app.model.Mode;
import com.privomex.app.utils.DeviceLog;
import com.privomex.app.utils.Func;
import com.privomex.app.widget.AdvancedTempView;
import com.privomex.app.widget.BasicTempView;
import com.privomex.app.widget.LuxScrollView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * bleService, bleAddress and enableDataRead are used here without being declared, so they come
 * from DeviceConnActivity.
 */
public class DeviceActivity extends DeviceConnActivity {
	// views
	private ImageButton backButton;
	private TextView titleTextView;
	private LuxScrollView scrollView;
	private Button basicButton;
	private Button advancedButton;
	private BasicTempView basicTempView;
	private AdvancedTempView advancedTempView;
	private ProgressBar progressBar;
	private TextView failDespTextView;
	private RelativeLayout loadingLayout;
	private Button reconnectButton;
	private RelativeLayout connectFailLayout;
	private LinearLayout contentLayout;
	private LinearLayout contentTopLayout;
	private RelativeLayout contentModeLayout;
	private LinearLayout contentDespLayout;
	private LinearLayout chargeDespLayout;
	private PieView pieViewCharge;
	private TextView chargeRateTextView;
	private TextView chargeTimeTextView;
	private TextView chargeTimeAdvancedTextView;
	private RelativeLayout containerLayout;

	// misc
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The starting intent must carry an extras bundle; DeviceListActivity always supplies one
		// with BACK_HOME set to false.
		Bundle bundle = getIntent().getExtras();

		// pick the toolbar depending on whether back should lead to the home screen
		if (bundle.getBoolean("BACK_HOME")) {
			// With BACK_HOME true, back opens MainActivity and finishes this screen; otherwise
			// back only finishes, returning to whatever activity lies beneath.
			getSupportActionBar().setCustomView(R.layout.widget_toolbar_home);
			// The button lives in the custom toolbar layout set just above and is found by
			// resource name, so this lookup has to follow setCustomView.
			backButton = (ImageButton) findViewById(
					getResources().getIdentifier("back_home", "id", getPackageName()));
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(DeviceActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		} else {
			getSupportActionBar().setCustomView(R.layout.widget_toolbar);
			backButton = (ImageButton) findViewById(
					getResources().getIdentifier("back", "id", getPackageName()));
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
		// The title view also comes from the toolbar layout; it must be found before
		// setLoadingTitle, whose timer writes to it.
		titleTextView = (TextView) findViewById(
				getResources().getIdentifier("action_bar_title", "id", getPackageName()));
		scrollView = (LuxScrollView) findViewById(R.id.scroll);
		basicButton = (Button) findViewById(R.id.btn_basic);
		advancedButton = (Button) findViewById(R.id.btn_advanced);
		basicTempView = (BasicTempView) findViewById(R.id.basic_temp);
		advancedTempView = (AdvancedTempView) findViewById(R.id.advanced_temp);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
		reconnectButton = (Button) findViewById(R.id.btn_reconnect);
		failDespTextView = (TextView) findViewById(R.id.textview_fail_desp);
		connectFailLayout = (RelativeLayout) findViewById(R.id.connect_fail_layout);
		containerLayout = (RelativeLayout) findViewById(R.id.container);

		advancedTempView.setActivity(this);
		advancedTempView.addPickerControlView();

		// Starting state: spinner shown, content hidden but still taking its layout space, failure
		// panel removed, and the title cycling its dots until data or a disconnect arrives.
		progressBar.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.INVISIBLE);
		connectFailLayout.setVisibility(View.GONE);
		setLoadingTitle();
		reconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While bleService is null the tap does nothing. Otherwise the screen is put back
				// into the loading state and the dots timer is restarted before the service is
				// asked to connect to the inherited bleAddress.
				if (bleService != null) {
					Func.setStoredDeviceData("");
					setLoadingTitle();
					progressBar.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.INVISIBLE);
					connectFailLayout.setVisibility(View.GONE);
					bleService.connect(bleAddress);
				}
			}
		});

		// setupUI finds the content views that setLayout resizes, so it runs after the views above
		// are bound.
		setupUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left while still connecting stops its dots timer here.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Nothing happens on service discovery; the screen changes only on connect, disconnect and
	 * data.
	 */
	@Override
	protected void postServiceDiscoverTask() {
	}

	@Override
	protected void postDisconnectTask() {
		DeviceLog.addLine("device post disconnect task fire");
		// setTitle stops the dots timer and shows the disconnect text on the toolbar 600 ms later;
		// the failure panel shows the same text at once.
		setTitle(getResources().getString(R.string.text_disconnect));
		failDespTextView.setText(getResources().getString(R.string.text_disconnect));
		progressBar.setVisibility(View.GONE);
		scrollView.setVisibility(View.INVISIBLE);

		// Both labels are read now and kept final so the delayed runnable can use them.
		final String waitingText = Func.getLang(this, R.string.btn_waitting);
		final String reconnectText = Func.getLang(this, R.string.btn_reconnect);
		// For the first 6000 ms the reconnect button is disabled and grey, so a tap cannot start
		// another connect during that time.
		reconnectButton.setEnabled(false);
		reconnectButton.setText(waitingText);
		reconnectButton.setBackgroundColor(Color.rgb(187, 188, 192));

		connectFailLayout.setVisibility(View.VISIBLE);
		// The handler is bound to the main looper, so the delayed re-enable touches the button on
		// the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reconnectButton.setEnabled(true);
				reconnectButton.setText(reconnectText);
				reconnectButton.setBackgroundColor(Color.rgb(29, 37, 57));
			}
		}, 6000);
	}

	@Override
	protected void postConnectTask() {
		// This only returns to the loading view; the title keeps its dots until postDataTask
		// arrives and updateUI calls setTitle.
		DeviceLog.addLine("device post connect task fire");
		progressBar.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.INVISIBLE);
		connectFailLayout.setVisibility(View.GONE);
	}

	@Override
	protected void postDataTask(boolean isCharging, int batteryVolume, Mode modeFeed, boolean syncLocation) {
		// get ui data
		HashMap<String, Object> uiDataMap = new HashMap<String, Object>();
		// The keys and value types here must match the reads and casts in updateUI; a renamed key
		// yields null and fails when it is unboxed there.
		uiDataMap.put("is_charging", isCharging);
		uiDataMap.put("battery_volume", batteryVolume);
		uiDataMap.put("mode_feed", modeFeed);
		uiDataMap.put("sync_location", syncLocation);

		// update UI
		DeviceLog.addLine("device post data task begin");
		DeviceLog.addLine("client id:" + Func.getClientId());
		DeviceLog.addLine("uiDataMap values: " + uiDataMap.toString());
		// Each data arrival builds a Device with a fixed name and the current bleAddress and
		// passes it to Func.addDevice.
		Device device = new Device("Lux Dragon", bleAddress);
		Func.addDevice(device);
		updateUI(uiDataMap);
	}

	public void setLayout(String mode, boolean isAnim) {
		// Every size is a fraction of the screen. For a 1080 x 2000 screen, the top section is 760
		// standard or 400 extended, and the mode section is 520 or 1000. The pie is 608 or 280 and
		// its padding 97 or 48. A mode string other than the two handled leaves the params as they
		// were but still reapplies them.
		int screenWidth = Func.getScreenWidth();
		double screenHeight = Func.getScreenHeight();

		int standardTopHeight = (int) (screenHeight * 0.38);
		int extendedTopHeight = (int) (screenHeight * 0.2);
		int standardModeHeight = (int) (screenHeight * 0.26);
		int extendedModeHeight = (int) (screenHeight * 0.5);

		int standardPieInnerPadding = (int) (screenWidth * 0.09);
		int extendedPieInnerPadding = (int) (screenWidth * 0.045);

		ViewGroup.LayoutParams contentTopLayoutParams = contentTopLayout.getLayoutParams();
		ViewGroup.LayoutParams contentDespLayoutParams = contentDespLayout.getLayoutParams();
		ViewGroup.LayoutParams contentModeLayoutParams = contentModeLayout.getLayoutParams();
		ViewGroup.LayoutParams pieViewChargeLayoutParams = pieViewCharge.getLayoutParams();

		if (mode.equals("standard")) {
			// The chained assignment keeps the pie square.
			pieViewChargeLayoutParams.width = pieViewChargeLayoutParams.height = (int) (standardTopHeight * 0.8);
			// The description height is a fixed pixel count, not scaled to the screen like the
			// other sizes.
			contentDespLayoutParams.height = 120;
			contentTopLayoutParams.height = standardTopHeight;
			contentModeLayoutParams.height = standardModeHeight;

			this.pieViewCharge.setPieInnerPadding(standardPieInnerPadding);
			this.chargeDespLayout.setVisibility(View.GONE);
			this.chargeTimeTextView.setVisibility(View.VISIBLE);
			this.chargeTimeAdvancedTextView.setVisibility(View.GONE);
			this.pieViewCharge.setInnerTextVisibility(View.VISIBLE);
			this.pieViewCharge.setInnerTitleVisibility(View.VISIBLE);

			if (isAnim) {
				// The animation starts from the extended top height, so it assumes the previous
				// layout was the extended one.
				ViewAnimator.animate(contentTopLayout)
						.waitForHeight()
						.height(extendedTopHeight, standardTopHeight)
						.duration(300)
						.start();
			}
		} else if (mode.equals("extended")) {
			pieViewChargeLayoutParams.width = pieViewChargeLayoutParams.height = (int) (extendedTopHeight * 0.7);
			contentDespLayoutParams.height = 20;
			contentTopLayoutParams.height = extendedTopHeight;
			contentModeLayoutParams.height = extendedModeHeight;

			this.pieViewCharge.setPieInnerPadding(extendedPieInnerPadding);
			this.chargeDespLayout.setVisibility(View.VISIBLE);
			this.chargeTimeTextView.setVisibility(View.GONE);
			this.chargeTimeAdvancedTextView.setVisibility(View.VISIBLE);
			this.pieViewCharge.setInnerTextVisibility(View.GONE);
			this.pieViewCharge.setInnerTitleVisibility(View.GONE);

			if (isAnim) {
				// This mirrors the standard branch, animating down from the standard top height.
				ViewAnimator.animate(contentTopLayout)
						.waitForHeight()
						.height(standardTopHeight, extendedTopHeight)
						.duration(300)
						.start();
			}
		}

		// Changed params are set back and the parent relaid out and redrawn, so the new heights
		// take effect.
		this.contentTopLayout.setLayoutParams(contentTopLayoutParams);
		this.contentDespLayout.setLayoutParams(contentDespLayoutParams);
		this.contentModeLayout.setLayoutParams(contentModeLayoutParams);
		this.pieViewCharge.setLayoutParams(pieViewChargeLayoutParams);
		this.contentLayout.requestLayout();
		this.contentLayout.invalidate();
	}

	public void showLoading() {
		// bringToFront lets the overlay draw above its siblings in the same parent.
		this.loadingLayout.bringToFront();
		this.loadingLayout.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		this.loadingLayout.setVisibility(View.GONE);
	}

	public void enableScroll() {
		// This toggles the custom scroll view's scrolling, together with disableScroll below;
		// neither is called within this class.
		scrollView.setEnableScrolling(true);
	}

	public void disableScroll() {
		scrollView.setEnableScrolling(false);
	}

	public RelativeLayout getContainerLayout() {
		return containerLayout;
	}

	/**
	 * Runs on a Timer thread every 600 ms, starting at once, and posts each text change through
	 * runOnUiThread. position cycles 1, 2, 3, 1, so ticks at 0, 600, 1200 and 1800 ms show dot1,
	 * dot2, dot3, then dot1 again.
	 */
	private void setLoadingTitle() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			int position = 1;
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (position == 1) {
							titleTextView.setText(getResources().getString(R.string.text_connecting_dot1));
						} else if (position == 2) {
							titleTextView.setText(getResources().getString(R.string.text_connecting_dot2));
						} else {
							titleTextView.setText(getResources().getString(R.string.text_connecting_dot3));
						}

						if (position == 3) {
							position = 1;
						} else {
							position++;
						}
					}
				});
			}
		}, 0, 600);
	}

	/**
	 * This overloads Activity.setTitle(CharSequence); calls with a String in this class land here
	 * and change the toolbar TextView. After the timer is cancelled, a dot update it has already
	 * posted runs before this 600 ms delayed write, so the final title is not overwritten.
	 */
	private void setTitle(final String title) {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				titleTextView.setText(title);
			}
		}, 600);
	}

	/**
	 * These views must be found before setLayout, which reads and resizes them; the first layout
	 * is standard without animation.
	 */
	private void setupUI() {
		// init elements
		contentLayout = (LinearLayout) findViewById(R.id.content);
		contentTopLayout = (LinearLayout) findViewById(R.id.content_top);
		contentModeLayout = (RelativeLayout) findViewById(R.id.content_mode);
		contentDespLayout = (LinearLayout) findViewById(R.id.content_desp);
		chargeDespLayout = (LinearLayout) findViewById(R.id.charge_desp);
		pieViewCharge = (PieView) findViewById(R.id.charge);
		chargeRateTextView = (TextView) findViewById(R.id.charge_rate);
		chargeTimeTextView = (TextView) findViewById(R.id.charge_time);
		chargeTimeAdvancedTextView = (TextView) findViewById(R.id.charge_time_advanced);

		setLayout("standard", false);

		// init static data
		setupTopView();
		setupTabView();
	}

	private void setupTopView() {
		chargeDespLayout.setVisibility(View.GONE);
		// The pie starts at 0% until updateUI supplies a battery reading.
		pieViewCharge.setPercentage(0);
		pieViewCharge.setInnerText("0%");

		pieViewCharge.setInnerTitleSize(12);
		pieViewCharge.setPercentageTextSize(44);
		pieViewCharge.setInnerTitleWeight("bold");

		pieViewCharge.setTextColor(Color.rgb(29, 37, 57));
		pieViewCharge.setInnerLineColor(Color.rgb(29, 37, 57));
		pieViewCharge.setInnerTitleColor(Color.rgb(29, 37, 57));

		// Fonts loaded through getResources().getFont need API 26; older devices keep the pie's
		// default typeface.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Typeface typeface = getResources().getFont(R.font.ralewayregular);
			pieViewCharge.setTextFont(typeface);
		}

		pieViewCharge.setInnerBackgroundColor(getResources().getColor(R.color.white));
		pieViewCharge.setMainBackgroundColor(getResources().getColor(R.color.colorPink1));
		pieViewCharge.setPercentageBackgroundGradientColor(getResources().getColor(R.color.colorBlue3), getResources().getColor(R.color.colorBlue4));

		// animate graph
		PieAngleAnimation pieAngleAnimation = new PieAngleAnimation(pieViewCharge);
		pieAngleAnimation.setDuration(1000);
		pieViewCharge.startAnimation(pieAngleAnimation);
	}

	private void setupTabView() {
		// set basic, advanced tab buttons
		View.OnClickListener radioListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the inherited enableDataRead flag is false, the tab does not change and an
				// alert with a single OK button is shown instead.
				if (enableDataRead) {
					if (view == basicButton) {
						// Tab taps animate the resize, whereas updateUI passes false.
						setLayout("standard", true);
						basicTempView.setVisibility(View.VISIBLE);
						advancedTempView.setVisibility(View.GONE);
						basicButton.setTextColor(Color.parseColor("#000000"));
						advancedButton.setTextColor(Color.parseColor("#cfcfcf"));
					} else {
						setLayout("extended", true);
						basicTempView.setVisibility(View.GONE);
						advancedTempView.setVisibility(View.VISIBLE);
						basicButton.setTextColor(Color.parseColor("#cfcfcf"));
						advancedButton.setTextColor(Color.parseColor("#000000"));
					}
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(DeviceActivity.this).create();
					String title = getResources().getString(R.string.text_alert);
					String message = getResources().getString(R.string.error_write_processing);
					alertDialog.setTitle(title);
					alertDialog.setMessage(message);
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, DeviceActivity.this.getResources().getString(R.string.text_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}
			}
		};
		// Both tabs share the same listener, so any change to the switch logic applies to both.
		basicButton.setOnClickListener(radioListener);
		advancedButton.setOnClickListener(radioListener);
	}

	private void updateUI(HashMap<String, Object> uiDataMap) {
		DeviceLog.addLine("begin to update UI");

		// show device info
		progressBar.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		connectFailLayout.setVisibility(View.GONE);
		DeviceLog.addLine("loading finish");

		setTitle(getDeviceName());
		// parsing ui data
		boolean isCharging = (boolean) uiDataMap.get("is_charging");
		int batteryVolume = (int) uiDataMap.get("battery_volume");
		Mode modeFeed = (Mode) uiDataMap.get("mode_feed");
		boolean syncLocation = (boolean) uiDataMap.get("sync_location");

		// handle battery charge display
		if (batteryVolume != -1) {
			String batteryVolumeText = batteryVolume + "%";
			pieViewCharge.setInnerText(batteryVolumeText);
			pieViewCharge.setPercentage(batteryVolume);
			if (isCharging) {
				pieViewCharge.setInnerTitleText(Func.getLang(this, R.string.text_charging));
			} else {
				pieViewCharge.setInnerTitleText(Func.getLang(this, R.string.text_not_charging));
			}
			// The angle animation runs again on every reading.
			PieAngleAnimation pieAngleAnimation = new PieAngleAnimation(pieViewCharge);
			pieAngleAnimation.setDuration(1000);
			pieViewCharge.startAnimation(pieAngleAnimation);

			chargeRateTextView.setText(batteryVolumeText);

			String chargeTimeStr = "";
			// At 100 the completed text is shown. Otherwise, for example at 40,
			// Func.getChargeTime(40) is formatted into text_charge_time, which therefore needs one
			// integer placeholder.
			if (batteryVolume == 100) {
				chargeTimeStr = getResources().getString(R.string.text_charge_completed);
			} else {
				int chargeTime = Func.getChargeTime(batteryVolume);
				chargeTimeStr = String.format(getResources().getString(R.string.text_charge_time), chargeTime);
			}
			chargeTimeTextView.setText(chargeTimeStr);
			chargeTimeAdvancedTextView.setText(chargeTimeStr);
		}

		// show the basic tab when the temps match the preset basic mode, otherwise the advanced tab
		Mode basicMode;
		// Location "cn" selects the cn preset map and any other value the us map. The reported
		// deviceMode needs an entry in the chosen map, or basicMode is null on the next line.
		if (Func.getLocation().equals("cn")) {
			basicMode = CONF.cnBasicModes.get(modeFeed.deviceMode);
		} else {
			basicMode = CONF.usBasicModes.get(modeFeed.deviceMode);
		}

		// All three temperatures must equal the preset for the basic tab; one that differs selects
		// advanced.
		if (basicMode.temp1.equals(modeFeed.temp1) && basicMode.temp2.equals(modeFeed.temp2) &&
				basicMode.temp3.equals(modeFeed.temp3)) {
			setLayout("standard", false);
			basicButton.setTextColor(Color.parseColor("#000000"));
			advancedButton.setTextColor(Color.parseColor("#cccccc"));

			advancedTempView.setButtons();
			advancedTempView.hideContainer();
			basicTempView.setupModes(modeFeed.deviceMode);

			basicTempView.setVisibility(View.VISIBLE);
			advancedTempView.setVisibility(View.GONE);
		} else {
			setLayout("extended", false);
			basicButton.setTextColor(Color.parseColor("#cccccc"));
			advancedButton.setTextColor(Color.parseColor("#000000"));

			basicTempView.clearModes();
			advancedTempView.setButtons();
			advancedTempView.setModeSelected();

			// All three temperatures are stored first, then setTempsView runs once to show them.
			advancedTempView.setTemp(1, modeFeed.temp1);
			advancedTempView.setTemp(2, modeFeed.temp2);
			advancedTempView.setTemp(3, modeFeed.temp3);
			advancedTempView.setTempsView();

			basicTempView.setVisibility(View.GONE);
			advancedTempView.setVisibility(View.VISIBLE);
		}

		// The location alert appears on each data update that reports syncLocation as true.
		if (syncLocation) {
			Func.setAlert(this, getResources().getString(R.string.alert_sync_location));
		}
	}
}
