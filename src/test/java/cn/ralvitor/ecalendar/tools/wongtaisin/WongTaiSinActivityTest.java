package cn.ralvitor.ecalendar.tools.wongtaisin;

import android.content.Intent;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WongTaiSinActivityTest {

    @Test
    public void withNoLotDrawnTodayTheTempleIsShownAndItsIntroductionOpens() {
        WongTaiSinActivity activity = Robolectric.buildActivity(WongTaiSinActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.iv_click_zone).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_introduce).getVisibility());
    }

    @Test
    public void aLotAlreadyDrawnTodayIsShownAgainInsteadOfANewDraw() {
        CalendarPreferences prefs = CalendarPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserHuangDaXianQianId(7);
        prefs.setUserHuangDaXianQianTime(System.currentTimeMillis());

        WongTaiSinActivity activity = Robolectric.buildActivity(WongTaiSinActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("qianId", -1));
        assertTrue(activity.isFinishing());
    }
}
