package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static String next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theRowsOpenTheirScreensAndTheLockAsksAGuestToSignInFirst() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.text_settings_calendar).performClick();
        assertEquals(CalendarSettingActivity.class.getName(), next(settings));
        settings.findViewById(R.id.text_settings_ring).performClick();
        assertEquals(RemindSettingActivity.class.getName(), next(settings));
        settings.findViewById(R.id.text_settings_account_data).performClick();
        assertEquals(AccountAndDataActivity.class.getName(), next(settings));

        AccountAndDataActivity account = Robolectric.buildActivity(AccountAndDataActivity.class).setup().get();
        account.findViewById(R.id.linearLayout_settings_bindSns).performClick();
        assertEquals(BindSNSActivity.class.getName(), next(account));
        // Locking the notebook needs an account: a guest is offered the sign-in instead.
        account.findViewById(R.id.linearLayout_settings_noteBook).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(account.getString(R.string.dialog_login_locked),
                ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
        dialog.findViewById(R.id.button1).performClick();
        assertEquals(RegistAndLoginActivity.class.getName(), next(account));
    }
}
