/*
 * Lets the user pick the background transparency of a 4x4 weather trend home-screen widget and
 * then applies it. onCreate reads the widget id and presets a cancelled result. initViews shows
 * only the 4x4 preview over the current wallpaper and ties the seek bar to the preview's alpha. On
 * save, onClick stores style and alpha under a per-widget key, refreshes the widget through
 * updateWidget and closes. The alpha field is shared between the seek bar listener and the save
 * handler.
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

public class ConfigureWeatherTrendWidget4x4Activity extends Activity implements View.OnClickListener {

    private ImageView       bgImage;
    /**
     * Alpha for the preview and the saved value, from 0 to 255, where 255 is fully opaque.
     */
    private int             alpha                   = 255;
    private CalendarPreferences calendarPreferences;
    private ImageView       bgImage2x1;
    private ImageView       bgImage4x2;
    private ImageView       bgImage4x3;
    private ImageView       bgImage4x4;
    private RelativeLayout  backButton;
    private RelativeLayout  saveButton;
    private int             widgetId;
    private Context         context;
    private SeekBar         seekBar;
    private TextView        numText;
    private TextView        syncText;
    private int             style                   = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android only accepts window features before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            // Without extras, widgetId stays 0. With extras but no id key, it also defaults to 0.
            this.widgetId = localBundle.getInt("appWidgetId", 0);
            Intent localIntent = new Intent();
            localIntent.putExtra("appWidgetId", this.widgetId);
            // Result 0 is RESULT_CANCELED, so leaving without saving cancels the widget placement
            // until updateWidget replaces it with RESULT_OK.
            setResult(0, localIntent);
        }

        calendarPreferences = CalendarPreferences.getInstance(context);
        setContentView(R.layout.configure_activity2);

        initViews();
    }

    private void initViews() {
        bgImage = (ImageView) findViewById(R.id.img_bg);
        // The layout holds one frame per widget size, and only the 4x4 frame is shown here.
        bgImage.setVisibility(View.GONE);
        bgImage2x1 = (ImageView) findViewById(R.id.img_bg2x1);
        bgImage2x1.setVisibility(View.GONE);
        bgImage4x2 = (ImageView) findViewById(R.id.img_bg4x2);
        bgImage4x2.setVisibility(View.GONE);
        bgImage4x3 = (ImageView) findViewById(R.id.img_bg4x3);
        bgImage4x3.setVisibility(View.GONE);
        bgImage4x4 = (ImageView) findViewById(R.id.img_bg4x4);
        bgImage4x4.setVisibility(View.VISIBLE);
        bgImage4x4.setImageResource(R.drawable.widget_b_10);
        ImageView bgImg = (ImageView) findViewById(R.id.img_bg4x4_preview);
        bgImg.setImageResource(R.drawable.widget_4_4_weather);
        backButton = (RelativeLayout) findViewById(R.id.btn_widgetset_back);
        saveButton = (RelativeLayout) findViewById(R.id.btn_widgetset_save);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        numText = (TextView) findViewById(R.id.tv_widgetset_num);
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
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                numText.setText(progress + "%");
                // Progress is the transparency percent and is inverted into alpha: 30 gives
                // (100-30)*255/100 = 178 by integer division, 100 gives 0 and 0 gives 255.
                alpha = (100 - progress) * 255 / 100;
                bgImage4x4.setAlpha(alpha);
            }
        });
        ImageView img_bg = (ImageView) findViewById(R.id.img_widgetset_bg);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // Puts the device wallpaper behind the preview so the transparency can be judged against
        // it.
        img_bg.setImageDrawable(wallpaperDrawable);

        // Set after the listener is attached, so a change to 100 goes through onProgressChanged
        // and starts with the label "100%" and alpha 0.
        seekBar.setProgress(100);
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // 将透明度写进widget存进sharedpreference
            calendarPreferences.setStringValue("widget" + widgetId, "" + style + alpha);
            updateWidget();
            finish();
        } else if (v == backButton) {
            finish();
        } else if (v == syncText) {
            Intent intent = new Intent(ConfigureWeatherTrendWidget4x4Activity.this, WebViewActivity.class);
            intent.putExtra("isFromWidget", true);
            intent.putExtra("webTitle", getResources().getString(R.string.settings_widget_stop));
            intent.putExtra("webUrl", "http://www.calendar-help.example/s_html/clockhelp/index.html");
            ConfigureWeatherTrendWidget4x4Activity.this.startActivity(intent);
        }
    }

    public void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_weathertrendwidget4x4);
        // Pushes the bare layout for this id; no views inside it are changed here.
        appWidgetManager.updateAppWidget(this.widgetId, remoteViews);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
        Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERTRENDWIDGET4x4.UPDATE");
        sendBroadcast(intent);
        // RESULT_OK with the id confirms the widget to the host and replaces the cancelled result
        // set in onCreate. finish, called right after, delivers it.
        setResult(RESULT_OK, resultValue);
    }

}
