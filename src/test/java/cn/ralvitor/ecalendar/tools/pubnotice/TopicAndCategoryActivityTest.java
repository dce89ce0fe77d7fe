package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.service.PublicNoticeReceiver;
import cn.ralvitor.ecalendar.service.ScheduledAlarms;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.remind.AlarmRemindActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.pubnotice.control.NoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivityLists;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cn.ralvitor.ecalendar.sync.ServerRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notices of one category through the server stand-in: listed, subscribed from the list (by account or,
 * before sign-in, by device) into the account's list and the app's table, ringing at their time, cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicAndCategoryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    /** Each test has a new application; the singletons would keep the last test's (and its database rows). */
    @Before
    public void freshSingletons() {
        ServerRun.device();
        ReflectionHelpers.setStaticField(CalendarDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(PublicNoticeManager.class, "instance", null);
    }

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    private static TopicAndCategoryActivity open(long category) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicAndCategoryActivity.class)
                .putExtra("title", "健康").putExtra("categoryId", category);
        TopicAndCategoryActivity activity = Robolectric.buildActivity(TopicAndCategoryActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        await(() -> list.getChildCount() > 1 ? list : null);
        return activity;
    }

    /** The row of the list that shows title. */
    private static View row(TopicAndCategoryActivity activity, String title) {
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_notice_title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** True once the row of title offers to cancel (the list marks it subscribed), else null. */
    private static Boolean subscribed(TopicAndCategoryActivity activity, String title) {
        return "取消".contentEquals(((TextView) row(activity, title).findViewById(R.id.tv_add)).getText()) ? true : null;
    }

    private static int storedNotices() {
        Cursor c = CalendarDatabase.getInstance(RuntimeEnvironment.getApplication()).queryPublicNoticeCount();
        int n = c.getCount();
        c.close();
        return n;
    }

    private static NoticeActivityLists myReminders() throws Exception {
        AtomicReference<NoticeActivityLists> lists = new AtomicReference<>();
        PublicNoticeManager.getInstance(RuntimeEnvironment.getApplication()).getMyReminders((ok, l) -> lists.set(ok ? l : new NoticeActivityLists()));
        return await(lists::get);
    }

    @Test
    public void aCategoryListsItsNotices() throws Exception {
        TopicAndCategoryActivity activity = open(2);
        assertEquals("健康", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertNotNull(row(activity, "每天喝八杯水"));
        assertNotNull(row(activity, "早起打卡"));
        assertNotNull(row(activity, "每周运动三次"));
        assertEquals(null, row(activity, "信用卡还款"));
    }

    @Test
    public void subscribingTwoPutsThemInTheAccountsListAndTheAppsTableAndTheyRingAtTheirTime() throws Exception {
        ServerRun.register("13900000011", "secret12");
        TopicAndCategoryActivity activity = open(2);
        row(activity, "每天喝八杯水").findViewById(R.id.rl_add).performClick();
        await(() -> storedNotices() == 1 ? true : null);
        row(activity, "早起打卡").findViewById(R.id.rl_add).performClick();
        assertNotNull(await(() -> storedNotices() == 2 ? true : null));

        NoticeActivityLists mine = myReminders();
        assertEquals(2, mine.activities.size());
        assertEquals(101, mine.activities.get(0).id);
        assertEquals(102, mine.activities.get(1).id);

        // Each rings at its next time: 10:00 and 07:00 every day.
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        await(() -> alarms.getScheduledAlarms().size() == 2 ? true : null);
        ArrayList<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) times.add(a.triggerAtTime);
        assertTrue(times.toString(), times.contains(next(10)));
        assertTrue(times.toString(), times.contains(next(7)));

        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens opened so far (the sign-in's)
        }
        alarms.fireAlarm(ScheduledAlarms.first(alarms, PublicNoticeReceiver.ACTION_SHOW));
        Intent shown = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the reminder screen did not open", shown);
        assertEquals(AlarmRemindActivity.class.getName(), shown.getComponent().getClassName());
        AlarmRemindActivity remind = Robolectric.buildActivity(AlarmRemindActivity.class, shown).setup().get();
        TextView title = remind.findViewById(R.id.text_title);
        assertNotNull(await(() -> title.getText().length() > 0 ? true : null));
        assertTrue(title.getText().toString(), "早起打卡".contentEquals(title.getText()) || "每天喝八杯水".contentEquals(title.getText()));
    }

    /** The next time the clock shows hour:00. */
    private static long next(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    @Test
    public void cancellingOneRemovesItFromTheAccountsListAndTheAppsTable() throws Exception {
        ServerRun.register("13900000012", "secret12");
        TopicAndCategoryActivity activity = open(2);
        row(activity, "每周运动三次").findViewById(R.id.rl_add).performClick();
        assertNotNull(await(() -> subscribed(activity, "每周运动三次")));
        // signed in, the row turns to 取消 before the notice is stored: cancel once it is
        assertNotNull(await(() -> storedNotices() == 1 ? true : null));

        row(activity, "每周运动三次").findViewById(R.id.rl_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertNotNull(await(() -> storedNotices() == 0 ? true : null));
        assertEquals(0, myReminders().activities.size());
    }

    @Test
    public void subscribingBeforeSignInGoesByDeviceAndIsCounted() throws Exception {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setAccount("");
        TopicAndCategoryActivity activity = open(4);
        row(activity, "每天背单词").findViewById(R.id.rl_add).performClick();
        assertNotNull(await(() -> storedNotices() == 1 ? true : null));
        assertNotNull(await(() -> subscribed(activity, "每天背单词")));

        // The server counts the device's subscription: the notice's page shows its participant.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeDetailActivity.class).putExtra("id", 401L);
        PublicNoticeDetailActivity detail = Robolectric.buildActivity(PublicNoticeDetailActivity.class, intent).setup().get();
        TextView count = detail.findViewById(R.id.tv_join_number);
        assertNotNull(await(() -> "1人参与".contentEquals(count.getText()) ? true : null));

        // Signed in later, the app hands the device's notices to the account (as its sign-in does).
        ServerRun.register("13900000013", "secret12");
        NoticeManager.getInstance().uploadReadIds(activity);
        // The hand-over runs on the manager's pool, as a list asked meanwhile does: the list is asked until it holds it.
        NoticeActivityLists mine = await(() -> { NoticeActivityLists l = myReminders(); return l == null || l.activities.isEmpty() ? null : l; });
        assertNotNull(mine);
        assertEquals(401, mine.activities.get(0).id);
    }

    @Test
    public void anUnknownCategoryShowsTheEmptyViewAndATapRetries() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicAndCategoryActivity.class)
                .putExtra("title", "节日").putExtra("categoryId", 99L);
        TopicAndCategoryActivity activity = Robolectric.buildActivity(TopicAndCategoryActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.rl_empty);
        assertNotNull(await(() -> empty.getVisibility() == View.VISIBLE ? true : null));
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        // The request's thread clears its loading flag just after posting the answer: a tap before that is ignored.
        assertNotNull(await(() -> ReflectionHelpers.<Boolean>getField(activity, "loading") ? null : true));

        empty.performClick();
        // Up to the click's own message: the answer, posted from the request's thread, can only wait behind it,
        // while other threads' posts may stand before it.
        View loading = activity.findViewById(R.id.loading);
        ShadowLooper main = shadowOf(activity.getMainLooper());
        while (loading.getVisibility() != View.VISIBLE && !main.isIdle()) main.runOneTask();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(await(() -> loading.getVisibility() == View.GONE ? true : null));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
