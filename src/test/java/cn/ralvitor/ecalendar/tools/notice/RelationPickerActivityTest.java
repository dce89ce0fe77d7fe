package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The relation picker opened from a birthday: an unknown relation starts on "other"; picking the
 * female side and a relation hands both back.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationPickerActivityTest {

    @Test
    public void anUnknownRelationFallsBackAndAPickIsHandedBack() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(app, RelationPickerActivity.class)
                .putExtra("name", "小红").putExtra("sex", 1).putExtra("relation", "不认识");
        RelationPickerActivity picker = Robolectric.buildActivity(RelationPickerActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("其他", shadow.getResultIntent().getStringExtra("relation"));

        picker.findViewById(R.id.vg_female).performClick();
        GridView grid = picker.findViewById(R.id.gv_relation);
        ShadowLooper.idleMainLooper();
        shadowOf(grid).populateItems();
        grid.getChildAt(4).performClick(); // 妈妈
        picker.findViewById(R.id.tv_done).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(0, shadow.getResultIntent().getIntExtra("sex", -1));
        assertEquals("妈妈", shadow.getResultIntent().getStringExtra("relation"));
    }
}
