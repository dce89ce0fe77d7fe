package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The turned-phone month view: it opens on the date the calendar hands it and gives that date back
 * once the phone is turned upright again.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekActivityTest {

    private static void tilt(ShadowSensorManager sensors, float x, float y) throws InterruptedException {
        Thread.sleep(100); // readings closer than 80 ms apart are skipped
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        SensorEvent e = SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, 0f}).build();
        sensors.sendSensorEventToListeners(e);
    }

    @Test
    public void turningThePhoneUprightGivesBackTheShownDate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WeekActivity.class)
                .putExtra("nowView_year", 2024).putExtra("nowView_month", 2).putExtra("nowView_date", 10);
        ActivityController<WeekActivity> controller = Robolectric.buildActivity(WeekActivity.class, intent).create();
        WeekActivity activity = controller.get();
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller.start().postCreate(null).resume().visible();
        assertTrue(sensors.getListeners().size() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        tilt(sensors, 9.8f, 0f);   // on its side: the month view stays
        assertTrue(!activity.isFinishing());
        tilt(sensors, 0.5f, 9.8f); // upright again
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2024, result.getIntExtra("year", 0));
        assertEquals(2, result.getIntExtra("month", 0));
        assertEquals(10, result.getIntExtra("date", 0));
    }
}
