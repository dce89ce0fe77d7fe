package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.tools.locked.LockPatternView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigureNote2x2ActivityTest {

    private static ConfigureNote2x2Activity configure(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ConfigureNote2x2Activity.class, intent).setup().get();
    }

    @Test
    public void theNoteWidgetIsPickedOnlyWhileTheNotesAreNotLocked() {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationManager.appContext = app;
        ConfigureNote2x2Activity open = configure(5);
        assertFalse(open.isFinishing());
        // Nothing picked yet: leaving now drops the new widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(open).getResultCode());

        List<LockPatternView.Cell> pattern = Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(2, 1));
        ApplicationManager.getInstance().getLockedManager().saveLockPattern(pattern);
        ConfigureNote2x2Activity locked = configure(6);
        assertTrue(locked.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.ENCRYPT_DIALOG",
                sent.get(sent.size() - 1).getAction());
    }
}
