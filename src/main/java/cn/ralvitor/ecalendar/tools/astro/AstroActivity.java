/*
 * Shows a portrait screen with a constellation header, picked from the birth month and day passed
 * in the intent, above a paged feed list fetched from the network. loadData builds and signs a
 * request on a background thread, turns the JSON list into FeedItem objects, and hands the result
 * to the UI thread through ActivityHandler: message 2 carries the items and message 3 signals
 * failure. addItems appends each batch and advances the page counter. Scrolling near the end while
 * the server reports more pages asks for the next page, and idle scrolls report which items are
 * visible. Full-screen video is handled through EventBus ScreenModeEvent and the back key, which
 * move the video view in and out of fullScreenContainer.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.SelectionState;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.MenuPopup;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.life.video.ETMediaView;
import cn.ralvitor.ecalendar.life.video.ScreenModeEvent;
import cn.ralvitor.ecalendar.life.video.MediaPlayerManager;
import cn.ralvitor.ecalendar.manager.ActivityReleaser;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.psea.sdk.PeacockManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstroActivity extends EFragmentActivity implements View.OnClickListener {
	private ETIconButtonTextView backButton, shareButton;
	private RelativeLayout rootLayout;
	private ETBaseListView relatedList;
	private LoadingViewBottom loadingView;
	/**
	 * page is the next page to request; it starts at 1 and only advances in addItems. hasMore is 1
	 * when the last response said more pages exist.
	 */
	private int page = 1, hasMore = 0;
	/**
	 * Set by the loader thread while a request is in flight; a loadData call whose thread sees it
	 * set does nothing.
	 */
	private boolean loading = false;
	private ArrayList<FeedItem> items = new ArrayList<>();
	private SyncSettings syncManager;
	private AstroListAdapter adapter;
	private ActivityHandler handler;
	private ETIconButtonTextView moreButton;
	private String[] menuItems;
	private MenuPopup popupMenu;
	private AstroHeaderView headerView;
	/**
	 * Makes the delayed exposure check in onResume run only on the first resume.
	 */
	private boolean initialScrollDone = false;
	private FrameLayout fullScreenContainer;
	private TextView titleView;
	private View videoView;
	/**
	 * fullScreenParent, originalLayoutParams and originalIndex are saved on entering full screen
	 * so the video view can be put back into the same slot.
	 */
	private ViewGroup fullScreenParent;
	private ViewGroup.LayoutParams originalLayoutParams;
	private int originalIndex;
	/**
	 * ScreenModeEvent is ignored while this is false, that is, between onPause and onResume.
	 */
	private boolean resumed;

	private int birthMonth, birthDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_astro_view);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		EventBus.getDefault().register(this);
		// A missing extra gives 0, which makes initViews pass constellation -1 to the header.
		birthMonth = getIntent().getIntExtra("month", 0);
		birthDay = getIntent().getIntExtra("date", 0);
		initViews();
		loadData(page);
		String name = getIntent().getStringExtra("currentPerson");
		if (!TextUtils.isEmpty(name)) {
			titleView.setText(name + getString(R.string.de) + getString(R.string.xingzuo));
		}
	}

	private void initViews() {

		syncManager = SyncSettings.getInstance(getApplicationContext());
		handler = new ActivityHandler(this);

		rootLayout = findViewById(R.id.layout_root);
		setThemeAttr(rootLayout);

		titleView = findViewById(R.id.title);

		fullScreenContainer = findViewById(R.id.fl_full_screen);
		fullScreenContainer.setVisibility(View.GONE);

		backButton = findViewById(R.id.button_back);
		shareButton = findViewById(R.id.btn_share);
		relatedList = findViewById(R.id.lv_related);

		// Example: month 0 or day 0 gives -1. Both must be positive before UiUtils.getAstroIndex
		// is asked for an index.
		int constellation = birthMonth > 0 && birthDay > 0 ? UiUtils.getAstroIndex(birthMonth, birthDay) : -1;
		headerView = new AstroHeaderView(this, constellation);
		final View header = headerView.getView();
		// Two header views come before the feed items, so list positions are shifted by two. The
		// footer sits at position items.size() + 2.
		relatedList.addHeaderView(header);

		View xinwenHeader = LayoutInflater.from(this).inflate(R.layout.astro_view_xingwen_header, null);
		relatedList.addHeaderView(xinwenHeader);

		loadingView = new LoadingViewBottom(this);
		// The footer spinner stays hidden until addItems sees hasMore == 1.
		loadingView.setDialogVisibility(View.GONE);
		loadingView.setTextColor(getResources().getColor(R.color.white));
		relatedList.addFooterView(loadingView);

		adapter = new AstroListAdapter(this);
		relatedList.setAdapter(adapter);

		relatedList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// With 10 items, the item positions are 2 to 11, so the next page is requested
					// once position 10, the second-to-last item, or anything below it is the last
					// visible row.
					if (relatedList.getLastVisiblePosition() >= items.size() && hasMore == 1) {
						loadData(page);
					}
					checkItemExposure();
				}
			}

			@Override
			public void onScroll(AbsListView view, int i, int i1, int i2) {

			}
		});

		relatedList.setOnUpDownScrollListener(new ETBaseListView.OnUpDownScrollListener() {

			@Override
			public void onUpDownScroll(int status) {
				JSONObject logJson = new JSONObject();
				try {
					logJson.put("path", "cn.ralvitor.ecalendar.tools.astro.AstroActivity");
					// Status 0 is logged as orient 4; any other status is logged as 3.
					logJson.put("orient", status == 0 ? 4 : 3);
					logJson.put("components", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PeacockManager.getInstance(AstroActivity.this, AppPaths.EXIT_PAGE_DIR)
						.onEvent(AstroActivity.this, "scr-swipe", logJson);
			}
		});

		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		moreButton = findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		PeacockEventLogger.logEvent("page_view", -1, 5, 0, "", "");
		if (!initialScrollDone) {
			initialScrollDone = true;
			// The first exposure check runs once, 800 ms after the first resume, rather than at
			// once.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkItemExposure();
				}
			}, 800);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	/**
	 * Runs on a new thread each call; results reach the UI only through handler messages.
	 */
	private void loadData(final int pageNum) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (!loading) {
						loading = true;
						JSONObject obj = new JSONObject();
						// The auth token is a JSON object of account password, platform and device
						// id, encoded by CryptoUtil.
						obj.put("acctk", syncManager.getPassword());
						obj.put("up", "ANDROID");
						obj.put("device", syncManager.getDeviceId());
						String eData = CryptoUtil.encode(obj.toString().getBytes());

						Hashtable<String, String> hash = new Hashtable<>();
						String version = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
						hash.put("app_key", "YOUR_APP_KEY");
						hash.put("app_ts", "" + System.currentTimeMillis());
						hash.put("local_svc_version", version);
						hash.put("auth_token", eData);
						hash.put("uid", syncManager.getAccount());
						hash.put("page", "" + pageNum);
						hash.put("platform", "ANDROID");
						hash.put("city_key", calendarSettings.getCityKey());
						hash.put("locale", "zh_CN");
						// Common parameters are added before signing, so the signature covers
						// them. app_sign is added afterwards and is not part of its own input.
						HttpRequestManager.addCommonParams(ApplicationManager.appContext, hash);
						String sign = UiUtils.buildSign(hash);
						hash.put("app_sign", sign);
						String body = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.xinWenUrl, hash);
						if (!TextUtils.isEmpty(body)) {
							JSONObject json = new JSONObject(body);
							int status = json.optInt("status");
							// Only status 1000 is treated as success. An empty body, any other
							// status or a missing data object posts message 3.
							if (status == 1000) {
								JSONObject data = json.optJSONObject("data");
								if (data != null) {
									// hasMore is written on this thread before message 2 is
									// posted, so addItems reads the new value.
									hasMore = data.optInt("hasMore");
									JSONArray array = data.optJSONArray("list");
									ArrayList<FeedItem> itemList = new ArrayList<>();
									if (array != null && array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject activityObj = array.optJSONObject(i);
											FeedItem item = new FeedItem();
											item.parseJson(activityObj);
											item.closeEnable = 0;
											// map the server layout to a list item type; unknown layouts are skipped
											switch (item.layout) {
											case 100:
											case 111:
											case 112:
												item.priority = 11;
												break;
											case 101:
												item.priority = 7;
												break;
											case 102:
												item.priority = 8;
												break;
											case 105:
												item.priority = 9;
												// Only layout 105 looks up a stored count.
												bindEventCount(item);
												break;
											case 114:
												item.priority = 17;
												break;
											case 116:
												item.priority = 10;
												break;
											default:
												// continue skips adding the item, so unknown layouts
												// never reach the list.
												continue;
											}

											// Both branches add the item, so actionType does not
											// change the outcome.
											if (item.actionType.equals("gdt")) {
												itemList.add(item);
											} else {
												itemList.add(item);
											}
										}
									}
									// An empty list is still posted as message 2, so addItems
									// still runs and page still advances.
									handler.obtainMessage(2, itemList).sendToTarget();
								} else
									handler.obtainMessage(3).sendToTarget();
							} else
								handler.obtainMessage(3).sendToTarget();
						} else
							handler.obtainMessage(3).sendToTarget();
						// The flag is cleared only after the result message has been posted.
						loading = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, from the package lookup, the network or JSON parsing, posts
					// message 3 and clears the loading flag.
					handler.obtainMessage(3).sendToTarget();
					loading = false;
				}
			}
		});

		thread.start();
	}

	/**
	 * Runs on the UI thread through ActivityHandler. The adapter is given the whole accumulated
	 * list each time.
	 */
	private void addItems(ArrayList<FeedItem> newItems) {
		items.addAll(newItems);
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		if (hasMore == 1) {
			loadingView.setDialogVisibility(View.VISIBLE);
		} else {
			loadingView.setDialogVisibility(View.GONE);
		}
		// page advances only after a successful response, whatever the batch size.
		page++;
	}

	private void bindEventCount(FeedItem item) {
		// The item id is converted to a string for the lookup. A positive count is stored in
		// cacheTime; otherwise cacheTime keeps its parsed value.
		int count = CalendarDatabase.getInstance(this).getEventIdByOtherData("" + item.itemId);
		if (count > 0) {
			item.cacheTime = count;
		}

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			close();
		} else if (v == shareButton) {
			headerView.share();
			PeacockEventLogger.logEvent("share", -1, 5, 0, "", "");
		} else if (v == moreButton) {
			// The menu holds one entry, whose label depends on whether the card is currently
			// shown.
			if (skinHelper.isShowAstroCard()) {
				menuItems = new String[] { "隐藏星座卡片" };
			} else {
				menuItems = new String[] { "显示星座卡片" };
			}

			popupMenu = new MenuPopup(this, menuItems, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The flag is read again at click time and flipped. The posted SelectionState
					// has index 2 when the card was shown before the click and index 1 when it was
					// hidden.
					boolean show = skinHelper.isShowAstroCard();
					skinHelper.setShowAstroCard(!show);
					SelectionState state = new SelectionState();
					state.selected = true;
					if (show) {
						state.setSelectedIndex(2);
					} else {
						state.setSelectedIndex(1);
					}

					EventBus.getDefault().post(state);
				}
			});
			popupMenu.showAt(moreButton);
		}

	}

	public void checkItemExposure() {
		try {
			// The exposure band starts below the status bar plus 46 dp and ends at the screen
			// height.
			int firstPos = UiUtils.getStatusBarHeight(this) + UiUtils.dipToPx(this, 46.0F);
			int lastPos = AppPaths.screenHeight;
			ExposureUtils.reportExposure(relatedList, firstPos, lastPos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by EventBus on ScreenModeEvent. Mode 1 enters full screen and mode 0 leaves it.
	 */
	public void onEvent(ScreenModeEvent event) {
		try {
			videoView = event.mediaView;
			if (videoView != null && resumed) {
				if (event.screenMode == 0) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					fullScreenContainer.removeAllViews();
					fullScreenContainer.setVisibility(View.GONE);
					// Uses the parent, index and params saved by an earlier mode 1 event.
					fullScreenParent.addView(videoView, originalIndex, originalLayoutParams);
				} else if (event.screenMode == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					// The parent, layout params and index must be read before removeView, because
					// afterwards the view has no parent.
					fullScreenParent = (ViewGroup) videoView.getParent();
					originalLayoutParams = videoView.getLayoutParams();
					originalIndex = fullScreenParent.indexOfChild(videoView);
					fullScreenParent.removeView(videoView);
					fullScreenContainer.removeAllViews();
					fullScreenContainer.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					fullScreenContainer.addView(videoView, params);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// While the player is in full screen, back restores the video view and returns to
			// portrait instead of closing the activity.
			int screenState = MediaPlayerManager.getInstance().getScreenMode();
			if (screenState == 1) {
				// With no video view recorded, the back press is consumed and nothing happens.
				if (videoView == null) {
					return;
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				fullScreenContainer.removeAllViews();
				fullScreenContainer.setVisibility(View.GONE);
				fullScreenParent.addView(videoView, originalIndex, originalLayoutParams);
				// The player's mode is reset to 0 before the view is told to leave full screen.
				MediaPlayerManager.getInstance().setScreenMode(0);
				((ETMediaView) videoView).exitFullScreen();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityReleaser.release(this);
		super.onDestroy();
		// The player is released and the EventBus registration removed after the base destroy.
		MediaPlayerManager.getInstance().release();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Holds the activity only through a weak reference. Messages arriving after the activity has
	 * been collected are dropped.
	 */
	private static class ActivityHandler extends Handler {
		private WeakReference<AstroActivity> activityRef;

		public ActivityHandler(AstroActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (activityRef.get() != null) {
					ArrayList<FeedItem> items = (ArrayList<FeedItem>) msg.obj;
					activityRef.get().addItems(items);
				}
				break;
			case 3:
				if (activityRef.get() != null) {
					// A failed load leaves page as it is, so the next scroll asks for the same page.
					activityRef.get().loadingView.setDialogVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
}
