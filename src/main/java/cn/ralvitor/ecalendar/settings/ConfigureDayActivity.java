/*
 * Configuration screen the widget host opens for a new widget using the widget_4_1 preview. It
 * reads EXTRA_APPWIDGET_ID and presets RESULT_CANCELED, so leaving through back cancels the
 * placement. A slider sets the background transparency over a wallpaper preview. Save stores
 * widgetType and alpha under "widget" plus the id, then updateWidget pushes a layout, broadcasts a
 * start action and sets RESULT_OK before finish.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.CalendarPreferences;

public class ConfigureDayActivity extends Activity implements View.OnClickListener{

	private Context context;
	private int appWidgetId;
	private CalendarPreferences prefs;
	private RelativeLayout backButton , saveButton;
	private ImageView bgDay , bg2x1 , bg4x2 ,bg4x3 , bg4x4;
	private TextView percentText , syncText;
	private SeekBar seekBar ;
	/**
	 * Opacity 0 to 255 derived from the slider; saved on save.
	 */
	private int alpha = 255;
	private int widgetType = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// Without extras appWidgetId stays 0, which equals INVALID_APPWIDGET_ID, and the screen
		// still opens.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			setResult(RESULT_CANCELED, resultValue);
		}
		prefs = CalendarPreferences.getInstance(context);
		this.setContentView(R.layout.configure_activity2);
		initViews();
	}

	private void initViews(){
		bgDay = (ImageView) findViewById(R.id.img_bg);
		// Of the shared layout's previews, only the img_bg one is shown.
		bgDay.setVisibility(View.VISIBLE);
		bg2x1 = (ImageView) findViewById(R.id.img_bg2x1);
		bg2x1.setVisibility(View.GONE);
		bg4x2 = (ImageView) findViewById(R.id.img_bg4x2);
		bg4x2.setVisibility(View.GONE);
		bg4x3 = (ImageView) findViewById(R.id.img_bg4x3);
		bg4x3.setVisibility(View.GONE);
		bg4x4 = (ImageView) findViewById(R.id.img_bg4x4);
		bg4x4.setVisibility(View.GONE);
		bgDay.setImageResource(R.drawable.widget_b_10);
		ImageView img = (ImageView) findViewById(R.id.img_bg_preview);
		img.setImageResource(R.drawable.widget_4_1);
		backButton = (RelativeLayout) findViewById(R.id.btn_widgetset_back);
		saveButton = (RelativeLayout) findViewById(R.id.btn_widgetset_save);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		percentText = (TextView) findViewById(R.id.tv_widgetset_num);
		seekBar = (SeekBar) findViewById(R.id.sb_widgetset_seekBar);
		syncText = (TextView) findViewById(R.id.tv_how_sync);
		syncText.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				percentText.setText(progress + "%");
				// Progress is transparency percent: 100 gives alpha 0, and 40 gives 153.
				alpha = (100-progress)*255/100;
				bgDay.setAlpha(alpha);
			}
		});
		ImageView imageView = (ImageView) findViewById(R.id.img_widgetset_bg);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		Drawable wallpaperDrawable = wallpaperManager.getDrawable();
		imageView.setImageDrawable(wallpaperDrawable);
		// Moving from the initial 0 fires the listener, so the start state is alpha 0 and "100%".
		seekBar.setProgress(100);
	}

	@Override
	public void onClick(View v) {
		if(v == saveButton){
			// Same format as the other widget screen, "1" followed by alpha, written before
			// updateWidget sends its broadcast.
			prefs.setStringValue("widget"+appWidgetId, ""+widgetType+""+alpha);
			updateWidget();
			finish();
		}
		else if(v == backButton){
			finish();
		}else if(v == syncText){
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("isFromWidget", true);
			intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
			intent.putExtra("webUrl", "http://www.calendar.example/s_html/clockhelp/index.html");
			startActivity(intent);
		}
		
	}


	/**
	 * Replaces the widget's views with a fresh R.layout.widget, broadcasts the start action and
	 * sets RESULT_OK with the widget id; the caller finishes the activity afterwards.
	 */
	public void updateWidget() {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		RemoteViews view = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		appWidgetManager.updateAppWidget(appWidgetId, view);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// This broadcast carries no widget id extra.
		Intent updateIntent = new Intent(
				"cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET4X1_STARTDIALOG");
		sendBroadcast(updateIntent);
		// The result must be set before finish() for the host to treat the widget as configured.
		setResult(RESULT_OK, resultValue);
	}

}
