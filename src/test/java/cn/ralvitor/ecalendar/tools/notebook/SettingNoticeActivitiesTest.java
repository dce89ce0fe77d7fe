package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder screens a festival or countdown editor opens for a result: how long before to
 * remind, and the repeat rule with its own weekdays.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingNoticeActivitiesTest {

    private static SettingNoticeAdvanceActivity advance(long... advances) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingNoticeAdvanceActivity.class).putExtra("INTENT_ADVANCES", advances);
        return Robolectric.buildActivity(SettingNoticeAdvanceActivity.class, i).setup().get();
    }

    private static void tap(Activity a, int listId, int row) {
        ListView list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void anAddedAdvanceIsReturnedAndClearingTheLastOneMeansNoReminder() {
        SettingNoticeAdvanceActivity a = advance(0);
        tap(a, R.id.list_notice_advance, 5);
        a.findViewById(R.id.btn_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertArrayEquals(new long[]{0, 60 * 60}, shadowOf(a).getResultIntent().getLongArrayExtra("INTENT_RESULT"));

        // Unticking the only reminder falls back to the "no reminder" row.
        SettingNoticeAdvanceActivity b = advance(0);
        tap(b, R.id.list_notice_advance, 1);
        b.findViewById(R.id.btn_finish).performClick();
        assertEquals(0, shadowOf(b).getResultIntent().getLongArrayExtra("INTENT_RESULT").length);
    }

    @Test
    public void weekdaysPickedByHandBecomeAWeeklyRule() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingNoticeRepeatActivity.class)
                .putExtra("INTENT_CYCLE", 0).putExtra("INTENT_CYCLE_WEEK", 0).putExtra("INTENT_IS_NORMAL", 1);
        SettingNoticeRepeatActivity repeat = Robolectric.buildActivity(SettingNoticeRepeatActivity.class, i).setup().get();
        repeat.findViewById(R.id.ll_repeat_yourself).performClick();
        Intent own = shadowOf(repeat).getNextStartedActivityForResult().intent;
        assertEquals(SettingNoticeRepeatYourselfActivity.class.getName(), own.getComponent().getClassName());

        SettingNoticeRepeatYourselfActivity days = Robolectric.buildActivity(SettingNoticeRepeatYourselfActivity.class, own).setup().get();
        tap(days, R.id.list_notice_yourself, 0);
        tap(days, R.id.list_notice_yourself, 4);
        tap(days, R.id.list_notice_yourself, 6);
        tap(days, R.id.list_notice_yourself, 6); // ticked by mistake, unticked again
        days.findViewById(R.id.btn_back).performClick();
        Intent picked = shadowOf(days).getResultIntent();

        shadowOf(repeat).receiveResult(own, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();
        repeat.findViewById(R.id.btn_finish).performClick();
        Intent rule = shadowOf(repeat).getResultIntent();
        assertEquals(3, rule.getIntExtra("INTENT_CYCLE", -1));
        assertEquals(0b1000100, rule.getIntExtra("INTENT_CYCLE_WEEK", -1));
    }
}
