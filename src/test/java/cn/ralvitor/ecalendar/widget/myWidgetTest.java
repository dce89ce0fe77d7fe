package cn.ralvitor.ecalendar.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day widget: on an update it shows this month, the weekday and the lunar date, each text whole. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class myWidgetTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anUpdateShowsTheMonthAndTheLunarDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(myWidget.class, R.layout.widget);
        new myWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        // The day is worked out on a worker thread, then drawn from the main looper.
        Calendar today = Calendar.getInstance();
        String month = String.format("%d/%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        for (int i = 0; i < 60 && !month.equals(text(widgets.getViewFor(id), R.id.tv_date)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        View root = widgets.getViewFor(id);
        assertEquals(month, text(root, R.id.tv_date));
        assertTrue(text(root, R.id.tv_nl_month).endsWith("月"));
        assertTrue(text(root, R.id.tv_nl_date).matches("[初十廿三].*"));
        // Placed at its 4x1 width (widget_day_info's 250dp), each text gets the width it needs.
        root.measure(View.MeasureSpec.makeMeasureSpec((int) (250 * app.getResources().getDisplayMetrics().density),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        for (int tv : new int[] {R.id.tv_date, R.id.tv_week, R.id.tv_week_num, R.id.tv_nl_month, R.id.tv_nl_date}) {
            TextView t = root.findViewById(tv);
            assertTrue(t.getText() + " cut", t.getMeasuredWidth() >= t.getPaint().measureText(t.getText().toString()));
        }
    }
}
