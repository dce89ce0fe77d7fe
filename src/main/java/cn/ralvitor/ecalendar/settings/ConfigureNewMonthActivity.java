/*
 * Sets the background transparency of the newer month widget, using the 4x4 preview, and saves it
 * per widget id. onCreate presets a cancelled result and reads the widget id from the launching
 * intent. initViews maps seek bar progress to the alpha field and shows it on the preview over the
 * wallpaper. The save button writes style and alpha to CalendarPreferences and calls updateWidget,
 * which refreshes the widget, broadcasts an update action and sets RESULT_OK before onClick
 * finishes.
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

public class ConfigureNewMonthActivity extends Activity implements View.OnClickListener{
    private Context context;
    private int appWidgetId;
    private CalendarPreferences prefs;
    private ImageView imgBg, imgBg2x1, imgBg4x2, imgBg4x3, imgBg4x4;
    private RelativeLayout backButton, saveButton;
    private SeekBar seekBar;
    private TextView numberText, syncText;
    /**
     * Opacity 0 to 255 written by the seek bar listener and read only when saving.
     */
    private int alpha = 255;
    /**
     * Style digit stored before alpha; it stays 1 in this class.
     */
    private int bgStyle = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cancelled result is set first so that even a launch without extras reports
        // cancellation if the user leaves.
        setResult(RESULT_CANCELED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // When extras exist, the cancelled result is replaced by one that also carries the
                // widget id.
                setResult(RESULT_CANCELED, resultValue);
            }
            prefs = CalendarPreferences.getInstance(context);
            
            
            setContentView(R.layout.configure_activity2);
            initViews();
    }
    
    private void initViews(){
        imgBg = (ImageView)findViewById(R.id.img_bg);
        imgBg.setVisibility(View.GONE);
        imgBg2x1 = (ImageView)findViewById(R.id.img_bg2x1);
        imgBg2x1.setVisibility(View.GONE);
        imgBg4x2 = (ImageView)findViewById(R.id.img_bg4x2);
        imgBg4x2.setVisibility(View.GONE);
        imgBg4x3 = (ImageView)findViewById(R.id.img_bg4x3);
        imgBg4x3.setVisibility(View.GONE);
        imgBg4x4 = (ImageView)findViewById(R.id.img_bg4x4);
        // Only the 4x4 background is shown, with the 4x4 preview image on top.
        imgBg4x4.setVisibility(View.VISIBLE);
        imgBg4x4.setImageResource(R.drawable.widget_b_10);
        ImageView imgPreV = (ImageView)findViewById(R.id.img_bg4x4_preview);
        imgPreV.setImageResource(R.drawable.widget_4_4);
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
                // Progress p becomes alpha 255 * (100 - p) / 100; for example 25% gives 255 * 75 /
                // 100 = 191.
                alpha = 255 * (100 - arg1) / 100;
                imgBg4x4.setAlpha(alpha);
            }
        });
        
        ImageView bgImg = (ImageView)findViewById(R.id.img_widgetset_bg);
        bgImg.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
        // Called after the listener is in place so the label and alpha follow the starting value
        // whenever it differs from the current progress.
        seekBar.setProgress(100);
    }
    
    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // Stored as text, so style 1 and alpha 191 give "1191" under "widget" plus the widget
            // id.
            prefs.setStringValue("widget" + appWidgetId, "" + bgStyle + alpha);
            updateWidget();
            finish();
        } else if (v == backButton) {
            finish();
        } else if (v == syncText) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
            intent.putExtra("isFromWidget", true);
            intent.putExtra("webUrl", "http://www.calendar-help.example/s_html/clockhelp/index.html");
            // Opens a help page inside the app's WebViewActivity, flagged as opened from a widget.
            startActivity(intent);
        }
    }

    public void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_newmonth);
        // Pushes a plain instance of the new month layout; the broadcast that follows asks the
        // provider to redraw it with data.
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        
        Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.NEWMONTHWIDGET.UPDATE");
        sendBroadcast(intent);
        
        // Unlike the older month screen, this method does not finish; the save branch of onClick
        // finishes afterwards.
        setResult(RESULT_OK, resultValue);
    }
}
