/*
 * A view that fills its bounds with a rounded rectangle, 1dp corners, in AppPaths.COLOR_PRIMARY
 * and, when text is not empty, draws it horizontally centred in 14dp text of textColor.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 圆角背景上居中绘制文字的标签View
 */
public class TagsView  extends View {
    private final Paint paint;
    private final Context context;
    private String text = "";
    private int textColor;
    private int backgroundColor;
    private boolean showText = true;

    public TagsView(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        backgroundColor = AppPaths.COLOR_PRIMARY;
        // -1 is the ARGB value 0xFFFFFFFF, opaque white.
        textColor = -1;
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        paint.setColor(backgroundColor);
        RectF rect = new RectF();
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        canvas.drawRoundRect(rect,UiUtils.dipToPx(context,1),UiUtils.dipToPx(context,1), paint);

        if(!TextUtils.isEmpty(text)) {
            paint.setTextSize(UiUtils.dipToPx(context, 14));
            paint.setColor(textColor);
            int textWidth = measureTextWidth(paint, text);
            // x centres the measured width; the baseline is half of height plus the text size.
            // Example at 1px per dp: width 100, height 40, text width 60 gives x 20 and baseline
            // 27.
            canvas.drawText(text, (width-textWidth)/2, (height+UiUtils.dipToPx(context,14))/2, paint);
        }
        super.onDraw(canvas);
    }

    /**
     * Sums the per-character widths; the int += truncates after each addition, so fractions are
     * lost, e.g. three widths of 7.6 total 21, not 22.8.
     */
    private int measureTextWidth(Paint paint, String text) {
        float[] widths = new float[text.length()];
        int width = 0;
        paint.getTextWidths(text, widths);
        for(float w:widths){
            width+=w;
        }
        return width;
    }
}
