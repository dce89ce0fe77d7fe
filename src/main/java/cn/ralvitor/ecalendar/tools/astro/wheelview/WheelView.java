package cn.ralvitor.ecalendar.tools.astro.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * A wheel of three visible rows whose middle row is the selected one. The adapter repeats its
 * entries without end; count is the number of real entries.
 */
public class WheelView extends FrameLayout {
	/** Row height in pixels, the same for every wheel; rows above the selected one take this much. */
	public static int itemHeight;

	private WheelListView listView;
	private WheelAdapter adapter;
	private int count = 1;
	private int selectedPosition;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		listView = new WheelListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * 3));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && adapter != null) {
					View first = listView.getChildAt(0);
					if (first == null) return;
					// The row below the first visible one is the middle row, unless the first row
					// is more than half hidden.
					int position = listView.getFirstVisiblePosition() + 1;
					if (first.getBottom() < itemHeight / 2) position++;
					select(position);
					adapter.scrollToPosition(listView, position);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setAdapter(WheelAdapter adapter, int count) {
		this.adapter = adapter;
		this.count = count > 0 ? count : 1;
		listView.setAdapter(adapter);
		setCurrentItem(0);
	}

	/** Index of the selected entry, 0 to count - 1. */
	public int getCurrentItem() {
		return selectedPosition % count;
	}

	public void setCurrentItem(int index) {
		// Starts far from both ends of the endless list, on a multiple of count.
		int base = (Integer.MAX_VALUE / 2) / count * count;
		select(base + index);
		listView.setSelectionFromTop(selectedPosition, itemHeight);
	}

	private void select(int position) {
		selectedPosition = position;
		if (adapter != null) adapter.setSelectedIndex(position);
	}
}
