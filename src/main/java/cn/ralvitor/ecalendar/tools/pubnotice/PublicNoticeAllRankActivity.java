/*
 * Shows two rank lists for one public notice in a ViewPager with a tab indicator: a day tab and a
 * total tab. Each tab is backed by a PublicNoticeRankPage built lazily for the notice id from the
 * intent. The intent's type picks the starting tab. The adapter keeps each page in a field, so it
 * is built once and its view is reused. The page-change listener records the current tab and
 * enables the gesture view only on the day tab.
 */
package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

public class PublicNoticeAllRankActivity extends EFragmentActivity implements View.OnClickListener {

	/**
	 * Tab order must match TAB_DAY and TAB_TOTAL, because instantiateItem picks the page by those
	 * indices.
	 */
	private String[] tabTitles = {"日榜", "总榜"};
	private Activity activity;
	private TabPageIndicator indicator;
	private ViewPager viewPager;
	private long noticeId;
	private int rankType;
	private PublicNoticeRankPage dayRankView;
	private PublicNoticeRankPage totalRankView;
	private final int TAB_DAY = 0, TAB_TOTAL = 1;
	private int currentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_notice_all_rank);
		activity = PublicNoticeAllRankActivity.this;
		// -1 is kept when no id is passed and is handed unchanged to both rank pages.
		noticeId = getIntent().getLongExtra("id", -1);
		rankType = getIntent().getIntExtra("type", 0);
		// Type 0 opens the total tab (index 1); any other type opens the day tab (index 0).
		currentPage = rankType == 0 ? 1 : 0;
		initViews();
	}

	private void initViews() {
		setTheme((RelativeLayout) findViewById(R.id.rl_root));
		findViewById(R.id.button_back).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setIndicatorWidthSelfAdaption(true);
		indicator.setTabColors(getResources().getColor(R.color.color_333333),
				getResources().getColor(R.color.trans));
		indicator.setBackgroundColor(getResources().getColor(R.color.white));
		RankPagerAdapter adapter = new RankPagerAdapter();
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(pageChangeListener);
		indicator.setCurrentItem(currentPage);
		
		UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back), this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.button_back:
				close();
				break;
			default:
				break;
		}
	}
	
	private class RankPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return tabTitles.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}

		/**
		 * Left empty, so pages are never removed from the container here; instantiateItem hands
		 * back the same cached views.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			// The day page gets 1 and the total page gets 0 as its second argument, the reverse of
			// the tab indices.
			if (position == TAB_DAY) {
				if (dayRankView == null) {
					dayRankView = new PublicNoticeRankPage(activity, 1, noticeId);
				}
				v = dayRankView.getRootView();
			} else if (position == TAB_TOTAL) {
				if (totalRankView == null) {
					totalRankView = new PublicNoticeRankPage(activity, 0, noticeId);
				}
				v = totalRankView.getRootView();
			}
			// addView throws when the view already has a parent, as a cached view still attached
			// can. In that case the view is removed from the container and added again.
			try {
				container.addView(v);
			} catch (Exception e) {
				container.removeView(v);
				container.addView(v);
			}
			return v;
		}
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			setIsGestureViewEnable(currentPage == TAB_DAY ? true : false);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
}
