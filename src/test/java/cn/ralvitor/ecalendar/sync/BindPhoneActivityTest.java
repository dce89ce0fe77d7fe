package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.net.ConnectivityManager;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Test
    public void aWrongNumberGetsNoCodeAndAnUnansweredRequestFreesTheButton() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.et_phone);
        TextView identify = (TextView) activity.findViewById(R.id.btn_identify);
        phone.setText("0571 1234");
        identify.performClick();
        assertEquals(activity.getString(R.string.errorPhoneNum), String.valueOf(phone.getError()));

        phone.setText("+86 138 0000 0000");
        identify.performClick();
        String failed = activity.getString(R.string.connectServerFailed);
        for (int i = 0; i < 100 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(identify.isClickable());
        assertEquals(activity.getString(R.string.identify_again), identify.getText().toString());
    }
}
