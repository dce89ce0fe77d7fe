package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.common.ClockRun;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import org.json.JSONObject;
import org.junit.BeforeClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WishingGardenTest {

    @BeforeClass
    public static void server() throws Exception {
        ServerRun.start();
    }

    /** Runs the main looper until the loader thread's answer has hidden the loading view, at most five seconds. */
    private static void waitForLoaded(View loading) throws InterruptedException {
        for (int i = 0; i < 100 && loading.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static TextView shown(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    @Test
    public void aWishMadeIsListedInMyGardenAndWateredByAnotherUser() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("13800000001", "secret1");
        String otherUid = SyncSettings.getInstance(app).getAccount(), otherAcctk = SyncSettings.getInstance(app).getPassword();
        ServerRun.register("13800000002", "secret2");

        WishingPublishActivity publish = Robolectric.buildActivity(WishingPublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.editText_content)).setText("明年去看海");
        publish.findViewById(R.id.btn_ok).performClick();
        assertTrue(ClockRun.until(publish::isFinishing));
        assertEquals(new WishingApi(app).todayKey(), CalendarPreferences.getInstance(app).getWishPublishDate());

        WishingGardenMineActivity mine = Robolectric.buildActivity(WishingGardenMineActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.listView);
        assertTrue(ClockRun.until(() -> items(list) != null && items(list).getCount() > 0));
        Wish wish = (Wish) items(list).getItem(0);
        assertEquals("明年去看海", wish.content);

        // The garden home recommends the others' wishes, not the user's own.
        WishingGardenMainActivity home = Robolectric.buildActivity(WishingGardenMainActivity.class).setup().get();
        ListView recommended = (ListView) home.findViewById(R.id.listView);
        assertTrue(ClockRun.until(() -> items(recommended) != null && items(recommended).getCount() == 4));
        // and shows them: the list has room under the my-garden button
        assertTrue(ClockRun.until(() -> recommended.getChildCount() > 0));

        // Another user (their own device) waters the wish; its praise records list them.
        Hashtable<String, String> praise = new Hashtable<String, String>();
        praise.put("uid", otherUid);
        praise.put("acctk", otherAcctk);
        praise.put("wish_id", "" + wish.id);
        assertEquals(1000, new JSONObject(HttpRequestManager.getInstance().requestGet(ApiUrls.wishPraiseUrl, praise)).getInt("status"));
        Intent records = new Intent(app, WishingPraiseRecordActivity.class).putExtra("wishID", wish.id);
        WishingPraiseRecordActivity page = Robolectric.buildActivity(WishingPraiseRecordActivity.class, records).setup().get();
        ListView praised = (ListView) page.findViewById(R.id.listView);
        assertTrue(ClockRun.until(() -> items(praised) != null && items(praised).getCount() > 0));
        WishRecord record = (WishRecord) items(praised).getItem(0);
        assertEquals(otherUid, record.userKey);
    }

    @Test
    public void aWishPublishedIsListedInTheOpenGardenAtOnce() throws Exception {
        ServerRun.register("13800000003", "secret3");
        WishingGardenMineActivity mine = Robolectric.buildActivity(WishingGardenMineActivity.class).setup().get();
        waitForLoaded(mine.findViewById(R.id.loadingView));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the empty garden is laid out

        WishingPublishActivity publish = Robolectric.buildActivity(WishingPublishActivity.class).setup().get();
        ((EditText) publish.findViewById(R.id.editText_content)).setText("学会游泳");
        publish.findViewById(R.id.btn_ok).performClick();
        assertTrue(ClockRun.until(publish::isFinishing));
        // the garden under it shows the wish without being opened again
        ListView list = (ListView) mine.findViewById(R.id.listView);
        assertTrue(ClockRun.until(() -> shown(list, "学会游泳") != null));
        // in dark letters on the light row
        assertTrue(Color.luminance(shown(list, "学会游泳").getCurrentTextColor()) < 0.2f);
        assertEquals(View.GONE, mine.findViewById(R.id.ll_nodata).getVisibility());
    }

    @Test
    public void signedOutMyGardenIsRefusedWithTheNetworkErrorAndOneWishADayHolds() throws Exception {
        SyncSettings.getInstance(ServerRun.device()).setAccount("");
        WishingGardenMineActivity activity = Robolectric.buildActivity(WishingGardenMineActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_garden_home).getVisibility());

        waitForLoaded(activity.findViewById(R.id.loadingView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nodata).getVisibility());
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());

        // One wish a day: with today's wish published, the add button only says so.
        SettledPreferences.of(activity).setWishPublishDate(new WishingApi(activity).todayKey());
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
}
