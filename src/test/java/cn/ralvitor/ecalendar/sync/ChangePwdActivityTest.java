package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

    @Test
    public void aMismatchedConfirmationIsMarkedAndAnUnansweredChangeFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_pwd_old)).setText("oldpass1");
        ((EditText) activity.findViewById(R.id.et_pwd_0)).setText("newpass1");
        EditText confirm = (EditText) activity.findViewById(R.id.et_pwd_1);
        confirm.setText("newpass2");
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.settings_noteBook_pswNotEquals), String.valueOf(confirm.getError()));

        confirm.setText("newpass1");
        activity.findViewById(R.id.btn_ok).performClick();
        String failed = activity.getString(R.string.change_pwd_failed);
        for (int i = 0; i < 100 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
