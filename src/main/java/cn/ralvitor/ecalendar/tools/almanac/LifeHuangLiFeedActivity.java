/*
 * Shows a paged feed list with pull-to-refresh and load-more on scroll. loadPage sends a signed
 * request on a new thread. parseResponse turns the JSON into FeedItem lists and posts messages.
 * FeedHandler then updates the list, the footer spinner and the empty or failed views. The worker
 * thread and the handler share relatedList, hasMore, pageIndex and the requesting flag, and
 * requesting allows one request at a time. Exposure is reported when scrolling stops and again 500
 * ms after each first-page result.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeHuangLiFeedActivity extends EFragmentActivity implements View.OnClickListener {
	private Activity activity;

	private PullToRefreshRelativeLayout refreshLayout;
	private ETIconButtonTextView backButton;
	private RelativeLayout noDataLayout;
	private TextView noDataText;
	private LoadingViewBottom bottomLoadingView;
	private LoadingView loadingView;
	private ListView listView;
	private LifeAdapter adapter;

	/**
	 * Items shown by the adapter. Only FeedHandler changes this list, and its size is compared
	 * with lastVisibleItem to detect that the user has reached the end.
	 */
	private ArrayList<FeedItem> relatedList = new ArrayList<FeedItem>();
	/**
	 * hasMore comes from the server's "hasMore" field, where 1 means another page exists.
	 * lastVisibleItem counts rows including the header and footer, so with 10 items and all 12
	 * rows reached, 5 + 7 = 12 >= 10 triggers the next page.
	 */
	private int hasMore = 1, lastVisibleItem = 0;
	/**
	 * pageIndex is 1-based. The failure handler reads this field to choose between replacing the
	 * list and showing a toast.
	 */
	private int pageIndex = 1;

	/**
	 * Set and cleared by the worker thread around a request, and read by the scroll listener, so a
	 * second load is not started while one is running.
	 */
	private boolean requesting = false;
	private SyncSettings accountManager;

	private final int MSG_LOAD_FIRST = 1, MSG_LOAD_MORE = 2, MSG_LOAD_FAILED = 3;
	private final int MSG_REFRESH_LIST = 4, MSG_NO_DATA = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.layout_huangli_feed);

		accountManager = SyncSettings.getInstance(activity);
		initViews();
	}

	private void initViews() {
		setTheme((RelativeLayout) findViewById(R.id.rl_root));
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.almanac_zixun));
		refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_no_data);
		noDataText = (TextView) findViewById(R.id.tv_nodata);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		listView = (ListView) findViewById(R.id.lv_related);
		// The one-pixel header takes list position 0, so list positions run one ahead of indexes
		// into relatedList.
		TextView lvHead = new TextView(activity);
		lvHead.setHeight(1);
		listView.addHeaderView(lvHead);
		refreshLayout.setListView(listView);

		refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
			@Override
			public void onRelease() {

			}

			@Override
			public void onRefresh() {
				// If a later-page request is still running, that request sees pageIndex reset to 1
				// and reloads page 1 itself, because this call's thread does nothing while
				// requesting is true.
				pageIndex = 1;
				loadPage(pageIndex);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// State 0 is the idle state, so exposure is reported and the end check is made
				// only once scrolling stops.
				if (scrollState == 0) {
					reportExposure();
				}
				if (scrollState == 0 && lastVisibleItem >= relatedList.size() && hasMore == 1 && !requesting) {
					// The page number is raised before the request, and MSG_LOAD_FAILED lowers it
					// again if the request fails.
					pageIndex += 1;
					loadPage(pageIndex);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastVisibleItem = firstVisibleItem + visibleItemCount;
			}
		});
		// The footer's spinner is shown only while hasMore is 1, and FeedHandler toggles it after
		// each page.
		bottomLoadingView = new LoadingViewBottom(activity);
		bottomLoadingView.setDialogVisibility(View.GONE);
		listView.addFooterView(bottomLoadingView);

		adapter = new LifeAdapter(activity);
		listView.setAdapter(adapter);
		// The list stays hidden, with loadingView showing, until the first result message arrives.
		listView.setVisibility(View.GONE);

		loadPage(1);

		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(tv_title, this);
	}

	@Override
	public void onClick(View view) {
		if (view == backButton) {
			close();
		}
	}

	/**
	 * Each call starts its own thread, and the requesting check runs inside that thread, so a call
	 * made during another request is dropped. The parameter shadows the field, and the field is
	 * read again after the response.
	 */
	private void loadPage(final int pageIndex) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!requesting) {
						requesting = true;
						JSONObject jsonObject = new JSONObject();
						// The auth token is the JSON of account password, platform and device id,
						// encoded by CryptoUtil.
						jsonObject.put("acctk", accountManager.getPassword());
						jsonObject.put("up", "ANDROID");
						jsonObject.put("device", accountManager.getDeviceId());
						String ackb = CryptoUtil.encode(jsonObject.toString().getBytes());

						PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						String code = pinfo.versionCode + "";

						Hashtable<String, String> ht = new Hashtable<String, String>();
						ht.put("app_key", "YOUR_APP_KEY");
						ht.put("app_ts", System.currentTimeMillis() + "");
						ht.put("local_svc_version", code);
						ht.put("auth_token", ackb);
						ht.put("uid", accountManager.getAccount());

						ht.put("page", pageIndex + "");
						ht.put("platform", "ANDROID");

						// The city key falls back to an empty string when the location JSON has no
						// "cityKey1".
						String cityKey = CalendarSettings.getInstance(getApplicationContext())
								.getLocationJson().optString("cityKey1", "");
						ht.put("city_key", cityKey);
						ht.put("locale", "zh_CN");

						// Common parameters are added before signing so the signature covers them,
						// and app_sign is put in last so it is not part of its own input.
						HttpRequestManager.addCommonParams(ApplicationManager.appContext,ht);
						String app_sign = UiUtils.buildSign(ht);
						ht.put("app_sign", app_sign);
						String resultStr = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.huangLiFeedMoreUrl, ht);
						if (pageIndex > 1 && LifeHuangLiFeedActivity.this.pageIndex == 1) {
							// A pull to refresh reset the page while this request ran, so page 1 is loaded instead.
							requesting = false;
							loadPage(1);
							return;
						}
						// Any page after the first is treated as load-more and appended. Page 1
						// replaces the list.
						parseResponse(resultStr, pageIndex > 1);
						requesting = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Network, JSON and package-lookup errors all end up here. The failure message
					// is posted and the flag is cleared so later loads can run.
					messageHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();

					requesting = false;
				}
			}
		});
		thread.start();
	}

	/**
	 * Called on the worker thread. It only posts messages and never touches views. Status 1000
	 * with data posts items. Status 1000 without data posts MSG_NO_DATA for page 1 and an empty
	 * MSG_LOAD_MORE for later pages. An empty body, another
	 * status or a parse error posts MSG_LOAD_FAILED.
	 */
	private synchronized void parseResponse(String result, boolean getMore) {
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				int status = json.optInt("status");
				if (status == 1000) {
					JSONObject jsonData = json.optJSONObject("data");
					if (null != jsonData) {
						FeedItem feedItem;
						// hasMore is written before the message is posted, so the handler sees the
						// new value when it sets the footer.
						hasMore = jsonData.optInt("hasMore");
						JSONArray dataArray = jsonData.optJSONArray("list");
						ArrayList<FeedItem> dataList = new ArrayList<FeedItem>();
						if (null != dataArray && dataArray.length() > 0) {
							JSONObject jsonItem;
							for (int i = 0; i < dataArray.length(); i++) {
								jsonItem = dataArray.optJSONObject(i);
								feedItem = new FeedItem();
								feedItem.parseJson(jsonItem);
								feedItem.closeEnable = 0;

								// Layouts map to display priorities, for example layout 101
								// becomes priority 7. Any layout not listed hits continue and is
								// left out of dataList.
								switch (feedItem.layout) {
									case 100:
									case 111:
									case 112:
										feedItem.priority = 11;
										break;
									case 101:
										feedItem.priority = 7;
										break;
									case 102:
										feedItem.priority = 8;
										break;
									case 114:
										feedItem.priority = 17;
										break;
									default:
										// unsupported layouts are skipped
										continue;
								}

								if (feedItem.actionType.equals("gdt")) {
									dataList.add(feedItem);
								} else {
									dataList.add(feedItem);
								}
							}
						}

						// This decides by getMore, which the caller derives from the loadPage argument.
						if (!getMore) {
							messageHandler.obtainMessage(MSG_LOAD_FIRST, dataList).sendToTarget();
						} else {
							messageHandler.obtainMessage(MSG_LOAD_MORE, dataList).sendToTarget();
						}
					} else {
						// With no "data" object, hasMore keeps its previous value. Page 1 shows
						// the no-data view, and a later page appends nothing.
						messageHandler.obtainMessage(getMore ? MSG_LOAD_MORE : MSG_NO_DATA, new ArrayList<FeedItem>()).sendToTarget();
					}
				} else {
					messageHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
				}
			} else {
				messageHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
		}
	}

	/**
	 * Created along with the activity, so its messages are handled on the main thread where the
	 * views are changed.
	 */
	private LifeHuangLiFeedActivity.FeedHandler messageHandler = new LifeHuangLiFeedActivity.FeedHandler();

	private class FeedHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
				case MSG_LOAD_FIRST:
					ArrayList<FeedItem> firstItems = (ArrayList<FeedItem>) message.obj;
					// The first page replaces everything, which covers both the first load and
					// pull-to-refresh.
					relatedList.clear();
					relatedList.addAll(firstItems);
					if (refreshLayout.isRefreshing()) {
						refreshLayout.collapse();
					}
					loadingView.setVisibility(View.GONE);

					if (relatedList.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter.setItems(relatedList);
						adapter.notifyDataSetChanged();
						if (hasMore == 1) {
							bottomLoadingView.setDialogVisibility(View.VISIBLE);
						} else {
							bottomLoadingView.setDialogVisibility(View.GONE);
						}
					} else {
						noDataText.setText(getString(R.string.noData));
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					// Exposure for the newly shown rows is reported through MSG_REFRESH_LIST after
					// a 500 ms delay.
					sendEmptyMessageDelayed(MSG_REFRESH_LIST, 500);
					break;
				case MSG_LOAD_MORE:
					ArrayList<FeedItem> moreItems = (ArrayList<FeedItem>) message.obj;
					// An empty list leaves the items as they were, but the footer still follows
					// the latest hasMore.
					relatedList.addAll(moreItems);
					adapter.setItems(relatedList);
					adapter.notifyDataSetChanged();

					if (hasMore == 1) {
						bottomLoadingView.setDialogVisibility(View.VISIBLE);
					} else {
						bottomLoadingView.setDialogVisibility(View.GONE);
					}
					break;
				case MSG_LOAD_FAILED:
					if (refreshLayout.isRefreshing()) {
						refreshLayout.collapse();
					}
					loadingView.setVisibility(View.GONE);
					if (pageIndex == 1) {
						noDataText.setText(getString(R.string.getDataFailed2));
						noDataLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						// Undoes the scroll increment so the next scroll asks for the same page
						// again, for example a failed page 3 sets pageIndex back to 2.
						pageIndex -= 1;
						UiUtils.showToast(activity, getString(R.string.load_failed));
					}
					break;
				case MSG_REFRESH_LIST:
					reportExposure();
					break;
				case MSG_NO_DATA:
					if (refreshLayout.isRefreshing()) {
						refreshLayout.collapse();
					}
					loadingView.setVisibility(View.GONE);
					noDataText.setText(getString(R.string.noData));
					noDataLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					break;
				// Message code 5 only redraws the current rows.
				case 5:
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	/**
	 * The visible band runs from below the status bar plus a 48 dp title bar down to the screen
	 * height, and ExposureUtils checks the list's rows against it. Errors are logged and ignored.
	 */
	public void reportExposure() {
		try {
			int topViewHeight = UiUtils.getStatusBarHeight(this) + UiUtils.dipToPx(this, 48f);
			int bottomViewHeight = AppPaths.screenHeight;
			ExposureUtils.reportExposure(listView, topViewHeight, bottomViewHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
