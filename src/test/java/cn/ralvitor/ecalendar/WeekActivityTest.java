package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.MotionEvent;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;

import java.util.concurrent.TimeUnit;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.MonthView;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The turned-phone month view: it opens on the date the calendar hands it and gives that date back
 * once the phone is turned upright again; with the week view setting on, turning the phone on the
 * main calendar opens it, and a day tapped there becomes the calendar's date.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekActivityTest {

    private static void tilt(ShadowSensorManager sensors, float x, float y) throws InterruptedException {
        Thread.sleep(150); // readings closer than 80 ms apart are skipped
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

    @Test
    public void aDayTappedInTheWeekViewBecomesTheCalendarsDate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CalendarSettings.getInstance(app).setPreviousVersion(1); // mainViewType 1: turning opens the week view
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).create();
        ShadowSensorManager sensors = shadowOf((SensorManager) main.get().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        main.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        tilt(sensors, 0.5f, 9.8f); // upright
        tilt(sensors, 9.8f, 0f);   // turned
        Intent opened = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(WeekActivity.class.getName(), opened.getComponent().getClassName());

        WeekActivity week = Robolectric.buildActivity(WeekActivity.class, opened).setup().get();
        MonthView grid = (MonthView) ((MyFlowViewHorizontal) week.findViewById(R.id.myflowview)).getNowSelectView();
        for (int i = 0; i < 100 && (grid.getData() == null || grid.getData().isEmpty()); i++) {
            Thread.sleep(50); // the month is built on the app's worker thread
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH) + 1, day = today.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10;
        ArrayList<DayInfo> days = grid.getData();
        int cell = 0;
        while (days.get(cell).month != month || days.get(cell).day != day) cell++;
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888))); // a frame sizes the cells
        float w = ReflectionHelpers.getField(grid, "cellWidth"), h = ReflectionHelpers.getField(grid, "cellHeight");
        float x = (cell % 7 + 0.5f) * w, y = (cell / 7 + 0.5f) * h;
        long t = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue("the week view stays open after a tap", week.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(week).getResultCode());

        shadowOf(main.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(week).getResultIntent());
        CalendarFragment calendar = (CalendarFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertEquals(today.get(Calendar.YEAR), calendar.selectedYear);
        assertEquals(month, calendar.selectedMonth);
        assertEquals(day, calendar.selectedDate);
    }
}
