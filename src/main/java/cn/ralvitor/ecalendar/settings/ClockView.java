/*
 * A clock face of fixed 160dp square size that draws hour, minute and second hands from the
 * current time. start() launches a ticker thread that wakes each second and asks for a redraw, and
 * onDraw paints the face bitmap, then the hands, then a red centre dot. stop() clears the running
 * flag so the ticker loop ends after its current sleep. It also drops the thread, so a later
 * start() sets running but launches nothing.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Calendar;

public class ClockView extends View implements Runnable {
    private Thread ticker;
    private Paint paint;
    private Rect bounds;
    private Bitmap faceBitmap;
    /**
     * Written by start/stop on the caller's thread and read in run's loop on the ticker thread.
     */
    private boolean running = false;
    private int width;
    private int height;
    private int centerRadius;
    private int hourHandWidth;
    private int minuteHandWidth;
    private int secondHandWidth;

    public ClockView(Context context) {
        super(context);
        init(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        centerRadius = UiUtils.dipToPx(context, 4.0F);
        faceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_clock_face);
        hourHandWidth = UiUtils.dipToPx(context, 4.0F);
        minuteHandWidth = UiUtils.dipToPx(context, 2.0F);
        secondHandWidth = UiUtils.dipToPx(context, 1.0F);
        // Both sides come from one dip value, so the clock is always square; at 3x density that is
        // 480px.
        width = height = UiUtils.dipToPx(context, 160.0F);
        bounds = new Rect(0, 0, width, height);
        // Created but not started; start() launches it, and a Thread can be started only once.
        ticker = new Thread(this);
    }

    public void start() {
        if (!running) {
            running = true;
            if (ticker != null) {
                ticker.start();
            }
        }
    }

    public void stop() {
        running = false;
        ticker = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Limits drawing to the fixed square, and the face bitmap is scaled to fill bounds.
        canvas.clipRect(0, 0, width, height);
        canvas.drawBitmap(faceBitmap, null, bounds, paint);

        drawHands(canvas);
        // drawHands leaves the paint in red STROKE mode, so style and width are reset here. The
        // dot is drawn last so it covers where the hands meet.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(width / 2, height / 2, centerRadius, paint);
    }

    public void drawHands(Canvas canvas) {
        Calendar cal = Calendar.getInstance();
        // HOUR is the 12-hour field (0-11), which suits the twelve-step scale below.
        int hour = cal.get(Calendar.HOUR);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // The minute hand creeps with the seconds while the second hand jumps in whole seconds.
        // For 3:30:00 this gives hour (3+0.5)/12*360 = 105°, minute 180° and second 0°.
        float degreeMin = (min + sec / 60f) / 60f * 360;
        float degreeSec = sec / 60f * 360;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(hourHandWidth);
        canvas.save();
        canvas.rotate((hour + min / 60f) / 12f * 360f, width / 2, height / 2);
        Path hourHand = new Path();
        // Each hand is drawn pointing straight up from the centre and the canvas is rotated around
        // the centre; save/restore keeps the rotations from adding up. At 480px the hands end at
        // y=120, 80 and 53, giving lengths of 120, 160 and 187px.
        hourHand.moveTo(width / 2, height / 2);
        hourHand.lineTo(width / 2, height / 4);
        canvas.drawPath(hourHand, paint);
        canvas.restore();

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(minuteHandWidth);
        canvas.save();
        canvas.rotate(degreeMin, width / 2, height / 2);
        Path minuteHand = new Path();
        minuteHand.moveTo(width / 2, height / 2);
        minuteHand.lineTo(width / 2, height / 6);
        canvas.drawPath(minuteHand, paint);
        canvas.restore();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(secondHandWidth);
        canvas.save();
        canvas.rotate(degreeSec, width / 2, height / 2);
        Path secondHand = new Path();
        secondHand.moveTo(width / 2, height / 2);
        secondHand.lineTo(width / 2, height / 9);
        canvas.drawPath(secondHand, paint);
        canvas.restore();
    }

    @Override
    public void run() {
        while (running) {
            try {
                // An interrupt only prints the trace; the loop goes on until running is false.
                Thread.sleep(1000);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            // postInvalidate rather than invalidate, because this runs on the ticker thread and
            // not the UI thread.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always asks for exactly the fixed square size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
