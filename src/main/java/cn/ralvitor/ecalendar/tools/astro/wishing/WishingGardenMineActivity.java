/*
 * Shows a paged, pull-to-refresh list of wishes: the current user's when no "userKey" extra is
 * given (add button shown), or another user's when one is (garden-home button shown). loadData
 * runs WishingApi.loadRecords on a new thread, and requestCallback stores the page counters and
 * posts the result to UiHandler. UiHandler then replaces or appends to items and rebinds the
 * adapter on its own thread. Scrolling to the end requests currentPage + 1 while pages remain, and
 * EventBus WishEvents add, reload or update wishes. The refresh and paging paths check isLoading
 * before requesting.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import de.greenrobot.event.EventBus;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WishingGardenMineActivity extends EFragmentActivity implements View.OnClickListener {
	private Activity activity;
	private ETIconButtonTextView btnBack;
	private ETIconButtonTextView btnAdd;
	private PullToRefreshRelativeLayout refreshLayout;
	private ETListView listView;
	private LoadingViewBottom footerLoading;
	private LoadingView loadingView;
	private LinearLayout emptyView;

	private WishingApi loader;
	private WishGardenAdapter adapter;
	/**
	 * Set true on the worker thread before each request and cleared by requestCallback;
	 * pull-to-refresh and scroll paging skip requests while it is set.
	 */
	private boolean isLoading = false;
	private int firstVisibleItem = 0;
	/**
	 * Positions from onScroll, which count the header row; lastVisibleItem is one past the last
	 * visible position.
	 */
	private int lastVisibleItem = 0;

	private Button btnGardenHome;

	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it runs
	 * messages on the thread that creates the activity, normally the main thread; worker threads
	 * and the callback post here to touch views.
	 */
	private WishingGardenMineActivity.UiHandler handler = new WishingGardenMineActivity.UiHandler();
	private final int msgLoadFirst = 1;
	private final int msgLoadMore = 2;
	private final int msgLoadDone = 3;
	private final int msgShowLoading = 4;
	private final int msgRefresh = 5;
	private final int msgScrollTop = 6;

	private int currentPage = 0;
	/**
	 * Both are copied from each successful result, and paging continues only while currentPage <
	 * totalPages.
	 */
	private int totalPages = 0;
	private ArrayList<Wish> items = new ArrayList<Wish>();
	/**
	 * Lets the delayed exposure report run only after the first msgLoadFirst.
	 */
	private boolean firstLoadDone = false;

	/**
	 * getStringExtra returns null when the extra is absent, and TextUtils.isEmpty treats null and
	 * "" alike, so either means no other user.
	 */
	private String userKey = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_wishing_garden_mine);
		// Paired with unregister in onDestroy; onEvent receives WishEvent posts only while
		// registered.
		EventBus.getDefault().register(this);
		userKey = getIntent().getStringExtra("userKey");
		initViews();
		loader = new WishingApi(activity);
		// First page with refresh false, so the full-screen loading view is shown.
		loadData(1, false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		setThemeAttr((RelativeLayout) findViewById(R.id.rl_root));

		btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnAdd = (ETIconButtonTextView) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);

		btnGardenHome = (Button) findViewById(R.id.btn_garden_home);
		btnGardenHome.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.text_title);

		// A non-empty userKey swaps the add button for the home button and titles the page with
		// the passed user name plus a suffix, or the generic garden title when no name was passed.
		if (!TextUtils.isEmpty(userKey)) {
			btnGardenHome.setVisibility(View.VISIBLE);
			btnAdd.setVisibility(View.GONE);
			String userName = getIntent().getStringExtra("userName");
			if (TextUtils.isEmpty(userName)) {
				titleText.setText(getResources().getString(R.string.wish_garden));
			} else {
				titleText.setText(userName + "的心愿");
			}
		} else {
			btnGardenHome.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
		}

		refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.rl_pull_refresh);
		refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
			@Override public void onRelease() {
			}

			@Override public void onRefresh() {
				if (!isLoading) {
					// refresh = true keeps the full-screen loading view hidden during a pull
					// refresh.
					loadData(1, true);
				}
			}
		});

		listView = (ETListView) findViewById(R.id.listView);
		emptyView = (LinearLayout) findViewById(R.id.ll_nodata);
		loadingView = (LoadingView) findViewById(R.id.loadingView);

		footerLoading = new LoadingViewBottom(activity);
		footerLoading.setDialogVisibility(View.GONE);
		footerLoading.setOnClickListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Load the next page once the end of the list is reached
					if (adapter != null && lastVisibleItem >= adapter.getCount()) {
						// Example: with the one header row and 20 wishes, showing list positions
						// 10–19 gives lastVisibleItem 20, which meets the count of 20 and requests
						// the next page if one remains.
						if (currentPage < totalPages && !isLoading) {
							footerLoading.setDialogVisibility(View.VISIBLE);
							loadData(currentPage + 1, true);
						}
					}
					// Exposure is reported on every idle state, whether or not a page was
					// requested.
					adjustListOffset();
				}
			}

			@Override public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				firstVisibleItem = first;
				lastVisibleItem = first + visibleCount;
			}
		});

		// Software layer only on API 11 through 17.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// The one-pixel header is added before setAdapter, which older Android versions require
		// for header views; it offsets list positions by one from adapter positions.
		TextView headerView = new TextView(activity);
		headerView.setHeight(1);
		listView.addHeaderView(headerView);

		refreshLayout.setListView(listView);
	}

	/**
	 * Starts a new thread per call; page 1 without refresh also posts msgShowLoading first. The
	 * result comes back through requestCallback on whatever thread WishingApi calls it.
	 */
	private void loadData(final int page, final boolean refresh) {
		new Thread() {
			@Override public void run() {
				isLoading = true;
				if (page == 1 && !refresh) {
					handler.sendEmptyMessage(msgShowLoading);
				}
				loader.loadRecords(requestCallback, page, userKey);
			}
		}.start();
	}

	private ResultCallback requestCallback = new ResultCallback() {
		@Override public void onResult(Object result) {
			WishListResult listResult = (WishListResult)result;
			// Only status 1000 counts as success; any other status, or a null result, goes to
			// onEmpty.
			if (listResult != null && listResult.status == 1000) {
				totalPages = listResult.total;
				currentPage = listResult.page;
				// The page number comes from the response: above 1 appends through msgLoadMore,
				// and 1 or less replaces the list through msgLoadFirst.
				handler.obtainMessage(currentPage > 1 ? msgLoadMore : msgLoadFirst, listResult).sendToTarget();
			} else {
				onEmpty();
			}
			// Runs after the message is posted, and also after the onEmpty branch, which has
			// already cleared it.
			isLoading = false;
		}

		@Override public void onEmpty() {
			isLoading = false;
			Message msg = handler.obtainMessage();
			msg.what = msgLoadDone;
			// -1 never equals 1000, so msgLoadDone shows the network-error toast for every failure
			// sent from here.
			msg.arg1 = -1;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Optionally sorts items by level, then hands the same list to the adapter, creating and
	 * attaching it on first use; the adapter's boolean is true when no userKey was given.
	 */
	private void updateList(boolean orderByFlower) {
		if (orderByFlower && items.size() >= 2) {
			OrderComparator comparator = new OrderComparator();
			Collections.sort(items, comparator);
		}

		if (adapter == null) {
			adapter = new WishGardenAdapter(activity, TextUtils.isEmpty(userKey), 0);
			listView.setAdapter(adapter);
			adapter.setWishes(items);
		} else {
			adapter.setWishes(items);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Splits wishes into two groups, with level below 8 sorting ahead of level 8 or higher; within
	 * a group compare returns 0, and Collections.sort is stable, so order inside each group is
	 * kept. Example: levels [9, 3, 8, 1] become [3, 1, 9, 8].
	 */
	private class OrderComparator implements Comparator {
		@Override public int compare(Object obj1, Object obj2) {
			Wish f1 = (Wish)obj1;
			Wish f2 = (Wish)obj2;
			return compareItems(f1, f2);
		}

		public int compareItems(Wish f1, Wish f2) {
			if (f2.level >= 8 && f1.level < 8) {
				return -1;
			} else if (f1.level >= 8 && f2.level < 8) {
				return 1;
			}
			return 0;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void scrollToTop() {
		// Uses setSelectionFromTop(0, 0) when AppPaths.state is at least LOLLIPOP, otherwise
		// setSelection(0).
		if (AppPaths.state >= Build.VERSION_CODES.LOLLIPOP) {
			listView.setSelectionFromTop(0, 0);
		} else {
			listView.setSelection(0);
		}
	}

	/**
	 * Passes ExposureUtils.reportExposure a top distance of status bar height plus 46dp and a
	 * bottom of AppPaths.screenHeight. Example: a 50px status bar at density 3 gives 50 + 138 =
	 * 188px. Any exception is printed and ignored.
	 */
	public void adjustListOffset() {
		try {
			int statusBarHeight = UiUtils.getStatusBarHeight(activity);
			int distanceTop = statusBarHeight + UiUtils.dipToPx(activity, 46.0F);
			int disTotalScreenBottom = AppPaths.screenHeight;
			ExposureUtils.reportExposure(listView, distanceTop, disTotalScreenBottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * TYPE_ADD puts the wish at the front and posts a rebind, then a scroll to top, which the
	 * handler runs in that order. TYPE_REFRESH reloads page 1 with the loading view, without
	 * checking isLoading. TYPE_UPDATE merges into the first item with the same id and stops there.
	 */
	public void onEvent(WishEvent wishEvent) {
		if (wishEvent != null) {
			if (wishEvent.type == WishEvent.TYPE_ADD) {
				if (wishEvent.wish != null) {
					items.add(0, wishEvent.wish);
					emptyView.setVisibility(View.GONE);
					handler.sendEmptyMessage(msgRefresh);
					handler.sendEmptyMessage(msgScrollTop);
				}
			} else if (wishEvent.type == WishEvent.TYPE_REFRESH) {
				loadData(1, false);
			} else if (wishEvent.type == WishEvent.TYPE_UPDATE && items != null && items.size() > 0 && wishEvent.wish != null) {
				for (int i = 0, n = items.size(); i < n; i++) {
					Wish item = items.get(i);
					if (item.id == wishEvent.wish.id) {
						Wish.update(item, wishEvent.wish);
						if (!TextUtils.isEmpty(userKey)) {
							// With a userKey, the merged item's newPraiseCount is reset to 0.
							item.newPraiseCount = 0;
						}
						handler.sendEmptyMessage(msgRefresh);
						return;
					}
				}
			}
		}
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
	}

	public boolean onKeyDown(int keyCode, KeyEvent et) {
		// Back closes through close() and consumes the event; other keys go to the superclass.
		if (keyCode == et.KEYCODE_BACK) {
			close();
			return true;
		} else {
			return super.onKeyDown(keyCode, et);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Stops WishEvent delivery once the activity is gone.
		EventBus.getDefault().unregister(this);
	}

	@Override protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -3, 5, 0, "", "");
	}

	@Override public void onClick(View v) {
		if (v == btnBack) {
			close();
		} else if (v == btnAdd) {
			// When the stored publish date matches loader.todayKey(), a toast is shown instead of
			// opening the publish screen; the click is logged in both cases.
			if (CalendarPreferences.getInstance(activity).getWishPublishDate() == loader.todayKey()) {
				UiUtils.showToast(activity, getResources().getString(R.string.wish_add_no));
			} else {
				Intent intent = new Intent(activity, WishingPublishActivity.class);
				startActivity(intent);
			}
			PeacockEventLogger.logEvent("click", -3001, 5, 0, "", "");
		} else if (v == btnGardenHome) {
			Intent intent = new Intent(activity, WishingGardenMainActivity.class);
			activity.startActivity(intent);
		}
	}

	private class UiHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgRefresh: {
					updateList(false);
					break;
				}
				case msgScrollTop: {
					scrollToTop();
					break;
				}
				case msgLoadFirst: {
					if (refreshLayout != null) {
						refreshLayout.collapse();
					}
					// The footer is added at most once, and only while more pages remain; after
					// that only its visibility changes.
					if (currentPage < totalPages && listView.getFooterViewsCount() < 1) {
						listView.addFooterView(footerLoading);
					}
					footerLoading.setDialogVisibility(currentPage < totalPages ? View.VISIBLE : View.GONE);
					loadingView.setVisibility(View.GONE);
					WishListResult data = (WishListResult)msg.obj;
					// The list is replaced, not merged, so a first load or refresh drops
					// everything, including wishes added by TYPE_ADD events.
					items.clear();
					if (data != null && data.items != null && data.items.size() > 0) {
						items.addAll(data.items);
					}
					updateList(true);
					if (items != null && items.size() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}

					// The first exposure report happens once, 500 ms after the first load is
					// bound.
					if (!firstLoadDone) {
						firstLoadDone = true;
						handler.postDelayed(new Runnable() {
							@Override public void run() {
								adjustListOffset();
							}
						}, 500);
					}
					break;
				}
				case msgLoadMore: {
					WishListResult data = (WishListResult)msg.obj;
					if (data != null && data.items != null && data.items.size() > 0) {
						// New items are appended and the whole list is re-sorted, so lower-level
						// wishes from later pages move ahead of level-8-or-higher wishes already
						// shown.
						items.addAll(data.items);
						updateList(true);
					}
					// The footer hides once currentPage reaches totalPages.
					footerLoading.setDialogVisibility(currentPage < totalPages ? View.VISIBLE : View.GONE);
					break;
				}
				case msgLoadDone: {
					// Only arg1 equal to 1000 suppresses the toast.
					if (msg.arg1 != 1000) {
						UiUtils.showToast(activity, activity.getResources().getString(R.string.net_error));
					}
					if (refreshLayout != null) {
						refreshLayout.collapse();
					}
					loadingView.setVisibility(View.GONE);
					if (items != null && items.size() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
					// With isLoading already cleared, a later idle scroll at the end can request
					// the page again.
					footerLoading.setDialogVisibility(View.GONE);
					break;
				}
				case msgShowLoading: {
					loadingView.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
}
