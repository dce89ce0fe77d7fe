/*
 * Configuration screen for a 4x1 weather widget that follows the same pattern as the 4x2 screens.
 * It uses the generic img_bg view as the only visible preview background. A seek bar sets the
 * preview's transparency, and save stores the style and alpha per widget id in
 * CalendarPreferences. updateWidget pushes the widget_weather4x1 layout, broadcasts the dialog
 * action published by myWidget_weather4x1 and returns RESULT_OK; any other exit leaves the
 * cancelled result set in onCreate.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.widget.myWidget_weather4x1;

public class ConfigureWeatherActivity4x1 extends Activity implements OnClickListener {
	private Context context;
	/**
	 * Widget id from the launching intent; stays 0 if the intent carries no extras.
	 */
	private int appWidgetId;
	private CalendarPreferences widgetConfig;
	private RelativeLayout saveButton, backButton;
	private TextView alphaText,syncView;
	private SeekBar alphaSeekBar;
	private ImageView bgImage, bgImage4x3, bgImage4x4;
	private ImageView bgImage4x2;
	private ImageView bgImage2x1;
	/**
	 * Opacity from 0 to 255 shown on bgImage and saved on confirm; 0xFF until the seek bar reports
	 * a change.
	 */
	private int alpha = 0xFF;

	/**
	 * Constant 1; the first character of the stored value.
	 */
	private int styleId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Cancelled result with the id, so a host that sees the screen close without saving
			// removes the widget.
			setResult(RESULT_CANCELED, resultValue);
		}
		widgetConfig = CalendarPreferences.getInstance(context);
		setContentView(R.layout.configure_activity2);
		initViews();
	}

	private void initViews() {

		bgImage = (ImageView) findViewById(R.id.img_bg);
		// Unlike the 4x2 screens, img_bg is the visible preview here and every sized variant is
		// hidden.
		bgImage.setVisibility(View.VISIBLE);
		bgImage2x1 = (ImageView) findViewById(R.id.img_bg2x1);
		bgImage2x1.setVisibility(View.GONE);
		bgImage4x2 = (ImageView) findViewById(R.id.img_bg4x2);
		bgImage4x2.setVisibility(View.GONE);
		bgImage4x3 = (ImageView) findViewById(R.id.img_bg4x3);
		bgImage4x3.setVisibility(View.GONE);
		bgImage4x4 = (ImageView) findViewById(R.id.img_bg4x4);
		bgImage4x4.setVisibility(View.GONE);

		bgImage.setImageResource(R.drawable.widget_b_10);

		// The preview image sits in img_bg_preview, not the 4x2 preview view.
		ImageView previewImg = (ImageView) findViewById(R.id.img_bg_preview);
		previewImg.setImageResource(R.drawable.widget_weather_4_1);

		backButton = (RelativeLayout) findViewById(R.id.btn_widgetset_back);
		saveButton = (RelativeLayout) findViewById(R.id.btn_widgetset_save);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		alphaText = (TextView) findViewById(R.id.tv_widgetset_num);
		alphaSeekBar = (SeekBar) findViewById(R.id.sb_widgetset_seekBar);
		syncView = (TextView) findViewById(R.id.tv_how_sync);
		syncView.setOnClickListener(this);

		alphaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				alphaText.setText(progress + "%");
				// Progress is the transparency in percent
				alpha = 0xFF * (100 - progress) / 100;
				// Applies to bgImage; for example, progress 75 gives 255*25/100 = 63.
				bgImage.setAlpha(alpha);
			}
		});
		ImageView bg = (ImageView) findViewById(R.id.img_widgetset_bg);
		WallpaperManager manager = WallpaperManager.getInstance(this);
		Drawable drawable = manager.getDrawable();
		bg.setImageDrawable(drawable);
		// Moving the bar to 100 sets the preview fully transparent through the listener when the
		// bar's value changes.
		alphaSeekBar.setProgress(100);

	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			// For widget 12 at alpha 63 this writes "163" under "widget12"; the value is the style
			// digit followed by the unpadded alpha.
			widgetConfig.setStringValue("widget" + appWidgetId, styleId + "" + alpha);

			updateWidget();
			finish();
		} else if (v == backButton) {

			finish();
		} else if (v == syncView) {
			// Help page opened on top of this screen; configuration stays open and uncommitted.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("isFromWidget", true);
			intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
			intent.putExtra("webUrl", "http://www.calendar-help.example/s_html/clockhelp/index.html");
			startActivity(intent);
		}
	}

	/**
	 * Sends a bare widget_weather4x1 RemoteViews to the widget, broadcasts
	 * myWidget_weather4x1.dialogAction and marks the setup successful for the host.
	 */
	public void updateWidget() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather4x1);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Intent intent = new Intent(myWidget_weather4x1.dialogAction);
		this.sendBroadcast(intent);
		// Carries the widget id with RESULT_OK; it must be set before the caller's finish() for
		// the host to keep the widget.
		setResult(RESULT_OK, resultValue);
	}
}
