package cn.ralvitor.ecalendar.tools.calculate;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalculateActivityTest {

    @Test
    public void theSecondTabGivesTheDate100DaysAfterToday() {
        CalculateActivity activity = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        TextView tab = (TextView) activity.findViewById(R.id.tv_distance);
        assertEquals("日期推算", tab.getText().toString());
        tab.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_tuisuan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_jiange).getVisibility());

        ((EditText) activity.findViewById(R.id.editText1)).setText("100");
        activity.findViewById(R.id.button3).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 100);
        String text = ((TextView) activity.findViewById(R.id.textView_tuisuan_result)).getText().toString();
        assertTrue(text, text.contains(String.format("公历:%d年%02d月%02d日", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE))));
    }

    @Test
    public void theIntervalIsShownAndAMissingDayCountIsAskedFor() {
        CalculateActivity activity = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        TextView interval = (TextView) activity.findViewById(R.id.textView_jiange_result);
        assertEquals(View.GONE, interval.getVisibility());
        activity.findViewById(R.id.button2).performClick();
        assertEquals(View.VISIBLE, interval.getVisibility());
        assertTrue(interval.getText().length() > 0);

        EditText days = (EditText) activity.findViewById(R.id.editText1);
        days.setText(" ");
        activity.findViewById(R.id.button3).performClick();
        assertNotNull(days.getError());
        assertEquals("请输入天数", days.getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.textView_tuisuan_result).getVisibility());
    }

    @Test
    public void aDayCountTooLargeIsAskedForAgain() {
        CalculateActivity activity = Robolectric.buildActivity(CalculateActivity.class).setup().get();
        activity.findViewById(R.id.tv_distance).performClick();
        EditText days = (EditText) activity.findViewById(R.id.editText1);
        days.setText("3000000000");
        activity.findViewById(R.id.button3).performClick();
        assertNotNull(days.getError());
        assertEquals("请输入天数", days.getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.textView_tuisuan_result).getVisibility());
    }
}
