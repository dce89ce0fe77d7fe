package cn.ralvitor.ecalendar.tools.weather;

import android.view.View;
import android.widget.EditText;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest {

    @Test
    public void aSearchTheServerCannotAnswerSaysNoCityWasFound() throws Exception {
        ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_selectCity_input)).setText("杭州");
        // The search waits for typing to pause, then asks the server on a pool thread.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        String expected = activity.getString(R.string.cant_find_search_ctiy);
        for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search).getVisibility());
    }

    @Test
    public void blankInputHidesTheResultsWithoutSearching() {
        ChooseCityActivity activity = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_selectCity_input)).setText("   ");
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search).getVisibility());
    }
}
