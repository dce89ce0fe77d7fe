package cn.ralvitor.ecalendar.widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.common.SettledPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 2x2 note widget: the note picked for it shows its title and text; locked notes get a notice. */
@RunWith(RobolectricTestRunner.class)
public class Widget_Note2x2Test {

    @Test
    public void thePickedNoteShowsItsTitleAndText() {
        Application app = RuntimeEnvironment.getApplication();
        // A note as the rich note editor keeps it.
        CalendarRecord note = new CalendarRecord(true);
        note.title = "周末计划";
        note.content = "去公园";
        note.syear = 2026;
        note.smonth = 12;
        note.sdate = 19;
        note.data = note.toJson2();
        long noteId = CalendarDatabase.getInstance(app).insertEvent(note);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget_Note2x2.class, R.layout.widget_note_2_2);
        // As the widget's setup screen stores it: background digit, then the note's id.
        SettledPreferences.of(app).setStringValue("note" + id, "1" + noteId);
        new Widget_Note2x2().onReceive(app, new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));

        View root = widgets.getViewFor(id);
        assertEquals("周末计划", ((TextView) root.findViewById(R.id.tv_widgetnote2x2_title)).getText().toString());
        assertEquals("去公园", ((TextView) root.findViewById(R.id.tv_widgetnote2x2_content)).getText().toString().trim());
    }

    /** With notes locked, the widget's setup screen asks the widget for its notice; OK closes it. */
    @Test
    public void theEncryptBroadcastShowsTheLockedNotice() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.ENCRYPT_DIALOG"));
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Widget_Note_Dialog.class.getName(), started.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(Widget_Note_Dialog.class, started).setup().get();
        assertEquals("记事已加密", ((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button2).getVisibility());
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(dialog.isFinishing());
    }
}
