/*
 * Animates meteor bitmaps sliding diagonally across a top band the width of the screen and 180 dp
 * high, plus the status bar height on API 19 and above. While running, a background thread calls
 * postInvalidate about every 80 ms. Each onDraw moves the meteors whose start time has passed,
 * removes those that have left the band, and tops the list back up to minMeteorCount. start and
 * stop are tied to attaching and detaching from the window.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class AstroMeteorView extends View implements Runnable {
	private int viewWidth, viewHeight;
	private Context context;
	private Bitmap meteorBitmap;
	private final int minMeteorCount = 2, maxMeteorCount = 3, meteorStep = 1;
	private volatile boolean running = false;
	private ArrayList<Meteor> meteors;
	private Paint paint;
	private volatile Thread animThread;
	private Iterator<Meteor> meteorIterator;
	private Random random;

	public AstroMeteorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public AstroMeteorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public AstroMeteorView(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		this.context = context;
		animThread = new Thread(this);
		random = new Random();
		meteors = new ArrayList<>();
		viewWidth = AppPaths.screenWidth;
		if (Build.VERSION.SDK_INT < 19) {
			viewHeight = UiUtils.dipToPx(context, 180);
		} else {
			viewHeight = UiUtils.dipToPx(context, 180) + UiUtils.getStatusBarHeight(context);
		}

		meteorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.astro_meteor);
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
	}

	@Override
	public void run() {
		// The loop also ends when animThread no longer refers to this thread, which happens when
		// stop clears it or start replaces it.
		while (running && Thread.currentThread() == animThread) {
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// postInvalidate is used because this loop runs off the UI thread.
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			canvas.clipRect(0, 0, viewWidth, viewHeight);
			meteorIterator = meteors.iterator();
			while (meteorIterator.hasNext()) {
				Meteor m = meteorIterator.next();
				// A meteor whose start time is still in the future stays in the list but is
				// neither moved nor drawn.
				if (m.startTime <= System.currentTimeMillis()) {
					// A meteor is removed once it is fully past the left edge, beyond minus the
					// bitmap width, or below the band.
					if (m.x < -meteorBitmap.getWidth() || m.y > viewHeight) {
						meteorIterator.remove();
					} else {
						m.move();
						canvas.drawBitmap(meteorBitmap, m.x, m.y, paint);
					}
				}
			}

			if (meteors.size() < minMeteorCount) {
				addMeteors(minMeteorCount - meteors.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any drawing error stops the animation thread.
			stop();
		}
	}

	/**
	 * A Thread can be started only once, and stop() clears animThread, so a fresh thread is
	 * created on each start.
	 */
	public void start() {
		addMeteors(minMeteorCount);
		running = true;
		animThread = new Thread(this);
		animThread.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addMeteors(int size) {
		// Adds only when the list is below the minimum. For example, a start call while two
		// meteors remain adds none.
		if (meteors.size() < minMeteorCount) {
			for (int i = 0; i < size; i++) {
				Meteor m = new Meteor();
				m.reset();
				meteors.add(m);
			}
		}
	}

	public void stop() {
		running = false;
		animThread = null;
	}

	private class Meteor {

		/**
		 * Each frame moves a meteor 10 dp left and 10 dp down.
		 */
		private int x, y, speed = UiUtils.dipToPx(context, 10);
		private long startTime;

		public Meteor() {

		}

		public void reset() {
			x = random.nextInt(viewWidth);
			y = 0;
			// The delay is 500, 1000 or 1500 ms, so new meteors appear at staggered times from a
			// random x on the top edge.
			int delay = (random.nextInt(3) + 1) * 500;
			startTime = System.currentTimeMillis() + delay;
		}

		public void move() {
			x -= speed;
			y += speed;
		}

	}

}
