package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting a password for an account that has none, as the user info page opens it. */
@RunWith(RobolectricTestRunner.class)
public class SetPwdActivityTest {

    @Test
    public void aPasswordIsCheckedBeforeItIsSentAndAnOfflineSendKeepsTheScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SetPwdActivity activity = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        EditText password = (EditText) activity.findViewById(R.id.et_pws);
        View ok = activity.findViewById(R.id.btn_ok);
        password.setText("abc");
        assertTrue(ok.isClickable());
        ok.performClick();
        assertEquals(activity.getString(R.string.wrongPwd), String.valueOf(password.getError()));

        TextView show = (TextView) activity.findViewById(R.id.text_show_psw);
        show.performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(activity.getString(R.string.hide_pwd), show.getText().toString());

        password.setText("secret123");
        ok.performClick();
        String offline = activity.getString(R.string.netException);
        for (int i = 0; i < 150 && !offline.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());
    }
}
