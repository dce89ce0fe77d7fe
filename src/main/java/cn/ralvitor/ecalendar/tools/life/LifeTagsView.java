/*
 * Builds and runs the tab strip and pager for a feed of content tabs. Tab definitions come first
 * from a locally cached JSON response, then from a signed network request on a background thread.
 * parseTabs filters the tab list and posts it to LifeTagsHandler, which either rebuilds one
 * LifeTabFragment per tab through bindTabs or shows an empty or failure message. EventBus events
 * can change the selected tab, force a reload or refresh the visible fragment, so the registration
 * in the constructor must be paired with unregister.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainDataListController.OnPageListener;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.ScrollControl;
import cn.ralvitor.ecalendar.event.IndexPair;
import cn.ralvitor.ecalendar.event.NoteItem;
import cn.ralvitor.ecalendar.event.LifeRefreshEvent;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.SetScrollableViewPage;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.bean.NamedLink;
import cn.ralvitor.ecalendar.tools.tag.ChannelManageActivity;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LifeTagsView {
	/**
	 * Message codes for LifeTagsHandler: cacheMode carries a parsed tab list, networkMode signals
	 * a failed or unusable response, and retryMode triggers a network fetch.
	 */
	private final int cacheMode = 1;
	private final int networkMode = 2;
	private final int retryMode = 3;
	private SetScrollableViewPage viewPager;
	private LifeTabPagerAdapter pagerAdapter;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private List<NamedLink> tabs = new ArrayList<NamedLink>();
	/**
	 * Items for the tab with id 32. When this is null or empty, that tab is dropped during parsing
	 * and hasHiddenTabs is set.
	 */
	private ArrayList<ListItem> extraItems;
	protected LinearLayout noDataLayout;
	private TextView noDataText;
	private TextView noDataButton;
	/**
	 * Full response JSON passed to the selected fragment through setKeyword. It is kept only when
	 * it was saved for the current tab id.
	 */
	private String cachedJson = "";
	/**
	 * Id of the tab to select, held as text and compared with each tab's id rendered as a string.
	 */
	private String currentTabId = "";
	private String searchText = "";
	/**
	 * When true, fetchTabs does not show the loading view.
	 */
	private boolean quietLoad = false;

	protected LoadingView loadingView;
	private LifeTagsHandler handler = new LifeTagsHandler();
	/**
	 * Set before a fetch thread starts and cleared when it ends, so a fetchTabs call made during a
	 * fetch is dropped rather than queued.
	 */
	private boolean isLoading = false;
	private TabPageIndicator tabIndicator;
	private SyncSettings syncManager;
	private CalendarSettings settingsManager;
	private boolean hasFlagOne;
	private boolean hasFlagFour;
	private Activity activity;
	private View rootView;
	private OnPageListener pageChangeListener;
	private CalendarPreferences userManager;
	/**
	 * Shared across instances. Every rebuild in bindTabs clears it and marks each current tab id
	 * as false.
	 */
	public static HashMap<String, Boolean> loadedTabs = new HashMap<String, Boolean>();
	private boolean hasHiddenTabs = false;
	/**
	 * Makes bindTabs log its page_view only on the first rebuild. reportPageView logs only after
	 * that first rebuild.
	 */
	private boolean statsSent = false;

	public LifeTagsView(Activity activity, OnPageListener pageChangeListener) {
		this.activity = activity;
		this.pageChangeListener = pageChangeListener;
		rootView = LayoutInflater.from(activity).inflate(R.layout.layout_life_more_tags_content, null);
		// Registration lets the onEventMainThread methods receive IndexPair and LifeRefreshEvent
		// posts.
		EventBus.getDefault().register(this);
		initViews();
	}

	/**
	 * If cached tabs exist, they are shown first and a fetch follows; otherwise the fetch starts
	 * at once.
	 */
	public void loadInitialData() {
		loadCachedTabs();
	}

	public void selectTab(String tabId, String search) {
		try {
			searchText = search;
			currentTabId = tabId;
			// Falls back to page 0 when tabId matches no tab. For example, with tab ids 5, 27 and
			// 32, a tabId of "9" selects page 0.
			int pageIndex = 0;
			if (tabs != null && tabs.size() > 0) {
				for (int i = 0, size = tabs.size(); i < size; i++) {
					NamedLink curTab = tabs.get(i);
					if (currentTabId.equals(curTab.id + "")) {
						pageIndex = i;
						break;
					}
				}
			}
			viewPager.setCurrentItem(pageIndex, true);
			// The search goes only to the fragment at the chosen page, and only when the fragments
			// list already reaches that index.
			if (!TextUtils.isEmpty(searchText) && fragments.size() > pageIndex) {
				LifeTabFragment fragment = (LifeTabFragment) fragments.get(pageIndex);
				if (fragment != null) {
					fragment.search(searchText);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setExtraItems(ArrayList<ListItem> items) {
		this.extraItems = items;
	}

	public View getRootView() {
		return rootView;
	}

	public ScrollControl getViewPager() {
		return viewPager;
	}

	private void initViews() {
		syncManager = SyncSettings.getInstance(activity);
		settingsManager = CalendarSettings.getInstance(activity);
		userManager = CalendarPreferences.getInstance(activity);
		syncManager = SyncSettings.getInstance(activity);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.rl_no_data);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata);
		noDataButton = (TextView) rootView.findViewById(R.id.tv_nodata_btn);
		UiUtils.applyButtonStyle(noDataButton, 4);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		tabIndicator.setIsAverageView(false);
		tabIndicator.setIndicatorWidthSelfAdaption(true);
		tabIndicator.setTextSize(16);
		tabIndicator.setSelectTextSize(18);
		tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			
			@Override
			public void onTabSelected(int position) {
				
			}
			
			@Override
			public void onTabReselected(int position) {
				// Logs a reselect with a 1-based position label, so position 2 gives "-3.3".
				if(tabs!=null&&tabs.size()>position&&position>=0){
					PeacockEventLogger.logEvent("tab_change", tabs.get(position).id, 25, 0, "-3."+(position+1), "");
				}
			}
		});
		RelativeLayout moreTagLayout = (RelativeLayout) rootView.findViewById(R.id.rl_more);
		viewPager = (SetScrollableViewPage) rootView.findViewById(R.id.viewPager);
		pagerAdapter = new LifeTabPagerAdapter(((MainActivity) activity).getSupportFragmentManager());
		pagerAdapter.setPageListener(pageChangeListener);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {
				if(tabs!=null&&tabs.size()>pos&&pos>=0){
					PeacockEventLogger.logEvent("page_view", tabs.get(pos).id, 25, 0, "", "");
				}
				// Every page switch posts an empty NoteItem and passes the new position to the
				// page listener.
				EventBus.getDefault().post(new NoteItem());
				if (pageChangeListener != null) {
					pageChangeListener.onFling(pos);
				}
			}

		});
		moreTagLayout.setOnClickListener(clickListener);
		noDataButton.setOnClickListener(clickListener);
	}

	public void refreshSkin() {
		// Skin keys starting with "bg_skin_" get a plain rounded button in the default text colour
		// instead of the themed style.
		if (CalendarSettings.getInstance(activity).getCityKey().toLowerCase().startsWith("bg_skin_")) {
			UiUtils.setRoundBackground(noDataButton, 4, AppPaths.COLOR_DEFAULT_TEXT, AppPaths.COLOR_DEFAULT_TEXT);
		} else {
			UiUtils.applyButtonStyle(noDataButton, 4);
		}
		tabIndicator.notifyDataSetChanged();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The retry button fetches page 1 of the tab list. The more-tags area opens channel
			// management, adding the current tab id when the index is in range.
			if (v.getId() == R.id.tv_nodata_btn) {
				fetchTabs(1);
			} else if (v.getId() == R.id.rl_more) {
				Intent newIntent = new Intent(activity, ChannelManageActivity.class);
				if (tabs.size() > viewPager.getCurrentItem()) {
					newIntent.putExtra("tag_id", tabs.get(viewPager.getCurrentItem()).id);
				}
				// Tells the channel screen whether a tab was removed during parsing.
				newIntent.putExtra("hidenTools", hasHiddenTabs);
				activity.startActivity(newIntent);
				activity.overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);

			}
		}
	};

	/**
	 * Rebuilds every fragment from tabs. Only the handler calls this, and only with a non-empty
	 * list, so defaultTab always indexes a tab.
	 */
	private void bindTabs() {
		try {
			loadedTabs.clear();
			fragments.clear();
			int defaultTab = 0;
			for (int i = 0, size = tabs.size(); i < size; i++) {
				NamedLink curTab = tabs.get(i);
				loadedTabs.put(curTab.id + "", false);
				// Tab 27 and tab 32 each get their own flag in newInstance.
				LifeTabFragment fragment = LifeTabFragment.newInstance(curTab.id, i, curTab.id == 27,
						curTab.id == 32);
				if (curTab.id == 32 && extraItems != null && extraItems.size() > 0) {
					fragment.setToolsList(extraItems);
				}
				fragments.add(fragment);
				// There is no break, so the last tab whose id matches currentTabId becomes the
				// default. If none matches, page 0 is used.
				if (currentTabId.equals(curTab.id + "")) {
					defaultTab = i;
				}
			}
			// Only the default fragment receives the stored response.
			if (!TextUtils.isEmpty(cachedJson)) {
				((LifeTabFragment) fragments.get(defaultTab)).setKeyword(cachedJson);
			}
			pagerAdapter.setTitles(tabs);
			pagerAdapter.setFragments(fragments);
			tabIndicator.notifyDataSetChanged();
			viewPager.setCurrentItem(defaultTab, true);
			if(!statsSent){
				statsSent = true;
				PeacockEventLogger.logEvent("page_view", tabs.get(defaultTab).id, 25, 0, "", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mode becomes the page request parameter. Every shown caller passes 1.
	 */
	private void fetchTabs(final int mode) {
		if (isLoading)
			return;
		if (!quietLoad)
			loadingView.setVisibility(View.VISIBLE);
		isLoading = true;
		// Both flags are read on the calling thread before the request thread starts.
		hasFlagOne = userManager.isShowAlmanacInMyday();
		hasFlagFour = userManager.isShowDayHistoryInMyday();
		Thread headLines103 = new Thread() {
			public void run() {
				try {
					String cityKey = settingsManager.getSecondTag();
					Hashtable<String, String> hst = new Hashtable<String, String>();
					hst.put("app_key", "YOUR_APP_KEY");
					hst.put("app_ts", System.currentTimeMillis() + "");
					hst.put("acctk", syncManager.getPassword());
					hst.put("up", "android");
					hst.put("auth_token", UiUtils.getAuthToken());
					hst.put("uid", syncManager.getAccount());
					hst.put("device", syncManager.getDeviceId());
					hst.put("city_key", cityKey);
					hst.put("platform", "android");
					hst.put("page", mode + "");
					hst.put("tab_id", currentTabId);
					hst.put("is_all_tab", "1");
					hst.put("timeline_version", "v3");
					if (!TextUtils.isEmpty(searchText)) {
						hst.put("text", searchText);
					}
					hst.put("local_svc_version", "" + activity.getPackageManager()
							.getPackageInfo(activity.getPackageName(), 0).versionCode);
					hst.put("cal", settingsManager.getLocationStatus() == 1 ? "full" : "half");
					// Builds a comma list of the enabled flags and removes the trailing comma:
					// both on give "1,4", only the second gives "4", and neither gives "0".
					StringBuffer nc = new StringBuffer();
					if (hasFlagOne) {
						nc.append("1").append(",");
					}
					if (hasFlagFour) {
						nc.append("4").append(",");
					}
					if (nc.length() <= 0) {
						nc.append("0");
					} else {
						nc.deleteCharAt(nc.lastIndexOf(","));
					}
					hst.put("nc", nc.toString());
					// Common parameters are added before signing so the signature covers them.
					// app_sign is added after the signature is computed.
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, hst);
					String sign = UiUtils.buildSign(hst);
					hst.put("app_sign", sign);
					String json = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.headlineUrl, hst);
					// parseTabs posts its own result to the handler. A parse exception falls into
					// the catch below.
					parseTabs(json, true);
					isLoading = false;
				} catch (Exception e) {
					// Any failure posts networkMode, so the UI leaves the loading state even when
					// the request throws.
					e.printStackTrace();
					handler.obtainMessage(networkMode).sendToTarget();
					isLoading = false;
				}
			}
		};
		headLines103.start();
	}

	private void loadCachedTabs() {
		boolean hasCacheData = false;
		try {
			String json = "";
			// Uses the same key that parseTabs writes, and reads the third column of the first
			// row.
			Cursor cursor = HistoryCacheManager.getInstance(activity).queryHistory("LifeMoreTagsContentFragment_V5");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					json = cursor.getString(2);
				}
				cursor.close();
			}
			if (!TextUtils.isEmpty(json)) {
				parseTabs(json, false);
				hasCacheData = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		// When a cache is shown, the network refresh waits one second through retryMode. If
		// parseTabs throws, hasCacheData stays false and the fetch starts at once.
		if (hasCacheData) {
			handler.sendEmptyMessageDelayed(retryMode, 1000);
		} else {
			fetchTabs(1);

		}
	}

	/**
	 * Asks the current fragment to refresh.
	 */
	public void refreshCurrentPage() {
		try {
			// The index check skips the call until the fragments have been built.
			if (fragments.size() > viewPager.getCurrentItem()) {
				LifeTabFragment fragment = (LifeTabFragment) fragments.get(viewPager.getCurrentItem());
				if (fragment != null) {
					fragment.refresh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void resumeCurrentPage() {
		try {
			if (fragments.size() > viewPager.getCurrentItem()) {
				LifeTabFragment fragment = (LifeTabFragment) fragments.get(viewPager.getCurrentItem());
				if (fragment != null) {
					fragment.scrollToTop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void refreshLocalTab() {
		try {
			int localTabIndex = -1;
			for (int i = 0; i < tabs.size(); i++) {
				NamedLink curTab = tabs.get(i);
				// Tab 27's title follows the first-tag setting. Its fragment refreshes only once
				// its view has been created.
				if (curTab.id == 27) {
					curTab.name = settingsManager.getFirstTag();
					tabIndicator.notifyDataSetChanged();
					localTabIndex = i;
					break;
				}
			}
			if (localTabIndex >= 0 && localTabIndex < fragments.size()) {
				LifeTabFragment tabFragment = (LifeTabFragment) fragments.get(localTabIndex);
				if (tabFragment != null && tabFragment.isViewCreated()) {
					tabFragment.refresh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void reportPageView() {
		try{
			// Does nothing until bindTabs has sent its first page_view.
			if(statsSent){
				int currentItem = viewPager.getCurrentItem();
				if(tabs!=null&&currentItem>=0&&tabs.size()>currentItem){
					PeacockEventLogger.logEvent("page_view", tabs.get(currentItem).id, 25, 0, "", "");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Synchronized because it runs both on the fetch thread and on the thread that loads the
	 * cache.
	 */
	private synchronized void parseTabs(String json, boolean isFromNet) throws Exception {
		if (!TextUtils.isEmpty(json)) {
			hasHiddenTabs = false;
			JSONObject jsonObject = new JSONObject(json);
			// Only status 1000 with a data object counts as success. Every other outcome posts
			// networkMode.
			if (jsonObject.optInt("status") == 1000) {
				JSONObject data = jsonObject.optJSONObject("data");
				if (data != null) {
					List<NamedLink> newTabs = new ArrayList<NamedLink>();
					if (isFromNet) {
						// The network response is stamped with the current tab id before saving,
						// so a later cache load can check whether it was saved for the same tab.
						jsonObject.put("tab_id", currentTabId);
						cachedJson = jsonObject.toString();
						HistoryCacheManager.getInstance(activity).saveHistory("LifeMoreTagsContentFragment_V5",
								jsonObject.toString(), System.currentTimeMillis());
					} else {
						String tabId = jsonObject.optString("tab_id", "");
						if (currentTabId.equals(tabId)) {
							cachedJson = json;
						} else {
							cachedJson = "";
						}

					}
					JSONArray tabArray = data.optJSONArray("tab");
					if (tabArray != null) {
						for (int i = 0, size = tabArray.length(); i < size; i++) {
							JSONObject tabItem = tabArray.optJSONObject(i);
							NamedLink tab = new NamedLink();
							tab.parseJson(tabItem);
							// Only tabs without a url are kept. A tab that has a url is skipped
							// without setting hasHiddenTabs.
							if (TextUtils.isEmpty(tab.url)) {
								if (tab.id == 32) {
									if (extraItems == null) {
										hasHiddenTabs = true;
										continue;
									} else if (extraItems.size() == 0) {
										hasHiddenTabs = true;
										continue;
									}
								}
								if (tab.id == 27 && !TextUtils.isEmpty(settingsManager.getFirstTag())) {
									tab.name = settingsManager.getFirstTag();
								}
								newTabs.add(tab);
							}
						}
					}
					// A network result is posted even when empty, so the handler shows the no-data
					// text. An empty cached list is not posted, and the later fetch decides what
					// to show.
					if (isFromNet) {
						handler.obtainMessage(cacheMode, newTabs).sendToTarget();
					} else {
						if (newTabs.size() > 0) {
							handler.obtainMessage(cacheMode, newTabs).sendToTarget();
						}
					}
				} else {
					handler.obtainMessage(networkMode).sendToTarget();
				}
			} else {
				handler.obtainMessage(networkMode).sendToTarget();
			}
		} else {
			handler.obtainMessage(networkMode).sendToTarget();
		}
	}

	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * first is a tab id, and -1 keeps the current id. When second is 1, the pager just switches to
	 * that tab if it exists; any other value reloads the tab list.
	 */
	public void onEventMainThread(IndexPair tab) {
		if (tab != null) {
			if (tab.first != -1) {
				currentTabId = tab.first + "";
			}
			if (tab.second == 1) {
				for (int i = 0; i < tabs.size(); i++) {
					NamedLink curTab = tabs.get(i);
					if (curTab.id == tab.first) {
						viewPager.setCurrentItem(i, true);
						break;
					}
				}
			} else {
				fetchTabs(1);
			}
		}
	}

	public void onEventMainThread(LifeRefreshEvent event) {
		refreshCurrentPage();
	}

	protected class LifeTagsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the activity starts finishing are ignored.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case retryMode:
				fetchTabs(1);
				break;
			case cacheMode:
				// Replaces the tab list. A non-empty list clears the search text before
				// rebuilding; an empty list shows the no-data text.
				tabs = (List<NamedLink>) msg.obj;
				loadingView.setVisibility(View.GONE);
				if (tabs.size() > 0) {
					searchText = "";
					noDataLayout.setVisibility(View.GONE);
					bindTabs();
				} else {
					noDataText.setText(activity.getString(R.string.noData));
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			case networkMode:
				loadingView.setVisibility(View.GONE);
				// On failure, existing tabs stay visible, and the failure text appears only when
				// no tabs are loaded.
				if (tabs.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
				} else {
					noDataText.setText(activity.getString(R.string.getDataFailed2));
					noDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

}
