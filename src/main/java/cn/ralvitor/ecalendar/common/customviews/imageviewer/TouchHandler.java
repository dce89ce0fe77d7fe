/*
 * Turns raw MotionEvents into drag, fling and pinch-scale callbacks on a TouchListener, choosing
 * one of three stacked handlers by platform API level. Each handler builds on the one below it.
 * The single-pointer base keeps the last position, a slop threshold and a VelocityTracker. The
 * multi-pointer subclass tracks an active pointer id and points the base's coordinate reads at it.
 * The scaling subclass gives every event to a ScaleGestureDetector before passing it down.
 * Instances should come from create so the listener is set before events arrive, and each gesture
 * should be fed to the handler starting from its down event.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 不同版本的touch处理接口
 */
public abstract class TouchHandler {
	/**
	 * Set only by create; the handlers call it without a null check, so it must be non-null before
	 * any event is handled.
	 */
	TouchListener listener;

	/**
	 * 根据版本号，构建自适应的touch处理
	 */
	public static TouchHandler create(Context context, TouchListener listener) {
		TouchHandler handler;

		// API 5 adds the multi-pointer MotionEvent methods and API 8 adds ScaleGestureDetector,
		// matching the TargetApi levels on the subclasses.
		if (Build.VERSION.SDK_INT < 5) {
			// 版本小于5
			handler = new SimpleTouchHandler(context);

		} else if (Build.VERSION.SDK_INT < 8) {
			// 版本小于8
			handler = new MultiTouchHandler(context);

		} else {
			// 额外支持缩放手势
			handler = new ScaleTouchHandler(context);
		}
		
		// listener
		handler.listener = listener;
		return handler;
	}

	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract boolean isScaling();

	/**
	 * touch处理变换的回调
	 */
	public interface TouchListener {

		void onFling(float x, float y, float velocityX, float velocityY);

		void onDrag(float dx, float dy);

		void onScale(float factor, float centerX, float centerY);
	}

	/**
	 * 版本5以下的，单点move处理
	 */
	private static class SimpleTouchHandler extends TouchHandler {
		/**
		 * Both thresholds come from ViewConfiguration already scaled to screen density, in pixels
		 * per second and pixels.
		 */
		final float minFlingVelocity;
		final float touchSlop;

		/**
		 * Position of the down point or the last reported drag. Drag deltas are measured from
		 * here, and it only advances once dragging has started.
		 */
		float lastX = 0;
		float lastY = 0;
		private boolean isDragging;
		private VelocityTracker velocityTracker;

		public SimpleTouchHandler(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			touchSlop = configuration.getScaledTouchSlop();
		}

		float getEventX(MotionEvent event) {
			return event.getX();
		}

		float getEventY(MotionEvent event) {
			return event.getY();
		}

		@Override
		public boolean isScaling() {
			return false;
		}

		/**
		 * 单点事件判断。down用于记录起始点；move用于判断是拖动还是点击；up判断是否fling
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			// down
			case MotionEvent.ACTION_DOWN:
				// A new tracker is obtained for each gesture and recycled on up or cancel.
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);

				lastX = getEventX(event);
				lastY = getEventY(event);
				isDragging = false;
				break;

			// up
			case MotionEvent.ACTION_UP:
				if (isDragging && velocityTracker != null) {
					lastX = getEventX(event);
					lastY = getEventY(event);
					velocityTracker.addMovement(event);
					// Units of 1000 give pixels per second, the unit of minFlingVelocity. The
					// faster axis decides whether a fling happens, and both velocities are negated
					// before reaching the listener: a finger moving right at 2000 px/s yields
					// velocityX -2000.
					velocityTracker.computeCurrentVelocity(1000);
					final float vX = velocityTracker.getXVelocity();
					final float vY = velocityTracker.getYVelocity();

					// 计算速度，fling
					final float velocity = Math.max(Math.abs(vX), Math.abs(vY));
					if (velocity >= minFlingVelocity) {
						listener.onFling(lastX, lastY, -vX, -vY);
					}
				}
				// 释放VelocityTracker
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;

			// cancel
			case MotionEvent.ACTION_CANCEL:
				// 释放VelocityTracker
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;

			case MotionEvent.ACTION_MOVE: {
				final float x = getEventX(event);
				final float y = getEventY(event);
				final float dx = x - lastX;
				final float dy = y - lastY;

				if (!isDragging) {
					// No drag is reported until the finger leaves a circle of radius touchSlop
					// around the start point. With touchSlop 24, an offset of (10,20) is about
					// 22.4 and stays a tap. An offset of (15,20) is 25 and starts dragging, and
					// that first onDrag carries the whole (15,20).
					isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
				}

				if (isDragging) {
					listener.onDrag(dx, dy);
					lastX = x;
					lastY = y;

					if (velocityTracker != null) {
						// Besides the down and the final up, only moves made while dragging reach
						// the tracker.
						velocityTracker.addMovement(event);
					}
				}
				break;
			}
			}
			// Every event is consumed so the rest of the gesture keeps being delivered.
			return true;
		}

	}

	/**
	 * 适配不同点事件的变换处理（下标变化）
	 */
	@TargetApi(5)
	private static class MultiTouchHandler extends SimpleTouchHandler {
		/**
		 * Pointer whose coordinates drive drags; INVALID_POINTER_ID between gestures.
		 */
		private int activePointerId = MotionEvent.INVALID_POINTER_ID;
		/**
		 * Recomputed for every event before the base class reads coordinates, because a pointer's
		 * index can change between events while its id stays the same.
		 */
		private int activePointerIndex = 0;

		public MultiTouchHandler(Context context) {
			super(context);
		}

		@Override
		float getEventX(MotionEvent event) {
			float x;
			try {
				// If the index is out of range, for example -1 from findPointerIndex, the primary
				// pointer's coordinate is used instead.
				x = event.getX(activePointerIndex);
			} catch (Exception e) {
				x = event.getX();
			}
			return x;
		}

		@Override
		float getEventY(MotionEvent event) {
			float y;
			try {
				y = event.getY(activePointerIndex);
			} catch (Exception e) {
				y = event.getY();
			}
			return y;
		}

		/**
		 * 多点touch处理，根据down/up/cancel/pointer up更新当前活动点
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Masking drops the pointer-index bits so secondary-pointer actions match the plain
			// constants.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: {
				// 记录第一个按下的点
				activePointerId = event.getPointerId(0);

				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
				final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = event.getPointerId(newPointerIndex);
					lastX = event.getX(newPointerIndex);
					lastY = event.getY(newPointerIndex);
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}
			}

			// Runs after the switch so the index reflects any new active pointer; with no valid
			// id, pointer 0 is looked up instead.
			activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
			// The base switches on the unmasked action, so pointer-down and pointer-up actions
			// match none of its cases and only the down, move, up and cancel logic runs there.
			return super.onTouchEvent(event);
		}
	}

	/**
	 * 版本8及以上的，增加缩放的处理
	 */
	@TargetApi(8)
	private static class ScaleTouchHandler extends MultiTouchHandler {
		private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleFactor is relative to the previous scale event (1.05 means the finger
				// span grew 5% since the last callback), and the focus is the gesture's centre
				// point.
				listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Accepting every gesture start keeps onScale firing for the whole pinch.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {

			}
		};
		private final ScaleGestureDetector scaleDetector;

		public ScaleTouchHandler(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}

		/**
		 * 缩放事件判断
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The detector sees each event before the drag logic, and drags are still reported
			// during a pinch; isScaling lets callers tell the two apart.
			scaleDetector.onTouchEvent(event);
			return super.onTouchEvent(event);
		}
	}

}
