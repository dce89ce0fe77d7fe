package cn.ralvitor.ecalendar.tools.weather;

import android.view.View;
import android.widget.EditText;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    @Test
    public void blankInputHidesTheResultsWithoutSearching() {
        ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_selectCity_input)).setText("   ");
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search).getVisibility());
        // A search would have shown its progress bar.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_searching).getVisibility());
    }
}
