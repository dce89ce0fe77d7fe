/*
 * Shows a paged list of related reading items for one post and keeps it current through
 * pull-to-refresh and scroll-to-bottom paging. Each load runs on a worker thread that builds a
 * signed parameter table, fetches the server response, parses it into FeedItems and posts a result
 * message to RelatedReadHandler, which changes the list and the empty, loading and footer views on
 * the main thread. startLoading and finishLoading share the isLoading and refreshPending flags, so
 * only one request runs at a time and a refresh asked for mid-load runs after it ends. EventBus
 * TimeRange events update the cache time of a matching item.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.event.TimeRange;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐阅读 更多
 */
public class LifeRelatedReadActivity extends EFragmentActivity implements
		View.OnClickListener {
	private Activity activity;
	private ETIconButtonTextView backButton;
	private PullToRefreshRelativeLayout refreshLayout;
	private RelativeLayout rlNoData;
	private TextView tvNoData;
	private LoadingView loadingView;
	private ListView listView;
	private LifeTabAdapter adapter;
	private LoadingViewBottom mLoadingViewBottom;
	/**
	 * Zero means no ad item; the request then sends an empty item_id instead of a number.
	 */
	private int adItemId;
	private String postId;
	private int moldId;
	private String moldName, pageSource;
	private int index;
	private ArrayList<FeedItem> relatedList = new ArrayList<FeedItem>();
	/**
	 * 1 while the server's last "hasMore" value allows another page; it gates scroll paging and
	 * the footer spinner.
	 */
	private int hasMore = 1;
	/**
	 * Set and cleared under synchronization; a load-more request is dropped while another is in
	 * flight, and a refresh is deferred until the running load ends.
	 */
	private volatile boolean isLoading = false;
	/**
	 * Set when a page-1 load is refused because another load is running; finishLoading then starts
	 * page 1 itself.
	 */
	private boolean refreshPending = false;
	private int firstVisibleItem = 0;
	/**
	 * First visible position plus the visible count, i.e. one past the last visible list position,
	 * header included.
	 */
	private int lastVisibleIndex = 0;
	private int page = 1;
	private SyncSettings syncManager;
	/**
	 * Message codes for RelatedReadHandler; code 5, sent from onEvent as a literal, only redraws
	 * the adapter.
	 */
	private final int msgFirstPage = 1;
	private final int msgMorePage = 2;
	private final int msgLoadFailed = 3;
	private final int msgLayout = 4;
	private final int msgNoData = 6;
	/**
	 * Created during activity construction on the main thread, so its messages are handled there
	 * even when sent from the worker thread.
	 */
	private RelatedReadHandler messageHandler = new RelatedReadHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.life_related_read_activity);
		// Extras default to 0 or -1 when absent; adItemId, postId, moldId and index are passed to
		// the adapter and into each request.
		adItemId = getIntent().getIntExtra("ad_item_id", 0);
		postId = getIntent().getStringExtra("tid");
		moldId = getIntent().getIntExtra("mold_id", -1);
		moldName = getIntent().getStringExtra("mold_name");
		index = getIntent().getIntExtra("index", -1);
		pageSource = getIntent().getStringExtra("c_m");
		syncManager = SyncSettings.getInstance(activity);

		// Pairs with the unregister in onDestroy; while registered, onEvent(TimeRange) receives
		// posted events.
		EventBus.getDefault().register(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A failure while logging the page view is swallowed so it cannot interrupt onResume.
		try {
			PeacockEventLogger.logEvent("page_view",
					-2,
					12,
					0,
					"",
					"",
					"" + pageSource);
		} catch (Exception e) {
		}
	}

	private void initViews() {
		RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		setTheme(rlRoot);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(moldName);
		refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
		rlNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
		tvNoData = (TextView) findViewById(R.id.tv_nodata);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		listView = (ListView) findViewById(R.id.lv_related);
		// A 1px header occupies list position 0, so list positions run one ahead of relatedList
		// indexes.
		TextView tv = new TextView(activity);
		tv.setHeight(1);
		listView.addHeaderView(tv);
		refreshLayout.setListView(listView);
		refreshLayout
				.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Page resets before loading; if a load is already running, startLoading
						// defers this request instead of dropping it.
						page = 1;
						loadData(page);
					}

					@Override
					public void onRelease() {
					}
				});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// Exposure is reported each time scrolling settles.
					updateListPadding();
					// Example: with 10 items, header at 0, once position 9 is the last visible one
					// lastVisibleIndex is 10, which meets size 10 and requests the next page if
					// the server had more and nothing is loading.
					if (lastVisibleIndex >= relatedList.size() && hasMore == 1 && !isLoading) {
						page++;
						loadData(page);
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				LifeRelatedReadActivity.this.firstVisibleItem = firstVisibleItem;
				LifeRelatedReadActivity.this.lastVisibleIndex = firstVisibleItem
						+ visibleItemCount;
			}
		});
		mLoadingViewBottom = new LoadingViewBottom(activity);
		// The footer spinner stays hidden until a page reports hasMore == 1.
		mLoadingViewBottom.setDialogVisibility(View.GONE);
        listView.addFooterView(mLoadingViewBottom);

		adapter = new LifeTabAdapter(activity, postId, index, moldId, adItemId);
		listView.setAdapter(adapter);
		// The list stays hidden until the first page arrives; the loading view shows meantime, and
		// the handler hides it on every outcome.
		listView.setVisibility(View.GONE);
		loadData(page);
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme(tvTitle, this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
		    close();
		}
	}

	/**
	 * startLoading runs on the calling thread; when it refuses, the worker thread still starts but
	 * does nothing.
	 */
	private void loadData(final int myPage) {
		final boolean started = startLoading(myPage);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (started) {
						// The auth token is the CryptoUtil encoding of a small JSON object with
						// the account password, platform and device id.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("acctk", syncManager.getPassword());
						jsonObject.put("up", "ANDROID");
						jsonObject.put("device", syncManager.getDeviceId());
						String auth_token = CryptoUtil.encode(jsonObject.toString()
								.getBytes());

						// devid is the MD5 of IMEI, MAC address and IMSI joined in that order.
						String sign = UiUtils
								.md5((calendarSettings.getImei()
										+ calendarSettings.getMacAddress() + calendarSettings
										.getImsi()).getBytes());
						PackageManager pm = activity.getPackageManager();
						PackageInfo packageInfo = pm.getPackageInfo(
								activity.getPackageName(), 0);
						String versionCode = packageInfo.versionCode + "";
						Hashtable<String, String> hashTable = new Hashtable<String, String>();
						hashTable.put("app_key", "YOUR_APP_KEY");
						hashTable.put("app_ts",
								System.currentTimeMillis() + "");
						hashTable.put("devid", sign);
						hashTable.put("local_svc_version", versionCode);
						hashTable.put("auth_token", auth_token);
						hashTable.put("uid", syncManager.getAccount());
						if (adItemId != 0) {
							hashTable.put("item_id", adItemId + "");
						} else {
							hashTable.put("item_id", "");
						}
						hashTable.put("post_id", postId);
						hashTable.put("page", myPage + "");
					    hashTable.put("channel", AppInfo.getChannel(ApplicationManager.appContext));
                        hashTable.put("platform", "ANDROID");
                        hashTable.put("city_key", CalendarSettings.getInstance(getApplicationContext()).getLocationJson().optString("cityKey1", ""));
                        hashTable.put("locale", "zh_CN");
                        hashTable.put("vercode", new AppInfo(LifeRelatedReadActivity.this.activity.getApplicationContext()).getVersionCode() + "");
                        hashTable.put("os_version", UiUtils.getOsVersion() + "");
                        hashTable.put("mold_id", moldId+"");
                        // Common parameters go in before signing, so the signature covers them;
                        // app_sign is added afterwards and is not part of its own input.
                        HttpRequestManager.addCommonParams(ApplicationManager.appContext,hashTable);
                        String signStr = UiUtils.buildSign(hashTable);
                        hashTable.put("app_sign", signStr);
						String result = HttpRequestManager.getInstance()
								.getWithParamMap(ApiUrls.relatedReadMoreUrl,
										hashTable);
						// An empty body, a status other than 1000 or any exception all end in
						// msgLoadFailed.
						if (!TextUtils.isEmpty(result)) {
							JSONObject json = new JSONObject(result);
							if (json != null
									&& json.optInt("status") == 1000) {
								JSONObject dataObject = json.optJSONObject("data");
								if(dataObject != null){
									// hasMore is written here before the result message is posted,
									// so the handler reads the new value when choosing the footer
									// state.
									hasMore = dataObject.optInt("hasMore");
									JSONArray resultArray = dataObject.optJSONArray("list");
									ArrayList<FeedItem> tempList = new ArrayList<FeedItem>();
									if (resultArray != null && resultArray.length() > 0) {
										for (int i = 0; i < resultArray.length(); i++) {
											JSONObject temp = resultArray.optJSONObject(i);
											FeedItem item = new FeedItem();
											item.parseJson(temp);
				                            item.closeEnable = 0;
				                            if (item.actionType.equals("gdt")) {
				                                tempList.add(item);
				                            }else {
				                                tempList.add(item);
				                            }
										}
									}
									// Page 1 replaces the whole list in the handler; later pages
									// are appended.
									if (myPage == 1) {
										messageHandler.obtainMessage(
												msgFirstPage, tempList)
												.sendToTarget();
									} else {
										messageHandler.obtainMessage(
												msgMorePage, tempList)
												.sendToTarget();
									}
								}else{
									// A successful status without a data object shows the no-data
									// screen rather than the failure text.
									messageHandler.obtainMessage(msgNoData)
									.sendToTarget();
								}
							} else {
								messageHandler.obtainMessage(msgLoadFailed)
										.sendToTarget();
							}
						} else {
							messageHandler.obtainMessage(msgLoadFailed)
									.sendToTarget();
						}
						// Runs after the result message is queued, and may in turn start a
						// deferred refresh.
						finishLoading();
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageHandler.obtainMessage(msgLoadFailed).sendToTarget();
					finishLoading();
				}
			}
		}).start();
	}

	/**
	 * Synchronized with finishLoading so the check and set of isLoading cannot interleave.
	 * Example: a pull-to-refresh during a page-3 load returns false and sets refreshPending; when
	 * page 3 finishes, page 1 is loaded.
	 */
	private synchronized boolean startLoading(int myPage) {
		if (isLoading) {
			if (myPage == 1) {
				refreshPending = true;
			}
			return false;
		}
		isLoading = true;
		return true;
	}

	private synchronized void finishLoading() {
		isLoading = false;
		if (refreshPending) {
			refreshPending = false;
			// Posting to the handler starts the deferred refresh from the main thread, resetting
			// page so later scroll paging counts from 1.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					page = 1;
					loadData(1);
				}
			});
		}
	}
	/**
	 * Reports to ExposureUtils which list rows lie between the bottom of the status bar plus the
	 * 48dp title bar and the screen height; errors are only printed.
	 */
	public void updateListPadding() {
        try {
            int from = UiUtils.getStatusBarHeight(this) + UiUtils.dipToPx(this, 48);
            int toY = AppPaths.screenHeight;
            ExposureUtils.reportExposure(listView, from, toY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The only place that changes relatedList contents, the adapter and the visibility of the
	 * list, empty and loading views.
	 */
	private class RelatedReadHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgFirstPage:
				// Clearing before adding makes a refresh replace old rows rather than append to
				// them.
				relatedList.clear();
				relatedList
						.addAll((ArrayList<FeedItem>) msg.obj);
				// Collapses the pull-to-refresh header if this result came from a pull.
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
				loadingView.setVisibility(View.GONE);
				if (relatedList.size() > 0) {
					rlNoData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.setItems(relatedList);
					adapter.notifyDataSetChanged();
					if (hasMore == 1) {
						mLoadingViewBottom.setDialogVisibility(View.VISIBLE);
					} else {
						mLoadingViewBottom.setDialogVisibility(View.GONE);
					}
				} else {
					tvNoData.setText(getString(R.string.noData));
					rlNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				// Exposure is reported 500ms later so rows have been laid out first.
				sendEmptyMessageDelayed(msgLayout, 500);
				break;
			case msgMorePage:
                relatedList.addAll((ArrayList<FeedItem>) msg.obj);
                adapter.setItems(relatedList);
                adapter.notifyDataSetChanged();
				if (hasMore == 1) {
					mLoadingViewBottom.setDialogVisibility(View.VISIBLE);
				} else {
					mLoadingViewBottom.setDialogVisibility(View.GONE);
				}
				break;
			case msgLoadFailed:
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
				loadingView.setVisibility(View.GONE);
				// Because page is already incremented before a load-more request, only a page-1
				// failure shows the full-screen error; later pages keep their rows and show a
				// toast.
				if (page == 1) {
					tvNoData.setText(getString(R.string.getDataFailed2));
					rlNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					UiUtils.showToast(activity,
							getString(R.string.load_failed));
				}
				break;
			case msgLayout:
				updateListPadding();
				break;
			case 5:
				adapter.notifyDataSetChanged();
				break;
			case msgNoData:
				if (refreshLayout.isRefreshing()) {
					refreshLayout.collapse();
				}
				loadingView.setVisibility(View.GONE);
					tvNoData.setText(getString(R.string.noData));
					rlNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * EventBus calls this on the posting thread, so the redraw goes through the handler. A
	 * gapIndex of -1 matches the item whose itemId equals LifeDetailsActivity.lastAdId; any other
	 * value is matched against itemId directly. Only the first matching item gets startTime as its
	 * cacheTime.
	 */
	public void  onEvent(TimeRange timeRange) {
        try {
            if(timeRange.gapIndex == -1){
                for(int i = 0;i< relatedList.size(); i++){
                    FeedItem adItem = relatedList.get(i);
                    if(adItem.itemId == LifeDetailsActivity.lastAdId){
                        adItem.cacheTime = timeRange.startTime;
                        messageHandler.sendEmptyMessage(5);
                        return;
                    }
                }
            }else{
                for(int i = 0;i< relatedList.size(); i++){
                    FeedItem adItem = relatedList.get(i);
                    if(adItem.itemId == timeRange.gapIndex){
                        adItem.cacheTime = timeRange.startTime;
                        messageHandler.sendEmptyMessage(5);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
