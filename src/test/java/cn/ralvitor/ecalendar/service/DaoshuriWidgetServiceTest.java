package cn.ralvitor.ecalendar.service;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaoshuriWidgetServiceTest {

    @Test
    public void aTapOnTheWidgetAsksTheProviderForThatWidgetsDetail() {
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(app, DaoshuriWidgetService.class).setAction("daoshuri7")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        Robolectric.buildService(DaoshuriWidgetService.class, tap).create().startCommand(0, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(DaoshuriWidgetService.ACTION_SEE_DETAIL, last.getAction());
        assertEquals(7, last.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
