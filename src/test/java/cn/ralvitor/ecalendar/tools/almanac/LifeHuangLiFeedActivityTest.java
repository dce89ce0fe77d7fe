package cn.ralvitor.ecalendar.tools.almanac;

import android.view.View;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LifeHuangLiFeedActivityTest {

    @Test
    public void aFirstPageThatCannotBeLoadedReplacesTheListWithTheFailure() throws Exception {
        LifeHuangLiFeedActivity activity = Robolectric.buildActivity(LifeHuangLiFeedActivity.class).setup().get();
        TextView noData = (TextView) activity.findViewById(R.id.tv_nodata);
        for (int i = 0; i < 100 && noData.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.getDataFailed2), noData.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_data).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_related).getVisibility());
    }
}
