package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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

import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting the password with a code sent to the phone, as the email screen opens it for a number. */
@RunWith(RobolectricTestRunner.class)
public class GetBackPswWithPhoneActivityTest {

    private static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theResendWaitsAMinuteAndUnansweredRequestsSaySo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Intent intent = new Intent(app, GetBackPswWithPhoneActivity.class).putExtra("phone", "13800138000");
        GetBackPswWithPhoneActivity activity = Robolectric.buildActivity(GetBackPswWithPhoneActivity.class, intent).setup().get();
        TextView resend = (TextView) activity.findViewById(R.id.btn_identify);
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith(activity.getString(R.string.re_jihuoma)));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.identify_again), resend.getText().toString());
        resend.performClick();
        String failed = activity.getString(R.string.connectServerFailed);
        waitForToast(failed);
        assertTrue(resend.isClickable());

        ((EditText) activity.findViewById(R.id.et_identify_code)).setText("123456");
        EditText password = (EditText) activity.findViewById(R.id.et_pws);
        password.setText("123");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(activity.getString(R.string.wrongPwd), String.valueOf(password.getError()));
        password.setText("secret123");
        ShadowToast.reset();
        activity.findViewById(R.id.btn_next).performClick();
        waitForToast(failed);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
