/*
 * Draws the seven weekday names centred in equal-width columns across the view, beginning with
 * Sunday or Monday. The Paint and its font metrics are set up once in every constructor.
 * setWeekFirstDay changes the order and triggers a redraw only when the value actually changes.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;

public class WeekTitleView extends View {

    private Context context;
    /**
     * 0 puts Sunday first; any other value puts Monday first.
     */
    private int weekStartDay = 0;
    private Paint paint;
    private Paint.FontMetricsInt fontMetrics;

    public WeekTitleView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public WeekTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    public WeekTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private int spToPx(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 11 sp at scaled density 1.5 is
        // 16.5, which becomes 17.
        return (int) (sp * scale + 0.5f);
    }

    public void setWeekFirstDay(int day) {
        if (weekStartDay != day) {
            weekStartDay = day;
            // postInvalidate can be called from a non-UI thread.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(spToPx(context, 11));
        paint.setColor(getResources().getColor(R.color.gray5));
        // The metrics are read after setTextSize, so they match the 11 sp size; onDraw uses them
        // for vertical centring.
        fontMetrics = paint.getFontMetricsInt();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Uses the view's own size in its local coordinates, so the labels line up wherever the
        // view sits in its parent.
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        // Integer division: a width of 1080 gives 154-px columns, leaving 2 px unused at the right
        // edge.
        int divWidth = getMeasuredWidth() / 7;

        int oldY = rect.top;
        // Centres the font's top-to-bottom box vertically. For height 60 with top -15 and bottom
        // 4, (60 - 4 - 15) / 2 = 20, and 20 + 15 = 35 is the baseline.
        int baseline = ((rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 + oldY) - fontMetrics.top;

        Rect rect1 = new Rect(0, 0, divWidth, getHeight());
        Rect rect2 = new Rect(divWidth, 0, 2 * divWidth, getHeight());
        Rect rect3 = new Rect(2 * divWidth, 0, 3 * divWidth, getHeight());
        Rect rect4 = new Rect(3 * divWidth, 0, 4 * divWidth, getHeight());
        Rect rect5 = new Rect(4 * divWidth, 0, 5 * divWidth, getHeight());
        Rect rect6 = new Rect(5 * divWidth, 0, 6 * divWidth, getHeight());
        Rect rect7 = new Rect(6 * divWidth, 0, 7 * divWidth, getHeight());

        if (weekStartDay == 0) {
            // With Align.CENTER the x coordinate is the middle of each column.
            canvas.drawText(getResources().getString(R.string.sunday), rect1.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.monday), rect2.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.tuesday), rect3.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.wednesday), rect4.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.thursday), rect5.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.friday), rect6.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.saturday), rect7.centerX(), baseline, paint);
        } else {
            canvas.drawText(getResources().getString(R.string.monday), rect1.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.tuesday), rect2.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.wednesday), rect3.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.thursday), rect4.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.friday), rect5.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.saturday), rect6.centerX(), baseline, paint);
            canvas.drawText(getResources().getString(R.string.sunday), rect7.centerX(), baseline, paint);
        }
    }

}
