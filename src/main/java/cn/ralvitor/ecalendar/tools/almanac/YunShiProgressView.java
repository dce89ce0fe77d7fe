/*
 * Draws a horizontal bar of icons whose filled part shows progress out of a maximum read from a
 * layout attribute. A gray bitmap is stretched over the whole bar, and the matching fill bitmap is
 * drawn over its left part up to the progress width. setType or updateIcons must run before
 * anything appears, because both bitmaps start null and onDraw skips a null bitmap.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.calendar.play.ResourceIds;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class YunShiProgressView extends View {
    private Paint p;
    private Bitmap bmpGray, bmpFill;
    private Rect fullRect, snipRect;
    /**
     * Kept at 1 or more so the width division in initPaint and setProgress never divides by zero.
     */
    private int maxProgress = 1;
    private int progress = 0;
    private int type = 0;
    private int barWidth = 0;
    private int barHeight = 0;

    public YunShiProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.yunshi_progress);
        // A missing attribute keeps 1, and a value below 1 is raised to 1.
        if (a.hasValue(0)) {
            maxProgress = a.getInteger(0, 0);
            if (maxProgress < 1) {
                maxProgress = 1;
            }
        }
        a.recycle();
        // The bar is fixed at 80 by 12 dp, whatever size the view is laid out at.
        barWidth = UiUtils.dipToPx(context, 80.0F);
        barHeight = UiUtils.dipToPx(context, 12.0F);
        initPaint();
    }

    private void initPaint() {
        p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setDither(true);
        fullRect = new Rect(0, 0, barWidth, barHeight);
        // Progress is 0 here, so the fill starts empty with a right edge of 0.
        snipRect = new Rect(0, 0, barWidth * progress / maxProgress, barHeight);
    }

    /** @param type 0为红心,1为篮色,2为黄色*/
    public void setType(int type) {
        // Any other type value leaves the bitmaps unchanged, and unlike updateIcons this method
        // does not invalidate.
        this.type = type;
        if (type == 0) {
            bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_heart_gry);
            bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_heart_red);
        } else if (type == 1) {
            bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_strar_gry);
            bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_strar_blue);
        } else if (type == 2) {
            bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_money_gry);
            bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_money_yellow);
        }
    }

    /**
     * Switches to the alternate icon pair when isDay is true and back to the standard pair
     * otherwise, using the type last set. Each call decodes both bitmaps again.
     */
    public void updateIcons(boolean isDay) {
        if (type == 0) {
            if (isDay) {
                bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_heart_red_2);
                bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_heart_red_1);
            } else {
                bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_heart_gry);
                bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_heart_red);
            }
        } else if (type == 1) {
            if (isDay) {
                bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_strar_blue_2);
                bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_strar_blue_1);
            } else {
                bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_strar_gry);
                bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_strar_blue);
            }
        } else if (type == 2) {
            if (isDay) {
                bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_money_yellow_2);
                bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_money_yellow_1);
            } else {
                bmpGray = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_money_gry);
                bmpFill = BitmapFactory.decodeResource(getResources(), R.drawable.icon_luck_money_yellow);
            }
        }
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored, but the view still redraws. With an 80dp bar of 240px
        // and a maximum of 5, progress 3 sets the fill's right edge to 240*3/5 = 144.
        if (progress >= 0 && progress <= maxProgress) {
            this.progress = progress;
            snipRect.right = barWidth * this.progress / maxProgress;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bmpGray != null) {
            canvas.drawBitmap(bmpGray, null, fullRect, p);
        }
        if (bmpFill != null) {
            // Source and destination are the same rect, so the fill is cut rather than scaled. It
            // lines up with the gray layer when the fill bitmap's pixel size equals the bar's.
            canvas.drawBitmap(bmpFill, snipRect, snipRect, p);
        }
    }
}
