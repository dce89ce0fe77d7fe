package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ListDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountAndDataActivityTest {

    private static void birthday(CalendarDatabase db, String name) {
        CalendarEvent e = new CalendarEvent();
        e.title = name;
        e.lineType = 2;
        e.subCatId = 1003;
        e.syear = 1985;
        e.smonth = 8;
        e.sdate = 9;
        db.insertEvent(e);
    }

    private static int birthdays(CalendarDatabase db) {
        Cursor c = db.queryFestivalsByType(-4);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static void deleteSame(AccountAndDataActivity account, String toast) throws Exception {
        account.findViewById(R.id.linearLayout_import_birthday).performClick();
        ListDialog choices = (ListDialog) ShadowDialog.getLatestDialog();
        choices.listView.performItemClick(null, 2, 2);
        Dialog sure = ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.button1).performClick();
        for (int i = 0; i < 200 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, account.findViewById(R.id.textView_deletenow).getVisibility());
    }

    @Test
    public void aBirthdayImportedTwiceIsKeptOnceAndASecondCleanFindsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        // Offline: the sync that a deletion asks for stays off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        birthday(db, "赵六");
        birthday(db, "赵六");
        birthday(db, "孙七");
        int before = birthdays(db);
        AccountAndDataActivity account = Robolectric.buildActivity(AccountAndDataActivity.class).setup().get();
        deleteSame(account, String.format(account.getString(R.string.settings_samedata), 1));
        assertEquals(before - 1, birthdays(db));
        deleteSame(account, account.getString(R.string.settings_nosamedata));
        assertEquals(before - 1, birthdays(db));
    }
}
