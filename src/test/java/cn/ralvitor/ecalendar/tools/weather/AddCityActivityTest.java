package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.City;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CityWeatherManager;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddCityActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void aCityChosenToAddIsListedWithItsWeatherFromTheServer() throws Exception {
        Application app = (Application) ServerRun.device();
        CalendarDatabase.getInstance(app).saveWeatherCache("101210101", "杭州", "", 0, 0);
        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class).setup().get();

        activity.findViewById(R.id.btn_add).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("cityname", "北京").putExtra("citykey", "101010100").putExtra("province", "北京"));

        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_city)).getAdapter();
        assertTrue(ClockRun.until(() -> {
            for (int i = 0; i < adapter.getCount(); i++) {
                City city = (City) adapter.getItem(i);
                // today's high of Beijing in the server's data
                if (city.name.equals("北京") && city.timezone.equals("7")) return true;
            }
            return false;
        }));
    }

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

    @Test
    public void aCityDraggedToAnotherPlaceKeepsItsOwnWeather() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        db.saveWeatherCache("101010100", "北京", "", 0, 0);
        db.saveWeatherCache("101020100", "上海", "", 0, 1);
        CityWeatherManager manager = CityWeatherManager.getInstance(app);
        manager.loadCities();
        int from = -1;
        for (int i = 0; i < manager.getCityItems().size(); i++) {
            if (manager.getCityItems().get(i).name.equals("北京")) from = i;
        }
        int to = manager.getCityItems().size() - 1;

        manager.moveCity(from, to);

        assertEquals("北京", manager.getCityItems().get(to).name);
        assertEquals("北京", manager.getCityWeathers().get(to).city);
    }
}
