package cn.ralvitor.ecalendar.tools.task;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The people picker of the record editor: without the contacts permission it says so, and a name typed by hand goes back. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {

    @Test
    public void aNameTypedByHandIsReturnedWhenContactsMayNotBeRead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class).putExtra("contacts", "");
        SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_permission).getVisibility());

        ((EditText) a.findViewById(R.id.editText_search)).setText("张三");
        a.findViewById(R.id.button_contact_add).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.ll_add_contact).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONArray people = new JSONArray(shadowOf(a).getResultIntent().getStringExtra("contacts"));
        assertEquals(1, people.length());
        assertEquals("张三", people.getJSONObject(0).getString("name"));
    }
}
