/*
 * Draws a header backdrop: a vertical gradient, a star bitmap, up to two meteors sliding
 * diagonally down-left, and two curves with a dot traveling along each. A background thread
 * started in onAttachedToWindow sleeps 80 ms per tick, advances both dot distances by 2 px and
 * requests a redraw. onDraw, on the UI thread, moves and prunes the meteors and tops their count
 * back up. Clearing running in onDetachedFromWindow ends the thread's loop. The drawn size comes
 * from the screen width and a fixed dp height, not from measurement.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Animated starry background with falling meteors and dots moving along two curves.
 */
public class AstroStarBgView extends View implements Runnable{

	private Bitmap starBitmap, meteorBitmap;

	private Paint bitmapPaint, bgPaint, strokePaint;
	/**
	 * Upper bound on meteors alive at once. onDraw refills up to this count every frame.
	 */
	private static final int meteorCap = 2;

	private boolean running = false;

	private Random random;

	private Iterator<Meteor> meteorIterator;

	private ArrayList<Meteor> meteors;

	// bounds of the background star image
	private Rect srcRect, destRect;
	private LinearGradient bgGradient;

	private Thread animThread;

	private int viewWidth, viewHeight;// the size of the view

	private int rightCycleLength, leftCycleLength;// extra distance a dot travels past its path end before restarting

	private Path leftPath, rightPath;

	private Paint dotPaint;

	/**
	 * Pixel distances along each curve, written by the animation thread and read by onDraw.
	 */
	private int leftDotPos, rightDotPos;

	private PathMeasure pathMeasure;

	private Context context;

	/**
	 * A meteor's start delay is (random 0..2 + 1) * 500 ms, so 500, 1000 or 1500 ms.
	 */
	private static final int randomSpan = 3, minSpan = 1;

	public AstroStarBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AstroStarBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		pathMeasure = new PathMeasure();
		this.context = context;
		// onAttachedToWindow replaces this thread before starting it, because a Thread can run
		// only once and the view may be attached again.
		animThread = new Thread(this);
		random = new Random();
		meteors = new ArrayList<Meteor>();
		viewWidth = AppPaths.screenWidth;
		leftCycleLength = UiUtils.dipToPx(context, 50f);
		rightCycleLength = UiUtils.dipToPx(context, 80f);
		// From KitKat on, the status bar height is added to the 176 dp height.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			viewHeight = UiUtils.dipToPx(context, 176f);
		else
			viewHeight = UiUtils.dipToPx(context, 176f) + UiUtils.getStatusBarHeight(context);

		starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.astro_star_bg);

		meteorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.astro_meteor);

		bgGradient = new LinearGradient(0, 0, 0, viewHeight, Color.parseColor("#ff3d4090"), Color.parseColor("#ff3496cd"), Shader.TileMode.MIRROR);

		bgPaint = new Paint();
		bgPaint.setShader(bgGradient);
		bgPaint.setDither(true);
		bgPaint.setAntiAlias(true);

		bitmapPaint = new Paint();
		bitmapPaint.setDither(true);
		bitmapPaint.setAntiAlias(true);

		strokePaint = new Paint();
		strokePaint.setColor(getResources().getColor(R.color.white_10));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(UiUtils.dipToPx(context, 1f));
		strokePaint.setAntiAlias(true);

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);
		srcRect = new Rect(0, 0, starBitmap.getWidth(), starBitmap.getHeight());
		// The stars are stretched to the full width but keep the bitmap's own height.
		destRect = new Rect(0, 0, viewWidth, starBitmap.getHeight());

		leftPath = new Path();
		leftPath.moveTo(0, viewHeight / 3f);
		// The left curve runs from a third of the height at the left edge to three quarters at the
		// right edge, with its control point 8 dp below the start height.
		leftPath.quadTo(viewWidth / 2f, viewHeight / 3f + UiUtils.dipToPx(context, 8f), viewWidth, viewHeight * 3 / 4f);
		pathMeasure.setPath(leftPath, false);
		// The dots start partway along, two thirds of the left curve and half of the right, so
		// they move out of step.
		leftDotPos = (int) (pathMeasure.getLength() * 2 / 3.0f);

		rightPath = new Path();
		rightPath.moveTo(0, viewHeight / 3f + UiUtils.dipToPx(context, 16f));
		rightPath.quadTo(viewWidth / 2f - UiUtils.dipToPx(context, 16f), viewHeight / 3f + UiUtils.dipToPx(context, 18f), viewWidth * 7 / 8f, viewHeight);
		pathMeasure.setPath(rightPath, false);
		rightDotPos = (int) (pathMeasure.getLength() / 2.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// clip a rectangle from the screen
		canvas.clipRect(0, 0, viewWidth, viewHeight);
		// draw background colors
		canvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);

		// draw background stars
		canvas.drawBitmap(starBitmap, srcRect, destRect, bitmapPaint);

		// A meteor whose start time has not yet come is kept but not drawn. Removal goes through
		// the iterator so the list can shrink mid-loop without a ConcurrentModificationException.
		meteorIterator = meteors.iterator();
		while (meteorIterator.hasNext()) {
			Meteor current = meteorIterator.next();
			if (current.startTime <= System.currentTimeMillis()) {
				// A meteor is dropped once it is a full bitmap width past the left edge or below
				// the bottom.
				if (current.x < -meteorBitmap.getWidth() || current.y > viewHeight) {
					meteorIterator.remove();
				} else {
					// move the position of the meteor
					current.move();
					canvas.drawBitmap(meteorBitmap, current.x, current.y, bitmapPaint);
				}
			}
		}
		// Refilling after pruning replaces a removed meteor in the same frame, and the new one
		// waits for its own start delay.
		if (meteors.size() < meteorCap) spawnMeteors(meteorCap - meteors.size());
		drawOrbitDots(canvas);
	}

	/**
	 * Draw the two curves and the dots moving along them
	 */
	private void drawOrbitDots(Canvas canvas) {
		canvas.drawPath(leftPath, strokePaint);
		canvas.drawPath(rightPath, strokePaint);

		pathMeasure.setPath(leftPath, false);
		// consider the length of the path
		if (leftDotPos >= pathMeasure.getLength()) {
			if (leftDotPos >= pathMeasure.getLength() + leftCycleLength) leftDotPos = 0;
		} else {
			pathMeasure.getPosTan(leftDotPos, leftDotBuffer, null);
			dotPaint.setColor(getResources().getColor(R.color.horoscope_plane1));
			canvas.drawCircle(leftDotBuffer[0], leftDotBuffer[1], UiUtils.dipToPx(context, 3f), dotPaint);
		}

		pathMeasure.setPath(rightPath, false);
		// consider the length of the path
		if (rightDotPos >= pathMeasure.getLength()) {
			if (rightDotPos >= pathMeasure.getLength() + rightCycleLength) rightDotPos = 0;
		} else {
			pathMeasure.getPosTan(rightDotPos, rightDotBuffer, null);
			dotPaint.setColor(getResources().getColor(R.color.horoscope_plane2));
			canvas.drawCircle(rightDotBuffer[0], rightDotBuffer[1], UiUtils.dipToPx(context, 4f), dotPaint);
		}
	}

	/**
	 * Reused as getPosTan output so no array is allocated per frame.
	 */
	private float[] leftDotBuffer = new float[2];
	private float[] rightDotBuffer = new float[2];

	/**
	 * Generating more meteors
	 */
	private void spawnMeteors(int numberToSpawn) {
		// Called from onDraw with meteorCap minus the current size, so the list never grows past
		// the cap.
		if (meteors.size() < meteorCap) {
			for (int i = 0; i < numberToSpawn; i++) {
				Meteor meteor = new Meteor();
				meteor.reset();
				meteors.add(meteor);
			}
		}
	}

	private class Meteor {
		private int x, y;

		private long startTime;

		private int speed;

		public Meteor() {

			// Moves by the same pixel distance on both axes each frame, giving a 45 degree path
			// down and to the left.
			speed = UiUtils.dipToPx(AstroStarBgView.this.context, 15f);
		}

		public void reset() {
			// Starts on the top edge at a random x from 0 to viewWidth - 1.
			this.x = random.nextInt(viewWidth);
			this.y = 0;
			this.startTime = System.currentTimeMillis() + (random.nextInt(randomSpan) + minSpan) * 500;
		}

		public void move() {
			this.x -= speed;
			this.y += speed;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		running = true;
		animThread = new Thread(this);
		animThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		super.onDetachedFromWindow();
	}

	@Override
	public void run() {
		// The dot positions are changed here, off the UI thread. postInvalidate is the call that
		// queues onDraw from a non-UI thread.
		while (running) {
			try {
				Thread.sleep(80);
				leftDotPos = leftDotPos + 2;
				rightDotPos = rightDotPos + 2;
			} catch (InterruptedException e) {
				// An interrupted sleep skips the advance but still requests a redraw.
				e.printStackTrace();
			}
			postInvalidate();
		}
	}
}
