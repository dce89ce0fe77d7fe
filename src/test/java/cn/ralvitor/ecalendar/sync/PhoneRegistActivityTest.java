package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneRegistActivityTest {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // nobody signed in
        SyncSettings.getInstance(app).setAccount("");
    }

    @Test
    public void aWrongNumberIsMarkedAndAFailedRegistrationSignsNobodyIn() throws Exception {
        PhoneRegistActivity activity = Robolectric.buildActivity(PhoneRegistActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.et_phone);
        ((EditText) activity.findViewById(R.id.et_identify_code)).setText("1234");
        ((EditText) activity.findViewById(R.id.et_pws)).setText("secret12");
        phone.setText("12345");
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(activity.getString(R.string.errorPhoneNum), String.valueOf(phone.getError()));

        phone.setText("13800000000");
        activity.findViewById(R.id.btn_next).performClick();
        String failed = activity.getString(R.string.regist_fail);
        for (int i = 0; i < 100 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(LoginStateChecker.isLoggedIn(activity));
    }
}
