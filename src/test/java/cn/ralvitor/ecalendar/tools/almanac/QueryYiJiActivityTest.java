package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueryYiJiActivityTest {

    @Test
    public void anActivityPickedUnderTheJiTabSearchesTheDaysThatForbidIt() {
        QueryYiJiActivity query = Robolectric.buildActivity(QueryYiJiActivity.class).setup().get();
        query.findViewById(R.id.rl_ji).performClick();
        LinearLayout content = (LinearLayout) query.findViewById(R.id.ll_content);
        LinearLayout firstGroupLines = (LinearLayout) content.getChildAt(0).findViewById(R.id.ll_line);
        TextView firstItem = (TextView) firstGroupLines.getChildAt(0).findViewById(R.id.tv0);
        String picked = firstItem.getText().toString();
        assertEquals(query.getResources().getStringArray(R.array.yiji_marriage)[0], picked);
        firstItem.performClick();

        Intent next = shadowOf(query).getNextStartedActivity();
        assertEquals(ChooseDayActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isYi", true));
        ChooseDayActivity choose = Robolectric.buildActivity(ChooseDayActivity.class, next).setup().get();
        assertEquals(choose.getString(R.string.card_ji) + picked, ((TextView) choose.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((ViewGroup) choose.findViewById(R.id.change_view)).getChildCount() > 0);
    }
}
