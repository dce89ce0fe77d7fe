package cn.ralvitor.ecalendar.sync;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ServerRun.start();
    }

    @Test
    public void aNumberOfAnotherAccountOrAWrongCodeIsRefusedAndTheRightCodeLeadsToThePassword() throws Exception {
        ServerRun.device();
        ServerRun.register("13000130000", "secret12");
        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.et_phone);
        TextView identify = (TextView) activity.findViewById(R.id.btn_identify);
        phone.setText("0571 1234");
        identify.performClick();
        assertEquals(activity.getString(R.string.errorPhoneNum), String.valueOf(phone.getError()));

        phone.setText("+86 130 0013 0000");
        identify.performClick();
        String bound = activity.getString(R.string.phone_has_binding);
        assertTrue(ServerRun.until(() -> bound.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(identify.isClickable());

        phone.setText("13000130001");
        identify.performClick();
        String code = ServerRun.code("13000130001");
        EditText codeInput = (EditText) activity.findViewById(R.id.et_identify_code);
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_next).performClick();
        String wrong = activity.getString(R.string.errorYanzma);
        // the code's 已发送 toast may come after it: its request's thread answers when it will
        assertTrue(ServerRun.until(() -> ShadowToast.showedToast(wrong)));

        codeInput.setText(code);
        activity.findViewById(R.id.btn_next).performClick();
        Intent next = ServerRun.started(BindingPhoneSecondActivity.class);
        assertEquals("13000130001", next.getStringExtra("phone"));
        assertEquals(code, next.getStringExtra("yanzhengma"));
    }
}
