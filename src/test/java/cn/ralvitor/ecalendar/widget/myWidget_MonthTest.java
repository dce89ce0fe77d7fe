package cn.ralvitor.ecalendar.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class myWidget_MonthTest {

    private static String text(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void nextMonthFromDecemberShowsJanuaryOfTheNextYearWithItsFirstOnWednesday() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(myWidget_Month.class, R.layout.widget_month);
        CalendarPreferences prefs = SettledPreferences.of(app);
        prefs.setMonthWidget4X3Year(2024);
        prefs.setMonthWidget4X3Month(12);

        new myWidget_Month().onReceive(app, new Intent(myWidget_Month.NEXT_MONTH_ACTION));

        View root = widgets.getViewFor(id);
        assertEquals("2025年1月", text(root, "tv_wm_month"));
        assertEquals(2025, prefs.getMonthWidget4X3Year());
        assertEquals(1, prefs.getMonthWidget4X3Month());
        // Sunday first: 29, 30, 31 December, then 1 January in the fourth cell.
        assertEquals("日", text(root, "textView_widgetMonth_title_1"));
        assertEquals("29", text(root, "TextView01"));
        assertEquals("1", text(root, "TextView04"));
        // Under each day its lunar date, or the solar term when one falls on it.
        assertEquals("初二", text(root, "TextView46"));
        assertEquals("小寒", text(root, "TextView50"));
    }

    @Test
    public void theNewMonthWidgetListsTodaysCountAndSaysSoWhenThereIsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(NewWidget_Month.class, R.layout.widget_newmonth);
        // The start imports the bundled festivals on a thread of its own, and on a festival day its
        // reminder is one of today's items: let the import end, then take the festivals away.
        CalendarPreferences prefs = CalendarPreferences.getInstance(app);
        for (int i = 0; i < 100 && TextUtils.isEmpty(prefs.getFestivalsData()); i++) Thread.sleep(50);
        synchronized (HolidayManager.class) {
            CalendarDatabase db = CalendarDatabase.getInstance(app);
            db.markSystemEventsDeleted();
            db.deleteDeletedSystemEvents();
        }

        new NewWidget_Month().onReceive(app, new Intent(NewWidget_Month.UPDATE_ACTION));

        View root = widgets.getViewFor(id);
        assertEquals("今天0项", text(root, "tv_wm_todayTotalTaskNum"));
        assertEquals(app.getString(R.string.no_notice_no_task), text(root, "tv_wm_taskContent1"));
    }
}
