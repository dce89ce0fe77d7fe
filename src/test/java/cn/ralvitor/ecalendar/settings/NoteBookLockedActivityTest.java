package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;
import cn.ralvitor.ecalendar.tools.locked.UnlockGesturePasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteBookLockedActivityTest {

    @Test
    public void aNewPatternLocksTheNotesAndTheCurrentOneIsAskedBeforeUnlocking() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        NoteBookLockedActivity activity = Robolectric.buildActivity(NoteBookLockedActivity.class).setup().get();
        CheckBox locked = (CheckBox) activity.findViewById(R.id.checkBox_locked);
        View edit = activity.findViewById(R.id.ll_locked_edit);
        assertFalse(locked.isChecked());
        assertEquals(View.GONE, edit.getVisibility());

        activity.findViewById(R.id.ll_locked_set).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateGesturePasswordActivity.class.getName(), create.getComponent().getClassName());
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, null);
        assertTrue(locked.isChecked());
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("关闭手势密码", ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
        assertTrue(ApplicationManager.getInstance().needsRefresh);

        // A cancelled unlock leaves the lock on.
        ApplicationManager.getInstance().getLockedManager().saveLockPattern(java.util.Arrays.asList(
                cn.ralvitor.ecalendar.tools.locked.LockPatternView.Cell.of(0, 0),
                cn.ralvitor.ecalendar.tools.locked.LockPatternView.Cell.of(1, 1),
                cn.ralvitor.ecalendar.tools.locked.LockPatternView.Cell.of(2, 2),
                cn.ralvitor.ecalendar.tools.locked.LockPatternView.Cell.of(2, 1)));
        activity.findViewById(R.id.ll_locked_set).performClick();
        Intent unlock = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), unlock.getComponent().getClassName());
        shadowOf(activity).receiveResult(unlock, Activity.RESULT_CANCELED, null);
        assertTrue(locked.isChecked());
        activity.findViewById(R.id.ll_locked_set).performClick();
        unlock = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(unlock, Activity.RESULT_OK, null);
        assertFalse(locked.isChecked());
        assertEquals(View.GONE, edit.getVisibility());
        assertFalse(ApplicationManager.getInstance().needsRefresh);
    }
}
