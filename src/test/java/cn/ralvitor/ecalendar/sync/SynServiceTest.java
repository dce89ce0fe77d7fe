package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.settings.UserInfoCenterActivity;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.notice.request.ShareUrlRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data sync through the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SynServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    /** Asks a sync the way the sync screen does (bound, with a reply messenger); the answers arrive in the list. */
    private static List<Message> askSync(Context app) throws Exception {
        SynService service = Robolectric.buildService(SynService.class).create().get();
        final List<Message> answers = new ArrayList<Message>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        });
        Message ask = Message.obtain(null, -1);
        ask.replyTo = client;
        new Messenger(service.onBind(new Intent(app, SynService.class))).send(ask);
        return answers;
    }

    /** Title to row (as column values) of the records on this device. */
    private static Map<String, Map<String, String>> rows(CalendarDatabase db) {
        Map<String, Map<String, String>> rows = new HashMap<String, Map<String, String>>();
        try (Cursor c = db.getAllEvents()) {
            while (c.moveToNext()) {
                // The bundled festivals the app imports at its start (sub_catid 998, 999) are not the user's.
                if (c.getInt(c.getColumnIndex("sub_catid")) >= 998) continue;
                Map<String, String> row = new HashMap<String, String>();
                for (String column : new String[] {"sid", "isSyn", "lineType", "note", "syear", "smonth", "sdate", "shour", "sminute", "isRing"}) {
                    row.put(column, c.getString(c.getColumnIndex(column)));
                }
                rows.put(c.getString(c.getColumnIndex("title")), row);
            }
        }
        return rows;
    }

    @Test
    public void aNoteAndAReminderSyncedUpComeBackAfterSigningInAgainAndOfflineTheSyncSaysNoNetwork() throws Exception {
        Context app = ServerRun.device(ConnectivityManager.TYPE_WIFI, "WIFI");
        ServerRun.register("12700127000", "secret12");
        CalendarDatabase db = CalendarDatabase.getInstance(app);
        CalendarEvent note = new CalendarEvent();
        note.lineType = 1;
        note.title = "买菜清单";
        note.note = "鸡蛋 牛奶";
        db.insertEvent(note);
        CalendarEvent reminder = new CalendarEvent();
        reminder.lineType = 5;
        reminder.title = "看牙医";
        reminder.syear = 2025;
        reminder.smonth = 3;
        reminder.sdate = 14;
        reminder.shour = 9;
        reminder.sminute = 30;
        reminder.isRing = 1;
        db.insertEvent(reminder);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<Message> offline = askSync(app);
        ShadowLooper.idleMainLooper();
        assertEquals(1002, offline.get(0).what);
        assertEquals("2001", offline.get(0).getData().getString("resultCode"));

        ServerRun.device(ConnectivityManager.TYPE_WIFI, "WIFI");
        List<Message> answers = askSync(app);
        assertTrue(ServerRun.until(() -> !answers.isEmpty() && answers.get(answers.size() - 1).what == 1002));
        Message done = answers.get(answers.size() - 1);
        assertEquals("1000", done.getData().getString("resultCode"));
        assertEquals(2, done.getData().getInt("upload"));
        Map<String, Map<String, String>> synced = rows(db);
        assertEquals(2, synced.size());
        assertEquals("1", synced.get("买菜清单").get("isSyn"));
        assertFalse(synced.get("看牙医").get("sid").isEmpty());

        Robolectric.buildActivity(SettingsActivity.class).setup().get().logout();
        assertTrue(ServerRun.until(() -> !LoginStateChecker.isLoggedIn(app)));
        assertTrue(rows(db).isEmpty());

        RegistAndLoginActivity login = Robolectric.buildActivity(RegistAndLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.autocompletetv_account)).setText("12700127000");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret12");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ServerRun.until(() -> LoginStateChecker.isLoggedIn(app)));
        // signing in on wifi starts the sync service
        final Intent[] start = new Intent[1];
        assertTrue(ServerRun.until(() -> {
            for (Intent i; (i = shadowOf(login.getApplication()).getNextStartedService()) != null; ) {
                start[0] = SynService.class.getName().equals(i.getComponent().getClassName()) ? i : start[0];
            }
            return start[0] != null;
        }));
        Robolectric.buildService(SynService.class, start[0]).create().startCommand(0, 1);
        assertTrue(ServerRun.until(() -> rows(db).size() == 2));
        Map<String, Map<String, String>> back = rows(db);
        assertEquals("鸡蛋 牛奶", back.get("买菜清单").get("note"));
        assertEquals("1", back.get("买菜清单").get("lineType"));
        Map<String, String> dentist = back.get("看牙医");
        assertEquals("5", dentist.get("lineType"));
        assertEquals("2025-3-14 9:30 1", dentist.get("syear") + "-" + dentist.get("smonth") + "-" + dentist.get("sdate")
                + " " + dentist.get("shour") + ":" + dentist.get("sminute") + " " + dentist.get("isRing"));

        // a share link of the synced reminder opens a page that shows it
        ShareUrlRequest share = new ShareUrlRequest(app);
        final String[] link = new String[1];
        share.setCallback(new ShareUrlRequest.ShareUrlCallback() {
            public void onSuccess(String shareUrl) {
                link[0] = shareUrl;
            }

            public void onFailure() {
                link[0] = "";
            }
        });
        share.loadShareUrl(dentist.get("sid"));
        assertTrue(ServerRun.until(() -> link[0] != null));
        assertTrue(link[0], HttpRequestManager.getInstance().getString(link[0]).contains("看牙医"));

        // the account's stats count what it stores: a note and a reminder
        UserInfoCenterActivity center = Robolectric.buildActivity(UserInfoCenterActivity.class).setup().get();
        TextView notes = (TextView) center.findViewById(R.id.tv_jishi_num);
        TextView alarms = (TextView) center.findViewById(R.id.tv_alarm_num);
        assertTrue(ServerRun.until(() -> "1".equals(notes.getText().toString()) && "1".equals(alarms.getText().toString())));
    }
}
