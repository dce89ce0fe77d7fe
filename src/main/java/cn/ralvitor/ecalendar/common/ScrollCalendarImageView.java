/*
 * Draws a view-sized slice of sourceBitmap whose vertical offset follows where the view currently
 * sits in the window, so the image pans as the view moves between topBound and bottomBound. onDraw
 * draws nothing while sourceBitmap is null.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.UiUtils;

public class ScrollCalendarImageView extends View {
    private Context context;
    private int topBound, bottomBound;

    private Bitmap sourceBitmap;

    public ScrollCalendarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initParams();
    }

    public ScrollCalendarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initParams() {
        setWillNotDraw(false);
        // The bounds are fixed once, from the status bar height, dp sizes and
        // AppPaths.screenHeight.
        topBound = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 50) + UiUtils.dipToPx(context, 70);
        bottomBound = AppPaths.screenHeight - UiUtils.dipToPx(context, 50) - UiUtils.dipToPx(context, 120);
    }

    public void setData(int date) {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap == null) {
            return;
        }

        int[] positions = new int[2];
        getLocationInWindow(positions);

        int w = getWidth();
        int h = getHeight();
        int bmpWidth = sourceBitmap.getWidth();
        // The slice height keeps the view's aspect ratio at the bitmap's full width: a 1080x540
        // view over a 720-wide bitmap takes 360 rows.
        int bmpHeight = h * bmpWidth / w;
        // Maps the view's window Y linearly, so the offset is 0 at bottomBound and largest at
        // topBound. With bounds 400..1600, Y 1000, bitmap height 1360 and slice 360, the offset is
        // 600 * 1000 / 1200 = 500.
        int topOffset = ((bottomBound - positions[1]) * (sourceBitmap.getHeight() - bmpHeight)) / (bottomBound - topBound);
        // Past either end the offset is clamped, so the slice stays inside the bitmap.
        if (topOffset + bmpHeight >= sourceBitmap.getHeight() || positions[1] <= topBound) {
            topOffset = sourceBitmap.getHeight() - bmpHeight;
        }
        if (positions[1] >= bottomBound) {
            topOffset = 0;
        }

        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, topOffset, bmpWidth, bmpHeight);
        Rect rect = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, null, rect, null);
        // Bitmap.createBitmap may return the source itself when the region covers all of it, so
        // only a separate copy is recycled.
        if (bitmap != sourceBitmap) {
            bitmap.recycle();
        }

    }
}
