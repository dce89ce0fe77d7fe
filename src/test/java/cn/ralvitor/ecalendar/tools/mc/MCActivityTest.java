package cn.ralvitor.ecalendar.tools.mc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MCActivityTest {

    @Test
    public void aPeriodStartingTodayIsSavedAndTheCalendarCallsTodayItsFirstDay() throws Exception {
        MCActivity settings = Robolectric.buildActivity(MCActivity.class).setup().get();
        settings.findViewById(R.id.mc_save).performClick();

        JSONObject saved = new JSONObject(CalendarSettings.getInstance(settings).getAvatarUrl());
        assertEquals(MenstrualCycleManager.DEFAULT_CYCLE_LENGTH - MenstrualCycleManager.CYCLE_PADDING, saved.getInt("cycle"));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MCResult.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        MCResult result = Robolectric.buildActivity(MCResult.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(result.getString(R.string.str_rank_di) + 1 + result.getString(R.string.day),
                ((TextView) result.findViewById(R.id.tv_now_date)).getText().toString());
    }

    @Test
    public void aCycleChosenInTheListIsTheOneTheResultCountsTo() {
        MCActivity settings = Robolectric.buildActivity(MCActivity.class).setup().get();
        settings.findViewById(R.id.ll_layout1).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_chose);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = (TextView) list.getChildAt(i).findViewById(R.id.tv_number);
            if (n.getText().toString().equals("32")) row = list.getChildAt(i);
        }
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        assertEquals("32", ((TextView) settings.findViewById(R.id.tv_textview1)).getText().toString());
        settings.findViewById(R.id.mc_save).performClick();

        MCResult result = Robolectric.buildActivity(MCResult.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("32", ((TextView) result.findViewById(R.id.tv_next)).getText().toString());
    }

    @Test
    public void theMonthGridShowsBelowTheCycleBar() {
        MCResult result = Robolectric.buildActivity(MCResult.class).setup().get();
        ShadowLooper.idleMainLooper();
        View bar = result.findViewById(R.id.mcBgView);
        View grid = result.findViewById(R.id.myFlowView);
        Rect shown = new Rect();
        assertTrue(grid.getGlobalVisibleRect(shown));
        Rect barShown = new Rect();
        bar.getGlobalVisibleRect(barShown);
        assertTrue(barShown.bottom <= shown.top);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone screen, where a cell is a whole 96 px
    public void theMonthGridIsTallEnoughForEveryWeekOfItsSquareCells() {
        MCResult result = Robolectric.buildActivity(MCResult.class).setup().get();
        ShadowLooper.idleMainLooper();
        MyFlowViewHorizontal grid = (MyFlowViewHorizontal) result.findViewById(R.id.myFlowView);
        MCMonthView month = (MCMonthView) grid.getNowSelectView();
        assertTrue(month.getData().size() / 7 * (month.getWidth() / 7f) <= grid.getHeight());
    }

    @Test
    public void theDaysStateStandsOnALightGroundUnderTheSkinsTitleBar() {
        MCResult result = Robolectric.buildActivity(MCResult.class).setup().get();
        ShadowLooper.idleMainLooper();
        View ground = result.findViewById(R.id.tv_now);
        while (ground.getBackground() == null) ground = (View) ground.getParent();
        assertTrue(ground.getBackground() instanceof ColorDrawable && ((ColorDrawable) ground.getBackground()).getColor() == Color.WHITE);
    }
}
