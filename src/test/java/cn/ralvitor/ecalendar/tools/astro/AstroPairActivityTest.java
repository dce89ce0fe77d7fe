package cn.ralvitor.ecalendar.tools.astro;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.tools.astro.wheelview.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AstroPairActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void anExamplePairOpensTheMatchOfTheirTwoSigns() throws Exception {
        ServerRun.device();
        AstroPairActivity activity = Robolectric.buildActivity(AstroPairActivity.class).setup().get();
        LinearLayout pairs = (LinearLayout) activity.findViewById(R.id.layout_pair);
        // three rows, dashed lines between them
        assertTrue(ClockRun.until(() -> pairs.getChildCount() == 5));
        assertEquals("梁山伯", ((TextView) pairs.getChildAt(0).findViewById(R.id.tv_pair_name_left)).getText().toString());

        pairs.getChildAt(0).performClick();
        Intent match = shadowOf(activity).getNextStartedActivity();
        assertEquals("gemini", match.getStringExtra("aHoroscope"));
        AstroPairNextActivity page = Robolectric.buildActivity(AstroPairNextActivity.class, match).setup().get();
        // Gemini and Libra, both air signs: 7, 7, 6 and 7 of ten.
        TextView percent = (TextView) page.findViewById(R.id.tv_yuanfen);
        assertTrue(ClockRun.until(() -> percent.getText().toString().equals("67.5%")));
        assertEquals("一起参加读书会。", ((TextView) page.findViewById(R.id.tv_astro_star)).getText().toString());
    }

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
