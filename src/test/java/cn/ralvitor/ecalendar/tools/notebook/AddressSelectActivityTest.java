package cn.ralvitor.ecalendar.tools.notebook;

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
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place picker, opened from the record editor: a typed place name goes back as the record's place. */
@RunWith(RobolectricTestRunner.class)
public class AddressSelectActivityTest {

    @Test
    public void aTypedPlaceIsOfferedAndReturned() {
        AddressSelectActivity a = Robolectric.buildActivity(AddressSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressSelectActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.edit_address)).setText("人民公园");
        ShadowLooper.idleMainLooper();
        View offer = a.findViewById(R.id.ll_cur_input);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.tv_user_input)).getText().toString().contains("人民公园"));

        offer.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("人民公园", result.getStringExtra("name"));
        assertEquals(2, result.getIntExtra("address_flag", 0));
    }
}
