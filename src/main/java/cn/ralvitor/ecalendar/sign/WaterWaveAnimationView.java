/*
 * Draws a fixed 130dp square in which water rises to the level set by setData: two wave bitmaps
 * scroll sideways at different speeds, bubbles rise once the level is reached, and a background
 * bitmap is drawn on top. One thread, started by start(), advances the offsets, water height and
 * bubble spawning every 40 ms and calls postInvalidate, while onDraw paints from those shared
 * fields and moves the bubbles. stop() ends the loop and drops the thread, so a later start()
 * returns without doing anything.
 */
package cn.ralvitor.ecalendar.sign;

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

import java.util.ArrayList;
import java.util.Random;

public class WaterWaveAnimationView extends View implements Runnable {
	private Bitmap waveBitmap;
	private Bitmap waveBitmap2;
	private Bitmap backgroundBitmap;
	private Paint bitmapPaint;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Half of each wave width is the span that repeats, and the offsets wrap within it.
	 */
	private int waveWidth;
	private int waveWidth2;
	private int waveSpeed;
	private int waveSpeed2;
	/**
	 * Pixels the water rises per tick; waterY starts at viewHeight (empty) and climbs to
	 * waterLevel.
	 */
	private int riseSpeed;
	// 当前横坐标
	private int waveOffset;
	// 当前横坐标2
	private int waveOffset2;
	// 当前纵坐标
	private int waterY;
	// 水位y坐标
	private int waterLevel;
	private Rect destRect;
	private Rect srcRect;
	// 进度值
	private int progress = -1;
	private volatile boolean running = false;
	private Thread animThread;

	// 气泡
	private ArrayList<Bubble> bubbles = new ArrayList<Bubble>();
	private Random random = new Random();
	/**
	 * Ticks left before the next bubble in a burst; spawnDelay counts the longer pause after every
	 * third bubble.
	 */
	private int bubbleDelay;
	private Paint bubblePaint;
	private int maxBubbleRadius;
	private int spawnDelay = 0;
	private int bubbleCount = 0;

	public WaterWaveAnimationView(Context context) {
		super(context);
		init(context);
	}

