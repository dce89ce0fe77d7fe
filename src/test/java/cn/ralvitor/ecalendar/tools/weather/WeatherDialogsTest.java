package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AlarmInfo;
import cn.ralvitor.ecalendar.bean.IndexBean;

import static org.junit.Assert.assertEquals;

/** The weather alarm dialog (today's weather card) and the life index dialog (index grid). */
@RunWith(RobolectricTestRunner.class)
public class WeatherDialogsTest {

    private static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void anAlarmShowsItsKindTimeAndTextAndABadTimeHidesTheTimeLine() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherAlarmDialog dialog = new WeatherAlarmDialog(activity, R.style.Theme_CustomDialog);
        AlarmInfo alarm = new AlarmInfo();
        alarm.alarmType = "暴雨";
        alarm.alarmDegree = "蓝色";
        alarm.time = "2024-06-01 08:30:00";
        alarm.detail = "暴雨蓝色预警信号";
        alarm.desc = "预计未来6小时\\r有大雨";
        dialog.showAlarm(alarm);
        dialog.show();

        assertEquals("暴雨蓝色预警", text(dialog, R.id.textView1));
        assertEquals("06月01日 08:30发布", text(dialog, R.id.textView_date));
        assertEquals("暴雨蓝色预警信号", text(dialog, R.id.textView3));
        assertEquals("预计未来6小时\n有大雨", text(dialog, R.id.textView6));

        alarm.time = "6月1日";
        dialog.showAlarm(alarm);
        assertEquals(View.GONE, dialog.findViewById(R.id.textView_date).getVisibility());
    }

    @Test
    public void anIndexShowsItsNameWithoutTheWordIndexAndItsAdvice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherIndexDialog dialog = new WeatherIndexDialog(activity);
        IndexBean index = new IndexBean();
        index.name = "穿衣指数";
        index.detail = "建议穿薄外套";
        dialog.showIndex(index);
        dialog.show();

        assertEquals("穿衣", text(dialog, R.id.tv_title));
        assertEquals("建议穿薄外套", text(dialog, R.id.tv_content));
    }
}
