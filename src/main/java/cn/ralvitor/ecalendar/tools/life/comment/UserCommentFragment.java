/*
 * Shows one user's comments in a paged list inside a header pager. Pages load on background
 * threads, and the results are applied on the handler's thread by message code. An empty userKey
 * means the current user: cached comments are shown first, long-press deletion is offered, and the
 * adapter uses the own-comments tracking prefix. Page 1 replaces the list, later pages append, and
 * the next page is requested when scrolling stops at the end. Views are built once in onCreate and
 * reused by onCreateView, and EventBus drives a reload on resume after a sync event.
 */
package cn.ralvitor.ecalendar.tools.life.comment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.bean.CommentPage;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.view.headerviewpager.HeaderPagerCallback;
import cn.ralvitor.ecalendar.common.view.headerviewpager.InnerListView;
import cn.ralvitor.ecalendar.common.view.headerviewpager.ScrollablePage;
import cn.ralvitor.ecalendar.common.view.headerviewpager.ScrollableView;
import cn.ralvitor.ecalendar.event.ThreadsChangedEvent;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.model.SyncRequestId;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.ecalendar.tools.notebook.NotebookDataFetcher;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class UserCommentFragment extends Fragment implements View.OnClickListener, ScrollablePage, HandlerUtils.MessageListener {

	/**
	 * Stored by bindCallback and forwarded to the list view so it can work with the pager header.
	 */
	protected HeaderPagerCallback pageHelper;
	protected int position;

	private CommentListAdapter adapter;
	protected View rootView;

	protected InnerListView listView;
	protected Activity activity;
	protected LoadingViewBottom bottomLoading;
	/**
	 * Carries worker-thread results to handlerMessage. It is created in a field initializer, so it
	 * exists before onCreate starts any thread.
	 */
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
	private View emptyView;
	private LinearLayout noDataLayout;
	private TextView noDataText;
	private LoadingView loadingView;
	/**
	 * The one list the adapter reads. It is only cleared, appended or trimmed in handlerMessage
	 * and never replaced, so the adapter's reference stays valid.
	 */
	private ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
	private NotebookDataFetcher notebookManager;
	/**
	 * Both paging fields come from the latest server page and stay 0 until one arrives, so no
	 * further page is requested before then.
	 */
	private int currentPage;
	private int totalPages;
	private boolean loadFailed = false;
	/**
	 * One past the last visible list position, counting the header. With 20 comments, lastVisible
	 * reaches 20 once the 19th comment is the last row shown, and that already counts as the end.
	 */
	private int lastVisible = 0;
	private LifeMyThreadActivity.NoDataClickListener listener;
	/**
	 * Set by a successful delete and reported in onDestroy.
	 */
	private boolean hasDeleted = false;
	/**
	 * Empty means the current user's own comments.
	 */
	private String userKey = "";
	public static String cacheKey = "commentList";
	private boolean needRefresh = false;
	/**
	 * Set when scrolling triggers a load, and cleared by either message 1000 or 1003.
	 */
	private boolean isLoadingMore = false;

	/**
	 * 用户的评论
	 */
	public static UserCommentFragment newInstance(String userKey) {
		UserCommentFragment fragment = new UserCommentFragment();
		Bundle bundle = new Bundle();
		// Read back by readArguments during onCreate.
		bundle.putString("userKey", userKey);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Inflated once with no parent, so the same view survives repeated onCreateView calls.
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_life_user_comment, null);
		// Registered here and unregistered in onDestroy, so it follows the fragment's lifetime
		// rather than its view's.
		EventBus.getDefault().register(this);

		// Must run before initViews and the loads, because userKey decides cache use, delete
		// permission and the request itself.
		readArguments();
		initViews();

		//当前是自己的主页时，加载缓存中的数据
		if (TextUtils.isEmpty(userKey)) {
			loadCachedComments();
		}

		//开始加载
		loadComments(1);
	}

	private void readArguments() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key leaves null, which the TextUtils.isEmpty checks treat like an empty
			// key.
			userKey = bundle.getString("userKey");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is reused across view creations, so it is detached from any old parent first;
		// adding a view that still has a parent throws IllegalStateException.
		if (rootView != null && rootView.getParent() != null) {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			viewGroup.removeView(rootView);

		}

		return rootView;
	}

	protected void initViews() {
		listView = (InnerListView) rootView.findViewById(R.id.listView);
		// Forwards whatever bindCallback has stored so far. If bindCallback runs later, it
		// forwards again itself.
		listView.setHeaderCallback(pageHelper, position);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging and the exposure report both wait until scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (lastVisible >= comments.size()) {
						// A page that is already loading is not requested again on repeated idle
						// events.
						if (currentPage < totalPages && !isLoadingMore) {
							isLoadingMore = true;
							loadComments(currentPage + 1);
						}
					}
					adjustListOffset();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				lastVisible = firstVisibleItem + visibleItemCount;
			}
		});

		//　列表长按删除评论
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only the own list offers deletion. Returning false otherwise lets the long press
				// fall through.
				if (TextUtils.isEmpty(userKey)) {
					// List positions include the spacer header, so the header count is subtracted.
					// The header and footer then fall outside 0 to size-1 and are ignored.
					position = position - listView.getHeaderViewsCount();
					if (position >= 0 && position < comments.size()) {
						final CommentItem comment = comments.get(position);
						// This index comes back in message 2000, where it is range-checked again
						// before removal.
						final int i = position;
						final NoticeDialog dialog = new NoticeDialog(activity);
						dialog.setTitleText(activity.getResources().getString(R.string.wenxintishi));
						dialog.setMessageText(activity.getResources().getString(R.string.life_comment_dialog));
						dialog.setPositiveButton(activity.getResources().getString(R.string.manager_continue), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteComment(comment.commentId + "", i);
							}
						});
						dialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
						dialog.show();
						return true;
					}
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				position = position - listView.getHeaderViewsCount();
				if (position >= 0 && position < comments.size()) {
					CommentItem commentItem = comments.get(position);
					// A positive noticeId opens the notice detail. Zero or negative opens the
					// thread, with postId passed as a string.
					if (commentItem.noticeId <= 0) {
						Intent it = new Intent(activity, LifeDetailsActivity.class);
						it.putExtra("isFromLifeCircle", true);
						it.putExtra("tid", "" + commentItem.postId);
						startActivity(it);
					} else {
						Intent it = new Intent(activity, PublicNoticeDetailActivity.class);
						it.putExtra("id", commentItem.noticeId);
						startActivity(it);
					}

					ETADLayout rootLayout = (ETADLayout) view.findViewById(R.id.et_root);
					if (rootLayout != null) {
						rootLayout.trackClick();
					}
				}
			}
		});

		// An 8dp spacer header. It is the reason click positions subtract getHeaderViewsCount.
		ImageView lineView = new ImageView(activity);
		lineView.setBackgroundColor(activity.getResources().getColor(R.color.color_f7f7f7));
		lineView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(activity, 8F)));
		listView.addHeaderView(lineView);

		emptyView = LayoutInflater.from(activity).inflate(R.layout.view_life_user_tabs_nodata, null);
		RelativeLayout rlRoot = (RelativeLayout) emptyView.findViewById(R.id.rl_root);
		// The empty view fills the screen minus 94dp and the status bar. For a 1920px screen at 3x
		// density with a 72px status bar, that is 1920 - 282 - 72 = 1566px.
		int height = DisplayConstants.screenHeight - UiUtils.dipToPx(activity, 94) - UiUtils.getStatusBarHeight(activity);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlRoot.getLayoutParams();
		lp.height = height;
		noDataLayout = (LinearLayout) emptyView.findViewById(R.id.ll_no_data);
		noDataLayout.setOnClickListener(this);
		noDataText = (TextView) emptyView.findViewById(R.id.tv_nodata);
		loadingView = (LoadingView) emptyView.findViewById(R.id.loadingView);

		//设置列表的空布局
		if (getListView() != null) {
			getListView().setCustomEmptyView(emptyView);

			getListView().setEmptyViewSize(height, 0);
		}

		//设置滑动列表底部的加载中
		bottomLoading = new LoadingViewBottom(activity);
		bottomLoading.setBackground(R.drawable.blank);
		// The footer spinner starts hidden. Message 1000 shows it only while more pages remain.
		bottomLoading.setDialogVisibility(View.GONE);
		LinearLayout footerLayout = new LinearLayout(activity);
		footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		footerLayout.setGravity(Gravity.CENTER);
		footerLayout.addView(bottomLoading);

		listView.addFooterView(footerLayout);
	}

	public void setListener(LifeMyThreadActivity.NoDataClickListener listener) {
		this.listener = listener;
	}

	//　加载失败时，可以重新加载
	public void retryLoad() {
		// Reloads from page 1, and does nothing unless the last load failed.
		if (loadFailed) {
			loadComments(1);
		}
	}

	/**
	 * Runs on the calling thread and reads the first cached row under cacheKey. It posts message
	 * 1008 only for a parsed page with at least one item, so a null result or an empty list leaves
	 * the rows untouched.
	 */
	private void loadCachedComments() {
		HistoryCacheManager manager = HistoryCacheManager.getInstance(activity);
		Cursor cursor = manager.queryHistory(cacheKey);
		String cacheContent = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cacheContent = cursor.getString(2);
			}
			cursor.close();
		}
		CommentPage commentPage = NotebookDataFetcher.getInstance().parsePostList(cacheContent);
		if (commentPage != null && commentPage.list.size() > 0) {
			handler.obtainMessage(1008, commentPage).sendToTarget();
		}
	}

	// 加载评论
	private void loadComments(final int page) {
		// Each call starts a new thread, and earlier requests are not cancelled.
		new Thread() {
			@Override
			public void run() {
				// Only a first-page load shows the full loading view. Later pages rely on the
				// footer spinner.
				if (page == 1) {
					handler.sendEmptyMessage(1004);
				}
				if (notebookManager == null) {
					notebookManager = NotebookDataFetcher.getInstance();
				}
				// Runs the network fetch on this worker thread. A null page posts 1003, and any
				// other result posts 1000.
				CommentPage commentPage = notebookManager.fetchPostList(activity, page, userKey);
				if (commentPage != null) {
					handler.obtainMessage(1000, commentPage).sendToTarget();
				} else {
					handler.sendEmptyMessage(1003);
				}
			}

		}.start();
	}

	/**
	 * Posts 1004 with the deleting text, then calls deleteThread off the UI thread. Only a JSON
	 * status of 1000 counts as success and posts 2000 with the index. An empty result, any other
	 * status or unparsable JSON posts 2001.
	 */
	public void deleteComment(final String tid, final int postion) {
		new Thread() {

			@Override
			public void run() {
				try {
					handler.obtainMessage(1004, activity.getResources().getString(R.string.life_msgdel_loading)).sendToTarget();
					String result = LifeContentHelper.getInstance().deleteThread(activity, tid, false);
					if (!TextUtils.isEmpty(result)) {
						JSONObject jsonObject = new JSONObject(result);
						int status = jsonObject.optInt("status", 0);
						if (status == 1000) {
							handler.obtainMessage(2000, postion).sendToTarget();
						} else {
							handler.sendEmptyMessage(2001);
						}
					} else {
						handler.sendEmptyMessage(2001);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2001);
				}
			}
		}.start();
	}

	@Override
	public void handlerMessage(Message msg) {

		// Drops results that arrive after the fragment has been detached from its activity.
		if (isDetached()) {
			return;
		}
		switch (msg.what) {

			// A page has loaded. A currentPage of 1 or less replaces the list, including any
			// cached rows, and later pages append.
			case 1000:

				isLoadingMore = false;
				loadFailed = false;
				loadingView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);

				CommentPage commentPage = (CommentPage) msg.obj;
				if (commentPage != null) {
					currentPage = commentPage.currentPage;
					totalPages = commentPage.totalPage;
					if (currentPage <= 1) {
						comments.clear();

					}
					comments.addAll(commentPage.list);
				}

				refreshAdapter();

				// The no-data text shows only when the first page comes back empty.
				if (currentPage <= 1 && comments.size() <= 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(activity.getResources().getString(R.string.life_commentget_nodata));
				}

				// At page 2 of 3 the footer spinner stays. At 3 of 3 it hides.
				if (currentPage < totalPages) {
					bottomLoading.setDialogVisibility(View.VISIBLE);
				} else {
					bottomLoading.setDialogVisibility(View.GONE);
				}

				break;

			// Load failed. On an empty first page, the no-data view shows the server error and a
			// tap retries, because loadFailed is now true. Otherwise the rows stay and only the
			// footer hides.
			case 1003:

				isLoadingMore = false;
				loadingView.setVisibility(View.GONE);
				loadFailed = true;

				if (currentPage <= 1 && comments.size() <= 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(activity.getResources().getString(R.string.server_error));
				} else {
					bottomLoading.setDialogVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
				}

				break;

			// Shared by page-1 loads, which carry no text and get the default message, and by
			// deletion, which carries its own text.
			case 1004:
				String message = (String) msg.obj;
				if (!TextUtils.isEmpty(message)) {
					loadingView.setText(message);
				} else {
					loadingView.setText(activity.getResources().getString(R.string.life_msgget_loading));
				}
				loadingView.setVisibility(View.VISIBLE);
				break;

			// Cached rows replace the list without touching the paging state, so currentPage stays
			// 0 until the network page arrives and replaces them.
			case 1008:
				CommentPage cachedPage = (CommentPage) msg.obj;
				if (cachedPage != null) {
					comments.clear();
					comments.addAll(cachedPage.list);
					refreshAdapter();
				}
				break;

			// The index is checked again because the list may have changed while the delete ran.
			case 2000:

				hasDeleted = true;
				loadingView.setVisibility(View.GONE);
				int index = (Integer) msg.obj;

				if (index >= 0 && index < comments.size()) {
					comments.remove(index);
					refreshAdapter();
				}

				if (comments.size() <= 0) {
					// 清空缓存
					HistoryCacheManager.getInstance(activity).deleteHistory(cacheKey);
					loadFailed = false;
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(activity.getResources().getString(R.string.life_commentget_nodata));
				}
				UiUtils.showToast(activity, activity.getResources().getString(R.string.life_commentDel_success));
				break;

			case 2001:
				loadingView.setVisibility(View.GONE);
				UiUtils.showToast(activity, activity.getResources().getString(R.string.life_commentDel_fail));
				break;

			default:
				break;
		}
	}

	/**
	 * 更新适配器的数据
	 */
	private void refreshAdapter() {
		// Created on the first result and bound to the same comments list every time. selfMode is
		// true when userKey is empty.
		if (adapter == null) {
			adapter = new CommentListAdapter(activity, TextUtils.isEmpty(userKey));
			adapter.setComments(comments);
			listView.setAdapter(adapter);
		} else {
			adapter.setComments(comments);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// A tap retries only after a failure, but the listener is told on every tap.
		if (v == noDataLayout) {
			if (loadFailed) {
				noDataLayout.setVisibility(View.GONE);
				loadComments(1);
			}
			if (listener != null) {
				listener.onNoDataClick();
			}
		}
	}

	@Override
	public void bindCallback(HeaderPagerCallback callback, int pos) {
		// Does nothing when nothing changed. If this runs before onCreate, getListView is null,
		// and initViews forwards the stored values later.
		if (callback != pageHelper || pos != position) {
			pageHelper = callback;
			position = pos;
			if (getListView() != null) {
				getListView().setHeaderCallback(pageHelper, position);
			}
		}
	}

	public ScrollableView getListView() {
		return listView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any number of deletions is reported once, at destroy time, as a single
		// ThreadsChangedEvent.
		EventBus.getDefault().unregister(this);

		if (hasDeleted) {
			EventBus.getDefault().post(new ThreadsChangedEvent());
		}
	}

	/**
	 * Only sets a flag. The reload happens in onResume, so it runs on the UI thread whichever
	 * thread posted the event.
	 */
	public void onEvent(SyncRequestId event) {
		if (event != null) {

			needRefresh = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (needRefresh) {
			needRefresh = false;
			loadComments(1);
		}
	}

	public void adjustListOffset() {
		try {
			// The top edge is the status bar plus 86dp. Exposure is reported for rows between that
			// edge and the screen bottom.
			int top = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 40 + 46);
			int bottom = DisplayConstants.screenHeight;
			ExposureUtils.reportExposure(listView, top, bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void adjustListOffsetDelayed() {

		// Defers the exposure report by 500 ms through the same handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adjustListOffset();
			}
		}, 500);
	}
}
