/*
 * Configuration screen for a weather widget that uses the widget_weather2 layout, with an older
 * 4x2 preview image. The wallpaper is shown behind the preview, and a seek bar sets its
 * transparency. Save stores the style and alpha per widget id in CalendarPreferences, then
 * updateWidget refreshes the widget, broadcasts an action and returns RESULT_OK. Back and the help
 * link leave the result as it was, so leaving the screen without saving cancels the widget.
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

public class ConfigureWeatherActivity2 extends Activity implements OnClickListener {
	private Context context;
	/**
	 * The widget id from the launching intent; stays 0 when there are no extras.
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
	 * Preview and saved opacity from 0 to 255; 0xFF until the seek bar reports a change.
	 */
	private int alpha = 0xFF;

	/**
	 * Fixed at 1 and written as the first character of the saved value.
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
			// Set only when extras exist; without extras the activity keeps its default cancelled
			// result.
			setResult(RESULT_CANCELED, resultValue);
		}
		widgetConfig = CalendarPreferences.getInstance(context);
		setContentView(R.layout.configure_activity2);
		initViews();
	}

	private void initViews() {

		bgImage = (ImageView) findViewById(R.id.img_bg);
		bgImage.setVisibility(View.GONE);
		bgImage2x1 = (ImageView) findViewById(R.id.img_bg2x1);
		bgImage2x1.setVisibility(View.GONE);
		bgImage4x2 = (ImageView) findViewById(R.id.img_bg4x2);
		bgImage4x2.setVisibility(View.VISIBLE);
		bgImage4x3 = (ImageView) findViewById(R.id.img_bg4x3);
		bgImage4x3.setVisibility(View.GONE);
		bgImage4x4 = (ImageView) findViewById(R.id.img_bg4x4);
		bgImage4x4.setVisibility(View.GONE);

		bgImage4x2.setImageResource(R.drawable.widget_b_10);

		ImageView previewImg = (ImageView) findViewById(R.id.img_bg4x2_preview);
		// Same layout as the 4x2 screen, but with the older preview drawable.
		previewImg.setImageResource(R.drawable.widget_4_2_old);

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
				// For example, progress 40 gives 255*60/100 = 153 opacity on the preview.
				bgImage4x2.setAlpha(alpha);
			}
		});
		ImageView bg = (ImageView) findViewById(R.id.img_widgetset_bg);
		WallpaperManager manager = WallpaperManager.getInstance(this);
		Drawable drawable = manager.getDrawable();
		bg.setImageDrawable(drawable);
		// Moving the bar to 100 drives the preview to alpha 0 through the listener when the value
		// actually changes.
		alphaSeekBar.setProgress(100);

	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			// For widget 7 at alpha 153 this writes "1153" under "widget7"; alpha is not
			// zero-padded, so the value length varies.
			widgetConfig.setStringValue("widget" + appWidgetId, styleId + "" + alpha);

			updateWidget();
			finish();
		} else if (v == backButton) {

			finish();
		} else if (v == syncView) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("isFromWidget", true);
			intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
			intent.putExtra("webUrl", "http://www.calendar-help.example/s_html/clockhelp/index.html");
			startActivity(intent);
		}
	}

	/**
	 * Pushes a bare widget_weather2 RemoteViews to the widget and broadcasts the WIDGETWEATHER2
	 * action. It then sets RESULT_OK with the widget id, which the host needs in order to keep the
	 * widget.
	 */
	public void updateWidget() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather2);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETWEATHER2_STARDIALOG");
		this.sendBroadcast(intent);
		// Set last, after the broadcast; callers finish() right after it.
		setResult(RESULT_OK, resultValue);
	}
}
