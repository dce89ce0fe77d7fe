package cn.ralvitor.ecalendar.tools.weather;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest {

    @Test
    public void listsTheSavedCitiesInTheirOrder() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        db.saveWeatherCache("101010100", "北京", "", 0, 0);
        db.saveWeatherCache("101020100", "上海", "", 0, 1);

        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_city)).getAdapter();
        assertEquals("北京", ((City) adapter.getItem(0)).name);
        assertEquals("上海", ((City) adapter.getItem(1)).name);
    }
}
