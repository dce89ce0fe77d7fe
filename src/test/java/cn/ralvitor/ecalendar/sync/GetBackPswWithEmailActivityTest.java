package cn.ralvitor.ecalendar.sync;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetBackPswWithEmailActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Test
    public void anEmptyNameIsMarkedAndAnEmailOfNoAccountIsRefused() throws Exception {
        Context app = ServerRun.device();
        Intent intent = new Intent(app, GetBackPswWithEmailActivity.class).putExtra("uesrName", "");
        GetBackPswWithEmailActivity activity = Robolectric.buildActivity(GetBackPswWithEmailActivity.class, intent).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.editText_phone_email);
        activity.findViewById(R.id.button1).performClick();
        assertNotNull(name.getError());

        name.setText("nobody@mail.example");
        activity.findViewById(R.id.button1).performClick();
        String noUser = activity.getString(R.string.error3);
        assertTrue(ServerRun.until(() -> noUser.equals(ShadowToast.getTextOfLatestToast())));
    }
}
