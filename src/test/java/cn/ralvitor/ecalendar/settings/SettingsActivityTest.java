package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import cn.ralvitor.ecalendar.sync.ServerRun;
import jallalor.mobi.market.download.DownloadMarketService;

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

    @Test
    public void theUpdateTheCheckFindsIsDownloadedAndHandedToTheInstaller() throws Exception {
        ServerRun.start();
        Context app = ServerRun.device();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.linearLayout_settings_checkUpdate).performClick();
        assertTrue(ServerRun.until(() -> ShadowDialog.getLatestDialog() instanceof cn.ralvitor.ecalendar.update.UpdateDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Intent download = shadowOf(settings).getNextStartedService();
        assertEquals(DownloadMarketService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadMarketService.class, download).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        assertTrue(ServerRun.until(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new java.io.File(install[0].getData().getPath()).length() > 0);
    }
}
