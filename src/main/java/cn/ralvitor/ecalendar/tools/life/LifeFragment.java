/*
 * Hosts the three-tab "life" screen: a ViewPager holding a feed page, a focus list and a circle
 * page under a tab indicator, all inside one pull-to-refresh layout. The root view is inflated
 * once in onCreate and handed back by onCreateView, and the adapter creates each page the first
 * time it is needed and keeps it in a field. selectPage handles every tab switch: it points the
 * refresh layout at the visible page's list, activates that page and pauses the other two, and
 * onResume and onPause do the same for whichever page is current. Header buttons open posting, the
 * user's own posts or close the activity, and swipes and taps are logged as analytics events.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout.OnRefreshListener;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.life.cycle.LifeCycleView;
import cn.ralvitor.ecalendar.tools.life.cycle.LifePublishSelectCycleActivity;
import cn.ralvitor.ecalendar.tools.life.focus.FocusTable;
import cn.ralvitor.ecalendar.view.CycleView;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator.OnTabReselectedListener;
import cn.psea.sdk.PeacockManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeFragment extends BaseFragment {

	private Context appContext;
	private View rootView;
	private PullToRefreshRelativeLayout refreshLayout;
	private LifeFeedPage listPage;
	private FocusTable focusPage;
	private LifeCycleView cyclePage;
	private ETIconButtonTextView backButton;
	private RelativeLayout myPostLayout;
	private ETIconButtonTextView myPostButton;
	private CustomCircleView pointView;
	private TextView titleView;
	private TextView publishText;
	private CycleView cycleView;
	private ViewPager viewPager;
	private FrameLayout addPostLayout;
	private String[] titles;
	private TabPageIndicator tabIndicator;
	private PageSwitchListener pageSwitchListener = null;
	/**
	 * Index of the tab shown first, read from the arguments; it also decides which page is
	 * activated as soon as the adapter creates it.
	 */
	private int firstPos = 0;
	private String title = "";
	
	/**
	 * Set by a tab tap before onPageSelected runs, so that this page change is not logged as a
	 * swipe.
	 */
	private boolean ignoreSwipe = false;
	/**
	 * Previously selected position, compared with the new one to tell a forward swipe from a
	 * backward one.
	 */
	private int currentPage = 0;

	/**
	 * Stores the start tab and, only when it is non-empty, the title; with no stored title,
	 * initViews shows the default tool title.
	 */
	public static LifeFragment newInstance(int firstShowPos, String title) {
		LifeFragment fragment = new LifeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("firstShowPos", firstShowPos);
		if (!TextUtils.isEmpty(title)) {
			bundle.putString("title", title);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			firstPos = bundle.getInt("firstShowPos", 0);
			title = bundle.getString("title");
		}
		// Only three tabs exist, so a position above 2 falls back to the first tab.
		if (firstPos > 2) {
			firstPos = 0;
		}
		appContext = getActivity().getApplicationContext();
		// The view tree is built here instead of in onCreateView, so every later onCreateView
		// returns this same instance with its pages intact.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.life_fragment, null);
		initViews();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 对于某视图已经加载了父组件，必须先去掉组件才能其它地方使用
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}


	/**
	 * Falls back to 0 while the pager has not been looked up yet.
	 */
	public int getCurrentPage() {
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	private void initViews() {
		refreshLayout = (PullToRefreshRelativeLayout) rootView.findViewById(R.id.ll_root);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRelease() {
				
			}

			// A pull refreshes only the page under the pager's current item; a page that has not
			// been created yet is skipped.
			@Override
			public void onRefresh() {
				switch (viewPager.getCurrentItem()) {
				case 0:
					if(listPage != null){
						listPage.refresh();
					}
					break;
				case 1:
					if(focusPage != null){
						focusPage.refreshList();
					}
					break;
				case 2:
					if(cyclePage != null){
						cyclePage.reloadData();
					}
					break;
				}
			}
		});
		publishText = (TextView) rootView.findViewById(R.id.tv_publish);
		backButton = (ETIconButtonTextView) rootView.findViewById(R.id.btn_back);
		backButton.setOnClickListener(clickListener);
		myPostLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_post);
		myPostLayout.setOnClickListener(clickListener);
		myPostButton = (ETIconButtonTextView) rootView.findViewById(R.id.tv_my_post);
		pointView = (CustomCircleView) rootView.findViewById(R.id.ccv_point);
		cycleView = (CycleView) rootView.findViewById(R.id.cv);
		addPostLayout = (FrameLayout) rootView.findViewById(R.id.fl_add_post);
		addPostLayout.setOnClickListener(clickListener);
		// Tab labels in pager order; getPageTitle indexes into this array, so it must hold as many
		// entries as the adapter's count of 3.
		titles = new String[] {
				getResources().getString(R.string.icon27),
				getResources().getString(R.string.icon31),
				getResources().getString(R.string.icon32) };
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		viewPager.setAdapter(new LifePagerAdapter());
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		tabIndicator.setIndicatorWidthSelfAdaption(true);
		tabIndicator.setTabColors(getResources().getColor(R.color.color_333333),
				getResources().getColor(R.color.trans));
		tabIndicator.setBackgroundColor(getResources().getColor(R.color.white));
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(pageChangeListener);
		// The start tab is selected without animation, and selectPage below gets doAnim false, so
		// pageSwitchListener is not notified for it.
		tabIndicator.setCurrentItem(firstPos, false);
		tabIndicator.setOnTabReselectedListener(new OnTabReselectedListener() {
			
			// A tab tap is logged with column -1, -2 or -3 for tabs 0, 1 and 2, and marks the page
			// change that follows as not a swipe.
			@Override
			public void onTabSelected(int index) {
				int column = -1;
				ignoreSwipe = true;
				if(index == 1){
					column = -2;
				}else if(index == 2){
					column = -3;
				}
				PeacockEventLogger.logEvent("click", column, 7, 0, "", "");
			}
			
			@Override
			public void onTabReselected(int index) {
				
			}
		});

		// Pages are created by the adapter, so any of them may still be null here; selectPage
		// checks each one.
		selectPage(firstPos, false);
		
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(title)) {
			titleView.setText(getString(R.string.tool_life));
		} else {
			titleView.setText(title);
		}
		updateTheme(false);
	}

	public void setPageSwitchListener(PageSwitchListener switchListener) {
		this.pageSwitchListener = switchListener;
	}

	/**
	 * Attaches the chosen page's list to the refresh layout, activates that page and deactivates
	 * the other two. The feed uses onShow/onHide, the focus page onResume/onPause, and the circle
	 * page reloads through refresh instead of resuming. An index outside 0 to 2 does nothing.
	 * pageSwitchListener is notified first, but only when doAnim is true.
	 */
	private void selectPage(int index, boolean doAnim) {
		if (pageSwitchListener != null && doAnim) {
			pageSwitchListener.onPageSwitch();
		}

		switch (index) {
		case 0:
			if (refreshLayout != null && listPage != null) {
				refreshLayout.setListView(listPage.getFeedList());
			}
			if (listPage != null) {
				listPage.onShow();
			}
			if(focusPage != null){
				focusPage.onPause();
			}
			if(cyclePage != null){
				cyclePage.onPause();
			}
			break;
		case 1:
			if (refreshLayout != null && focusPage != null) {
				refreshLayout.setListView(focusPage.getListView());
			}
			if (listPage != null) {
				listPage.onHide();
			}
			if(focusPage != null){
				focusPage.onResume();
			}
			if(cyclePage != null){
				cyclePage.onPause();
			}
			break;
		case 2:
			if (refreshLayout != null && cyclePage != null) {
				refreshLayout.setListView(cyclePage.getListView());
			}
			if (listPage != null) {
				listPage.onHide();
			}
			if(focusPage != null){
				focusPage.onPause();
			}
			if(cyclePage != null){
				cyclePage.refresh();
			}
			break;
		default:
			break;
		}
	}

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float offsetV, int offsetPx) {
		}

		@Override
		public void onPageSelected(int position) {
			selectPage(position, true);
			// A refresh still running for the previous page is collapsed, because the layout now
			// follows a different list.
			if(refreshLayout.isRefreshing()){
				refreshLayout.collapse();
			}

			// Only a move of exactly one page counts as a swipe: orient 1 forward, 2 backward.
			// From page 1, selecting 2 logs orient 1 and selecting 0 logs orient 2, while a jump
			// from 0 to 2 logs nothing.
			if(!ignoreSwipe){
				int pos = -1;
				if(position == currentPage + 1){
					pos = 1;
				}else if(position == currentPage - 1){
					pos = 2;
				}
				
				if(pos > 0){
					JSONObject params = new JSONObject();
					try {
						params.put("path", "cn.ralvitor.ecalendar.tools.life.LifeFragment");
						params.put("orient", pos);
						params.put("components", "");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					UiUtils.log("peacock---->args:" + params);
					PeacockManager.getInstance(getActivity(), AppPaths.EXIT_PAGE_DIR).onEvent(getActivity(), "scr-swipe", params);
				}
			}
			
			// Reset on every selection, so one tab tap suppresses at most one swipe event.
			ignoreSwipe = false;
			currentPage = position;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unused")
			int what = msg.what;
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Posting needs a login; without one the login screen opens with a prompt. The -103
			// click event is logged in both cases.
			if (arg0 == addPostLayout) {
				if(LoginStateChecker.isLoggedIn(getActivity())){
					CalendarPreferences settings = CalendarPreferences.getInstance(appContext);
					// When the preference asks for it, the user first picks a circle (type 0) on a
					// screen opened with the dialog animations; otherwise the publish screen opens
					// directly.
					if(settings.isNeedShowSelectCircle()){
						Intent intent = new Intent(getActivity(),LifePublishSelectCycleActivity.class);
						intent.putExtra("type", 0);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
					}else{
						Intent intent=new Intent(getActivity(),LifePublishActivity.class);
						getActivity().startActivity(intent);
					}
				}else{
					RegistAndLoginActivity.start2(getActivity(), appContext.getString(R.string.please_login));
				}
				PeacockEventLogger.logEvent("click", -103, 7, 0, "", "");
			} else if (arg0 == backButton) {
				getActivity().finish();
			} else if (arg0 == myPostLayout) {
				Intent intent = new Intent(getActivity(),LifeMyThreadActivity.class);
				getActivity().startActivity(intent);
				PeacockEventLogger.logEvent("click", -101, 7, 0, "", "");
			}
		}
	};

	class LifePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * Nothing is torn down; the page objects live in the fragment's fields and are reused when
		 * the pager instantiates a position again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each position builds its page once and activates it right away only when it is
			// firstPos; later calls reuse the object. If the position is current, the refresh
			// layout is pointed at its list, because selectPage may have run before the page
			// existed.
			View view = null;
			if (position == 0) {
				if(listPage == null){
					listPage = new LifeFeedPage(getActivity(),viewPager, refreshListener, firstPos == position);
					if(firstPos == 0)
						listPage.onShow();
				}
				if(getCurrentPage() == position){
					refreshLayout.setListView(listPage.getFeedList());
				}
				view = listPage.getRootView();
			} else if (position == 1) {
				if(focusPage == null){
					focusPage = new FocusTable(getActivity(), refreshListener);
					focusPage.setTabView(tabIndicator.getTabView(position));
					focusPage.setPullToRefreshLayout(refreshLayout);
					focusPage.setHeaderView(pointView);
					if(firstPos == 1)
						focusPage.onResume();
				}
				
				if(getCurrentPage() == position){
					refreshLayout.setListView(focusPage.getListView());
				}
				view = focusPage.getRootView();
			} else if (position == 2) {
				if(cyclePage == null){
					cyclePage = new LifeCycleView(getActivity(),refreshListener);
					if(firstPos == position){
						cyclePage.refresh();
					}
				}
				if(getCurrentPage() == position){
					refreshLayout.setListView(cyclePage.getListView());;
				}
				view = cyclePage.getView2();
			}
			// addView throws when the view still has a parent; the fallback removes it from this
			// container and adds it again.
			try {
				container.addView(view);
			} catch (Exception e) {
				container.removeView(view);
				container.addView(view);
			}
				
			return view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-activates whichever page is current and re-attaches its list to the refresh layout,
		// matching what selectPage does for that one index.
		switch (viewPager.getCurrentItem()) {
		case 0:
			if (listPage != null) {
				listPage.onShow();
				refreshLayout.setListView(listPage.getFeedList());
			}
			break;
		case 1:
			if (focusPage != null) {
				focusPage.onResume();
				refreshLayout.setListView(focusPage.getListView());
			}
			break;
		case 2:
			if (cyclePage != null) {
				cyclePage.refresh();
				refreshLayout.setListView(cyclePage.getListView());
			}
			break;
		}
		// The header point is visible only while the preferences report a new message.
		CalendarPreferences customer = CalendarPreferences.getInstance(getContext());
		boolean hasNew = customer.hasNewMsg();
		if(hasNew){
			pointView.setVisibility(View.VISIBLE);
		}else{
			pointView.setVisibility(View.GONE);
		}
		// The view events reuse ids -103 and -101, the same ids logged by the add-post and my-post
		// clicks.
		PeacockEventLogger.logEvent("view", -103, 7, 0, "", "");
		PeacockEventLogger.logEvent("view", -101, 7, 0, "", "");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the current page is deactivated; selectPage has already paused the others.
		switch (viewPager.getCurrentItem()) {
		case 0:
			if (listPage != null) {
				listPage.onHide();
			}
			break;
		case 1:
			if (focusPage != null) {
				focusPage.onPause();
			}
			break;
		case 2:
			if(cyclePage != null){
				cyclePage.onPause();
			}
			break;

		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		// The circle page is stopped with onStop, while the other two pages get onDestroy.
		if(listPage != null){
			listPage.onDestroy();
		}
		if(focusPage != null){
			focusPage.onDestroy();
		}
		if(cyclePage != null){
			cyclePage.onStop();
		}
		super.onDestroy();
	}

	
	/**
	 * Applies the title theme to the header views and picks the point colour: the two listed skin
	 * keys get a fixed resource colour, and every other key gets the alert colour.
	 */
	public void updateTheme(boolean doAnim) {
		UiUtils.applyTitleTheme(backButton, getContext());
		UiUtils.applyTitleTheme(myPostButton, getContext());
		UiUtils.applyTitleTheme(titleView, getContext());
		UiUtils.applyTitleTheme(publishText, getContext());
		cycleView.setColor(AppPaths.COLOR_ACCENT);
		String cityKey = CalendarSettings.getInstance(getActivity()).getCityKey().toLowerCase();
		if(cityKey.equals("bg_spring_festival_2017") ||cityKey.equals("bg_spring_festival_2017_single")){
			pointView.setRoundColor(getResources().getColor(R.color.color_7FAEF8));
		}else{
			pointView.setRoundColor(AppPaths.COLOR_ALERT);
		}
		
		// The indicator and the pages created so far are notified only when doAnim is true; the
		// call from initViews passes false.
		if (doAnim) {
			tabIndicator.notifyThemeChanged();
			if(listPage != null){
				listPage.notifyDataChanged();
			}
			if(focusPage != null){
				focusPage.notifyDataChanged();
			}
			if(cyclePage != null){
				cyclePage.onDestroy();
			}
		}
	}

	public interface OnPageRefreshListener {
		public void onPageRefresh(int pagerPosition);
	}

	/**
	 * Pages report a finished load with their position. The spinner collapses only when that page
	 * is current and a refresh is running, so a background page cannot close the visible page's
	 * refresh.
	 */
	private OnPageRefreshListener refreshListener = new OnPageRefreshListener() {
		
		@Override
		public void onPageRefresh(int pagerPosition) {
			int pos = viewPager.getCurrentItem();
			if(pagerPosition == pos && refreshLayout.isRefreshing()){
				refreshLayout.collapse();
			}
		}
	};

	/**
	 * Notified before an animated page switch, which comes from onPageSelected.
	 */
	interface PageSwitchListener {
		public void onPageSwitch();
	}
}
