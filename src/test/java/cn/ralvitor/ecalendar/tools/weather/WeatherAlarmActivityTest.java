package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AlarmInfo;
import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherAlarmActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    private ListView list(AlarmInfo alarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherAlarmActivity.class)
                .putExtra("alarmData", alarm.toJson()).putExtra("city", "杭州");
        WeatherAlarmActivity activity = Robolectric.buildActivity(WeatherAlarmActivity.class, intent).setup().get();
        return (ListView) activity.findViewById(R.id.lv_related);
    }

    private View header(AlarmInfo alarm) {
        ListView list = list(alarm);
        return list.getAdapter().getView(0, null, list);
    }

    private static AlarmInfo alarm(String time) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.alarmType = "暴雨";
        alarm.alarmDegree = "蓝色";
        alarm.time = time;
        alarm.desc = "预计未来6小时\\r有大雨";
        return alarm;
    }

    @Test
    public void showsTheAlarmItsCityPublishTimeAndText() {
        View header = header(alarm("2024-06-01 08:30:00"));
        String publish = header.getContext().getString(R.string.publish);
        String yujing = header.getContext().getString(R.string.weather_alarm_yujing);

        assertEquals("暴雨蓝色" + yujing, ((TextView) header.findViewById(R.id.tv_alarm_name)).getText().toString());
        assertEquals("杭州", ((TextView) header.findViewById(R.id.tv_alarm_city)).getText().toString());
        assertEquals("06月01日 08:30" + publish, ((TextView) header.findViewById(R.id.tv_alarm_time)).getText().toString());
        assertEquals("预计未来6小时\n有大雨", ((TextView) header.findViewById(R.id.tv_alarm_desc)).getText().toString());
    }

    @Test
    public void aFirstPageThatFailedIsAskedForAgainWhenTheUserScrollsToTheEnd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final ListView list = list(alarm("2024-06-01 08:30:00")); // no network: page 1 fails
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        ServerRun.device();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // the header, the footer and the stand-in's three weather items
        assertTrue("page 1 was not loaded", ServerRun.until(() -> list.getAdapter().getCount() == 5));
    }

    @Test
    public void aTimeInAnotherFormHidesTheTimeRow() {
        View header = header(alarm("昨天"));
        assertEquals(View.GONE, header.findViewById(R.id.tv_alarm_time).getVisibility());
    }
}
