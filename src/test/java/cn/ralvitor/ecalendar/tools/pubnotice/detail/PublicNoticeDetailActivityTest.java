package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.wheel.TimeWheelDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A public notice's page through the server stand-in: it opens, its reminder time changes and stays, its refusals. */
@RunWith(RobolectricTestRunner.class)
public class PublicNoticeDetailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Before
    public void device() {
        ServerRun.device();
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

    private static PublicNoticeDetailActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeDetailActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(PublicNoticeDetailActivity.class, intent).setup().get();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aNoticesPageOpensWithItsTextAndTime() throws Exception {
        PublicNoticeDetailActivity activity = open(101);
        TextView title = activity.findViewById(R.id.tv_notice_title);
        assertNotNull(await(() -> title.getText().length() > 0 ? true : null));
        assertEquals("每天喝八杯水", title.getText().toString());
        assertEquals("21天养成喝水的好习惯", ((TextView) activity.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("提醒10:00 ", ((TextView) activity.findViewById(R.id.tv_setting_time)).getText().toString());
        assertEquals("立即打卡", ((TextView) activity.findViewById(R.id.tv_do)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void aSubscriptionsNewReminderTimeIsKept() throws Exception {
        ServerRun.register("13900000031", "secret12");
        PublicNoticeDetailActivity activity = open(201);
        TextView doText = activity.findViewById(R.id.tv_do);
        assertNotNull(await(() -> "立即打卡".contentEquals(doText.getText()) ? true : null));
        activity.findViewById(R.id.rl_do).performClick();
        // Subscribed (the page loads again, now with the time it may change).
        View time = activity.findViewById(R.id.ll_setting_time);
        assertNotNull(await(() -> time.hasOnClickListeners() ? true : null));

        time.performClick();
        TimeWheelDialog picker = (TimeWheelDialog) ShadowDialog.getLatestDialog();
        picker.setHourIndex(12); // the window opens at 08:00
        picker.setMinuteIndex(30);
        withText(picker.getWindow().getDecorView(), "确定").performClick();
        assertNotNull(await(() -> "提醒时间设置成功".equals(ShadowToast.getTextOfLatestToast()) ? true : null));

        // Kept by the server (the page, opened again, shows it) and in the app's table of subscribed notices.
        PublicNoticeDetailActivity again = open(201);
        TextView shown = again.findViewById(R.id.tv_setting_time);
        assertNotNull(await(() -> shown.getText().length() > 0 ? true : null));
        assertEquals("提醒20:30 ", shown.getText().toString());
        Cursor row = CalendarDatabase.getInstance(activity).queryEventsByTime(201);
        row.moveToFirst();
        assertEquals(20, row.getInt(19));
        assertEquals(30, row.getInt(20));
        row.close();
    }

    @Test
    public void aPunchMarksTodayInTheStrip() throws Exception {
        ServerRun.register("13900000033", "secret12");
        PublicNoticeDetailActivity activity = open(101);
        TextView doText = activity.findViewById(R.id.tv_do);
        assertNotNull(await(() -> "立即打卡".contentEquals(doText.getText()) ? true : null));
        activity.findViewById(R.id.rl_do).performClick();
        // The page loads again, subscribed and punched: day 1 of the 21 (today) carries its mark.
        assertNotNull(await(() -> {
            View strip = activity.findViewById(R.id.ll_other);
            View mark = strip == null ? null : strip.findViewById(R.id.iv_check);
            return mark != null && mark.getVisibility() == View.VISIBLE ? true : null;
        }));
    }

    @Test
    public void refusalsReachTheCallers() throws Exception {
        // An unknown notice: the page gives way to the empty view, and a tap on it loads again.
        PublicNoticeDetailActivity activity = open(9);
        View empty = activity.findViewById(R.id.ll_empty);
        assertNotNull(await(() -> empty.getVisibility() == View.VISIBLE ? true : null));
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        assertEquals(activity.getString(R.string.click2_reload), ShadowToast.getTextOfLatestToast());
        empty.performClick();
        // Up to the click's own message, one task at a time: a late answer of the first load may stand before it, and the
        // new load's answer, posted from the request's thread, may already wait behind it.
        View loading = activity.findViewById(R.id.loading);
        for (int i = 0; i < 20 && loading.getVisibility() != View.VISIBLE; i++) ShadowLooper.runMainLooperOneTask();
        assertEquals(View.VISIBLE, loading.getVisibility());

        PublicNoticeManager manager = PublicNoticeManager.getInstance(activity);
        ServerRun.register("13900000032", "secret12");
        // A second punch on the same day, a time for a notice not subscribed, cancelling one not subscribed.
        assertEquals(1000, punch(manager, 401));
        assertEquals(1008, punch(manager, 401));
        AtomicReference<Boolean> set = new AtomicReference<>(), cancelled = new AtomicReference<>();
        manager.updateNoticeSettings(102, activity, new JSONObject().put("time_setting", "{\"type\":3,\"data\":{\"remind_time\":[\"08:00:00\"]}}"), set::set);
        manager.removeNotice(102, activity, cancelled::set);
        assertEquals(false, await(set::get));
        assertEquals(false, await(cancelled::get));
        // A token that is not the account's: signed out on the server (the page offers to sign in again).
        SyncSettings.getInstance(activity).setPassword("stale");
        assertEquals(1004, punch(manager, 101));
    }

    private static int punch(PublicNoticeManager manager, long id) throws Exception {
        AtomicReference<Integer> code = new AtomicReference<>();
        manager.fetchChallenge(id, 0, (ok, info, c) -> code.set(c));
        return await(code::get);
    }
}
