package cn.ralvitor.ecalendar.tools.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.ralvitor.calendar.play.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：中间一行为当前项，右边可带单位(label)，左边可带前缀(leftLabel)。
 * 12小时制的小时滚轮(markAsHourWheel)在11与12之间滚动时切换上午/下午前缀。
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int OTHER_ITEM_COLOR = 0xFF999999;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	/** 是否24小时制，false时小时滚轮切换上午/下午 */
	public boolean is24Hour = true;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic = false;
	private String label;
	private String leftLabel;
	private int itemColor = 0xFF333333;
	private boolean itemsCenter = false;
	private boolean hourWheel = false;
	private boolean amPmSwitched = false;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;

	// 当前项相对中线的偏移（像素），正值表示向下一项滚动
	private int scrollOffset = 0;
	private final Scroller scroller;
	private int lastScrollY;
	private boolean justifying = false;
	private boolean dragging = false;
	private final GestureDetector gestureDetector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(textSize * 0.75f);
		linePaint.setColor(LINE_COLOR);
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				justifying = false;
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollByPixels((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * 回到初始状态：停止滚动，当前项为0
	 */
	public void init() {
		scroller.forceFinished(true);
		scrollOffset = 0;
		currentItem = 0;
		amPmSwitched = false;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 设置数据，当前项超出时移到范围内
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		int count = adapter != null ? adapter.getItemsCount() : 0;
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，改变时通知监听
	 */
	public void setCurrentItem(int index) {
		changeCurrentItem(index, false);
	}

	private void changeCurrentItem(int index, boolean byUser) {
		int count = adapter != null ? adapter.getItemsCount() : 0;
		if (count > 0) {
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(count - 1, index));
			}
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		amPmSwitched = false;
		if (byUser && hourWheel && !is24Hour && ((old == 10 && index == 11) || (old == 11 && index == 10))) {
			String am = getContext().getString(R.string.am);
			String pm = getContext().getString(R.string.pm);
			if (am.equals(leftLabel)) {
				leftLabel = pm;
				amPmSwitched = true;
			} else if (pm.equals(leftLabel)) {
				leftLabel = am;
				amPmSwitched = true;
			}
		}
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * @param count 显示的行数
	 */
	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	/**
	 * 中间项右边的单位
	 */
	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/**
	 * 中间项左边的前缀，如"上午"
	 */
	public void setLeftLabel(String leftLabel) {
		this.leftLabel = leftLabel;
		invalidate();
	}

	public String getLeftLabel() {
		return leftLabel;
	}

	/**
	 * 中间项及单位的颜色
	 */
	public void setItemColor(int color) {
		itemColor = color;
		invalidate();
	}

	/**
	 * true时数字居中，单位和前缀放在两侧；false时数字连同单位、前缀整体居中
	 */
	public void setItemsCenter(boolean center) {
		itemsCenter = center;
		invalidate();
	}

	/**
	 * 标记为小时滚轮：12小时制下滚过11与12之间时切换上午/下午
	 */
	public void markAsHourWheel() {
		hourWheel = true;
	}

	/**
	 * @return 最近一次滚动是否切换了上午/下午
	 */
	public boolean isAmPmSwitched() {
		return amPmSwitched;
	}

	/**
	 * @return 前缀是否为"上午"
	 */
	public boolean isAmSelected() {
		return getContext().getString(R.string.am).equals(leftLabel);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	private void scrollByPixels(int dy) {
		int count = adapter != null ? adapter.getItemsCount() : 0;
		if (count == 0) {
			return;
		}
		scrollOffset += dy;
		while (scrollOffset >= itemHeight / 2) {
			if (!cyclic && currentItem >= count - 1) {
				scrollOffset = Math.min(scrollOffset, itemHeight / 2);
				break;
			}
			scrollOffset -= itemHeight;
			changeCurrentItem(currentItem + 1, true);
		}
		while (scrollOffset <= -itemHeight / 2) {
			if (!cyclic && currentItem <= 0) {
				scrollOffset = Math.max(scrollOffset, -itemHeight / 2);
				break;
			}
			scrollOffset += itemHeight;
			changeCurrentItem(currentItem - 1, true);
		}
		invalidate();
	}

	private void justify() {
		if (scrollOffset != 0) {
			justifying = true;
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollByPixels(y - lastScrollY);
			lastScrollY = y;
			if (!justifying) {
				int count = adapter != null ? adapter.getItemsCount() : 0;
				int dir = scroller.getFinalY() - y;
				boolean atEnd = !cyclic && ((currentItem <= 0 && dir < 0) || (currentItem >= count - 1 && dir > 0));
				if (atEnd && Math.abs(scroller.getFinalY() - y) > itemHeight) {
					scroller.forceFinished(true);
				}
			}
			invalidate();
		} else if (!dragging && (!justifying || scrollOffset != 0)) {
			justifying = false;
			if (scrollOffset != 0) {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = adapter != null ? adapter.getItemsCount() : 0;
		float maxText = 0;
		for (int i = 0; i < count && i < 100; i++) {
			String s = adapter.getItem(i);
			if (s != null) {
				maxText = Math.max(maxText, itemPaint.measureText(s));
			}
		}
		float labels = (label != null ? labelPaint.measureText(label) : 0) + (leftLabel != null ? labelPaint.measureText(leftLabel) : 0);
		int wantWidth = (int) (maxText + labels * 2 + itemHeight) + getPaddingLeft() + getPaddingRight();
		int wantHeight = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter != null ? adapter.getItemsCount() : 0;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		String centerText = adapter.getItem(currentItem);
		float textWidth = centerText != null ? itemPaint.measureText(centerText) : 0;
		float shift = 0;
		if (!itemsCenter) {
			float right = label != null ? labelPaint.measureText(label) : 0;
			float left = leftLabel != null ? labelPaint.measureText(leftLabel) : 0;
			shift = (left - right) / 2f;
		}
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - scrollOffset;
			itemPaint.setColor(i == 0 ? itemColor : OTHER_ITEM_COLOR);
			canvas.drawText(text, centerX + shift, y + baseline, itemPaint);
		}
		labelPaint.setColor(itemColor);
		if (label != null) {
			canvas.drawText(label, centerX + shift + textWidth / 2f + itemHeight / 8f, centerY + baseline, labelPaint);
		}
		if (leftLabel != null) {
			float w = labelPaint.measureText(leftLabel);
			canvas.drawText(leftLabel, centerX + shift - textWidth / 2f - itemHeight / 8f - w, centerY + baseline, labelPaint);
		}
	}
}
