/*
 * Shows two list pages, collected items and reading history, in a two-page ViewPager with tappable
 * tab headers, plus an optional ad banner at the top. currentTab is the shared index: the starting
 * intent extra, header taps and page swipes all set it. updateTabStyle and updatePageStates read
 * it to style the headers and to tell the two ReadingTabPage objects which one is visible.
 * EventBus events route removals and delete confirmations to the matching page. A successful login
 * with request code 100, started from the banner or a page's login button, reloads both pages.
 */
package cn.ralvitor.ecalendar.tools.read;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.event.PositionHolder;
import cn.ralvitor.ecalendar.event.ReadSource;
import cn.ralvitor.ecalendar.event.TitledItem;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.psea.sdk.PeacockManager;

public class ReadingCenterActivity extends EFragmentActivity implements View.OnClickListener{
	private ETIconButtonTextView backButton;
	private ETADLayout userCenterView;
	private RelativeLayout collectLayout;
	private TextView collectText;
	private ImageView collectIcon;
	private RelativeLayout historyLayout;
	private TextView historyText;
	private ImageView historyIcon;
	private ViewPager viewPager;
	// Pages
	private ReadingTabPage collectPage;
	private ReadingTabPage historyPage;
	// currentTab: 0-收藏，1-历史
	private int currentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reading_center);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// If the extra is missing, the collect tab opens. The styling and paging code treats every
		// value other than 0 as the history tab.
		currentTab = getIntent().getIntExtra("tabId", 0);
		// Pages must exist before initViews, because the pager adapter asks them for their views
		// as soon as it is attached.
		createPages();
		initViews();
		loadUserCenterAd();
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		setTheme((LinearLayout) findViewById(R.id.layout_root));
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		userCenterView = (ETADLayout) findViewById(R.id.et_user_center);
		collectLayout = (RelativeLayout) findViewById(R.id.rl_collect);
		collectLayout.setOnClickListener(this);
		collectText = (TextView) findViewById(R.id.tv_collect);
		collectIcon = (ImageView) findViewById(R.id.iv_collect);
		historyLayout = (RelativeLayout) findViewById(R.id.rl_history);
		historyLayout.setOnClickListener(this);
		historyText = (TextView) findViewById(R.id.tv_history);
		historyIcon = (ImageView) findViewById(R.id.iv_history);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		UiUtils.applyTitleTheme(backButton, this);
		// 设置ViewPager
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(currentTab);
		// Headers are styled here as well as in onPageSelected, so the starting tab is styled
		// whether or not the pager reports a selection for it.
		updateTabStyle();
	}
	
	private void createPages() {
		collectPage = new ReadingTabPage(this, 0);
		historyPage = new ReadingTabPage(this, 1);
	}
	
	/**
	 * The selected header gets white 18dp text and a white icon background, and the other gets
	 * white_80 16dp text and a transparent icon. A value of 0 selects collect, and any other value
	 * selects history.
	 */
	private void updateTabStyle() {
		if (currentTab == 0) {
			collectText.setTextColor(getResources().getColor(R.color.white));
			collectText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			collectIcon.setBackgroundColor(getResources().getColor(R.color.white));
			historyText.setTextColor(getResources().getColor(R.color.white_80));
			historyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			historyIcon.setBackgroundColor(getResources().getColor(R.color.trans));
		} else {
			collectText.setTextColor(getResources().getColor(R.color.white_80));
			collectText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			collectIcon.setBackgroundColor(getResources().getColor(R.color.trans));
			historyText.setTextColor(getResources().getColor(R.color.white));
			historyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			historyIcon.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Sends onPageShown to the page matching currentTab and onPageHidden to the other one. The
	 * null checks let it run even before createPages has built the pages.
	 */
	private void updatePageStates() {
		if (currentTab == 0) {
			if (collectPage != null) {
				collectPage.onPageShown();
			}
			if (historyPage != null) {
				historyPage.onPageHidden();
			}
		} else {
			if (collectPage != null) {
				collectPage.onPageHidden();
			}
			if (historyPage != null) {
				historyPage.onPageShown();
			}
		}
	}

	/**
	 * Serves the two pre-built page views, position 0 for collect and 1 for history. destroyItem
	 * does nothing, so a page's view can still be attached when the pager asks for it again.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			if (position == 0) {
				view = collectPage != null ? collectPage.getView() : null;
			} else if (position == 1) {
				view = historyPage != null ? historyPage.getView() : null;
			}
			// addView throws if the view already has a parent, which happens when a kept view is
			// requested again. Removing the view and adding it once more reattaches it.
			try {
				container.addView(view);
			} catch (Exception e) {
				container.removeView(view);
				container.addView(view);
			}
			// The view itself is the key object, which is why isViewFromObject compares the two
			// arguments by identity.
			return view;
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Swipes and header taps both end here, which keeps currentTab, header style and page
			// state in step.
			currentTab = position;
			// Enabled only while the collect tab is selected.
			setIsGestureViewEnable(currentTab == 0);
			updateTabStyle();
			updatePageStates();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		case R.id.rl_collect:
			// Tapping the header that is already selected does nothing. Otherwise the pager move
			// triggers onPageSelected, which restyles the headers and notifies the pages.
			if (currentTab != 0) {
				currentTab = 0;
				viewPager.setCurrentItem(currentTab);
			}
			break;
		case R.id.rl_history:
			if (currentTab != 1) {
				currentTab = 1;
				viewPager.setCurrentItem(currentTab);
			}
			break;
		default:
			break;
		}
	}
	
	private void finishActivity() {
		// When appManager reports a top activity index of 0, MainActivity is opened before this
		// screen closes.
		if (appManager.getTopActivityIndex() == 0) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the visible page is told it is hidden here. The other page was either hidden at the
		// last tab change or never shown.
		if (currentTab == 0) {
			if (collectPage != null) {
				collectPage.onPageHidden();
			}
		} else {
			if (historyPage != null) {
				historyPage.onPageHidden();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (collectPage != null) {
			collectPage.onPageDestroyed();
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void onEventMainThread(PositionHolder holder) {
		// Negative positions are ignored. The value is passed to removeCollectedItem, which
		// compares it against item ids.
		if (holder.position > -1) {
			collectPage.removeCollectedItem(holder.position);
		}
	}

	public void onEventMainThread(TitledItem item) {
		// The event title picks the page by matching ReadSource.COLLECT or ReadSource.HISTORY, and
		// any other title is ignored. The chosen page then asks the user to confirm the action for
		// that id.
		if (TextUtils.equals(item.title, ReadSource.COLLECT)) {
			if (collectPage != null) {
				collectPage.confirmActionById(item.id);
			}
		} else if (TextUtils.equals(item.title, ReadSource.HISTORY)) {
			if (historyPage != null) {
				historyPage.confirmActionById(item.id);
			}
		}
	}

	/**
	 * Stays true until the first onResume. If the activity starts on the history tab, that first
	 * resume skips the page refresh and the banner tracking. Every later resume, and a first
	 * resume on the collect tab, runs both.
	 */
	private boolean skipResumeRefresh = true;
	@Override
	protected void onResume() {
		super.onResume();
		if (skipResumeRefresh && currentTab == 1) {
			skipResumeRefresh = false;
		} else {
			skipResumeRefresh = false;
			if (currentTab == 0) {
				if (collectPage != null) {
					collectPage.onPageShown();
				}
			} else {
				if (historyPage != null) {
					historyPage.onPageShown();
				}
			}
			// Checks the banner's visibility again for tracking, using the full screen height as
			// the range.
			userCenterView.checkAndTrackView(0, AppPaths.screenHeight);
		}
	}

	private AdDex24Bean adBean;
	private void loadUserCenterAd() {
		// Reads cached ad JSON and shows the banner only if it parses into at least one item, of
		// which only the first is used. With no data, the banner keeps whatever visibility the
		// layout gives it.
		String jsonData = PeacockManager.getInstance(this, AppPaths.EXIT_PAGE_DIR).getCommonADJSONData(this, 33, "coacc");
		if(!TextUtils.isEmpty(jsonData)){
			ActionList actionLists = ActionList.parseList(jsonData, skinHelper);
			if(actionLists !=null && actionLists.items !=null && actionLists.items.size() > 0){
				adBean = actionLists.items.get(0);
				userCenterView.setVisibility(View.VISIBLE);
				userCenterView.setAdParams(adBean.id, 26, adBean.isAnchor);
				userCenterView.setShowShare(false);
				// Delayed by 500 ms so the banner's visibility is checked after layout has had a
				// chance to run.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						userCenterView.checkAndTrackView(0, AppPaths.screenHeight);
					}
				}, 500);
				userCenterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logged-in users open the ad. Everyone else goes to the login screen with
						// request code 100, which onActivityResult handles.
						if(LoginStateChecker.isLoggedIn(ReadingCenterActivity.this)){
							userCenterView.openAd(adBean);
						}else{
							Intent intent = new Intent(ReadingCenterActivity.this,
									RegistAndLoginActivity.class);
							startActivityForResult(intent, 100);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 100 reloads the pages. Each page checks the login state
		// again before it loads anything.
		if(Activity.RESULT_OK == resultCode){
			if (requestCode == 100) {
				if (collectPage != null) {
					collectPage.checkLoginAndLoad();
				}
				if (historyPage != null) {
					historyPage.checkLoginAndLoad();
				}
			}
		}
	}
}
