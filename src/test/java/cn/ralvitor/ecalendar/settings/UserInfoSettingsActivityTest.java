package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.ServerRun;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile screen's changes reach the server stand-in and come back with the next sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    /** Taps the row, types text in the edit dialog and confirms it. */
    private static void edit(UserInfoSettingsActivity screen, int row, String text) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(text);
        ((ViewGroup) root.getChildAt(3)).getChildAt(1).performClick();
    }

    private static String text(UserInfoSettingsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewNicknameAndCompanyComeBackWithTheNextSignInAndTheRegisteredPhoneShowsBound() throws Exception {
        Context app = ServerRun.device();
        ServerRun.register("13900000051", "secret12");
        AccountPreferences prefs = AccountPreferences.getInstance(app);
        UserInfoSettingsActivity screen = Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();
        edit(screen, R.id.ll_nickName, "小明");
        assertTrue(ServerRun.until(() -> "小明".equals(prefs.getUserNick())));
        edit(screen, R.id.ll_company, "星辰公司");
        assertTrue(ServerRun.until(() -> "星辰公司".equals(prefs.getCompany())));

        Thread signOutAndIn = new Thread(() -> {
            AccountHelper.logout(app);
            AccountHelper.fetchAccountInfo("13900000051", "secret12", app);
        });
        signOutAndIn.start();
        signOutAndIn.join();
        screen = Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();
        assertEquals("小明", text(screen, R.id.tv_nickName));
        assertEquals("星辰公司", text(screen, R.id.tv_company));
        assertEquals("13900000051", text(screen, R.id.tv_bind_phone_state));
    }
}