	public WaterWaveAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WaterWaveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		animThread = new Thread(this);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_wave_bg);
		waveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_wave_content);
		waveBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.water_wave_content1);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
		viewWidth = UiUtils.dipToPx(context, 130f);
		viewHeight = UiUtils.dipToPx(context, 130f);
		waveWidth = UiUtils.dipToPx(context, 320f);
		waveWidth2 = UiUtils.dipToPx(context, 300f);
		waveSpeed = UiUtils.dipToPx(context, 3f);
		waveSpeed2 = UiUtils.dipToPx(context, 4f);
		riseSpeed = UiUtils.dipToPx(context, 3f);
		waterY = viewHeight;
		destRect = new Rect(0, 0, viewWidth, viewHeight);
		srcRect = new Rect();

		bubblePaint = new Paint();
		bubblePaint.setColor(context.getResources().getColor(R.color.white_30));
		maxBubbleRadius = UiUtils.dipToPx(context, 5f);
	}

	/**
	 * Values above 100 are clamped; values below 0 are not. For example, with viewHeight 390 px
	 * and 40 percent, waterLevel = 390 - 156 = 234. A changed value resets waterY to the bottom,
	 * so the rise plays again.
	 */
	public void setData(int percent) {
		if (percent > 100) {
			percent = 100;
		}
		if (progress == percent) {
			return;
		}
		progress = percent;
		waterLevel = (int) (viewHeight - viewHeight * (percent / 100.0f));
		waterY = viewHeight;
		waveOffset = 0;
		//第一条波纹相同的两个位置是 waveWidth/2 这个宽度，第二条是 waveWidth2/2 宽度，这里需要错开一点来画
		waveOffset2 = waveOffset + waveWidth / 3;
	}

	public void start() {
		// A Thread can be started only once, so start() after stop() returns here because
		// animThread is null.
		if (running || animThread == null) {
			return;
		}
		running = true;
		animThread.start();
	}

	public void stop() {
		running = false;
		animThread = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.clipRect(0, 0, viewWidth, viewHeight);
		canvas.drawColor(Color.WHITE);
		canvas.save();
		// Translating by waterY puts the top of both wave bitmaps at the current water surface.
		canvas.translate(0, waterY);
		//第一条波
		srcRect.set(waveOffset, 0, waveOffset + waveWidth / 2, viewHeight);
		canvas.drawBitmap(waveBitmap, srcRect, destRect, bitmapPaint);
		//第二条波
		srcRect.set(waveOffset2, 0, waveOffset2 + waveWidth2 / 2, viewHeight);
		canvas.drawBitmap(waveBitmap2, srcRect, destRect, bitmapPaint);
		canvas.restore();
		//画气泡
		drawBubbles(canvas);
		// The background is drawn last so that it overlays the waves and bubbles.
		canvas.drawBitmap(backgroundBitmap, null, destRect, bitmapPaint);
	}

	/**
	 * Synchronized with the add in run so the list is not changed mid-copy. Bubbles move here,
	 * once per frame, so their speed follows the redraw rate.
	 */
	private synchronized void drawBubbles(Canvas canvas) {
		Bubble bubble;
		ArrayList<Bubble> tmpBubbles = new ArrayList<Bubble>(bubbles);
		// java中的for...each循环比for用起来方便，但是不能remove正在循环的集合，否则会抛出异常
		for (Bubble item : tmpBubbles) {
			bubble = item;
			// A bubble is dropped when its next step would reach the water surface.
			if (bubble.y - bubble.speed <= waterLevel) {
				bubbles.remove(bubble);
				continue;
			}

			int index = bubbles.indexOf(bubble);
			// X is clamped between radius and viewWidth minus radius so that the circle stays
			// inside the view.
			if (bubble.x + bubble.driftX <= bubble.radius) {
				bubble.x = bubble.radius;
			} else if (bubble.x + bubble.driftX >= viewWidth - bubble.radius) {
				bubble.x = viewWidth - bubble.radius;
			} else {
				bubble.x += bubble.driftX;
			}
			bubble.y -= bubble.speed;
			bubbles.set(index, bubble);
			canvas.drawCircle(bubble.x, bubble.y, bubble.radius, bubblePaint);
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				Thread.sleep(40);
				// Wraps before passing half a wave: with half width 480 and speed 9, the offset
				// goes 468 to 477, then 477 + 9 >= 480 resets it to 0.
				if ((waveOffset + waveSpeed) >= waveWidth/2) {
					waveOffset = 0;
				}else{
					waveOffset += waveSpeed;
				}
				if ((waveOffset2 + waveSpeed2) >= waveWidth2/2) {
					waveOffset2 = 0;
				}else{
					waveOffset2 += waveSpeed2;
				}
				
				if (waterY - riseSpeed <= waterLevel) {
					waterY = waterLevel;
				} else {
					waterY -= riseSpeed;
				}

				// Bubbles start only after the water has reached its level and only when progress
				// is above 10.
				if (waterY == waterLevel && progress > 10) {
					// add bubble
					if (spawnDelay == 0) {
						if (bubbleDelay == 0) {
							// 10 to 24 ticks, about 0.4 to 1 second, before the next bubble.
							bubbleDelay = random.nextInt(15) + 10;
							Bubble bubble = new Bubble();
							int radius = random.nextInt(maxBubbleRadius) + 1;
							float speed = random.nextFloat() * 5;
							// Resampling keeps the speed between 1 and 5 pixels per frame.
							while (speed < 1) {							
								speed = random.nextFloat() * 5;							
							}
							bubble.radius = radius;
							bubble.speed = speed;
							bubble.x = viewWidth >> 1;
							bubble.y = viewHeight;
							float driftX = random.nextFloat() - 0.5f;
							// Drift is nonzero, lies within -0.5 to 0.5, and is then doubled to -1
							// to 1 pixels per frame.
							while (driftX == 0f) {						
								driftX = random.nextFloat() - 0.5f;
							}
							bubble.driftX = driftX * 2f;
							synchronized (this) {
								bubbles.add(bubble);
							}
							bubbleCount++;
							if (bubbleCount == 3) {
								bubbleCount = 0;
								// After three bubbles there is a pause of 75 to 124 ticks, about 3
								// to 5 seconds.
								spawnDelay = random.nextInt(50) + 75;
							}
						} else {
							bubbleDelay--;
						}
					} else {
						spawnDelay--;
					}
				}
			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop keeps running while the running flag is
				// set.
				e.printStackTrace();
			}
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are ignored; the view always measures as exactly 130dp square.
		int widthSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthSpec, heightSpec);
	}

	/**
	 * 
	 * @description:气泡结构体
	 */
	private class Bubble {
		private float x;
		private float y;
		private int radius;
		private float speed;
		private float driftX;
	}
}
