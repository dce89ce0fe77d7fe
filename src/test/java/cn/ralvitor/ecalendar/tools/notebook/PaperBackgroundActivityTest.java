package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.ralvitor.calendar.play.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The note paper screen, opened from the note editor with the note's paper: the paper picked goes back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class PaperBackgroundActivityTest {

    @Test
    public void thePickedPaperIsReturnedAndPickingTheSameOneReturnsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaperBackgroundActivity.class).putExtra("note_bg", "note_bg_0");
        PaperBackgroundActivity a = Robolectric.buildActivity(PaperBackgroundActivity.class, intent).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(6, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        a.findViewById(R.id.tv_back).performClick();
        ShadowActivity shadow = shadowOf(a);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("note_bg_2", shadow.getResultIntent().getStringExtra("note_bg"));

        // The paper the note already has: nothing changes, so the editor gets no result.
        PaperBackgroundActivity b = Robolectric.buildActivity(PaperBackgroundActivity.class, intent).setup().get();
        ((GridView) b.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        b.findViewById(R.id.tv_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }
}
