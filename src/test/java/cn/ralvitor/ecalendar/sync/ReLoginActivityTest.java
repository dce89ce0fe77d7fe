package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReLoginActivityTest {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SyncSettings settings = SyncSettings.getInstance(app);
        settings.setAccount("1001234");
        settings.setToken("13800000000");
        settings.setRegion("0");
    }

    @Test
    public void aPhoneAccountAsksForItsPasswordAgain() {
        ReLoginActivity activity = Robolectric.buildActivity(ReLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_password).getVisibility());
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.text_nickName_sys)).getText().toString());

        EditText password = (EditText) activity.findViewById(R.id.et_password);
        activity.findViewById(R.id.btn_relogin).performClick();
        assertNotNull(password.getError());

        password.setText("secret12");
        activity.findViewById(R.id.btn_relogin).performClick();
        assertEquals(activity.getString(R.string.checknet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aXiaomiAccountSignsInAgainThroughXiaomiWhichIsNotReachable() throws Exception {
        SyncSettings.getInstance(RuntimeEnvironment.getApplication()).setRegion("6");
        ReLoginActivity activity = Robolectric.buildActivity(ReLoginActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout_password).getVisibility());
        activity.findViewById(R.id.btn_relogin).performClick();
        for (int i = 0; i < 100 && !"登录取消".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
    }
}
