package cn.ralvitor.ecalendar.common.view.headerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 头部ViewPager里的列表：顶部留出与头部等高的空白，滚动时把滚动距离报给头部，让头部跟着移动
 */
public class InnerListView extends ListView implements InnerScroller, ScrollableView, ListHostView {

	private HeaderPagerCallback callback;
	private int position;
	private View headerSpace;
	private AbsListView.OnScrollListener scrollListener;
	// 没有数据时显示空白View的列表尾
	private FrameLayout emptyContainer;
	private View emptyView;
	private int emptyHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	private final AbsListView.OnScrollListener scrollHandler = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (callback != null && callback.getCurrentInnerScrollerIndex() == position) {
				int maxOverScroll = callback.getHeaderHeight() - callback.getHeaderVisibleHeight();
				callback.onHeaderScroll(Math.min(getInnerScrollY(), maxOverScroll), maxOverScroll);
			}
		}
	};

	public InnerListView(Context context) {
		super(context);
		super.setOnScrollListener(scrollHandler);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(scrollHandler);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(scrollHandler);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void setHeaderCallback(HeaderPagerCallback callback, int position) {
		this.callback = callback;
		this.position = position;
		if (callback == null) {
			return;
		}
		int height = callback.getHeaderHeight();
		if (headerSpace == null) {
			headerSpace = new View(getContext());
			headerSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			addHeaderView(headerSpace, null, false);
		} else {
			headerSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
	}

	@Override
	public void setListConfig(HeaderPagerCallback config, int position) {
		setHeaderCallback(config, position);
	}

	@Override
	public int getInnerScrollY() {
		View first = getChildAt(0);
		if (first == null) {
			return 0;
		}
		if (getFirstVisiblePosition() == 0) {
			return -first.getTop();
		}
		// 头部空白已滚出屏幕
		return headerSpace != null ? headerSpace.getHeight() + (getFirstVisiblePosition() > 1 ? first.getHeight() : -first.getTop()) : -first.getTop();
	}

	@Override
	public void setCustomEmptyView(View view) {
		if (emptyContainer == null) {
			emptyContainer = new FrameLayout(getContext());
			addFooterView(emptyContainer, null, false);
		}
		emptyContainer.removeAllViews();
		emptyView = view;
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		emptyContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		updateEmptyView();
	}

	@Override
	public void setEmptyViewOffset(int height, int offset) {
		emptyHeight = height;
		if (emptyView != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
			lp.topMargin = offset;
			emptyView.setLayoutParams(lp);
		}
		updateEmptyView();
	}

	@Override
	public void setEmptyViewSize(int height, int width) {
		emptyHeight = height;
		if (emptyView != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
			lp.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
			emptyView.setLayoutParams(lp);
		}
		updateEmptyView();
	}

	/**
	 * 只有列表没有数据时空白View才占位置
	 */
	private void updateEmptyView() {
		if (emptyContainer == null) {
			return;
		}
		boolean empty = getAdapter() == null || getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0;
		int height = empty ? emptyHeight : 0;
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) emptyContainer.getLayoutParams();
		if (lp == null || lp.height != height) {
			emptyContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		}
		emptyView.setVisibility(empty ? VISIBLE : GONE);
	}

	@Override
	protected void layoutChildren() {
		updateEmptyView();
		super.layoutChildren();
	}
}
