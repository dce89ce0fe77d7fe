/*
 * Draws an animated bar chart: twelve coloured bars over five vertical grid lines labelled 00:00
 * to 24:00, with a grey baseline. setSize must be called before layout, because onMeasure forces
 * exactly the stored width and height, and setSize also derives all drawing geometry. setValues
 * keeps a copy of the data and restarts a one-second 0-to-1 animation. Each update stores the
 * progress and redraws, and onDraw scales every bar height by that progress so the bars grow from
 * the baseline.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Arrays;

/**
 * 直方图View
 */
public class HistogramView extends View implements ValueAnimator.AnimatorUpdateListener {
    // 宽度
    private int viewWidth;
    // 高度
    private int viewHeight;
    // 实时X
    private float currentX;
    // 实际底部
    private int chartBottom;
    // textsize
    private int textSize;
    private Paint paint;
    // 底部线条粗细
    private int baselineThickness;
    // 标签上
    private int labelGap;
    // padding
    private int horizontalPadding;
    // 相邻两条时间刻度线的间距
    private float groupSpacing;
    // barWidth
    private float barWidth;
    //最大值
    private int maxValue;
    private float animationProgress;
    // 动画
    private ValueAnimator animator;
    // 12个直方图数值
    private int[] values;
    // 底部时间数据文案
    private String[] timeLabels = {"00:00", "06:00", "12:00", "18:00", "24:00"};
    // 底部直方图颜色
    private String[] barColors = {
            "#8695fd", "#35acf8", "#04bdea", "#00c8cc",
            "#11d19a", "#38d465", "#67d03d", "#a8c41a",
            "#e5b403", "#ffa503", "#ff5920", "#ff8150"
    };

    public HistogramView(Context context) {
        super(context);
        init(context);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textSize = UiUtils.dipToPx(context, 12.0F);
        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        baselineThickness = UiUtils.dipToPx(context, 3.0F);
        labelGap = UiUtils.dipToPx(context, 8.0F);
        horizontalPadding = UiUtils.dipToPx(context, 16.0F);
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(this);
        animator.setDuration(1000L);
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Four groups share the width inside the side padding; each group holds three bars plus
        // three padding gaps. E.g. width 1000, padding 48: groupSpacing (1000-96)/4 = 226 and
        // barWidth (226-144)/3 ≈ 27.3.
        groupSpacing = (viewWidth - horizontalPadding * 2) / 4.0f;
        barWidth = (groupSpacing - horizontalPadding * 3) / 3.0f;
        // The bottom strip keeps room for the gap plus one line of label text, whose baseline is
        // the view's bottom edge.
        chartBottom = viewHeight - labelGap - textSize;
    }

    public void setValues(int[] dataValues, int max, boolean isRequest) {
        int size = 12;
        // Arrays of any length other than 12 are ignored and leave the old data and animation
        // untouched.
        if (dataValues.length == size) {
            // Identical data is redrawn without animation unless isRequest forces it; the first
            // call always animates because the stored array is still null.
            if (isRequest || !isSameValues(values, dataValues)) {
                animationProgress = 0;
                maxValue = max;
                // A private copy keeps later changes to the caller's array out of the next
                // comparison.
                values = Arrays.copyOf(dataValues, dataValues.length);
                restartAnimation();
            }
        }
    }

    // 重启动画
    private void restartAnimation() {
        // Cancelling first makes a running animation start again from 0 instead of continuing.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clipping to the configured size keeps drawing inside the area fixed by setSize.
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        // i 0~4 4段 上 0A 6B 12C 18D 24E
        for (int i = 0; i < 5; i++) {
            paint.setColor(getResources().getColor(R.color.black_10));
            canvas.drawLine(horizontalPadding + i * groupSpacing, 0,
                    horizontalPadding + i * groupSpacing, chartBottom + labelGap, paint);
            float width = paint.measureText(timeLabels[i]);
            paint.setColor(getResources().getColor(R.color.black_70));
            // A 左对齐，E 右对齐
            if (i == 0) {
                canvas.drawText(timeLabels[i], horizontalPadding, viewHeight, paint);
            } else if (i == 4) {
                canvas.drawText(timeLabels[i], horizontalPadding + i * groupSpacing - width, viewHeight, paint);
            } else { // B C D 需要居中
                canvas.drawText(timeLabels[i], horizontalPadding + i * groupSpacing - width / 2, viewHeight, paint);
            }
        }
        // 绘制 12个矩形
        for (int i = 0; values != null && i < values.length; i++) {
            // 第一次位移一半
            if (i == 0) {
                // The first bar starts half a padding in; every later bar adds one padding gap
                // after the previous bar's width, so three bars fill one group spacing.
                currentX = horizontalPadding + horizontalPadding / 2;
            } else {
                currentX += horizontalPadding;
            }
            paint.setColor(Color.parseColor(barColors[i]));

            //压缩 10%，让最大值 不靠近顶部
            canvas.drawRect(currentX, chartBottom - (chartBottom * 0.90f / maxValue) * values[i] * animationProgress,
                    currentX + barWidth, chartBottom, paint);
            currentX += barWidth;
        }
        // 绘制baseline
        paint.setColor(getResources().getColor(R.color.black_10));

        // The baseline is drawn last so it covers the bottom edge of every bar.
        canvas.drawRect(horizontalPadding, chartBottom - baselineThickness,
                viewWidth - horizontalPadding, chartBottom, paint);
    }

    // 动画监听 0~1
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Progress runs from 0 to 1 over the animator's duration; invalidate triggers onDraw with
        // the new value.
        animationProgress = (Float) animation.getAnimatedValue();
        invalidate();
    }

    // 比较新数据和老数据是否相同
    private boolean isSameValues(int[] left, int[] right) {
        // If either array is null or the lengths differ, the arrays are treated as different.
        if (left != null && right != null && left.length == right.length) {
            for (int index = 0; index < left.length; index++) {
                if (left[index] != right[index]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
