/*
 * Draws one anti-aliased circle, either as an outline or as a filled disc, sized from the view's
 * width. The color and stroke width are kept in fields and read back in onDraw each time the view
 * is drawn, and setColor asks for a redraw.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CycleView extends View {
    private final Context context;
    private final Paint paint;
    private int color = 0xff888888;
    private int strokeWidth = 2;

    /**
     * Passing true for circle draws an outline (STROKE); false draws a filled disc.
     */
    public CycleView(Context context, AttributeSet attrs, boolean circle) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        if (circle) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * This constructor, and the one-argument one that calls it, always draws a filled disc.
     */
    public CycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public CycleView(Context context) {
        this(context, null);
    }

    public void setColor(int color) {
        this.color = color;
        // invalidate schedules onDraw so the new color shows at once.
        invalidate();
    }

    public void setStrokeWidth(int width) {
        // The new width is used the next time onDraw runs.
        strokeWidth = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the width serves as both center coordinates and the base radius, e.g. width 100 and
        // stroke 2 give center (50,50) and radius 48.
        int viewWidth = this.getWidth() / 2;
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(viewWidth, viewWidth, viewWidth - strokeWidth, paint);
        super.onDraw(canvas);
    }
}
