package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second binding step, as BindPhoneActivity opens it once the code is checked. */
@RunWith(RobolectricTestRunner.class)
public class BindingPhoneSecondActivityTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
    }

    private BindingPhoneSecondActivity open(boolean fromBind) {
        Intent intent = new Intent(app, BindingPhoneSecondActivity.class)
                .putExtra("phone", "13800138000").putExtra("yanzhengma", "123456")
                .putExtra("fromChange", false).putExtra("fromBind", fromBind);
        return Robolectric.buildActivity(BindingPhoneSecondActivity.class, intent).setup().get();
    }

    @Test
    public void skippingAskedAgainClosesTheBindingStep() {
        BindingPhoneSecondActivity second = open(false);
        View skip = second.findViewById(R.id.tv_jump);
        assertTrue(skip.isShown());
        skip.performClick();
        Intent next = shadowOf(second).getNextStartedActivity();
        assertEquals(BindingPhoneJumpActivity.class.getName(), next.getComponent().getClassName());

        BindingPhoneJumpActivity ask = Robolectric.buildActivity(BindingPhoneJumpActivity.class, next).setup().get();
        ask.findViewById(R.id.btn_bind_jump_yes).performClick();
        assertTrue(ask.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void bindingFromTheAccountPageOffersNoSkipAndAFailedRequestSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        BindingPhoneSecondActivity second = open(true);
        assertFalse(second.findViewById(R.id.tv_jump).isShown());

        EditText password = (EditText) second.findViewById(R.id.et_pws);
        password.setText("12345");
        second.findViewById(R.id.btn_phone_bind).performClick();
        assertEquals(second.getString(R.string.wrongPwd), String.valueOf(password.getError()));

        password.setText("secret123");
        second.findViewById(R.id.btn_phone_bind).performClick();
        String failed = second.getString(R.string.binding_fail);
        for (int i = 0; i < 150 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }
}
