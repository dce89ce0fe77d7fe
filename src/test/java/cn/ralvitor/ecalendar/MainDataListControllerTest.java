package cn.ralvitor.ecalendar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.tools.life.LifeBannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The day page under the month grid: the server's cards show the day's article or the sign's reading, and the article feed stands on a light ground. */
@RunWith(RobolectricTestRunner.class)
public class MainDataListControllerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    private static void shownTexts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.append(((TextView) v).getText()).append('|');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) shownTexts(((ViewGroup) v).getChildAt(i), out);
    }

    private static String cardTexts(OuterListView list) {
        StringBuilder texts = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getCount(); p++) shownTexts(list.getAdapter().getView(p, null, list), texts);
        return texts.toString();
    }

    @Test
    public void theDailyReadCardShowsItsArticleAndTheFeedStandsOnALightGround() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        OuterListView list = (OuterListView) activity.findViewById(R.id.list);
        // the cards are fetched on a worker thread
        boolean shown = ClockRun.until(() -> cardTexts(list).contains("一张图看懂二十四节气|节气小报|每天一篇好文章|"));
        assertTrue(cardTexts(list), shown);
        ListAdapter adapter = list.getAdapter();
        View feed = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals(Color.WHITE, ((ColorDrawable) feed.getBackground()).getColor());
    }

    @Test
    public void theAstroCardShowsTheSignsReadingAndItsCloseTakesItOff() throws Exception {
        CalendarSettings.getInstance(RuntimeEnvironment.getApplication()).setThirdPreset("0"); // Aries, as picked on the card
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        OuterListView list = (OuterListView) activity.findViewById(R.id.list);
        // Its dates, lucky number, lucky colour and best match, each after its word, as the server reads Aries' day
        assertTrue(ClockRun.until(() -> cardTexts(list).contains("3.21-4.19|幸运数字|7|幸运颜色|红色|综合运势|速配星座|狮子座|")));

        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View card = list.getAdapter().getView(p, null, list);
            if (card instanceof LifeBannerView) card.findViewById(R.id.img_del).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(ClockRun.until(() -> !cardTexts(list).contains("狮子座") && cardTexts(list).contains("节气小报")));
    }
}
