package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync prompts: an expired sign-in asks to sign in again, unsynced items ask whether to go on. */
@RunWith(RobolectricTestRunner.class)
public class SyncDialogActivityTest {

    @Test
    public void anExpiredSignInLeadsToTheLoginScreen() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        AccountPreferences.getInstance(app).setUserNick("小明");
        AccountHelper.showReloginDialog(app);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SyncDialogActivity.class.getName(), prompt.getComponent().getClassName());

        SyncDialogActivity dialog = Robolectric.buildActivity(SyncDialogActivity.class, prompt).setup().get();
        assertEquals("小明，" + app.getString(R.string.relogin_notice),
                ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
        TextView confirm = (TextView) dialog.findViewById(R.id.button1);
        assertEquals(app.getString(R.string.relogin), confirm.getText().toString());
        confirm.performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(RegistAndLoginActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unsyncedItemsAskToGoOnAndATapOutsideMeansLater() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        Intent intent = new Intent(app, SyncDialogActivity.class).putExtra("message", "还有2条记事未同步");
        SyncDialogActivity dialog = Robolectric.buildActivity(SyncDialogActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.syn_go_on), ((TextView) dialog.findViewById(R.id.button1)).getText().toString());
        dialog.findViewById(R.id.ll_root).performClick();
        assertTrue(dialog.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals("cn.ralvitor.ecalendar.sync.dialog", answer.getAction());
        assertEquals(0, answer.getIntExtra("status", -1));
    }
}
