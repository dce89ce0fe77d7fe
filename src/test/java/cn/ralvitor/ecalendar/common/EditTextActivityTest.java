package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The text editor a remark opens in: it shows the title and the old text, shows "finish" once the
 * text is edited and hands the new text back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextActivityTest {

    @Test
    public void anEditedRemarkComesBackOnFinish() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class)
                .putExtra("title", "备注").putExtra("origin", "带伞");
        EditTextActivity activity = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        assertEquals("备注", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        EditText edit = (EditText) activity.findViewById(R.id.et_content);
        assertEquals("带伞", edit.getText().toString());

        TextView finish = (TextView) activity.findViewById(R.id.btn_finish);
        assertEquals(View.GONE, finish.getVisibility());
        edit.append("和水杯");
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("带伞和水杯", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
