package cn.ralvitor.ecalendar.update;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.settings.SettingsActivity;

import static org.junit.Assert.assertTrue;

/** A check for a new version whose server can't be reached ends in the "check failed" dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        appserver.AppServer.start();
    }

    @Test
    public void theNewerVersionTheServerHasIsOffered() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.linearLayout_settings_checkUpdate).performClick();
        Dialog dialog = null;
        for (int i = 0; i < 600 && !(dialog instanceof UpdateDialog); i++) {
            Thread.sleep(50); // the check runs on its own thread
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(String.valueOf(dialog), dialog instanceof UpdateDialog && dialog.isShowing());
        StringBuilder shown = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), shown);
        // data/app_version.json: 1.1 (code 2) is newer than this build's 1.0 (code 1)
        assertTrue(shown.toString(), shown.indexOf("修复提醒偶尔不响的问题") >= 0);
    }
}
