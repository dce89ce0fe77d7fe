/*
 * Configuration screen that an app widget host opens for a 4x2 weather widget. It shows the
 * wallpaper behind a preview whose transparency follows a seek bar. On save it writes the style
 * and alpha under a per-widget key in CalendarPreferences. updateWidget pushes the widget_weather
 * layout, broadcasts an action and sets RESULT_OK carrying the widget id; until then the result
 * stays RESULT_CANCELED. When CalendarSettings already holds a non-empty search key, the screen
 * completes the setup at once without waiting for input.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;

public class ConfigureWeatherActivity extends Activity implements OnClickListener {
	private Context context;
	/**
	 * The widget being configured; stays 0 when the launching intent has no extras.
	 */
	private int appWidgetId;
	private CalendarPreferences widgetConfig;
	private RelativeLayout saveButton, backButton;
	private TextView alphaText, syncView;
	private SeekBar alphaSeekBar;
	private ImageView bgImage, bgImage4x3, bgImage4x4;
	private ImageView bgImage4x2;
	private Button skinButton;
	private RelativeLayout skinLayout;
	private ImageView bgImage2x1;
	/**
	 * Opacity from 0 to 255, used for the preview and saved on confirm; 0xFF until the seek bar
	 * first reports a change.
	 */
	private int alpha = 0xFF;

	/**
	 * Always 1 here; it becomes the leading digit of the saved value.
	 */
	private int styleId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Default result, so backing out cancels the widget; only updateWidget replaces it with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		CalendarSettings settings = CalendarSettings.getInstance(this);
		String key = settings.getSearchKey();
		context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_CANCELED, resultValue);
		}
		// With a search key set, the widget is set up without input. finish() does not return from
		// onCreate, so the layout below is still inflated.
		if (!TextUtils.isEmpty(key)) {
			updateWidget();
			finish();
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
		previewImg.setImageResource(R.drawable.widget_4_2);

		backButton = (RelativeLayout) findViewById(R.id.btn_widgetset_back);
		saveButton = (RelativeLayout) findViewById(R.id.btn_widgetset_save);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		alphaText = (TextView) findViewById(R.id.tv_widgetset_num);
		alphaSeekBar = (SeekBar) findViewById(R.id.sb_widgetset_seekBar);
		syncView = (TextView) findViewById(R.id.tv_how_sync);
		skinButton = (Button) findViewById(R.id.btn_change_skin);
		skinLayout = (RelativeLayout) findViewById(R.id.rl_change_skin);
		skinLayout.setVisibility(View.VISIBLE);
		syncView.setOnClickListener(this);
		skinButton.setOnClickListener(this);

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
				// Integer math: progress 30 gives 255*70/100 = 178, progress 100 gives 0 and
				// progress 0 gives 255.
				bgImage4x2.setAlpha(alpha);
			}
		});
		ImageView bg = (ImageView) findViewById(R.id.img_widgetset_bg);
		WallpaperManager manager = WallpaperManager.getInstance(this);
		Drawable drawable = manager.getDrawable();
		bg.setImageDrawable(drawable);
		// Moving the bar to 100 makes the listener set alpha 0; the listener only fires if this
		// changes the bar's value.
		alphaSeekBar.setProgress(100);

	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			// The key is "widget" plus the id, and the value is styleId followed by alpha. For
			// widget 42 at alpha 178 this stores "1178" under "widget42"; at alpha 0 it stores
			// "10".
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
		} else if (v == skinButton) {
			// The skin path also finishes the widget setup with RESULT_OK, so the widget is kept
			// even though no alpha is saved.
			Intent intent = new Intent(this, DiySkinActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			updateWidget();
			finish();
		}
	}

	/**
	 * Sends an unmodified RemoteViews of widget_weather to the widget, broadcasts the 4x2 action
	 * and marks the setup successful; onClick and onCreate call finish() right after it.
	 */
	public void updateWidget() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETNOTE4X2_STARDIALOG");
		this.sendBroadcast(intent);
		// RESULT_OK with EXTRA_APPWIDGET_ID tells the host the setup succeeded; it has to be set
		// before finish() so it is in place when the activity closes.
		setResult(RESULT_OK, resultValue);
	}
}
