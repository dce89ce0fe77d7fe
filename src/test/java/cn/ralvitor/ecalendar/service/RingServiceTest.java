package cn.ralvitor.ecalendar.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingServiceTest {

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void anAlarmWithVibrationVibratesUntilTheServiceStops() {
        Application app = RuntimeEnvironment.getApplication();
        Intent ring = new Intent(app, RingService.class).putExtra("isNotice", false)
                .putExtra("ringPath", "").putExtra("ringState", 2);
        ServiceController<RingService> c = Robolectric.buildService(RingService.class, ring).create().startCommand(0, 1);
        assertTrue(shadowOf(vibrator()).isVibrating());
        c.destroy();
        assertFalse(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void anAlarmWithoutVibrationDoesNotVibrate() {
        Application app = RuntimeEnvironment.getApplication();
        Intent ring = new Intent(app, RingService.class).putExtra("isNotice", false).putExtra("ringState", 1);
        Robolectric.buildService(RingService.class, ring).create().startCommand(0, 1);
        assertFalse(shadowOf(vibrator()).isVibrating());
    }
}
