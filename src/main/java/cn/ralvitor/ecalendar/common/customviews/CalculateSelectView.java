/*
 * Draws a horizontal segmented selector. The view's width is split into count equal items; the
 * item at selectPosition is filled and every other item is outlined, all in one color. The first
 * item gets rounded left corners, the last item gets rounded right corners, and middle items are
 * plain rectangles. Attributes are read once at construction. setColor and setSelectPosition
 * change state and schedule a redraw, and onDraw recomputes all geometry from the current size on
 * each pass.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.ResourceIds;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class CalculateSelectView extends View {

    private int count;
    private int selectPosition;
    private int color;
    private int radius;
    private float strokeWidth;

    private boolean colorFixed;

    private Paint paint;
    private RectF rect;
    private Path path;

    private Context context;
    private AttributeSet attrs;

    public CalculateSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        initAttributes();
    }

    public CalculateSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.attrs = attrs;
        initAttributes();
    }

    /**
     * Reads the styleable attributes by index. Index 0 is the item count (default 2), 1 the
     * selected index (default 0), 2 whether the color is fixed (default true), 3 the color used
     * only when it is not fixed, 4 the corner radius in pixels (default 4dp converted) and 5 the
     * stroke width (default 1). The TypedArray is recycled before the Paint, RectF and Path are
     * created, and onDraw reuses those on every pass.
     */
    private void initAttributes() {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CalculateSelectView);
        count = a.getInt(0 , 2);
        selectPosition = a.getInt(1 , 0);
        colorFixed = a.getBoolean(2, true);
        color = colorFixed ? AppPaths.COLOR_ACCENT : a.getColor(3 , -1);
        radius = a.getInt(4 , UiUtils.dipToPx(context , 4));
        strokeWidth = a.getFloat(5 , 1f);
        a.recycle();
        paint = new Paint();
        rect = new RectF();
        path = new Path();
        diameter = radius * 2;
    }

    private int itemWidth;
    private int viewHeight;
    private int diameter;
    private float halfStroke;
    private int itemLeft;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is integer division, so count must be at least 1 and any remainder is left undrawn
        // at the right. A width of 301 with count 3 gives items 100 wide starting at 0, 100 and
        // 200.
        itemWidth = getWidth() / count;
        viewHeight = getHeight();
        diameter = radius * 2;
        for(int i = 0; i < count; i++){
            if(selectPosition == i){
                paint.reset();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                // A filled shape has no stroke to offset, so the selected item uses its full
                // bounds.
                halfStroke = 0;
            }else{
                paint.reset();
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setColor(color);
                paint.setStrokeWidth(strokeWidth);
                // A stroke is centered on its path, so outlined items are inset by half the stroke
                // width to keep the line inside the item and the view. A strokeWidth of 2 gives an
                // inset of 1.
                halfStroke = strokeWidth / 2f;
            }
            itemLeft = i * itemWidth;
            // In arcTo, angles run clockwise from the right, so 90 is the bottom and 180 the left.
            // The path starts on the top edge just past the corner radius, runs along the top and
            // down the square right side, comes back along the bottom, and rounds the bottom-left
            // and top-left corners.
            if(i == 0){
                path.reset();
                path.moveTo(itemLeft + radius + halfStroke, halfStroke);
                path.lineTo(itemLeft + itemWidth - halfStroke , halfStroke);
                path.lineTo(itemLeft + itemWidth - halfStroke , viewHeight - halfStroke);
                path.lineTo(itemLeft + radius + halfStroke , viewHeight - halfStroke);
                rect.set(itemLeft + halfStroke , viewHeight - diameter - halfStroke , itemLeft + diameter + halfStroke , viewHeight - halfStroke);
                path.arcTo(rect , 90 , 90);
                path.lineTo(itemLeft + halfStroke, viewHeight - diameter - halfStroke);
                rect.set(itemLeft + halfStroke , halfStroke , itemLeft + diameter + halfStroke , diameter + halfStroke);
                path.arcTo(rect, 180, 90);
                path.close();
                canvas.drawPath(path, paint);
            }else if(i == count - 1){
                path.reset();
                path.moveTo(itemLeft + halfStroke , halfStroke);
                path.lineTo(itemLeft + itemWidth - radius - halfStroke, halfStroke);
                rect.set(itemLeft + itemWidth - diameter - halfStroke, halfStroke , itemLeft + itemWidth - halfStroke , diameter + halfStroke);
                path.arcTo(rect, 270, 90);
                path.lineTo(itemLeft + itemWidth - halfStroke , viewHeight - radius - halfStroke);
                rect.set(itemLeft + itemWidth - diameter - halfStroke , viewHeight - diameter - halfStroke , itemLeft + itemWidth - halfStroke , viewHeight - halfStroke );
                path.arcTo(rect, 0, 90);
                path.lineTo(itemLeft + halfStroke, viewHeight -  halfStroke);
                path.lineTo(itemLeft + halfStroke, halfStroke);
                path.close();
                canvas.drawPath(path, paint);
            }else{
                // Middle items use the same half-stroke inset on all four sides.
                rect.set(itemLeft + halfStroke , halfStroke , itemLeft + itemWidth - halfStroke , viewHeight - halfStroke);
                canvas.drawRect(rect , paint);
            }
        }
    }

    public void setColor(int color) {
        if(!colorFixed){
            // Ignored when the color is fixed.
            this.color = color;
            postInvalidate();
        }
    }

    /**
     * There is no range check here, so a value outside 0 to count-1 leaves every item outlined.
     * postInvalidate may be called from any thread.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        postInvalidate();
    }
}
