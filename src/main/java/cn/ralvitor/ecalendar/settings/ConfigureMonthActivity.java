/*
 * Lets the user set the background transparency of a month widget and save it for one widget id.
 * onCreate reads the widget id and presets a cancelled result. initViews shows only the 4x3
 * background preview over the wallpaper and wires a seek bar that turns a percentage into the
 * alpha field. On save, onClick stores style and alpha in CalendarPreferences, then updateWidget
 * pushes the layout, broadcasts the provider's update action, returns RESULT_OK and finishes.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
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
import cn.ralvitor.ecalendar.widget.myWidget_Month;

public class ConfigureMonthActivity extends Activity implements View.OnClickListener{
    private Context context;
    private int appWidgetId;
    private CalendarPreferences prefs;
    private ImageView imgBg, imgBg2x1, imgBg4x2, imgBg4x3, imgBg4x4;
    private RelativeLayout backButton, saveButton;
    private SeekBar seekBar;
    private TextView numberText, syncText;
    /**
     * Opacity from 0 (transparent) to 255 (opaque), rewritten on each seek bar change and saved as
     * part of the preference string.
     */
    private int alpha = 255;
    /**
     * Background style number written in front of alpha when saving; nothing in this class changes
     * it from 1.
     */
    private int bgStyle = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // With a cancelled result holding the widget id already set, leaving without
                // saving tells the widget host that configuration was abandoned.
                setResult(RESULT_CANCELED, resultValue);
            }
            prefs = CalendarPreferences.getInstance(context);
            
            
            setContentView(R.layout.configure_activity2);
            initViews();
    }
    
    private void initViews(){
        imgBg = (ImageView)findViewById(R.id.img_bg);
        // Only the 4x3 background and its preview are made visible; the other size variants in the
        // shared layout stay hidden.
        imgBg.setVisibility(View.GONE);
        imgBg2x1 = (ImageView)findViewById(R.id.img_bg2x1);
        imgBg2x1.setVisibility(View.GONE);
        imgBg4x2 = (ImageView)findViewById(R.id.img_bg4x2);
        imgBg4x2.setVisibility(View.GONE);
        imgBg4x3 = (ImageView)findViewById(R.id.img_bg4x3);
        imgBg4x3.setVisibility(View.VISIBLE);
        imgBg4x4 = (ImageView)findViewById(R.id.img_bg4x4);
        imgBg4x4.setVisibility(View.GONE);
        imgBg4x3.setImageResource(R.drawable.widget_b_10);
        ImageView imgPreV = (ImageView)findViewById(R.id.img_bg4x3_preview);
        imgPreV.setVisibility(View.VISIBLE);
        imgPreV.setImageResource(R.drawable.widget_4_3);
        backButton = (RelativeLayout) findViewById(R.id.btn_widgetset_back);
        saveButton = (RelativeLayout) findViewById(R.id.btn_widgetset_save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        numberText = (TextView)findViewById(R.id.tv_widgetset_num);
        seekBar = (SeekBar)findViewById(R.id.sb_widgetset_seekBar);
        syncText = (TextView) findViewById(R.id.tv_how_sync);
        syncText.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                numberText.setText(arg1 + "%");
                // Turns the transparency percentage into an alpha: 40% gives 255 * 60 / 100 = 153,
                // 100% gives 0 and 0% gives 255; multiplying before dividing keeps the integer
                // result exact enough.
                alpha = 255 * (100 - arg1) / 100;
                imgBg4x3.setAlpha(alpha);
            }
        });
        
        ImageView bgImg = (ImageView)findViewById(R.id.img_widgetset_bg);
        // The current wallpaper is drawn behind the preview so the chosen transparency can be
        // judged against it.
        bgImg.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
        // Setting progress after the listener is attached lets the listener fill in the label and
        // alpha, provided the value actually changes.
        seekBar.setProgress(100);
    }
    
    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // The leading empty string forces text concatenation instead of integer addition:
            // style 1 with alpha 153 is stored as "1153" under a key such as "widget42", not as
            // 154.
            prefs.setStringValue("widget" + appWidgetId, "" + bgStyle + alpha);
            updateWidget();
            finish();
        } else if (v == backButton) {
            finish();
        } else if (v == syncText) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("isFromWidget", true);
            intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
            intent.putExtra("webUrl", "http://www.calendar-help.example/s_html/clockhelp/index.html");
            startActivity(intent);
        }
    }

    public void updateWidget() {
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_month);
      // Applies a bare instance of the month layout; the broadcast below asks the provider to draw
      // the actual content.
      appWidgetManager.updateAppWidget(appWidgetId, views);
      Intent resultValue = new Intent();
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      
      Intent intent = new Intent(myWidget_Month.UPDATE_ACTION);
      sendBroadcast(intent);
      
      // RESULT_OK with the widget id tells the host the widget may be placed.
      setResult(RESULT_OK, resultValue);
      finish();
    }
}
