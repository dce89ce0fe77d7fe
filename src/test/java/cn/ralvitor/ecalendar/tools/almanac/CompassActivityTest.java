package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Intent;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    @Test
    public void eachGodShowsItsDirectionOfTheDay() {
        // The directions the almanac hands on for a 甲 day.
        String[] gods = LunarInfoProvider.getInstance().getDirectionOfGod(40).split("&");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompassActivity.class).putExtra("zhushen", gods);
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class, intent).setup().get();
        TextView direction = (TextView) activity.findViewById(R.id.tv_god_dirct);

        activity.findViewById(R.id.iv_xi).performClick();
        assertEquals("喜神方位:东北", direction.getText().toString());
        activity.findViewById(R.id.iv_fu).performClick();
        assertEquals("福神方位:东南", direction.getText().toString());
    }
}
