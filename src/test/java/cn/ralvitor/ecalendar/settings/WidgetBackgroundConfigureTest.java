package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.widget.MyWidget_daoshuri;
import cn.ralvitor.ecalendar.widget.NewWidget_Month;
import cn.ralvitor.ecalendar.widget.WeatherTrendWidget4x4;
import cn.ralvitor.ecalendar.widget.myWidget;
import cn.ralvitor.ecalendar.widget.myWidget_Month;
import cn.ralvitor.ecalendar.widget.myWidget_weather;
import cn.ralvitor.ecalendar.widget.myWidget_weather2;
import cn.ralvitor.ecalendar.widget.myWidget_weather4x1;
import cn.ralvitor.ecalendar.bean.CalendarEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget background screens, started by the launcher with the new widget's id: the user sets
 * the transparency over the wallpaper, saves, and the widget keeps it under its own id.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetBackgroundConfigureTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        SettledPreferences.of(app); // the app's writes are read back below
    }

    /** As the launcher does: binds the new id to the widget, then asks its configure screen. */
    private Intent configure(Class<?> widget, int widgetId) {
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(widgetId, new ComponentName(app, widget));
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    /** Sets 40% transparency (alpha 153), saves, and checks what the launcher and the widget get. */
    private void savesFortyPercent(Class<? extends Activity> screen, Class<?> widget, int widgetId, String widgetAction) {
        Activity a = Robolectric.buildActivity(screen, configure(widget, widgetId)).setup().get();
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        ((SeekBar) a.findViewById(R.id.sb_widgetset_seekBar)).setProgress(40);
        assertEquals("40%", ((TextView) a.findViewById(R.id.tv_widgetset_num)).getText().toString());
        a.findViewById(R.id.btn_widgetset_save).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(widgetId, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("1153", CalendarPreferences.getInstance(app).getStringByKey("widget" + widgetId));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(widgetAction, sent.get(sent.size() - 1).getAction());
        assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId));
    }

    @Test
    public void theDayWidgetKeepsItsTransparency() {
        savesFortyPercent(ConfigureDayActivity.class, myWidget.class, 11, "cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGET4X1_STARTDIALOG");
    }

    @Test
    public void theMonthWidgetKeepsItsTransparency() {
        savesFortyPercent(ConfigureMonthActivity.class, myWidget_Month.class, 12, "cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
    }

    @Test
    public void theNewMonthWidgetKeepsItsTransparency() {
        savesFortyPercent(ConfigureNewMonthActivity.class, NewWidget_Month.class, 13, "cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.NEWMONTHWIDGET.UPDATE");
    }

    @Test
    public void theWeatherWidgetKeepsItsTransparency() {
        savesFortyPercent(ConfigureWeatherActivity.class, myWidget_weather.class, 14, "cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETNOTE4X2_STARDIALOG");
    }

    @Test
    public void theSecondWeatherWidgetKeepsItsTransparency() {
        savesFortyPercent(ConfigureWeatherActivity2.class, myWidget_weather2.class, 15, "cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETWEATHER2_STARDIALOG");
    }

    @Test
    public void theWeather4x1WidgetKeepsItsTransparency() {
        savesFortyPercent(ConfigureWeatherActivity4x1.class, myWidget_weather4x1.class, 16, "cn.ralvitor.ecalendar.play_com.example.android.weather4x1.DIALOG");
    }

    @Test
    public void theWeatherTrendWidgetKeepsItsTransparency() {
        savesFortyPercent(ConfigureWeatherTrendWidget4x4Activity.class, WeatherTrendWidget4x4.class, 17, "cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WEATHERTRENDWIDGET4x4.UPDATE");
    }

    @Test
    public void theCountdownWidgetTakesTheChosenDayAndItsBackground() {
        CalendarEvent e = new CalendarEvent();
        e.title = "结婚纪念日";
        e.lineType = 2;
        e.isNormal = 1;
        // Dated tomorrow, yearly: the list keeps the six nearest days, among them the festivals the app imports at its start.
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DATE, 1);
        e.syear = 2020;
        e.smonth = tomorrow.get(java.util.Calendar.MONTH) + 1;
        e.sdate = tomorrow.get(java.util.Calendar.DAY_OF_MONTH);
        e.cycle = 1;
        int eventId = (int) CalendarDatabase.getInstance(app).insertEvent(e);

        ConfigureDaoshuriActivity list = Robolectric.buildActivity(ConfigureDaoshuriActivity.class, configure(MyWidget_daoshuri.class, 18)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView days = (ListView) list.findViewById(R.id.lv_daoshuriconf);
        int row = -1;
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            TextView title = (TextView) days.getAdapter().getView(i, null, days).findViewById(R.id.tv_title);
            if ("结婚纪念日".equals(title.getText().toString())) row = i;
        }
        assertTrue("the day is listed", row >= 0);
        days.performItemClick(null, row, row);
        assertEquals(eventId, CalendarPreferences.getInstance(app).getDaoShuriValue(18));

        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ConfigureDaoshuriBackground.class.getName(), next.intent.getComponent().getClassName());
        ConfigureDaoshuriBackground background = Robolectric.buildActivity(ConfigureDaoshuriBackground.class, next.intent).setup().get();
        ((SeekBar) background.findViewById(R.id.sb_widgetset_seekBar)).setProgress(40);
        background.findViewById(R.id.btn_widgetset_save).performClick();
        assertTrue(background.isFinishing());
        assertEquals("1153", CalendarPreferences.getInstance(app).getStringByKey("widget18"));

        shadowOf(list).receiveResult(next.intent, shadowOf(background).getResultCode(), shadowOf(background).getResultIntent());
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(18, shadowOf(list).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        boolean updated = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            updated |= "cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.DAOSHURI.UPDATE".equals(sent.getAction())
                    && sent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) == 18;
        }
        assertTrue(updated);
    }
}
