package cn.ralvitor.ecalendar.tools.weather;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.IndexBean;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The weather page of a city with saved weather: the 15-day forecast and the life indices. */
@RunWith(RobolectricTestRunner.class)
public class WeatherViewTest {

    private WeatherMainActivity activity;

    @Before
    public void openWithSavedWeather() {
        Application app = RuntimeEnvironment.getApplication();
        WeatherBean bean = new WeatherBean();
        bean.city = "杭州";
        bean.temperature = "25";
        bean.observeType = "晴";
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        for (int i = 0; i < 15; i++) {
            DailyWeather day = new DailyWeather();
            day.date = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
            day.low = "" + (10 + i);
            day.high = "" + (20 + i);
            day.dayType = "晴";
            day.nightType = "多云";
            bean.weathers.add(day);
            c.add(Calendar.DATE, 1);
        }
        IndexBean index = new IndexBean();
        index.name = "穿衣指数";
        index.value = "较冷";
        index.detail = "建议着厚外套加毛衣等服装。";
        bean.lifeIndices.add(index);
        CalendarDatabase.getInstance(app).saveWeather("101210101", "杭州", bean.toJson(), System.currentTimeMillis());
        CalendarSettings.getInstance(app).setTags("杭州", "101210101");
        activity = Robolectric.buildActivity(WeatherMainActivity.class,
                new Intent(app, WeatherMainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private List<View> shown(int id) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    @Test
    public void theForecastListsFifteenDaysFromYesterday() {
        List<View> weeks = shown(R.id.text_1);
        List<View> dates = shown(R.id.text_2);
        assertEquals(15, weeks.size());
        assertEquals("昨天", ((TextView) weeks.get(0)).getText().toString());
        assertEquals("今天", ((TextView) weeks.get(1)).getText().toString());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 13);
        assertEquals(new SimpleDateFormat("MM/dd").format(c.getTime()), ((TextView) dates.get(14)).getText().toString());
    }

    @Test
    public void aLifeIndexTileOpensItsDetail() {
        // The indices sit further down the page's list: scroll there.
        List<View> tiles = shown(R.id.tv_text);
        for (int i = 0; tiles.isEmpty() && i < 10; i++) {
            for (View v : allLists(activity.getWindow().getDecorView())) {
                ((ListView) v).setSelection(i);
            }
            ShadowLooper.idleMainLooper();
            for (View t : shown(R.id.tv_text)) {
                if ("较冷".contentEquals(((TextView) t).getText())) tiles.add(t);
            }
        }
        assertEquals(1, tiles.size());
        ((View) tiles.get(0).getParent()).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("穿衣", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("建议着厚外套加毛衣等服装。", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    private static List<View> allLists(View v) {
        List<View> out = new ArrayList<>();
        if (v instanceof ListView && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(allLists(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void theCurveKeepsToItsGapAndTheDateToItsPlaceUnderTheBackLabel() {
        View curve = shown(R.id.temperatureView1).get(0);
        View dayIcon = shown(R.id.imageView).get(0);
        assertTrue(top(dayIcon) + dayIcon.getHeight() <= top(curve));
        assertTrue(top(curve) + curve.getHeight() <= top(shown(R.id.text_4).get(0)));

        TextView label = activity.findViewById(R.id.btn_home);
        TextView date = activity.findViewById(R.id.tv_date);
        assertTrue(date.isShown());
        assertTrue(top(label) + label.getTotalPaddingTop() + label.getLayout().getHeight()
                <= top(date) + date.getTotalPaddingTop());
    }
}
