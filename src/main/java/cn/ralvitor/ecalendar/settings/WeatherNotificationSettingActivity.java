/*
 * Settings screen for the status-bar notifications: four on/off rows and three text-color rows,
 * plus a row to choose an app and one that opens a help page. Each toggle flips a flag in
 * CalendarSettings, mirrors it in its check box and on/off label, and sends a broadcast so the
 * change reaches code outside this screen. The color and app rows open picker activities for a
 * result, and onActivityResult re-reads the chosen value from CalendarSettings or from the
 * returned intent. Launching or re-delivering the activity with any action broadcasts the two hide
 * actions first.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class WeatherNotificationSettingActivity extends EFragmentActivity
		implements OnClickListener {

	private LinearLayout weatherStatusLayout;
	private LinearLayout weeklyStatusLayout;
	private LinearLayout extraStatusLayout;
	private LinearLayout weatherColorLayout;
	private LinearLayout weeklyColorLayout;
	private LinearLayout widgetClickLayout;
	private LinearLayout widgetStopLayout;
	private TextView weatherColorText;
	private TextView weeklyColorText;
	private TextView widgetClickText;
	private TextView weatherStatusText;
	private TextView weeklyStatusText;
	private TextView extraStatusText;

	private LinearLayout almanacStatusLayout;
	private LinearLayout almanacColorLayout;
	private TextView almanacStatusText;
	private TextView almanacColorText;
	private CheckBox almanacCheckBox;

	private CheckBox weatherCheckBox;
	private CheckBox weeklyCheckBox;
	private CheckBox extraCheckBox;

	private ETIconButtonTextView backButton;
	private CalendarSettings settingsManager;
	/**
	 * Names for the text colors. A stored color index is shifted by one when used, so -1 selects
	 * entry 0 and 0 selects entry 1.
	 */
	private String[] textColorNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the broadcasts go out before the views exist.
		handleIntent(getIntent());
		setContentView(R.layout.weather_noficition_setting_activity);
		setTheme((LinearLayout) findViewById(R.id.ll_rootview));
		// The settings object must be set before initViews, which reads every flag from it.
		settingsManager = CalendarSettings.getInstance(this);
		textColorNames = getResources().getStringArray(
				R.array.weather_status_text_colors);
		initViews();
	}

	private void initViews() {

		weatherStatusLayout = (LinearLayout) findViewById(R.id.LinearLayout_weather_notification_status);
		weeklyStatusLayout = (LinearLayout) findViewById(R.id.LinearLayout_weekly_notification_status);
		extraStatusLayout = (LinearLayout) findViewById(R.id.LinearLayout_extra_notification_status);
		weatherColorLayout = (LinearLayout) findViewById(R.id.linearLayout_weather_text_color);
		weeklyColorLayout = (LinearLayout) findViewById(R.id.linearLayout_weekly_text_color);

		almanacStatusLayout = (LinearLayout) findViewById(R.id.LinearLayout_almanac_notification_status);
		almanacColorLayout = (LinearLayout) findViewById(R.id.linearLayout_almanac_text_color);

		widgetStopLayout = (LinearLayout) findViewById(R.id.ll_widget_stop);
		weatherStatusText = (TextView) findViewById(R.id.tv_weather_status);
		weeklyStatusText = (TextView) findViewById(R.id.tv_weekly_status);
		extraStatusText = (TextView) findViewById(R.id.tv_extra_status);
		weatherColorText = (TextView) findViewById(R.id.tv_weather_text_color);
		weeklyColorText = (TextView) findViewById(R.id.tv_weekly_text_color);

		almanacStatusText = (TextView) findViewById(R.id.tv_almanac_status);
		almanacColorText = (TextView) findViewById(R.id.tv_almanac_text_color);

		weatherCheckBox = (CheckBox) findViewById(R.id.checkBox_settings_weahterStatus);
		weeklyCheckBox = (CheckBox) findViewById(R.id.checkBox_settings_weeklyStatus);
		extraCheckBox = (CheckBox) findViewById(R.id.checkBox_settings_extraStatus);
		almanacCheckBox = (CheckBox) findViewById(R.id.checkBox_settings_almanacStatus);
		backButton = (ETIconButtonTextView) findViewById(R.id.button1);

		weatherStatusLayout.setOnClickListener(this);
		weeklyStatusLayout.setOnClickListener(this);
		extraStatusLayout.setOnClickListener(this);
		weatherColorLayout.setOnClickListener(this);
		weeklyColorLayout.setOnClickListener(this);
		almanacStatusLayout.setOnClickListener(this);
		almanacColorLayout.setOnClickListener(this);

		widgetStopLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// The check boxes only mirror the stored flags. The rows, not the boxes, have click
		// listeners, so onClick updates each box by hand.
		weatherCheckBox.setChecked(settingsManager.isNotifyEnabled());
		weeklyCheckBox.setChecked(settingsManager.isShowBanner());
		extraCheckBox.setChecked(settingsManager.isAutoUpdate());
		almanacCheckBox.setChecked(settingsManager.isWidgetEnabled());

		// Each color label uses its own stored index plus one, matching the offset applied in
		// onActivityResult.
		weatherColorText.setText(textColorNames[settingsManager
				.getLaunchCount() + 1]);
		weeklyColorText.setText(textColorNames[settingsManager.getVersionCode() + 1]);
		almanacColorText.setText(textColorNames[settingsManager.getThemeIndex()+1]);

		// The extra row is made visible only on API level 16 or above; otherwise its visibility
		// stays as the layout sets it.
		if (Build.VERSION.SDK_INT > 15) {
			extraStatusLayout.setVisibility(View.VISIBLE);
		}

		if (settingsManager.isNotifyEnabled())
			weatherStatusText.setText(getString(R.string.weather_notification_on));
		else
			weatherStatusText.setText(getString(R.string.weather_notification_off));

		if (settingsManager.isShowBanner())
			weeklyStatusText.setText(getString(R.string.weather_notification_on));
		else
			weeklyStatusText.setText(getString(R.string.weather_notification_off));

		if (settingsManager.isAutoUpdate())
			extraStatusText.setText(getString(R.string.weather_notification_on));
		else
			extraStatusText.setText(getString(R.string.weather_notification_off));

		if (settingsManager.isWidgetEnabled())
			almanacStatusText.setText(getString(R.string.weather_notification_on));
		else
			almanacStatusText
					.setText(getString(R.string.weather_notification_off));

		widgetClickLayout = (LinearLayout) findViewById(R.id.ll_weatherWidgetClick);
		widgetClickLayout.setOnClickListener(this);
		widgetClickText = (TextView) findViewById(R.id.textView_weatherWidgetClick);
		// The label starts from getThemeName; after a pick it is replaced by the appName returned
		// to onActivityResult.
		widgetClickText.setText(settingsManager.getThemeName());

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
	}

	@Override
	public void onClick(View v) {
		if (v == weatherStatusLayout) {
			// The weather flag drives the extra flag. Turning weather on also turns extra on, and
			// turning it off also turns extra off, each only when extra is not already in that
			// state.
			boolean is = !settingsManager.isNotifyEnabled();
			settingsManager.setNotifyEnabled(is);
			weatherCheckBox.setChecked(is);
			if (is) {
				weatherStatusText
						.setText(getString(R.string.weather_notification_on));

				StatisticsHelper.trackSettings(this, "statusBar", "weatherOn");
				if (!settingsManager.isAutoUpdate()) {
					settingsManager.setAutoUpdate(true);
					extraCheckBox.setChecked(true);
					extraStatusText
							.setText(getString(R.string.weather_notification_on));
				}
			} else {
				StatisticsHelper.trackSettings(this, "statusBar", "weatherOff");
				weatherStatusText
						.setText(getString(R.string.weather_notification_off));

				if (settingsManager.isAutoUpdate()) {
					settingsManager.setAutoUpdate(false);
					extraCheckBox.setChecked(false);
					extraStatusText
							.setText(getString(R.string.weather_notification_off));
				}

			}
			// The broadcast is sent after both flags are saved, so a receiver reading the settings
			// sees the final pair.
			sendBroadcast(new Intent(
					"cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideNotification"));
		} else if (v == weeklyStatusLayout) {
			// The weekly toggle changes no other flag and sends its own broadcast action.
			boolean is = !settingsManager.isShowBanner();
			settingsManager.setShowBanner(is);
			weeklyCheckBox.setChecked(is);
			if (is) {
				weeklyStatusText
						.setText(getString(R.string.weather_notification_on));
				StatisticsHelper
						.trackSettings(this, "statusBar", "calendarOn");
			} else {
				weeklyStatusText
						.setText(getString(R.string.weather_notification_off));
				StatisticsHelper.trackSettings(this, "statusBar", "calendarOff");
			}
			sendBroadcast(new Intent(
					"cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification"));
		} else if (v == extraStatusLayout) {
			// The extra row can change only while the weather flag is on. Otherwise a toast asks
			// the user to enable weather first, and nothing is saved or broadcast.
			if (!settingsManager.isNotifyEnabled())
				UiUtils.showToast(this,
						getString(R.string.open_weather_notification_first));
			else {
				boolean is = !settingsManager.isAutoUpdate();
				settingsManager.setAutoUpdate(is);
				extraCheckBox.setChecked(is);
				if (is) {
					extraStatusText
							.setText(getString(R.string.weather_notification_on));
				} else {
					extraStatusText
							.setText(getString(R.string.weather_notification_off));
				}
				// Uses the same broadcast action as the weather row.
				sendBroadcast(new Intent(
						"cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideNotification"));
			}
		} else if (v == weatherColorLayout) {
			// Request codes 1, 2, 3 and 4 stand for weather color, weekly color, app choice and
			// almanac color; onActivityResult branches on these numbers.
			startActivityForResult(new Intent(this,
					ConfigureStatusBarWeatherActivity.class), 1);
		} else if (v == weeklyColorLayout) {
			startActivityForResult(new Intent(this,
					ConfigureStatusBarWeeklyActivity.class), 2);
		} else if (v == backButton) {
			// If MainActivity is no longer alive, it is started before closing, so leaving this
			// screen lands on the main screen instead of leaving the app.
			if (appManager.isMainActivityAlive())
				close();
			else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				close();
			}
		} else if (v == widgetClickLayout) {
			startActivityForResult(
					new Intent(this, ChooseAppActivity.class), 3);
		}else if (v == widgetStopLayout) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webTitle",
					getResources().getString(R.string.settings_widget_stop));
			intent.putExtra("webUrl",
					"http://www.calendar.example/s_html/clockhelp/index.html");
			startActivity(intent);
		}else if (v == almanacStatusLayout) {
			// The almanac toggle writes through setWidgetEnabled and sends its own broadcast
			// action; it does not touch the other flags.
			boolean is = !settingsManager.isWidgetEnabled();
			settingsManager.setWidgetEnabled(is);
			almanacCheckBox.setChecked(is);
			if (is)
				almanacStatusText
						.setText(getString(R.string.weather_notification_on));
			else
				almanacStatusText
						.setText(getString(R.string.weather_notification_off));
			sendBroadcast(new Intent(
					"cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification"));
		} else if (v == almanacColorLayout) {
			startActivityForResult(new Intent(this,
					ConfigureStatusBarAlmanacActivity.class), 4);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK leave the labels unchanged. The color labels re-read the
		// index from CalendarSettings instead of the result intent, so they depend on the picker
		// having saved it before returning.
		if (resultCode == RESULT_OK && requestCode == 1) {
			int index = settingsManager.getLaunchCount();
			weatherColorText.setText(textColorNames[index + 1]);
		}else if (resultCode == RESULT_OK && requestCode == 2) {
			int index = settingsManager.getVersionCode();
			weeklyColorText.setText(textColorNames[index + 1]);
		}else if (resultCode == RESULT_OK && requestCode == 4) {
			int index = settingsManager.getThemeIndex();
			almanacColorText.setText(textColorNames[index+1]);
		}

		if (resultCode == RESULT_OK && requestCode == 3) {
			// The app choice is the only result read from the returned intent, through its appName
			// extra.
			String appName = data.getStringExtra("appName");
			widgetClickText.setText(appName);

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Called from both onCreate and onNewIntent, so a fresh launch and a re-delivery to the
	 * running activity behave alike. An intent without an action sends nothing.
	 */
	private void handleIntent(Intent intent) {
		// Opened with an action: hide the status bar notifications
		if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
			sendBroadcast(new Intent(
					"cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideNotification"));
			sendBroadcast(new Intent(
					"cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification"));
		}
	}

	@Override
	public boolean isGotoSlideGuide() {
		return false;
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// close() runs first, and the key event is still passed to the superclass afterward.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs a page-view event on every resume, including each return from a picker activity.
		PeacockEventLogger.logEvent("page_view", -401, 15, 0, "", "");
	}

}
