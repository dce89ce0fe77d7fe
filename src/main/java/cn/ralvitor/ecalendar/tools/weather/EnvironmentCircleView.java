/*
 * Draws an air-quality gauge: a faint 270-degree track and, over it, a thicker coloured arc whose
 * sweep is proportional to aqi and grows a little on each frame. aqi comes from the styled
 * attribute at index 0 or from setAqi, which redraws. Each onDraw adds one step to progress and
 * invalidates again until the arc reaches its sweep. The colour comes from six AQI bands, and a
 * value above 500 or below 0 draws only the track.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class EnvironmentCircleView extends View {
    private Context context;
    private Paint paint;
    private int radius;
    private RectF arcRect;
    private int strokeWidth;
    private int aqi;
    /**
     * Degrees of coloured arc drawn so far. setAqi does not reset it, so a larger value grows on
     * from the earlier sweep and a smaller one is capped by Math.min.
     */
    private float progress = 0;

    public EnvironmentCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray a = getContext().obtainStyledAttributes(attrs, cn.ralvitor.calendar.play.ResourceIds.Styleable.EnvironmentCircleView);
        // Defaults to 0 when the attribute is missing, which leaves the view with no coloured arc.
        aqi = a.getInt(0, 0);
        a.recycle();
        strokeWidth = UiUtils.dipToPx(context, 10);
    }

    public EnvironmentCircleView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        radius = getWidth() / 2;
        // Views 41 px wide or narrower draw nothing, because integer halving gives a radius of 20
        // or less.
        if (radius <= 20) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (arcRect == null) {
            // A square from the width alone, inset by the stroke width so that the stroke stays
            // inside the view.
            arcRect = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getWidth() - strokeWidth);
        } else {
            arcRect.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getWidth() - strokeWidth);
        }
        paint.setColor(context.getResources().getColor(R.color.white_10));
        paint.setStrokeWidth(strokeWidth);
        // Starting at 135 degrees and sweeping 270 leaves a 90-degree gap centred at the bottom.
        canvas.drawArc(arcRect, 135, 270, false, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        int aqiLevel = getAqiLevel(aqi);
        if (aqiLevel >= 6) return;

        int progressStrokeWidth = UiUtils.dipToPx(context, 15);
        // Integer arithmetic: aqi 100 gives 27000 / 500 = 54 degrees, so step is 1.2 and the arc
        // is full after 45 frames.
        final float aqiSweep = aqi > 500 ? 270 : aqi * 270 / 500;
        // the arc grows towards its full sweep in 45 steps
        final float step = aqiSweep / 45;
        setPaintColor(aqiLevel);
        paint.setStrokeWidth(progressStrokeWidth);
        canvas.drawArc(arcRect, 135, Math.min(progress, aqiSweep), false, paint);
        // On the first frame the growth starts only after 100 ms, and an aqi under 2 gives a zero
        // sweep and no growth.
        if (progress == 0 && aqiSweep > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (progress < aqiSweep) {
                        progress += step;
                        invalidate();
                    } else {
                        canvas.drawArc(arcRect, 135, aqiSweep, false, paint);
                    }
                }
            }, 100);
        } else if (progress < aqiSweep) {
            progress += step;
            invalidate();
        } else {
            canvas.drawArc(arcRect, 135, aqiSweep, false, paint);
        }
    }

    /**
     * Bands: 0 to 50 gives 0, 51 to 100 gives 1, 101 to 150 gives 2, 151 to 200 gives 3, 201 to
     * 300 gives 4 and 301 to 500 gives 5; anything else gives 6.
     */
    private int getAqiLevel(int aqi) {
        if (aqi <= 50 && aqi >= 0) {
            return 0;
        } else if (aqi > 50 && aqi <= 100) {
            return 1;
        } else if (aqi > 100 && aqi <= 150) {
            return 2;
        } else if (aqi > 150 && aqi <= 200) {
            return 3;
        } else if (aqi > 200 && aqi <= 300) {
            return 4;
        } else if (aqi > 300 && aqi <= 500) {
            return 5;
        } else {
            return 6;
        }
    }

    private void setPaintColor(int level) {
        switch (level) {
            case 0:
                paint.setColor(context.getResources().getColor(R.color.environment_detail_good));
                break;
            case 1:
                paint.setColor(context.getResources().getColor(R.color.environment_detail_moderate));
                break;
            case 2:
                paint.setColor(context.getResources().getColor(R.color.environment_detail_lightly));
                break;
            case 3:
                paint.setColor(context.getResources().getColor(R.color.environment_detail_moderately));
                break;
            case 4:
                paint.setColor(context.getResources().getColor(R.color.environment_detail_heavily));
                break;
            case 5:
                paint.setColor(context.getResources().getColor(R.color.environment_detail_severely));
                break;
            default:
                paint.setColor(context.getResources().getColor(R.color.white_10));
        }
    }

    /**
     * Only stores the value and redraws; the arc goes on from the current progress.
     */
    public void setAqi(int aqi) {
        this.aqi = aqi;
        invalidate();
    }

}
