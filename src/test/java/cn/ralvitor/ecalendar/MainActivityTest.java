package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.GuidePrefs;
import cn.ralvitor.ecalendar.common.MonthView;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen opens on the tab its extras name, an unknown tab falls back to the calendar,
 * and the calendar's month grid draws the month's days with their lunar dates, over the day page;
 * a first start shows the swipe-to-week guide and no debug toast; a skin chosen while it waits under the settings reaches it;
 * the day page's feed, pulled up to its end, stands with its tab row at the list's top;
 * the month mode (经典模式 or half) chosen meanwhile reaches the open month's three pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("currentTabPosition", tab);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theRemindTabOpensFromTheExtraAndTheCalendarTabFollows() {
        MainActivity activity = start(MainActivity.TAB_REMIND);
        assertEquals(MainActivity.TAB_REMIND, activity.getCurrentTab());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(page.getClass().getName(), page.getClass().getSimpleName().startsWith("Notice"));

        activity.selectTab(MainActivity.TAB_CALENDAR);
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.TAB_CALENDAR, activity.getCurrentTab());
    }

    @Test
    public void anUnknownTabOpensTheCalendar() {
        MainActivity activity = start(9);
        assertEquals(MainActivity.TAB_CALENDAR, activity.getCurrentTab());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof CalendarFragment);
    }

    @Test
    public void theMonthGridDrawsTodaysMonthWithLunarDates() throws Exception {
        MainActivity activity = start(MainActivity.TAB_CALENDAR);
        View month = activity.getWindow().getDecorView().findViewWithTag("month");
        MonthView grid = (MonthView) ((MyFlowViewHorizontal) month.findViewById(R.id.myflowview)).getNowSelectView();
        for (int i = 0; i < 300 && (grid.getData() == null || grid.getData().isEmpty()); i++) {
            Thread.sleep(50); // the month is built on the app's worker thread
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("no room for the grid: " + grid.getHeight(), grid.getHeight() > 0);

        final StringBuilder texts = new StringBuilder("|");
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.append(text).append('|');
            }
        });
        String drawn = texts.toString();
        ArrayList<DayInfo> days = grid.getData();
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH) + 1, lunar = 0, shown = 0;
        for (DayInfo d : days) {
            if (d.month != thisMonth) continue;
            shown++;
            assertTrue("day " + d.day + " not drawn", drawn.contains("|" + d.day + "|"));
            if (drawn.contains("|" + d.lunarDayText + "|")) lunar++;
        }
        assertTrue(shown >= 28);
        assertTrue("lunar dates drawn: " + lunar + " in " + drawn, lunar >= shown - 6);
    }

    @Test
    public void theMonthPageIsOpaqueAndInFrontOfTheDayPage() {
        MainActivity activity = start(MainActivity.TAB_CALENDAR);
        View month = activity.getWindow().getDecorView().findViewWithTag("month");
        View day = activity.getWindow().getDecorView().findViewWithTag("day");
        ViewGroup pager = (ViewGroup) month.getParent();
        assertTrue("the day page's week header overlaps the month page", day.getTop() < month.getBottom());
        assertTrue(pager.indexOfChild(month) > pager.indexOfChild(day));
        assertEquals(PixelFormat.OPAQUE, month.getBackground().getOpacity());
    }

    @Test
    public void theOpenMainScreenTakesASkinChosenMeanwhile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        int before = ((ColorDrawable) main.get().findViewById(R.id.rl_root).getBackground()).getColor();
        main.pause().stop();

        ActivityController<DiySkinActivity> skins = Robolectric.buildActivity(DiySkinActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) skins.get().findViewById(R.id.ll_theme)).getChildAt(0).findViewById(R.id.ll_item3).performClick();
        ShadowLooper.idleMainLooper();
        skins.pause().stop().destroy();
        main.restart().resume();
        ShadowLooper.idleMainLooper();

        int after = ((ColorDrawable) main.get().findViewById(R.id.rl_root).getBackground()).getColor();
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue("the skin did not change", before != after);
        assertEquals(((ColorDrawable) fresh.findViewById(R.id.rl_root).getBackground()).getColor(), after);
    }

    @Test
    public void theFeedPulledToItsEndShowsItsTabRowAtTheTop() {
        MainActivity activity = start(MainActivity.TAB_CALENDAR);
        View day = activity.getWindow().getDecorView().findViewWithTag("day");
        ListView list = day.findViewById(R.id.list);
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(list.getHeight()); // the finger pulls the feed, the list's last row, up as far as it goes
            ShadowLooper.idleMainLooper();
        }
        View feed = list.getChildAt(list.getChildCount() - 1);
        assertTrue(feed.findViewById(R.id.indicator) != null);
        assertEquals("the feed's tab row is pushed above the list", 0, feed.getTop());
    }

    @Test
    public void theFirstFramesKeepTheSwipeToWeekGuideAndShowNoDebugToast() {
        MainActivity activity = start(MainActivity.TAB_CALENDAR);
        View root = activity.getWindow().getDecorView();
        for (int frame = 0; frame < 2; frame++) { // the pager settles on the month page in two frames
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        GuidePrefs guides = GuidePrefs.obtain(activity);
        assertFalse("the swipe-to-week guide was not shown", guides.isCalendar2WeekGuideShown());
        assertTrue("the first settle took the next guide's turn", guides.isCheckMainBgGuideShown());
        assertFalse(ShadowToast.showedToast("当前显示的周(横向)无需更新"));
        assertFalse(ShadowToast.showedToast("当前显示的周(横向)无需更新1"));
    }

    private static float[] lowestTexts(MyFlowViewHorizontal flow) throws Exception {
        float[] lowest = new float[3];
        View[] pages = {flow.getPreView(), flow.getNowSelectView(), flow.getNextView()};
        for (int p = 0; p < 3; p++) {
            MonthView grid = (MonthView) pages[p];
            for (int i = 0; i < 300 && (grid.getData() == null || grid.getData().isEmpty()); i++) {
                Thread.sleep(50); // the months are built on the app's worker thread
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            final float[] y = {0};
            grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float ty, Paint paint) {
                    y[0] = Math.max(y[0], ty);
                }
            });
            lowest[p] = y[0];
        }
        return lowest;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, where the full month has more room than the half's rows
    public void theOpenMonthTakesTheRowsOfAModeChosenMeanwhileBothWays() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        MyFlowViewHorizontal flow = main.get().getWindow().getDecorView().findViewWithTag("month").findViewById(R.id.myflowview);
        float[] half = lowestTexts(flow);
        for (int mode : new int[] {R.id.rl_full, R.id.rl_half}) {
            main.pause().stop();
            ActivityController<DiySkinActivity> skins = Robolectric.buildActivity(DiySkinActivity.class).setup();
            ShadowLooper.idleMainLooper();
            skins.get().findViewById(mode).performClick();
            skins.pause().stop().destroy();
            main.restart().resume();
            ShadowLooper.idleMainLooper();
            float[] now = lowestTexts(flow);
            for (int p = 0; p < 3; p++) {
                assertTrue("page " + p + ": " + now[p] + " after " + half[p], mode == R.id.rl_full ? now[p] > half[p] : now[p] == half[p]);
            }
        }
    }
}
