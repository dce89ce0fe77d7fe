/*
 * One list page of the reading center, where type 0 shows collections and 1 shows history. It owns
 * its inflated view, a NovelListLoader that fills a shared PageData, and the requests that remove
 * entries. Construction builds the loader, inflates the views, and then either loads page 1 if the
 * user is logged in or shows a login prompt. Loader callbacks switch between loading, list and
 * empty states. Scrolling to the end while hasMore is 1 fetches the next page, and pull-to-refresh
 * reloads page 1. Removing an entry goes through a confirm dialog and a server request, and then
 * the entry is removed by item id.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.read.api.NovelCollectRequest;
import cn.ralvitor.ecalendar.tools.read.api.NovelInfoRequest;
import cn.ralvitor.ecalendar.tools.read.api.NovelListLoader;
import cn.ralvitor.ecalendar.tools.read.model.PageData;

public class ReadingTabPage {
	private View rootView;
	private ListView listView;
	private LoadingView loadingView;
	private LoadingViewBottom bottomLoading;
	private PullToRefreshRelativeLayout refreshLayout;
	private LinearLayout emptyLayout;
	private TextView emptyText, emptyButton;
	/**
	 * One past the last visible row index reported by onScroll, with the header row counted. It is
	 * compared with the item count to detect the end of the list.
	 */
	private int lastVisibleEnd;
	/**
	 * Page number of the latest request. It is reset to 1 on a reload and advanced by one each
	 * time the end of the list is reached.
	 */
	private int currentPage;

	private ReadingListAdapter chooseAdapter;
	private int type = 0;

	private NovelListLoader listLoader;
	private NovelCollectRequest collectRequest;
	private NovelInfoRequest novelInfoRequest;
	private PageData pageData = new PageData();
	/**
	 * loadPage sets this when it starts a request and ignores calls while it is set; the loader's
	 * onBegin callback clears it.
	 */
	private boolean isLoading;
	private Activity activity;

	public ReadingTabPage(Activity activity, int type) {
		this.currentPage = 1;
		this.type = type;
		this.isLoading = false;
		this.activity = activity;
		initLoader();
		initViews();
		// Must come after initViews, because it touches loadingView, emptyLayout and
		// refreshLayout.
		checkLoginAndLoad();
	}

	private void initLoader() {
		collectRequest = new NovelCollectRequest();
		novelInfoRequest = new NovelInfoRequest();
		listLoader = new NovelListLoader();
		// The loader writes results into this same PageData, whose items list the adapter reads
		// directly, so refreshAdapter can update the rows without copying.
		listLoader.setPageData(pageData);
		listLoader.setCallback(new ApiCallbacks.RequestListener() {

			@Override
			public void onError(Object inObj) {
				listView.setVisibility(View.VISIBLE);
				refreshAdapter();
				loadingView.hide();
				emptyLayout.setVisibility(View.GONE);
				// The footer spinner is visible only while the server reports more pages (hasMore
				// == 1).
				bottomLoading.setDialogVisibility(pageData.hasMore == 1 ? View.VISIBLE : View.GONE);
				if (refreshLayout.isRefreshing()) {
					// 当前处于下拉刷新状态，调用此函数刷新完成
					refreshLayout.collapse();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reportExposure();
					}
				}, 500);
			}

			@Override
			public void onTimeout(Object inObj) {
				// 加载更多
				bottomLoading.setDialogVisibility(View.GONE);
			}

			@Override
			public void onSuccess(Object inObj) {
			}

			@Override
			public void onRetry(Object inObj) {
				// The empty-state text appears only when nothing has loaded yet. Rows that are
				// already loaded stay on screen.
				if (pageData.items.size() == 0) {
					loadingView.hide();
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText(activity.getString(R.string.no_novel_collect_history));
					emptyButton.setVisibility(View.GONE);
				}
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
			}

			@Override
			public void onProgress(Object inObj) {
				refreshAdapter();
				bottomLoading.setDialogVisibility(pageData.hasMore == 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFinish(Object inObj) {
			}

			@Override
			public void onCancel(Object inObj) {
				if (pageData.items.size() == 0) {
					loadingView.hide();
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText(activity.getString(R.string.net_error));
					emptyButton.setVisibility(View.GONE);
				}
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
			}

			@Override
			public void onComplete(Object inObj) {
				bottomLoading.setDialogVisibility(View.GONE);
				currentPage--;
			}

			@Override
			public void onBegin() {
				isLoading = false;
			}
		});
	}

	/**
	 * The adapter is created on first use and bound to the shared items list, so later changes
	 * only need notifyDataSetChanged.
	 */
	private void refreshAdapter() {
		if (chooseAdapter == null) {
			chooseAdapter = new ReadingListAdapter(activity, type);
			chooseAdapter.setItems(pageData.items);
			listView.setAdapter(chooseAdapter);
		} else {
			chooseAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.fragment_reading_collect_history, null);
		listView = (ListView) rootView.findViewById(R.id.listView);
		// A 1-pixel header row, so list row positions run one ahead of item indexes.
		TextView header = new TextView(activity);
		header.setHeight(1);
		listView.addHeaderView(header);
		bottomLoading = new LoadingViewBottom(activity);
		bottomLoading.setDialogVisibility(View.GONE);
		listView.addFooterView(bottomLoading);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					reportExposure();
					if (pageData.hasMore == 1) {
						// Because of the header, with 20 items this check passes once
						// lastVisibleEnd reaches 20, which is when the 19th item's row is on
						// screen.
						if (lastVisibleEnd >= pageData.items.size()) {
							currentPage++;
							loadPage(currentPage);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastVisibleEnd = firstVisibleItem + visibleItemCount;
			}
		});
		refreshLayout = (PullToRefreshRelativeLayout) rootView.findViewById(R.id.rl_pull_refresh);
		refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

			@Override
			public void onRelease() {
			}

			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts at page 1, and loadPage then also resets currentPage.
				loadPage(1);
			}
		});
		refreshLayout.setListView(listView);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
		emptyText = (TextView) rootView.findViewById(R.id.tv_nodata);
		emptyButton = (TextView) rootView.findViewById(R.id.tv_nodata_btn);
		UiUtils.applyButtonStyle(emptyButton, 4);
	}

	/**
	 * Finds the first item whose itemId equals id and asks the user to confirm. An unknown id does
	 * nothing.
	 */
	public void confirmActionById(int id) {
		int position;
		for (position = 0; position < pageData.items.size(); position++) {
			int itemId = ((FeedItem) pageData.items.get(position).data).itemId;
			if (id == itemId) {
				showConfirmDialog(position);
				return;
			}
		}
	}

	/**
	 * When logged in, it clears the empty state, loads page 1 and enables pull-to-refresh. When
	 * logged out, it shows the login prompt and wires the empty button to the login screen with
	 * request code 100, which the host activity answers by calling this again.
	 */
	public void checkLoginAndLoad() {
		if (LoginStateChecker.isLoggedIn(activity)) {
			loadingView.showContent();
			emptyLayout.setVisibility(View.GONE);
			loadPage(1);
			refreshLayout.setIsCanPullToRefresh(true);
		} else {
			loadingView.hide();
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setText(activity.getString(R.string.login_to_see_novel_collect_history));
			refreshLayout.setIsCanPullToRefresh(false);
			emptyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, RegistAndLoginActivity.class);
					activity.startActivityForResult(intent, 100);
				}
			});
		}
	}

	/**
	 * position is captured when the dialog opens and used when ok is tapped. The chosen action
	 * then reads the item at that position.
	 */
	private void showConfirmDialog(final int position) {
		NoticeDialog dialog = new NoticeDialog(activity);
		dialog.setTitleText(activity.getString(R.string.wenxintishi));
		if (type == 0) {
			dialog.setMessageText("确定取消收藏吗?");
		} else if (type == 1) {
			dialog.setMessageText("确定删除这条历史记录吗?");
		}
		dialog.setPositiveButton(activity.getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0) {
					cancelCollect(position);
				} else if (type == 1) {
					deleteHistory(position);
				}
			}
		});
		dialog.setNegativeButton(activity.getString(R.string.btn_cancel), null);
		dialog.show();
	}

	public void onPageShown() {
		// 统计页面显现
		if (type == 0) {
			PeacockEventLogger.logEvent("page_view", -11, 26, 0, "", "");
		} else if (type == 1) {
			PeacockEventLogger.logEvent("page_view", -12, 26, 0, "", "");
		}
		// 延迟上报
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				reportExposure();
			}
		}, 100);
	}

	public void onPageHidden() {
	}

	public void onPageDestroyed() {
	}

	/**
	 * Removes only the first item with a matching itemId and then refreshes the list. With no
	 * match, the list stays unchanged.
	 */
	public void removeCollectedItem(int id) {
		if (pageData.items.size() > 0) {
			for (int i = 0; i < pageData.items.size(); i++) {
				if (((FeedItem) pageData.items.get(i).data).itemId == id) {
					pageData.items.remove(i);
					refreshAdapter();
					break;
				}
			}
		}
	}

	/**
	 * A request for page 1 resets currentPage before it is sent. Collect pages call loadPage and
	 * history pages call loadNextPage on the loader, and both fill the shared PageData.
	 */
	private void loadPage(int nextPage) {
		if (!isLoading) {
			isLoading = true;
			if (nextPage == 1) {
				currentPage = 1;
			}
			if (type == 0) {
				listLoader.loadPage(activity, nextPage);
			} else {
				listLoader.loadNextPage(activity, nextPage);
			}
		}
	}

	private void cancelCollect(final int position) {
		// The item id is read before the request, so the later removal by id targets the same
		// entry even if positions shift meanwhile.
		final int postId = ((FeedItem) pageData.items.get(position).data).itemId;
		collectRequest.removeCollect(activity, postId, new ApiCallbacks.BaseListener() {
			@Override
			public void onSuccess(Object data) {
				// Removes by item id, so list changes before the reply arrives do not matter.
				removeCollectedItem(postId);
			}

			@Override
			public void onFailure(Object error) {
				UiUtils.showToast(activity, "取消收藏失败,请重试");
			}
		});
	}

	private void deleteHistory(final int position) {
		// As in cancelCollect, the id is fixed now, and on success the entry is removed by that
		// id.
		final int id = ((FeedItem) pageData.items.get(position).data).itemId;
		novelInfoRequest.requestNovelInfo(activity, id, new ApiCallbacks.BaseListener() {
			@Override
			public void onSuccess(Object data) {
				removeCollectedItem(id);
			}

			@Override
			public void onFailure(Object error) {
				UiUtils.showToast(activity, activity.getString(R.string.delete_my_thread_failed));
			}
		});
	}

	public View getView() {
		return rootView;
	}

	private void reportExposure() {
		// The top offset passed on is the status bar height plus 46dp, and the bottom limit is the
		// screen height.
		int offset = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 46.0F);
		int screenHeight = AppPaths.screenHeight;
		ExposureUtils.reportExposure(listView, offset, screenHeight);
	}
}
