package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WishingGardenTest {

    /** Runs the main looper until the loader thread's answer has hidden the loading view, at most five seconds. */
    private static void waitForLoaded(View loading) throws InterruptedException {
        for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void myGardenTheServerCannotAnswerShowsTheNetworkErrorAndNoWishes() throws Exception {
        WishingGardenMineActivity activity = Robolectric.buildActivity(WishingGardenMineActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_garden_home).getVisibility());

        waitForLoaded(activity.findViewById(R.id.loadingView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        // One wish a day: with today's wish published, the add button only says so.
        CalendarPreferences.getInstance(activity).setWishPublishDate(new WishingApi(activity).todayKey());
        activity.findViewById(R.id.btn_add).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.wish_add_no), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsersGardenIsTitledWithTheirNameAndLeadsToTheGardenHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WishingGardenMineActivity.class)
                .putExtra("userKey", "u1").putExtra("userName", "小明");
        WishingGardenMineActivity activity = Robolectric.buildActivity(WishingGardenMineActivity.class, intent).setup().get();

        assertEquals("小明的心愿", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add).getVisibility());
        activity.findViewById(R.id.btn_garden_home).performClick();
        assertEquals(WishingGardenMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyWishIsRefusedAndALongOneCutToThirtyCharacters() {
        WishingPublishActivity activity = Robolectric.buildActivity(WishingPublishActivity.class).setup().get();
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.wish_publish_none), ShadowToast.getTextOfLatestToast());

        EditText edit = (EditText) activity.findViewById(R.id.editText_content);
        edit.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
        assertEquals(30, edit.getText().length());
        assertEquals("30/30", ((TextView) activity.findViewById(R.id.text_edit_num)).getText().toString());
        assertEquals(String.format(activity.getString(R.string.wish_publish_long), 30), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePraiseRecordsWithoutAWishCloseWithADataError() {
        WishingPraiseRecordActivity activity = Robolectric.buildActivity(WishingPraiseRecordActivity.class).setup().get();
        assertEquals("数据错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGardenHomeTheServerCannotAnswerSaysSoAndLeadsToMyGarden() throws Exception {
        WishingGardenMainActivity activity = Robolectric.buildActivity(WishingGardenMainActivity.class).setup().get();
        waitForLoaded(activity.findViewById(R.id.loadingView));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.wish_go_my_garden).performClick();
        assertEquals(WishingGardenMineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
