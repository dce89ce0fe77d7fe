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
import java.util.Calendar;
import java.util.List;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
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

    @Test
    public void theSetupListsTodaysNoteWithTodaysLunarDate() throws Exception {
        ApplicationManager.appContext = RuntimeEnvironment.getApplication();
        AddRichNoteActivity editor = Robolectric.buildActivity(AddRichNoteActivity.class).setup().get();
        shadowOf((android.net.ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((android.widget.EditText) editor.findViewById(R.id.editText_title)).setText("买花");
        editor.findViewById(R.id.Button_save).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        android.widget.ListView list = (android.widget.ListView) configure(7).findViewById(R.id.lv_widgetnote2x2_list);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
            Thread.sleep(50); // the notes load on a worker thread
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        android.view.View row = list.getAdapter().getView(0, null, list);
        Calendar c = Calendar.getInstance();
        long[] lunar = new CnNongLiManager().calGongliToNongli(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        assertEquals(CnNongLiManager.lunarMonth[(int) lunar[1] - 1] + CnNongLiManager.lunarDate[(int) lunar[2] - 1],
                ((android.widget.TextView) row.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void tappingTheLoadingFooterKeepsTheSetupOpen() throws Exception {
        ApplicationManager.appContext = RuntimeEnvironment.getApplication();
        ConfigureNote2x2Activity open = configure(8);
        android.widget.ListView list = (android.widget.ListView) open.findViewById(R.id.lv_widgetnote2x2_list);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50); // the notes load on a worker thread
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        assertFalse(open.isFinishing());
    }
}
