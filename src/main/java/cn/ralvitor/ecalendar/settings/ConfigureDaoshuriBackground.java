/*
 * Second step of the setup begun in ConfigureDaoshuriActivity: it previews the 2x1 widget
 * background over the current wallpaper and lets a slider set its transparency. The widget id
 * comes in the "mAppWidgetId" extra, or -1 if absent. Saving stores widgetType and alpha under
 * "widget" plus the id and returns result -1 (RESULT_OK), which the first step waits for to finish
 * setup. Back closes without a result.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.CalendarPreferences;

public class ConfigureDaoshuriBackground extends Activity implements View.OnClickListener{
	private Context context;
	private int appWidgetId;
	private CalendarPreferences prefs;
	private RelativeLayout backButton , saveButton;
	private ImageView bgNone , bg2x1 , bg4x2 ,bg4x3 , bg4x4;
	private TextView percentText , syncText;
	private SeekBar seekBar ;
	/**
	 * Background opacity from 0 (transparent) to 255 (opaque), derived from the slider and saved
	 * on save.
	 */
	private int alpha = 255;
	private int widgetType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		prefs = CalendarPreferences.getInstance(context);
		appWidgetId = getIntent().getIntExtra("mAppWidgetId", -1);
		this.setContentView(R.layout.configure_activity2);
		initViews();
	}
	private void initViews(){
		bgNone = (ImageView) findViewById(R.id.img_bg);
		// The layout is shared with other widget screens; only the 2x1 preview is made visible
		// here.
		bgNone.setVisibility(View.GONE);
		bg2x1 = (ImageView) findViewById(R.id.img_bg2x1);
		bg2x1.setVisibility(View.VISIBLE);
		bg4x2 = (ImageView) findViewById(R.id.img_bg4x2);
		bg4x2.setVisibility(View.GONE);
		bg4x3 = (ImageView) findViewById(R.id.img_bg4x3);
		bg4x3.setVisibility(View.GONE);
		bg4x4 = (ImageView) findViewById(R.id.img_bg4x4);
		bg4x4.setVisibility(View.GONE);
		
		bg2x1.setImageResource(R.drawable.widget_b_10);
		ImageView img = (ImageView) findViewById(R.id.img_bg2x1_preview);
		img.setImageResource(R.drawable.widget_2_1);
		backButton = (RelativeLayout) findViewById(R.id.btn_widgetset_back);
		saveButton = (RelativeLayout) findViewById(R.id.btn_widgetset_save);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		syncText = (TextView) findViewById(R.id.tv_how_sync);
		syncText.setOnClickListener(this);
		percentText = (TextView) findViewById(R.id.tv_widgetset_num);
		seekBar = (SeekBar) findViewById(R.id.sb_widgetset_seekBar);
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
				// Slider percent is transparency: progress 100 gives alpha 0, and 40 gives
				// (60*255)/100 = 153.
				alpha = (100-progress)*255/100;
				bg2x1.setAlpha(alpha);
			}
		});
		ImageView imageView = (ImageView) findViewById(R.id.img_widgetset_bg);
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		Drawable wallpaperDrawable = wallpaperManager.getDrawable();
		imageView.setImageDrawable(wallpaperDrawable);
		// Moving from the initial 0 fires the listener, so the screen starts fully transparent
		// with alpha 0 and "100%".
		seekBar.setProgress(100);
	}
	
	@Override
	public void onClick(View v) {
		if(v == saveButton){
			// Type and alpha are joined with no separator, so alpha 153 is stored as "1153".
			prefs.setStringValue("widget"+appWidgetId, ""+widgetType+""+alpha);
			// -1 is RESULT_OK, which makes ConfigureDaoshuriActivity complete widget setup.
			setResult(-1);
			finish();
		}
		else if(v == backButton){
			finish();
		}else if(v == syncText){
			// Opens WebViewActivity on a help page, flagged as coming from a widget.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("isFromWidget", true);
			intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
			intent.putExtra("webUrl", "http://www.calendar.example/s_html/clockhelp/index.html");
			startActivity(intent);
		}
	}
}
