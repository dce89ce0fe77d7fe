package cn.ralvitor.ecalendar.tools.weather;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AlarmInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeatherAlarmActivityTest {

    private View header(AlarmInfo alarm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherAlarmActivity.class)
                .putExtra("alarmData", alarm.toJson()).putExtra("city", "杭州");
        WeatherAlarmActivity activity = Robolectric.buildActivity(WeatherAlarmActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_related);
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
    public void aTimeInAnotherFormHidesTheTimeRow() {
        View header = header(alarm("昨天"));
        assertEquals(View.GONE, header.findViewById(R.id.tv_alarm_time).getVisibility());
    }
}
