package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBindingPhoneTest {

    @Test
    public void theProfilesPhoneRowShowsTheBoundNumberAndChangingItOpensTheBindingPage() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        AccountPreferences account = AccountPreferences.getInstance(app);
        account.setUserPhone("13800000000");
        UserInfoSettingsActivity info = Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();
        // No number verified yet: the row offers the binding page instead.
        account.setMobilePhoneVerified(0);
        info.findViewById(R.id.layout_bind_phone).performClick();
        Intent bind = shadowOf(info).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("fromBind", false));
        account.setMobilePhoneVerified(1);
        info.findViewById(R.id.layout_bind_phone).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(MyBindingPhone.class.getName(), open.getComponent().getClassName());
        MyBindingPhone bound = Robolectric.buildActivity(MyBindingPhone.class, open).setup().get();
        assertEquals("13800000000", ((TextView) bound.findViewById(R.id.textView_phone_number)).getText().toString());
        bound.findViewById(R.id.btn_change_phone).performClick();
        Intent next = shadowOf(bound).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromChange", false));
    }
}
