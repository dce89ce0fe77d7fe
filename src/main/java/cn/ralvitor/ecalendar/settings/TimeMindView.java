/*
 * Draws a water-level gauge: a content bitmap rises from the bottom toward a height set by a
 * percentage and scrolls sideways, with a cover bitmap drawn over it. setData fixes the target
 * level and restarts the rise from the bottom. start launches a worker thread that, every 40 ms,
 * advances the horizontal offset and the water level. onDraw renders those shared fields after
 * each postInvalidate, and the view always measures itself as a fixed 208 by 208 dp square.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class TimeMindView extends View implements Runnable {
	private Context context;
	private Paint paint;

	private Bitmap coverBitmap;
	private Bitmap contentBitmap;

	private Thread thread;
	private boolean running = false;
	/**
	 * Starts at -1 so that a first setData call with 0 still counts as a change and computes
	 * targetY.
	 */
	private int progress = -1;
	private int stepX;
	private int stepY;

	/**
	 * Horizontal start of the source slice in contentBitmap; the worker keeps it between 0 and
	 * just under half the view width.
	 */
	private int offsetX;
	private int targetY;
	/**
	 * Vertical shift applied to the content bitmap in onDraw; it starts at viewHeight, fully below
	 * the visible area, and the worker moves it up toward targetY.
	 */
	private int waterY;

	private Rect srcRect;
	private Rect destRect;
	private int viewWidth;
	private int viewHeight;

	public TimeMindView(Context context) {
		super(context);
		init(context);
	}

	public TimeMindView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimeMindView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		thread = new Thread(this);

		coverBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.chart_water_cover);
		contentBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.chart_water_content);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		viewWidth = UiUtils.dipToPx(context, 208.0F);
		viewHeight = UiUtils.dipToPx(context, 208.0F);

		stepX = UiUtils.dipToPx(context, 4.0F);
		stepY = UiUtils.dipToPx(context, 3.0F);

		waterY = viewHeight;

		destRect = new Rect(0, 0, viewWidth, viewHeight);
		srcRect = new Rect();
	}

	/**
	 * Values above 100 are clamped, and targetY is the pixel line the water should reach: with a
	 * 416-pixel height, progress 50 gives 416 - 0.5 * 416 = 208. Only a changed value resets
	 * waterY and offsetX, so an unchanged value does not replay the rise from the bottom.
	 */
	public void setData(int progress) {
		if (progress > 100)
			progress = 100;
		
		if (this.progress != progress) {
			this.progress = progress;
			targetY = (int) (viewHeight - (((float) progress / 100) * viewHeight));
			waterY = viewHeight;
			offsetX=0;
		}
	}

	public void start() {
		if (!running) {
			running = true;
			thread.start();
		}
	}
	public void stop() {
		// The loop in run checks this flag on each pass, so it ends after at most one more sleep
		// and redraw.
		running = false;
		thread = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The clip leaves out the bottom 2 dp of the view.
		canvas.clipRect(0, 0, viewWidth, viewHeight-UiUtils.dipToPx(context, 2.0F));
		
		canvas.drawColor(Color.WHITE);
		
		canvas.save();
		canvas.translate(0, waterY);
		// The source slice is half the view width wide and is stretched over the full destRect;
		// moving offsetX across the bitmap produces the sideways wave motion.
		srcRect.set(offsetX, 0, offsetX + (viewWidth / 2), viewHeight);
		canvas.drawBitmap(contentBitmap, srcRect, destRect, paint);
		canvas.restore();
		// The cover is drawn after restore, so it stays fixed while the content beneath it moves.
		canvas.drawBitmap(coverBitmap, null, destRect, paint);
	}

	@Override
	public void run() {
		while (running) {
			try {
				Thread.sleep(40);
				// The offset wraps to 0 once the next step would reach half the width, so the
				// slice's right edge stays below the full view width.
				if (offsetX + stepX >= viewWidth / 2) {
					offsetX = 0;
				} else {
					offsetX += stepX;
				}

				// Snapping to targetY stops the rise exactly at the level instead of overshooting
				// by part of a step; after that waterY stays put while offsetX keeps moving.
				if (waterY - stepY <= targetY) {
					waterY = targetY;
				} else
					waterY -= stepY;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// postInvalidate is used because this loop runs off the UI thread; it schedules onDraw
			// on the UI thread.
			postInvalidate();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and requests exactly viewWidth by viewHeight.
		super.onMeasure(          
				MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
	}

}
