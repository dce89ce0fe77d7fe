package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

import static org.junit.Assert.assertTrue;

/** What the community's tests share: a signed-in user of the server stand-in, and reading the screen. */
public final class LifeTests {

    private LifeTests() {
    }

    /** An account of the stand-in, signed in as the app's sign-in leaves it (account, access token, uid). */
    public static void signIn(String uid, String nick) {
        AppServer.User user = AppServer.USERS.get(uid);
        if (user == null) {
            user = new AppServer.User(uid);
            user.nick = nick;
            user.acctk = "tk" + uid;
            AppServer.USERS.put(uid, user);
        }
        Context app = RuntimeEnvironment.getApplication();
        SyncSettings.getInstance(app).setAccount(uid);
        SyncSettings.getInstance(app).setPassword(user.acctk);
        AccountPreferences.getInstance(app).setUserUid(uid);
    }

    /** The texts shown under v, list rows included (drawn through their adapters), one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                View row = a.getView(i, null, (ViewGroup) v);
                sb.append(row == null ? "" : texts(row));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Runs the main looper until the condition holds (the requests run on other threads), for up to ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(what, condition.call());
    }
}
