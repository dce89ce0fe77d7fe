package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;

/**
 * A ring as large as the view allows, drawn in ringColor with a stroke of ringWidth dp (the
 * attributes of the same names, or the setters).
 */
public class CircleRingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CircleRingView(Context context) {
        this(context, null);
    }

    public CircleRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleRingView);
        paint.setColor(a.getColor(R.styleable.CircleRingView_ringColor, AppPaths.COLOR_ACCENT));
        paint.setStrokeWidth(a.getDimension(R.styleable.CircleRingView_ringWidth, density));
        a.recycle();
    }

    public void setRingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Width of the ring in dp. */
    public void setRingWidth(int widthDp) {
        paint.setStrokeWidth(widthDp * density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
