package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.widget.MyWidget_daoshuri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The countdown widget's setup: it lists the user's countdowns and birthdays, soonest first, and
 * the one linked (after its background is saved) shows on the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureDaoshuriActivityTest {

    private static void save(String title, int subCatId, int cycle, int daysAhead, int yearsBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysAhead);
        CalendarEvent e = new CalendarEvent();
        e.lineType = 2;
        e.title = title;
        e.subCatId = subCatId;
        e.cycle = cycle;
        e.syear = c.get(Calendar.YEAR) - yearsBack;
        e.smonth = c.get(Calendar.MONTH) + 1;
        e.sdate = c.get(Calendar.DAY_OF_MONTH);
        e.shour = 9;
        CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).insertEvent(e);
    }

    @Test
    public void itListsCountdownsAndBirthdaysAndTheLinkedOneShowsOnTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        save("考研", 1005, 0, 10, 0);
        save("妈妈", 1003, 1, 3, 50);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MyWidget_daoshuri.class, R.layout.widget_daoshuri);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ConfigureDaoshuriActivity activity = Robolectric.buildActivity(ConfigureDaoshuriActivity.class, configure)
                .setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.lv_daoshuriconf);
        List<String> titles = new ArrayList<>();
        int countdown = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            if (titles.get(i).equals("考研")) countdown = i;
        }
        // the birthday in 3 days comes before the countdown in 10 days
        assertTrue(titles.toString(), titles.indexOf("妈妈") >= 0 && titles.indexOf("妈妈") < countdown);

        list.performItemClick(list.getAdapter().getView(countdown, null, list), countdown, countdown);
        Intent background = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ConfigureDaoshuriBackground.class.getName(), background.getComponent().getClassName());
        shadowOf(activity).receiveResult(background, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the widget loads the linked item on a worker thread, then draws it on the main one
        TextView title = null;
        for (int i = 0; i < 100 && (title == null || !"考研".contentEquals(title.getText())); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            title = widgets.getViewFor(widgetId).findViewById(R.id.tv_widgetdaoshuri_title);
        }
        assertEquals("考研", title.getText().toString());
    }
}
