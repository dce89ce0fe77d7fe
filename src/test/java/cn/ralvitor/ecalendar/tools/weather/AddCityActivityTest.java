package cn.ralvitor.ecalendar.tools.weather;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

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
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((City) adapter.getItem(i)).name);
        }
        assertTrue(names.indexOf("北京") >= 0);
        assertTrue(names.indexOf("北京") < names.indexOf("上海"));
    }
}
