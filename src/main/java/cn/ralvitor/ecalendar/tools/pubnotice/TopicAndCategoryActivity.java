/*
 * Lists public notices for one category page by page, with a loading view, an empty view that
 * retries on tap, and a footer that fetches the next page once scrolled into view. loadPage asks
 * PublicNoticeManager for the current page. On the UI thread it appends the results to notices and
 * hands the whole list to the adapter through uiHandler. The loading flag allows one request at a
 * time. The scroll listener advances page, and a refresh resets it to 1.
 */
package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.event.LinkItem;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicAndCategoryActivity extends EFragmentActivity implements View.OnClickListener {

	private Activity activity;
	private long categoryId;
	private String title;
	private TextView titleView;
	private ListView listView;
	private int pageCount;
	private LoadingView loadingView;
	private LoadingViewBottom footerView;
	/**
	 * Sum of the first visible position and the visible count from the last onScroll; the footer
	 * row counts.
	 */
	private int lastVisibleIndex;
	private PublicNoticeManager noticeManager;
	private NoticeListAdapter adapter;
	private ArrayList<NoticeActivity> notices = new ArrayList<>();
	private int adItemId;
	private boolean resumed;
	private int mediaDelivery;
	private boolean refreshPending;
	private String position = "", arguments = "", sourceTag = "";
	private RelativeLayout emptyView;
	private long topicId;
	private int statType;
	private boolean fromLoadingView;
	private int page = 1;
	private boolean loading;
	/**
	 * Set once any page has been shown, so a later failed load keeps the list instead of showing
	 * the empty view.
	 */
	private boolean hasData = false;
	private final int MSG_DATA = 100;
	private final int MSG_EMPTY = 101;
	private final int MSG_LOADING = 102;
	/**
	 * MSG_DATA replaces the adapter's items with the whole accumulated list. It shows the footer
	 * (0 is View.VISIBLE, 8 is View.GONE) only when pageCount is 1.
	 */
	private Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOADING:
				loadingView.setVisibility(View.VISIBLE);
				break;
			case MSG_DATA:
				ArrayList<NoticeActivity> list = (ArrayList<NoticeActivity>) msg.obj;
				hasData = true;
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
				adapter.setItems(list);
				footerView.setDialogVisibility(pageCount == 1 ? 0 : 8);
				break;

			case MSG_EMPTY:
				if (!hasData) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = TopicAndCategoryActivity.this;
		setContentView(R.layout.activity_notice_topic_category);
		title = getIntent().getStringExtra("title");
		categoryId = getIntent().getLongExtra("categoryId", -1);
        adItemId = getIntent().getIntExtra("ad_item_id", -1);
        mediaDelivery = getIntent().getIntExtra("md", 0);
        position = getIntent().getStringExtra("pos");
		arguments = getIntent().getStringExtra("args");
		sourceTag = getIntent().getStringExtra("c_m");
        topicId = getIntent().getLongExtra("topic_id", -1L);
        // statType is -2 when a topic id is given and -4 otherwise; it goes to the adapter and
        // into the page_view event.
        if (topicId > 0) {
			statType = -2;
		} else {
			statType = -4;
		}
        fromLoadingView = getIntent().getBooleanExtra("fromLoadingView", false);
		noticeManager = PublicNoticeManager.getInstance(activity);
		initViews();
		EventBus.getDefault().register(this);
		scheduleGestureDisable();
	}
	
	private void initViews() {
		setTheme((LinearLayout) findViewById(R.id.ll_root));
		
		findViewById(R.id.button_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		listView = (ListView) findViewById(R.id.listView);
		loadingView = (LoadingView) findViewById(R.id.loading);
		emptyView = (RelativeLayout) findViewById(R.id.rl_empty);
		emptyView.setOnClickListener(this);
		adapter = new NoticeListAdapter(activity);
		adapter.setCategory(categoryId, topicId, statType);
		listView.setAdapter(adapter);
		footerView = new LoadingViewBottom(activity);
		footerView.setDialogVisibility(View.GONE);
		listView.addFooterView(footerView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The footer sits after the notices, so the sum passes notices.size() only
					// when the row after the last notice is visible. Example: 20 notices, first
					// visible 12 and 9 visible give 21 > 20, which loads the next page if
					// pageCount is 1 and nothing is loading.
					if (lastVisibleIndex > notices.size() && pageCount == 1 && !loading) {
						page ++;
						loadPage();
					}
					adjustListPadding();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
		});
		loadPage();
		
		UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back), this);
		UiUtils.applyTitleTheme(titleView, this);
	}

	@SuppressWarnings("unused")
	public void onEvent(LinkItem item){
    	if(!resumed){
    		refreshPending = true;
    	}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
        if (refreshPending) {
            refreshPending = false;
            // Restarting at page 1 also makes loadPage show the loading view.
            page = 1;
            loadPage();
        }
        JSONObject params = new JSONObject();
        try {
			params.put("category_id", categoryId);
			if (topicId > 0) {
				params.put("topic_id", topicId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // params is logged as its JSON text; it holds category_id, plus topic_id only when a topic
        // id was given.
        PeacockEventLogger.logEvent("page_view", statType, 24, 0, "", params + "");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Only sent when an ad item id was passed, since the extra defaults to -1.
		if (adItemId > 0) {
			PeacockEventLogger.logEvent("return", adItemId, mediaDelivery, 0, position, arguments, sourceTag);
		}
	}

	private void loadPage() {
		// The flag is cleared only inside the posted runnable, so calls made while a request is
		// running are dropped.
		if (!loading) {
			loading = true;
			if (page == 1) {
				uiHandler.sendEmptyMessage(MSG_LOADING);
			}
			noticeManager.getReminders(categoryId, page,
					new PublicNoticeManager.ReminderCallback() {
				
				@Override
				public void onReminders(final boolean result, final ArrayList<NoticeActivity> items, final int objectCount, final int page) {
					// The result is handled on the UI thread because it touches notices and the
					// views.
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
					if (result) {
						// This page is the callback's parameter, which hides the field of the same
						// name. A page 1 result clears earlier notices, so a refresh replaces the
						// list instead of extending it.
						if (page == 1) {
							notices.clear();
							// Delayed so the exposure report runs after the new rows have had time
							// to lay out.
							uiHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									adjustListPadding();
								}
							}, 500);
						}
						notices.addAll(items);
						pageCount = objectCount;// 为1时表示还有更多数据
						// dispatchMessage handles MSG_DATA at once on this thread instead of
						// queuing it.
						uiHandler.dispatchMessage(uiHandler.obtainMessage(MSG_DATA, notices));
					} else {
						// A failure always reports page 1, so the field, which still holds the
						// requested page, is rolled back.
						if (TopicAndCategoryActivity.this.page > 1) {
							TopicAndCategoryActivity.this.page--;
						}
						uiHandler.sendEmptyMessage(MSG_EMPTY);
					}
					loading = false;
						}
					});
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.button_back:
				close();
				break;
			case R.id.rl_empty:
				loadPage();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		// When appManager reports index 0, a main screen is started before closing: ECalendar
		// normally, or MainActivity when the page was opened from the loading view.
		if (appManager.getTopActivityIndex() == 0) {
			Intent intent;
			if (!fromLoadingView) {
				intent = new Intent(this, ECalendar.class);
			} else {
				intent = new Intent(this, MainActivity.class);
			}
			startActivity(intent);
		}
	}

	/**
	 * Sets no padding; it reports exposure for the list band from the status bar plus 48dp down to
	 * the screen height. Example: a 72px status bar at 3x density gives top 72 + 144 = 216.
	 */
	private void adjustListPadding() {
		int barHeight = UiUtils.getStatusBarHeight(activity);
		int top = barHeight + UiUtils.dipToPx(activity, 48);
		int bottom = AppPaths.screenHeight;
		ExposureUtils.reportExposure(listView, top, bottom);
	}
}
