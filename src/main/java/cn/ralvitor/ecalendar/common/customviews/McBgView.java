package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.AppPaths;

/**
 * 经期卡片的背景条：浅色底，从底部向上按value（像素）填充主题色，表示距下次经期的天数
 */
public class McBgView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int value = 0;

    public McBgView(Context context) {
        this(context, null);
    }

    public McBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFFF2F2F2);
    }

    /**
     * @param value 填充的高度（像素）
     */
    public void setValue(int value) {
        this.value = Math.max(0, value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        int fill = Math.min(value, getHeight());
        if (fill > 0) {
            fillPaint.setColor(AppPaths.COLOR_PRIMARY);
            canvas.save();
            canvas.clipRect(0, getHeight() - fill, getWidth(), getHeight());
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.restore();
        }
    }
}
