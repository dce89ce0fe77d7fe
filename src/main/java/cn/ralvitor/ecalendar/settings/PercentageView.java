/*
 * Draws an animated ring chart of exactly five values into an offscreen bitmap, one color per
 * slot, with a rounded percentage label on each slice that is long enough. setSize fixes the view
 * size and arc rectangles and must run before setData, which sizes the bitmap from them and starts
 * a one-second 0 to 360 degree ValueAnimator. Each frame stores the swept angle and invalidates;
 * onDraw extends the current slice on the bitmap and copies it to the screen. Progress (index,
 * startAngle) lives in fields, so finished slices stay painted between frames.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.manager.UiUtils;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Arrays;

public class PercentageView extends View implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Copy of the last data set, compared by arraysEqual so that repeating the same values does
	 * not restart the animation.
	 */
	private int[] values;
	private int total;
	private int strokeWidth,radius,textSize;
	private int index;
	private int viewWidth, viewHeight;
	private float startAngle;
	private float animValue;//帧动画值
	private RectF outerRect, innerRect;
	private Path path;
	private PathMeasure pathMeasure;
	private Paint paint;
	private Bitmap bitmap;
	private Canvas canvas;
	private float[] textPos = new float[2];
	private final int[] colors = new int[]{Color.parseColor("#4ad453"), Color.parseColor("#00bfe6"), Color.parseColor("#c285ff")
			,Color.parseColor("#ff6666"),Color.parseColor("#ffaa00")};//由此可知自己的颜色是五类
	private ValueAnimator animator;


	public PercentageView(Context context) {
		super(context);
		init(context);
	}

	public PercentageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PercentageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		textSize = UiUtils.dipToPx(context,10.0F);
		radius = UiUtils.dipToPx(context,80.0F);
		strokeWidth = UiUtils.dipToPx(context,32.0F);
		pathMeasure=new PathMeasure();
		path = new Path();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);
		animator = ValueAnimator.ofFloat(0.0F, 360.0F);
		animator.addUpdateListener(PercentageView.this);
		animator.setDuration(1000L);
	}

	//设置我们图像的尺寸
	public void setSize(int widthSize, int heightSize){
		viewWidth = widthSize;
		viewHeight = heightSize;
		// innerRect is inset by half the stroke, so labels follow the middle of the ring: with
		// radius 160px and stroke 64px the ring spans 96px to 160px and the text path has radius
		// 128px.
		outerRect = new RectF(widthSize / 2 - radius, heightSize / 2 - radius, widthSize / 2 + radius, heightSize / 2 + radius);
		innerRect = new RectF(widthSize / 2 - radius +strokeWidth/2, heightSize / 2 - radius +strokeWidth/2, widthSize / 2 + radius -strokeWidth/2, heightSize / 2 + radius -strokeWidth/2);
	}

	//这里我们进行数据的传递
	public void setData(int[] values, int total) {
		// Input that is not exactly five long, or equal to the current data, is ignored; the first
		// five-value call always proceeds because arraysEqual returns false for a null array.
		if (values.length !=5|| arraysEqual(this.values, values)){//这里是先进行判断
			return;
		}
		startAngle = 0;
		index = 0;
		this.total = total;
		// Copied so later changes to the caller's array neither alter the chart nor defeat the
		// equality check.
		this.values = Arrays.copyOf(values, values.length);
		animValue = 0;
		bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);//注意我们的format的设置
		canvas = new Canvas(bitmap);
		startAnimation();
	}
	private void startAnimation() {
		if (animator.isRunning()) {
			animator.cancel();
		}
		animator.start();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size requests from the parent are ignored; the view always measures to the size given to
		// setSize.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);//这样是按照我们的要求来绘制
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		drawPercentage();
		canvas.drawBitmap(bitmap, 0, 0, paint);
	}

	//绘制实际的图像
	private void drawPercentage() {
		while (index < 5){
			// Skips only one zero value per pass; the last slot (index 4) is never skipped.
			if (values[index] == 0 &&index<4){
				index++;
			}
			// Example: total 120 and a value of 30 give a 90 degree slice and a label of round(30
			// / 120 * 100) = 25%.
			float sweepAngle = (360f / total) * values[index];
			paint.setColor(colors[index]);
			// Only the current slice is drawn, from startAngle up to the animated angle; earlier
			// slices are already on the bitmap.
			canvas.drawArc(outerRect, startAngle, animValue - startAngle , true, paint);
			paint.setColor(Color.WHITE);
			// The white disc of radius minus strokeWidth is repainted over the center on every
			// pass, which keeps the chart a ring.
			canvas.drawCircle(viewWidth/2, viewHeight/2, radius-strokeWidth, paint);
			int f = Math.round(values[index] /(float) total *100);
			path.reset();
			paint.setColor(Color.WHITE);
			path.addArc(innerRect, startAngle , sweepAngle);
			pathMeasure.setPath(path,false);
			float textWidth = paint.measureText(f+"%");
			// A label goes at the midpoint of the slice's arc only when that arc is longer than
			// the text; adding half the text size to y roughly centers it vertically.
			if (pathMeasure.getLength() > textWidth){
				pathMeasure.getPosTan(pathMeasure.getLength() / 2, textPos, null);
				canvas.drawText(f+"%", textPos[0] - (textWidth / 2), textPos[1] + (textSize/2), paint);
			}
			// When the sweep passes this slice's end, the loop moves on to the next value.
			if (animValue >= startAngle + sweepAngle) {
				index++;
				startAngle = startAngle + sweepAngle;
			} else {
				break;
			}
		}

	}
	//动画值即当前已扫过的角度，这里并没有设置插值器
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The value is the swept angle in degrees, 0 to 360, from ValueAnimator.ofFloat(0, 360).
		animValue = (Float)animation.getAnimatedValue();
		invalidate();
	}

	private boolean arraysEqual(int[]第一,int[]第二){
		if(第一==null ||第二==null || 第一.length!=第二.length){
			return false;
		}
		for (int i = 0; i <第一.length ; i++) {
			if (第一[i] !=第二[i]){
				return false;
			}
		}
		return  true;
	}
}
