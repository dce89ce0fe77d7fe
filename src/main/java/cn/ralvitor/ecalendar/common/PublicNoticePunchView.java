/*
 * Draws a horizontal, pill-shaped check-in bar split into pointCount equal cells, with a
 * half-circle cap at each end joined by 1-pixel top and bottom lines. setPunchData stores the
 * checked cell indexes, cell count, progress and duration, then invalidates, and onDraw renders
 * from those fields alone. One shared Paint is reused for every shape, so each draw step first
 * sets its own style and colour. Cells before progress are filled, the cell at progress gets a
 * marker, and later cells stay empty.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class PublicNoticePunchView extends View {

    private Context context;

    private int pointCount;
    private Paint paint;
    /**
     * Index of the current cell: cells with a smaller index are filled, the cell at this index is
     * marked, and the rest are left blank.
     */
    private int progress;
    private int colorActive;
    private int colorDone;
    private int colorLink;
    /**
     * Read only by the onDraw guard, which draws nothing unless it is positive.
     */
    private long duration;

    /**
     * Initialised here and only cleared or appended to, so onDraw's null check never fires;
     * contains() compares boxed Integer values.
     */
    private ArrayList<Integer> checkedIndexes = new ArrayList<Integer>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero pointCount would make the width / pointCount division below meaningless, so
        // drawing stops before it.
        if (checkedIndexes == null || pointCount <= 0 || duration <= 0) return;

        float width = getWidth();
        float height = getHeight();
        // circleRadius ends up as the side of the square each end cap is drawn in, while
        // indexWidth is always width / pointCount. For width 100, 10 cells and height 40, 10 < 20,
        // so the caps are 10 px. For width 300, 10 cells and height 40, 30 is not below 20, so
        // cells stay 30 px wide but the caps become 40 px.
        float circleRadius = width / pointCount;
        float indexWidth;
        // 两端圆弧的尺寸：单格宽度小于高度一半时取单格宽度，否则取整个高度
        if (circleRadius < height / 2) {
            indexWidth = width / pointCount;
        } else {
            indexWidth = circleRadius;
            circleRadius = height;
        }

        // The left cap is filled when cell 0 is checked. It is outlined only while progress is
        // still 0, and otherwise filled with the done colour like an unchecked passed cell.
        if (checkedIndexes.contains(0)) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(colorActive);
        } else {
            if (progress == 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(colorActive);
            } else {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(colorDone);
            }
        }
        RectF rect = new RectF(1, 1, circleRadius - 1, circleRadius - 1);
        // Starting at -90 (top) and sweeping -180 counter-clockwise traces the left half of the
        // circle.
        canvas.drawArc(rect, -90, -180, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorActive);
        // The top and bottom border lines run from the centre of the left cap to the centre of the
        // right one.
        canvas.drawRect(circleRadius / 2, 0, width - circleRadius / 2, 1,
                paint);
        canvas.drawRect(circleRadius / 2, circleRadius - 1, width
                - circleRadius / 2, circleRadius, paint);
        if (checkedIndexes.contains(pointCount - 1)) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(colorActive);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(colorActive);
        }
        rect = new RectF(width - circleRadius + 1, 1,
                width - 1, circleRadius - 1);
        // Starting at 90 (bottom) and sweeping -180 traces the right half; unlike the left cap,
        // its style ignores progress.
        canvas.drawArc(rect, 90, -180, false, paint);

        for (int i = 0; i < pointCount; i++) {
            float left;
            float right;
            // The first and last cells start or end at the cap centres, so their fill meets the
            // arcs.
            if (i == 0) {
                left = circleRadius / 2;
                right = indexWidth;
            } else if (i == pointCount - 1) {
                left = indexWidth * i;
                right = width - circleRadius / 2;
            } else {
                left = indexWidth * i;
                right = left + indexWidth;
            }
            if (i < progress) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colorActive);
                canvas.drawRect(left, 1, right, circleRadius - 1, paint);

                // A checked passed cell stays in the active colour. A short link-coloured tick on
                // its right edge, over the middle half of the bar height, appears only when the
                // next cell is also checked.
                if (checkedIndexes.contains(i)) {
                    if (checkedIndexes.contains(i + 1)) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(colorLink);
                        canvas.drawRect(right - 1, circleRadius / 4, right,
                                3 * (circleRadius / 4), paint);
                    }
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(colorDone);
                    // The done fill covers the whole cell when the next cell is checked or is the
                    // current one. Otherwise it stops 1 px short, leaving a 1 px active-colour
                    // divider from the fill beneath.
                    if (checkedIndexes.contains(i + 1) || i+1==progress) {
                        canvas.drawRect(left, 1, right, circleRadius - 1,
                                paint);
                    } else {
                        canvas.drawRect(left, 1, right - 1, circleRadius
                                - 1, paint);
                    }
                }
            } else if (i == progress) {
                if (checkedIndexes.contains(i)) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(colorActive);
                    canvas.drawRect(left, 1, right, circleRadius - 1, paint);
                } else {
                    // The last cell gets no edge tick, since the right cap closes the bar there.
                    if (i != pointCount - 1) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(colorActive);
                        canvas.drawRect(right - 1, circleRadius / 4, right,
                                3 * (circleRadius / 4), paint);
                    }
                }
            }
        }
    }

    public PublicNoticePunchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    /**
     * checked holds the indexes of the checked-in cells (null clears them); nothing is drawn until
     * duration and pointCount are positive.
     */
    public void setPunchData(JSONArray checked, long duration, int pointCount, int progress) {
        // Each call replaces the previous set; optInt yields 0 for entries that are not numbers.
        checkedIndexes.clear();
        if (checked != null) {
            for (int i = 0; i < checked.length(); i++) {
                checkedIndexes.add(checked.optInt(i));
            }
        }
        this.duration = duration;
        this.pointCount = pointCount;
        this.progress = progress;
        invalidate();
    }

    private void initPaints() {
        colorDone = context.getResources().getColor(R.color.color_5dad41);
        colorActive = context.getResources().getColor(R.color.color_4bc91e);
        colorLink = context.getResources().getColor(R.color.color_5ad52f);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        // The 1 px stroke matches the 1 px insets used for the arc rectangles and border lines.
        paint.setStrokeWidth(1);
    }
}
