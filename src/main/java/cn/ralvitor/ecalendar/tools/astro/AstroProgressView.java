/*
 * Draws a fixed 50 dp ring: a faint full-circle track with a coloured arc on top whose length
 * follows the score passed to setProgress. Until setProgress is called, both the colour and the
 * sweep are 0, so only the track shows.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 星座界面自定义圆环进度控件
 * 
 */
public class AstroProgressView extends View {
    private Paint paint;
    private int progressColor;
    private int trackColor;
    private int strokeWidth;
    private int viewSize;
    private RectF arcRect;
    private float sweepAngle;

    public AstroProgressView(Context context) {
	this(context, null);
    }

    public AstroProgressView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initPaint(context);
    }

    private void initPaint(Context context) {
	trackColor = Color.parseColor("#1AFFFFFF");
	strokeWidth = UiUtils.dipToPx(context, 3.0F);
	viewSize = UiUtils.dipToPx(context, 50.0F);
	paint = new Paint();
	paint.setAntiAlias(true);
	paint.setStyle(Paint.Style.STROKE);
	paint.setStrokeWidth(strokeWidth);
	// The rectangle is inset by half the stroke width, so the stroke drawn on it stays inside the
	// view's bounds.
	arcRect = new RectF(strokeWidth / 2.0F, strokeWidth / 2.0F, viewSize - strokeWidth / 2.0F, viewSize
		- strokeWidth / 2.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// Forces an exact 50 dp square whatever size the parent offers.
	super.onMeasure(MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
		viewSize, MeasureSpec.EXACTLY));
    }

    public void setProgress(int color, float score) {
	this.progressColor = color;
	// 满分10分，每分对应36度
	this.sweepAngle = 36.0F * score;
	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	paint.setColor(trackColor);
	canvas.drawArc(arcRect, 0.0F, 360.0F, false, paint);
	paint.setColor(progressColor);
	// The arc starts at 0°, at the right, and runs clockwise; a score of 7.5 sweeps 270°, and any
	// sweep of 360° or more draws the whole ring.
	canvas.drawArc(arcRect, 0.0F, sweepAngle, false, paint);
    }
}
