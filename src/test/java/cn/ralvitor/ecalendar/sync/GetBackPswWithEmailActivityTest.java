package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetBackPswWithEmailActivityTest {

    @Test
    public void anEmptyNameIsMarkedAndAnUnansweredRecoveryReportsTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Intent intent = new Intent(app, GetBackPswWithEmailActivity.class).putExtra("uesrName", "");
        GetBackPswWithEmailActivity activity = Robolectric.buildActivity(GetBackPswWithEmailActivity.class, intent).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.editText_phone_email);
        activity.findViewById(R.id.button1).performClick();
        assertNotNull(name.getError());

        name.setText("user@mail.example");
        activity.findViewById(R.id.button1).performClick();
        String failed = activity.getString(R.string.connectServerFailed);
        for (int i = 0; i < 100 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }
}
