/*
 * Settings screen for the weather refresh interval. The interval is stored in CalendarSettings as
 * milliseconds. readCycleIndex turns it into a position in the weatherCycle name array, and the
 * dialog's click handler turns a chosen position back into milliseconds and saves it. Positions 1
 * to 5 map to 1, 3, 6, 12 and 24 hours, and any other stored value shows as position 0.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class WeatherSettingActivity extends EFragmentActivity implements
		OnClickListener {
	private LinearLayout rootLayout;
	private LinearLayout widgetCycleLayout;
	private ETIconButtonTextView backButton;
	private TextView cycleText;
	private ListDialog cycleDialog = null;
	private CalendarSettings settingsManager;
	private String[] cycleNames;
	/**
	 * Position in cycleNames of the stored interval; only readCycleIndex refreshes it.
	 */
	private int cycleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weather_setting);
		settingsManager = CalendarSettings.getInstance(this);
		cycleNames = getResources().getStringArray(R.array.weatherCycle);
		initViews();
	}

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		widgetCycleLayout = (LinearLayout) findViewById(R.id.linearLayout_widgetSettings_weatherCycle);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		cycleText = (TextView) findViewById(R.id.textView_widgetSettings_weatherCycle);

		setTheme(rootLayout);

		readCycleIndex();
		// The array is indexed with positions 0 to 5, so it needs at least six entries.
		cycleText.setText(cycleNames[cycleIndex]);

		widgetCycleLayout.setOnClickListener(this);

		backButton.setOnClickListener(this);

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, so only the back button and the interval row are handled.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.linearLayout_widgetSettings_weatherCycle:
			// Re-read before each dialog because the item handler saves a new interval without
			// updating cycleIndex; this keeps the position passed to showList in step with the
			// stored value.
			readCycleIndex();
			cycleDialog = new ListDialog(this);
			cycleDialog.showList(cycleNames,
					new android.widget.AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int pos, long arg3) {
							// Position 0, or any position past 5, stores -1; readCycleIndex maps
							// it back to index 0.
							long r = -1;
							cycleText.setText(cycleNames[pos]);
							switch (pos) {
							case 1:
								r = 60L * 60L * 1000L;
								break;
							case 2:
								// Example: position 2 stores 60 * 60 * 1000 * 3 = 10,800,000 ms.
								r = 60L * 60L * 1000L * 3L;
								break;
							case 3:
								r = 60L * 60L * 1000L * 6L;
								break;
							case 4:
								r = 60L * 60L * 1000L * 12L;
								break;
							case 5:
								r = 60L * 60L * 1000L * 24L;
								break;
							}
							// The label is set before saving, and the dialog is cancelled only
							// after the value is written.
							settingsManager.setRefreshInterval(r);
							cycleDialog.cancel();
						}
					}, cycleIndex);
			cycleDialog.show();
			break;
		}
	}

	private void readCycleIndex() {
		long r = settingsManager.getRefreshInterval();
		// Matching uses exact equality, so a stored value lying between the listed intervals also
		// falls through to position 0.
		if (r == 60L * 60L * 1000L) {
			cycleIndex = 1;
		} else if (r == 60L * 60L * 1000L * 3L) {
			cycleIndex = 2;
		} else if (r == 60L * 60L * 1000L * 6L) {
			cycleIndex = 3;
		} else if (r == 60L * 60L * 1000L * 12L) {
			cycleIndex = 4;
		} else if (r == 60L * 60L * 1000L * 24L) {
			cycleIndex = 5;
		} else {
			cycleIndex = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Only forwards to the superclass; this screen starts no activity for a result.
		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -404, 15, 0, "", "");
	}
}
