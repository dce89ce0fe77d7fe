package cn.ralvitor.ecalendar.tools.astro;

import android.content.Intent;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.astro.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AstroPairActivityTest {

    @Test
    public void theWheelSignsAreSwappedAndSentToTheResultAndKeptForNextTime() {
        AstroPairActivity activity = Robolectric.buildActivity(AstroPairActivity.class).setup().get();
        String[] keys = activity.getResources().getStringArray(R.array.astro_key);
        WheelView left = (WheelView) activity.findViewById(R.id.left_wheelView);
        WheelView right = (WheelView) activity.findViewById(R.id.right_wheelView);
        assertEquals(7, left.getCurrentItem());
        assertEquals(5, right.getCurrentItem());

        activity.findViewById(R.id.image_switch).performClick();
        activity.findViewById(R.id.btn_pair).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AstroPairNextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(keys[5], next.getStringExtra("aHoroscope"));
        assertEquals(keys[7], next.getStringExtra("bHoroscope"));

        AstroPairActivity again = Robolectric.buildActivity(AstroPairActivity.class).setup().get();
        assertEquals(5, ((WheelView) again.findViewById(R.id.left_wheelView)).getCurrentItem());
        assertEquals(7, ((WheelView) again.findViewById(R.id.right_wheelView)).getCurrentItem());
    }
}
