package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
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
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportRenrenBirthActivityTest {

    @Test
    public void withASignedInRenrenAccountButNoNetworkTheImportSaysItFailed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.getSharedPreferences(RenrenAuth.prefsName, 0).edit()
                .putString("Ren_access_token", "token-1").putString("Ren_user_id", "42").commit();
        AccountAndDataActivity account = Robolectric.buildActivity(AccountAndDataActivity.class).setup().get();
        account.findViewById(R.id.linearLayout_import_birthday).performClick();
        ((ListDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 1, 1);
        Intent open = shadowOf(account).getNextStartedActivity();
        assertEquals(ImportRenrenBirthActivity.class.getName(), open.getComponent().getClassName());

        ImportRenrenBirthActivity renren = Robolectric.buildActivity(ImportRenrenBirthActivity.class, open).setup().get();
        String failed = renren.getString(R.string.import_excption);
        for (int i = 0; i < 250 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, renren.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(View.VISIBLE, renren.findViewById(R.id.ll_bottom).getVisibility());
    }
}
