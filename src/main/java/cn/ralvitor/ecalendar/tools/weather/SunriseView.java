/*
 * Draws a sunrise-to-sunset arc with the current sun position taken from the device clock.
 * setSunTimes parses "HH:mm" strings into minutes of the day and redraws; onDraw recomputes all
 * geometry from the current view size on every draw. The arc is a segment of a circle whose chord
 * sits a fixed margin above the bottom edge, labelled with both times and icons at its ends.
 * During daylight the area under the travelled part of the arc is filled and a dot marks the sun;
 * otherwise the whole segment is filled.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralvitor.calendar.play.R;

import java.util.Calendar;

public class SunriseView extends ImageView {

    /**
     * Label text size in pixels; replaced by 14 dp in the constructor.
     */
    private int textSize = 16;
    // 画布总宽、高
    private float viewWidth = 0;
    private float viewHeight = 0;

    /**
     * Horizontal inset where the chord line starts and ends.
     */
    private float sideMargin = 0;
    private float bottomMargin = 0;

    // 半圆圆心
    private float centerX = 0, centerY = 0;

    // 弧形角度
    private int arcAngle = 140;
    /**
     * Circle radius, 0.39 of the view width, set in onDraw.
     */
    private float arcRadius;

    // 日出日落时刻数，时刻表示成分钟数（例如：小时*60+分钟）
    private int sunriseMinutes = 6 * 60, sunsetMinutes = 18 * 60;

    /**
     * Label strings drawn after the sunrise and sunset captions.
     */
    private String sunriseTime = "06:00", sunsetTime = "18:00";

    private final float density;

    // 日落、日出图标
    private Bitmap sunsetBitmap;
    private Bitmap sunriseBitmap;

    private Paint paint;

    /**
     * Icons are decoded once here and reused by every draw.
     */
    public SunriseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        textSize = (int) (14 * density);
        sunsetBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sunset);
        sunriseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sunrise);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        sideMargin = 18 * density;
        // The chord sits textSize + 48 dp above the bottom, leaving room for the labels below it.
        bottomMargin = textSize + 48 * density;
    }

    /**
     * Both strings must split on ":" into hour and minute; "6:30" gives 390 minutes. Any parse
     * error, or a null or malformed string, resets both times to 06:00 and 18:00.
     */
    public void setSunTimes(String sunriseStr, String sunsetStr) {
        try {
            String[] sunriseParts = sunriseStr.split(":");
            sunriseMinutes = Integer.parseInt(sunriseParts[0]) * 60 + Integer.parseInt(sunriseParts[1]);
            String[] sunsetParts = sunsetStr.split(":");
            sunsetMinutes = Integer.parseInt(sunsetParts[0]) * 60 + Integer.parseInt(sunsetParts[1]);
            sunriseTime = sunriseStr;
            sunsetTime = sunsetStr;
        } catch (Exception e) {
            sunriseMinutes = 6 * 60;
            sunsetMinutes = 18 * 60;
            sunriseTime = "06:00";
            sunsetTime = "18:00";
        }
        // Redraws whether the times were accepted or reset.
        invalidate();
    }

    /**
     * Sun position uses the current clock at draw time, so it only moves when the view is redrawn.
     */
    @Override
    protected void onDraw(Canvas cas) {
        viewWidth = getWidth();
        viewHeight = getHeight();

        Calendar calendar = Calendar.getInstance();
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * density);
        paint.setAntiAlias(true);

        // For a 1000 px wide view the radius is 390; with a 140° arc, half of 70° gives m = 390 *
        // sin 70° ≈ 366.5 (half the chord) and h = 390 * cos 70° ≈ 133.4 (centre below the chord).
        arcRadius = viewWidth * 0.39f;
        float m = (float) (arcRadius * Math.sin(((arcAngle / 2) * Math.PI) / 180));
        float h = (float) (arcRadius * Math.cos(((arcAngle / 2) * Math.PI) / 180));

        // Places the circle centre h below the chord, so the chord lies bottomMargin above the
        // bottom edge.
        centerY = viewHeight - bottomMargin + h;
        centerX = viewWidth / 2f;

        // If the circle top would be above the view, the arc narrows to 100° and the geometry is
        // recomputed; arcAngle is a field, so every later draw keeps 100°.
        if (centerY - arcRadius < 0) {
            arcAngle = 100;
            m = (float) (arcRadius * Math.sin(((arcAngle / 2) * Math.PI) / 180));
            h = (float) (arcRadius * Math.cos(((arcAngle / 2) * Math.PI) / 180));
            centerY = viewHeight - bottomMargin + h;
            centerX = viewWidth / 2f;
        }

        // draw line
        paint.setColor(0x80ffffff);
        // Chord line spanning the view between the side margins.
        cas.drawLine(sideMargin, centerY - h, viewWidth - sideMargin, centerY - h, paint);

        // Draw reference arc
        DashPathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        paint.setStrokeWidth(1.5f * density);
        RectF oval = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        // Start angle -160° for a 140° arc, so the dashed arc is symmetric about the vertical
        // through the centre.
        cas.drawArc(oval, -180 + (180 - arcAngle) / 2, arcAngle, false, paint);

        paint.setPathEffect(null);

        // draw text
        paint.setColor(0x80ffffff);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        // Labels are centred under each arc end, one icon height plus one text size below the
        // chord.
        cas.drawText("日出" + sunriseTime, centerX - m, centerY - h + textSize + sunriseBitmap.getHeight(),
                paint);
        cas.drawText("日落" + sunsetTime, centerX + m, centerY - h + textSize + sunsetBitmap.getHeight(),
                paint);
        float sunLocationLeft;
        float sunLocationTop;
        // Calculate sun location
        int localMinutes = nowHour * 60 + nowMinute;
        // Times before sunrise or after sunset fall to the else branch.
        if (localMinutes >= sunriseMinutes && localMinutes <= sunsetMinutes) {
            // Integer degrees travelled along the arc: sunrise 360, sunset 1080 and now 720 give
            // 360 * 140 / 720 = 70, halfway.
            int dx = (localMinutes - sunriseMinutes) * arcAngle / (sunsetMinutes - sunriseMinutes);
            paint.setColor(0x27ffffff);
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            // Sun angle is 180 - 20 - dx measured from the positive x axis; for dx 70 that is 90°,
            // so the sun sits straight above the centre at the top of the arc.
            sunLocationLeft = (float) (arcRadius * Math.cos(((180 - (180 - arcAngle) / 2 - dx) * Math.PI) / 180));
            sunLocationTop = (float) (arcRadius * Math.sin(((180 - (180 - arcAngle) / 2 - dx) * Math.PI) / 180));
            // Filled area: from the left margin on the chord to the arc start, along dx degrees of
            // arc, straight down to the chord under the sun, then closed.
            Path pat = new Path();
            pat.moveTo(sideMargin, centerY - h);
            pat.arcTo(oval, (180 - arcAngle) / 2 + 180, dx);
            pat.lineTo(centerX+sunLocationLeft, centerY - h);
            pat.close();
            cas.drawPath(pat, paint);

            paint.setColor(0xa0ffffff);
            // 太阳
            cas.drawCircle(centerX + sunLocationLeft, centerY - sunLocationTop, 7*density, paint);
        } else {
            // Outside daylight the whole arc segment is filled, with no sun dot.
            paint.setColor(0x27ffffff);
            paint.setStyle(Paint.Style.FILL);
            cas.drawArc(oval, -180 + (180 - arcAngle) / 2, arcAngle, false, paint);
        }
        // Icons are centred horizontally on the arc ends with their top edge on the chord.
        cas.drawBitmap(sunriseBitmap, centerX - m - sunriseBitmap.getWidth() / 2, centerY - h - sunriseBitmap.getHeight() * 0 / 2, null);
        cas.drawBitmap(sunsetBitmap, centerX + m - sunsetBitmap.getWidth() / 2, centerY - h - sunsetBitmap.getHeight() * 0 / 2, null);

        // The ImageView's own drawable, if any, is drawn on top of the arc.
        super.onDraw(cas);
    }
}
