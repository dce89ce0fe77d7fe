package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void blankInputHidesTheResultsWithoutSearching() {
        ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_selectCity_input)).setText("   ");
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search).getVisibility());
        // A search would have shown its progress bar.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_searching).getVisibility());
    }

    @Test
    public void theNetworksCityAndTheHotCitiesShowAndACityIsFoundByName() throws Exception {
        ServerRun.device();
        ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        TextView located = activity.findViewById(R.id.textView_gpsCity);
        GridView hot = activity.findViewById(R.id.hot_national);
        assertTrue(ClockRun.until(() -> located.getText().toString().equals("杭州.浙江.中国")));
        assertTrue(ClockRun.until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 5));

        EditText input = activity.findViewById(R.id.edt_selectCity_input);
        input.setText("北京");
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ListView results = activity.findViewById(R.id.lv_search);
        assertTrue(ClockRun.until(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1));
        shadowOf(results).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent chosen = shadowOf(activity).getResultIntent();
        assertEquals("北京", chosen.getStringExtra("cityname"));
        assertEquals("101010100", chosen.getStringExtra("citykey"));

        // A name the server knows no city by.
        ChooseCityActivity again = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.edt_selectCity_input)).setText("火星");
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        String none = again.getString(R.string.cant_find_search_ctiy);
        assertTrue(ClockRun.until(() -> none.equals(ShadowToast.getTextOfLatestToast())));
    }
}
