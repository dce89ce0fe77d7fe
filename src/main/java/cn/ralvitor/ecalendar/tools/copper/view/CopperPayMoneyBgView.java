/*
 * Draws a ticket-shaped outline with semicircular notches cut inward along the left and right
 * edges, filled with the accent color or stroked in gray depending on type. The height is split
 * into 2·count+1 equal bands of one arc diameter: the first and last bands are solid, and notches
 * alternate with solid bands between them. setType switches the style and redraws.
 */
package cn.ralvitor.ecalendar.tools.copper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class CopperPayMoneyBgView extends View {

    private Paint paint;
    /**
     * count is the number of notches on each side and padding is the vertical inset kept above and
     * below the shape.
     */
    private int padding, count = 4;
    private int type = 1;//1:填充 2:描边
    private Context context;

    public CopperPayMoneyBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        padding = UiUtils.dipToPx(context, 2.0F);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For any type other than 1 or 2 the paint is not reset and keeps whatever settings it
        // last had.
        if (type == 1) {
            paint.reset();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(0);
            paint.setColor(AppPaths.COLOR_ACCENT);
        } else if (type == 2) {
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(UiUtils.dipToPx(context, 1.0F));
            paint.setColor(getResources().getColor(R.color.gray3));
        }
        int width = getWidth(), height = getHeight();
        // integer division; the leftover height is split evenly above and below
        float arcDiameter = (height - padding * 2) / (count * 2 + 1);
        float arcRadius = arcDiameter / 2F;
        // Example: height 100px with padding 4px gives diameter 92/9 = 10, radius 5 and top
        // (100-90-8)/2+4 = 5, so the right-side notches span y 15–25, 35–45, 55–65 and 75–85, and
        // the bottom edge sits at 95.
        float top = ((height - (count * 2 + 1) * arcDiameter - padding * 2) / 2F) + padding;
        Path path = new Path();
        // The straight edges sit at x = radius and x = width − radius, the notch centers, so each
        // notch reaches inward to a full diameter from the view edge.
        path.moveTo(arcRadius, top);
        path.lineTo(width - arcRadius, top);
        for (int i = 0; i < count; i++) {
            path.lineTo(width - arcRadius, (i * 2 * arcDiameter) + top + arcDiameter);
            // The sweep goes from the notch's top point counterclockwise through its leftmost
            // point to its bottom, so the semicircle bulges into the shape.
            path.arcTo(new RectF(width - arcDiameter, (i * 2 * arcDiameter) + top + arcDiameter, width, ((i + 1) * 2 * arcDiameter) + top),
                    -90, -180);
        }
        path.lineTo(width - arcRadius, height - top);
        path.lineTo(arcRadius, height - top);
        // The left side is walked bottom to top, mirroring the right, and each arc sweeps from the
        // bottom point through the rightmost point.
        for (int i = 0; i < count; i++) {
            path.lineTo(arcRadius, height - top - i * 2 * arcDiameter - arcDiameter);
            path.arcTo(new RectF(0, height - top - (i + 1) * 2 * arcDiameter, arcDiameter, height - top - i * 2 * arcDiameter - arcDiameter),
                    90, -180);
        }
        path.lineTo(arcRadius, top);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * invalidate makes onDraw rerun with the paint settings for the new type.
     */
    public void setType(int type) {
        this.type = type;
        invalidate();
    }
}
