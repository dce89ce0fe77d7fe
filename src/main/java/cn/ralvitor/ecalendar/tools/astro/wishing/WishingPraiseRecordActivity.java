/*
 * Shows one wish, chosen by the "wishID" long extra, in a list header, followed by a paged,
 * pull-to-refresh list of its records. Each load uses two threads: loadHeaderInfo asks
 * WishingApi.loadFlowerState for the header, and loadRecords asks loadRecordsSince for records
 * after the lastId cursor. Both callbacks post to UiHandler, which updates views on its thread.
 * The cursor and hasMore come from each response, and lastId 0 marks a first page. Without a wish
 * id, the activity shows a toast and closes.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;

import java.util.ArrayList;

public class WishingPraiseRecordActivity extends EFragmentActivity implements View.OnClickListener {
	private Activity activity;
	private ETIconButtonTextView btnBack;
	private TextView shareButton;
	private PullToRefreshRelativeLayout refreshLayout;
	private ETListView listView;
	private LoadingViewBottom footerLoading;
	private LoadingView loadingView;

	private WishingApi presenter;
	private WishRecordAdapter adapter;
	/**
	 * Set true on the calling thread before the worker starts and cleared by each records message;
	 * refresh and scroll paging skip requests while it is set.
	 */
	private boolean isLoading = false;
	private int firstVisibleItem = 0;
	private int lastVisibleItem = 0;

	private WishingPraiseRecordActivity.UiHandler handler = new WishingPraiseRecordActivity.UiHandler();
	private final int msgFirstPage = 1;
	private final int msgNextPage = 2;
	private final int msgLoadError = 3;
	private final int msgShowLoading = 4;
	private final int msgHeaderInfo = 5;
	private final int msgRecords = 6;

	private WishPraiseHeadView headerView;

	/**
	 * -1 means the intent carried no wish id.
	 */
	private long wishId = -1;
	/**
	 * Paging cursor: 0 asks for the first page, and later values come from the response's
	 * lastTime. requestCallback reads this field, not the value passed to loadRecords, to choose
	 * first or next page, so callers reset it to 0 before a reload.
	 */
	private long lastId = 0;
	private boolean hasMore = false;
	/**
	 * Taken from the response's lastReadTime and passed to the adapter with the records.
	 */
	private long totalCount;
	private ArrayList<WishRecord> records = new ArrayList<WishRecord>();
	/**
	 * Starts empty and is replaced by the wish's contentModel when header info arrives.
	 */
	private String userKey = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_wishing_praise_record);
		initViews();
		presenter = new WishingApi(activity);
		wishId = getIntent().getLongExtra("wishID", -1);
		// The header and the first records page load in parallel, so their messages may arrive in
		// either order.
		if (wishId != -1) {
			loadHeaderInfo(wishId);
			lastId = 0;
			loadRecords(lastId, wishId, false);
		} else {
			UiUtils.showToast(activity, "数据错误！");
			close();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initViews() {
		setThemeAttr((RelativeLayout) findViewById(R.id.rl_root));

		btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		shareButton = (TextView) findViewById(R.id.text_share);
		shareButton.setOnClickListener(this);

		refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.rl_pull_refresh);
		refreshLayout.setTextColorType(1);
		refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
			@Override public void onRelease() {

			}

			// Reloads the header and restarts from cursor 0; refresh = true keeps the full-screen
			// loading view hidden.
			@Override public void onRefresh() {
				if (!isLoading) {
					loadHeaderInfo(wishId);
					lastId = 0;
					loadRecords(lastId, wishId, true);
				}
			}
		});

		listView = (ETListView) findViewById(R.id.listView);
		loadingView = (LoadingView) findViewById(R.id.loadingView);

		footerLoading = new LoadingViewBottom(activity);
		footerLoading.setDialogVisibility(View.GONE);
		footerLoading.setOnClickListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Load the next page once the end of the list is reached
					if (adapter != null && lastVisibleItem >= adapter.getCount()) {
						if (hasMore && !isLoading) {
							footerLoading.setDialogVisibility(View.VISIBLE);
							// Scroll paging continues from the stored cursor.
							loadRecords(lastId, wishId, false);
						}
					}
				}
			}

			@Override public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				firstVisibleItem = first;
				lastVisibleItem = first + visibleCount;
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Two headers, the one-pixel view and the wish header, are added before setAdapter. List
		// positions therefore run two ahead of adapter positions, so the end check fires a little
		// before the last record shows.
		TextView headerTop = new TextView(activity);
		headerTop.setHeight(1);
		listView.addHeaderView(headerTop);

		if (headerView == null) {
			headerView = new WishPraiseHeadView(activity);
			listView.addHeaderView(headerView.getRootView());
		}

		refreshLayout.setListView(listView);
	}

	/**
	 * onResult posts the raw result as msgHeaderInfo for UiHandler to cast and bind.
	 */
	private void loadHeaderInfo(final long wishId) {
		new Thread() {
			@Override public void run() {
				presenter.loadFlowerState(new ResultCallback() {
					@Override public void onResult(Object result) {
						handler.obtainMessage(msgHeaderInfo, result).sendToTarget();
					}

					@Override public void onEmpty() {
						handler.sendEmptyMessage(msgRecords);
					}
				}, wishId);
			}
		}.start();
	}

	/**
	 * Marks loading before the thread starts; a first page without refresh also shows the
	 * full-screen loading view.
	 */
	private void loadRecords(final long lastId, final long wishId, final boolean refresh) {
		isLoading = true;
		new Thread() {
			@Override public void run() {
				if (lastId == 0 && !refresh) {
					handler.sendEmptyMessage(msgShowLoading);
				}
				presenter.loadRecordsSince(requestCallback, lastId, wishId);
			}
		}.start();
	}

	private ResultCallback requestCallback = new ResultCallback() {
		@Override public void onResult(Object result) {
			WishRecordResult listResult = (WishRecordResult)result;
			// Only status 1000 succeeds; other statuses and a null result become msgLoadError.
			if (listResult != null && listResult.status == 1000) {
				handler.obtainMessage(lastId == 0 ? msgFirstPage : msgNextPage, listResult).sendToTarget();
			} else {
				onEmpty();
			}
		}

		@Override public void onEmpty() {
			handler.sendEmptyMessage(msgLoadError);
		}
	};

	/**
	 * Passes the shared records list with totalCount, wishId and userKey on every call; the
	 * adapter is created and attached only on the first.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new WishRecordAdapter(activity);
			listView.setAdapter(adapter);
			adapter.setData(records, totalCount, wishId, userKey);
		} else {
			adapter.setData(records, totalCount, wishId, userKey);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
	}

	public boolean onKeyDown(int keyCode, KeyEvent et) {
		if (keyCode == et.KEYCODE_BACK) {
			close();
			return true;
		} else {
			return super.onKeyDown(keyCode, et);
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	@Override protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -7, 5, 0, "", "");
	}

	@Override public void onClick(View v) {
		if (v == btnBack) {
			close();
		} else if (v == shareButton) {
			if (headerView != null) {
				Wish wish = headerView.getWish();
				if (wish != null) {
					// Shares only after header info has given headerView a wish.
					presenter.shareWish(activity, wish, 1);
				}
			}
		}
	}

	private class UiHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgFirstPage: {
					if (refreshLayout != null) {
						refreshLayout.collapse();
					}
					isLoading = false;
					WishRecordResult data = (WishRecordResult)msg.obj;
					records.clear();
					if (data != null) {
						// Replaced on each first page, so a refresh picks up the new value.
						totalCount = data.lastReadTime;
						// A full page means more may follow. With pageSize 20, 20 records give
						// hasMore true and 12 give false, and a null record list gives false.
						hasMore = data.records != null && data.records.size() >= data.pageSize;
						lastId = data.lastTime;
						if (data.records != null && data.records.size() > 0) {
							records.addAll(data.records);
						}
					}
					// The footer is added at most once, and only while more records remain.
					if (hasMore && listView.getFooterViewsCount() < 1) {
						listView.addFooterView(footerLoading);
					}
					footerLoading.setDialogVisibility(hasMore ? View.VISIBLE : View.GONE);
					loadingView.setVisibility(View.GONE);
					refreshAdapter();
					break;
				}
				case msgNextPage: {
					isLoading = false;
					WishRecordResult data = (WishRecordResult)msg.obj;
					if (data != null) {
						hasMore = data.records != null && data.records.size() >= data.pageSize;
						lastId = data.lastTime;
						if (data.records != null && data.records.size() > 0) {
							records.addAll(data.records);
							// The adapter is rebound only when the page added records.
							refreshAdapter();
						}
					}
					footerLoading.setDialogVisibility(hasMore ? View.VISIBLE : View.GONE);
					break;
				}
				case msgLoadError: {
					isLoading = false;
					// The toast appears only for a failed first page; a failed next page just
					// hides the footer, and the unchanged cursor lets the next scroll retry from
					// the same point.
					if (lastId == 0) {
						UiUtils.showToast(activity, activity.getResources().getString(R.string.net_error));
					}
					if (refreshLayout != null) {
						refreshLayout.collapse();
					}
					loadingView.setVisibility(View.GONE);
					footerLoading.setDialogVisibility(View.GONE);
					// Rebinds the records already held, creating the adapter if none exists yet.
					refreshAdapter();
					break;
				}
				case msgShowLoading: {
					loadingView.setVisibility(View.VISIBLE);
					break;
				}
				case msgHeaderInfo: {
					WishDetailResponse wishInfo = (WishDetailResponse)msg.obj;
					if (wishInfo != null) {
						headerView.setData(wishInfo);
						if (wishInfo.wish != null) {
							// The adapter gets the new key right away through setStatTag, and
							// again on each later refreshAdapter.
							userKey = wishInfo.wish.contentModel;
							if (adapter != null) {
								adapter.setStatTag(userKey);
							}
						}
					}
					break;
				}
			}
		}
	}
}
