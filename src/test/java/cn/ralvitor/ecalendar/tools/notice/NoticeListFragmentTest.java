package cn.ralvitor.ecalendar.tools.notice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder list (UGCDataListActivity, intent_pos 5, page "all"): a stored birthday is listed
 * below the countdown card with the days left and counted down to, a too long name is cut, and a
 * tap opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeListFragmentTest {

    private static <T> T await(Callable<T> what) throws Exception {
        for (int i = 0; i < 100; i++) {
            T result = what.call();
            if (result != null) return result;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return null;
    }

    /** The app imports its bundled festivals (sub_catid 998, 999) at its start, on a thread of its own: once they are all in, they go, as this list's order is about the user's own days. */
    private static void dropBundledFestivals(Application app) throws InterruptedException {
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        String bundled = "sub_catid IN (998, 999)";
        long before = -1;
        for (int i = 0; i < 100; i++) {
            long now = DatabaseUtils.queryNumEntries(db.getDatabase(), CalendarDatabase.EVENTS, bundled);
            if (now > 0 && now == before) break;
            before = now;
            Thread.sleep(200);
        }
        db.getDatabase().delete(CalendarDatabase.EVENTS, bundled, null);
    }

    @Test
    public void aStoredBirthdayIsListedAndOpensItsDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dropBundledFestivals(app);
        // A yearly birthday, ten days from now, as the birthday screen stores it.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 10);
        FestivalItemBean b = new FestivalItemBean();
        b.lineType = 2;
        b.subCatId = 1003;
        b.flag = 5;
        b.isNormal = 1;
        b.isRing = 2;
        b.cycle = 1;
        b.title = "住在乡下的外婆和外公的生日";
        b.syear = b.nyear = 1990;
        b.smonth = b.nmonth = day.get(Calendar.MONTH) + 1;
        b.sdate = b.ndate = day.get(Calendar.DAY_OF_MONTH);
        b.shour = b.nhour = 9;
        b.data = b.getFestivalDataStr();
        int id = (int) CalendarDatabase.getInstance(app).insertEvent(b);

        UGCDataListActivity screen = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 5)).setup().get();
        final ListView lv = screen.findViewById(R.id.lv_notice_all_list);
        assertNotNull(await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1 ? lv : null));
        // The row is laid out below the countdown card, not under it.
        View card = screen.findViewById(R.id.ncd_countdown);
        assertNotNull(await(() -> lv.getChildCount() > 1 && card.getHeight() > 0 ? lv : null));
        int[] cardAt = new int[2], rowAt = new int[2];
        card.getLocationInWindow(cardAt);
        lv.getChildAt(1).getLocationInWindow(rowAt);
        assertTrue(rowAt[1] + " under the card ending at " + (cardAt[1] + card.getHeight()), rowAt[1] >= cardAt[1] + card.getHeight());
        View row = lv.getAdapter().getView(1, null, new FrameLayout(app)); // 0 is the hidden header
        // Names over 12 characters keep 8 for birthdays.
        assertEquals("住在乡下的外婆和...", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("10" + app.getString(R.string.day), ((TextView) row.findViewById(R.id.tv_next_time)).getText().toString());
        String next = ((TextView) screen.findViewById(R.id.tv_notice_all_title)).getText().toString();
        assertTrue(next, next.startsWith(app.getString(R.string.notice_time) + " 住在乡下的外婆和..."));

        lv.performItemClick(row, 1, 1);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(FestivalDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getIntExtra("dataId", -1));
        screen.finish();
    }

    private static FestivalItemBean stored(Application app, int subCatId, String title, int inDays) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, inDays);
        FestivalItemBean b = new FestivalItemBean();
        b.lineType = 2;
        b.subCatId = subCatId;
        b.isNormal = 1;
        b.cycle = subCatId == 1005 ? 0 : 1;
        b.title = title;
        b.syear = b.nyear = day.get(Calendar.YEAR);
        b.smonth = b.nmonth = day.get(Calendar.MONTH) + 1;
        b.sdate = b.ndate = day.get(Calendar.DAY_OF_MONTH);
        b.shour = b.nhour = 9;
        b.data = b.getFestivalDataStr();
        b.id = (int) CalendarDatabase.getInstance(app).insertEvent(b);
        return b;
    }

    /** The names the page's list shows. */
    private static String names(ListView lv) {
        String names = "";
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            TextView name = lv.getAdapter().getView(i, null, new FrameLayout(lv.getContext())).findViewById(R.id.tv_name);
            if (name != null) names += name.getText() + ";";
        }
        return names;
    }

    @Test
    public void theBirthdayPageListsBirthdaysOnlyAndOneAddedWhileItWasHidden() throws Exception {
        ReflectionHelpers.setStaticField(CalendarDatabase.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        stored(app, 1005, "还房贷", 20);
        UGCDataListActivity screen = Robolectric.buildActivity(UGCDataListActivity.class,
                new Intent(app, UGCDataListActivity.class).putExtra("intent_pos", 5)).setup().get();
        final ListView all = screen.findViewById(R.id.lv_notice_all_list);
        assertNotNull(await(() -> names(all).contains("还房贷") ? all : null));
        // The hidden page 生日 has made its list too.
        NoticeListFragment page = (NoticeListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.ll_content)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        final ListView birthdays = page.getListView();
        assertNotNull(await(() -> birthdays.getAdapter() != null ? birthdays : null));

        // A birthday is kept while the page "all" shows; its detail screen announces it, as for a new one.
        FestivalItemBean b = stored(app, 1003, "王五", 5);
        RefreshManager.getInstance(app).notifyChange(b.id, b.lineType, b.lineType, b.subCatId);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertNotNull(await(() -> names(birthdays).contains("王五") ? birthdays : null));
        assertFalse(names(birthdays), names(birthdays).contains("还房贷"));
        screen.finish();
    }
}
