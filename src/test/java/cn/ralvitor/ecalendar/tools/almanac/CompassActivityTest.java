package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDialShowsAroundTheNeedleAndTheDirectionTextShowsBelowTheGods() {
        String[] gods = LunarInfoProvider.getInstance().getDirectionOfGod(40).split("&");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompassActivity.class).putExtra("zhushen", gods);
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class, intent).setup().get();
        // the first god is chosen 100 ms after the start
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        TextView direction = (TextView) activity.findViewById(R.id.tv_god_dirct);
        assertEquals("财神方位:东北", direction.getText().toString());
        Rect shown = new Rect();
        assertTrue(direction.getGlobalVisibleRect(shown));
        assertEquals(direction.getHeight(), shown.height());
        // the needle over the dial is a thin bar, so the dial shows on both sides of it
        Drawable needle = ((ImageView) ((ViewGroup) activity.findViewById(R.id.compass)).getChildAt(1)).getDrawable();
        assertTrue(needle.getIntrinsicWidth() * 10 < needle.getIntrinsicHeight());
    }
}
