/*
 * Shows three tabbed pages (a NoticeFragment, a JieqiListFragment and a HolidayListFragment) in a
 * ViewPager driven by a TabPageIndicator. The view and adapter are built once in onCreate and the
 * same view is returned from onCreateView. Page changes are passed to an optional
 * TabSelectListener and tell the first page whether it is the selected one. Page start and end
 * analytics events are sent on resume and pause.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import com.analytics.agent.AnalyticsTracker;

public class FestivalJieqiFragment extends BaseFragment {

	private View rootView;

	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;

	private String[] tabTitles;

	private NoticeFragment festivalFragment;
	private JieqiListFragment jieqiFragment;
	private HolidayListFragment customFragment;

	private TabSelectListener pageListener;

	/**
	 * Last selected tab position; read when the first page is created to tell it whether it starts
	 * selected.
	 */
	private int currentPage = 0;

	public static FestivalJieqiFragment newInstance() {
		return new FestivalJieqiFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are built in onCreate, which needs getActivity to be non-null there, so
		// onCreateView only hands back the cached view.
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view is detached from any earlier parent before being returned, since a view
		// can have only one parent.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		AnalyticsTracker.onPageStart("main.recordView.holiday");
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsTracker.onPageEnd("main.recordView.holiday");
	}

	public void initViews() {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fes_jieqi_list, null);
		tabTitles = getActivity().getResources().getStringArray(R.array.fes_and_jieqi_type);

		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		tabIndicator.setIndicatorWidthSelfAdaption(true);
		tabIndicator.setTabColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.trans));
		tabIndicator.setBackgroundColor(getResources().getColor(R.color.white));

		// The adapter uses the child fragment manager, so the pages belong to this fragment.
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);

		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(pageChangeListener);
		// Starts on the first tab without a scroll animation.
		tabIndicator.setCurrentItem(0, false);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			currentPage = position;
			if (pageListener != null) {
				pageListener.onTabSelected(position);
			}
			if (festivalFragment != null) {
				// Only the first page is told when it becomes or stops being the visible tab.
				festivalFragment.setPageSelected(position == 0);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages are created lazily and cached in fields; positions other than 0 to 2 return
			// null.
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (festivalFragment == null) {
					festivalFragment = NoticeFragment.newInstance(currentPage == position, -7);
				}
				fragment = festivalFragment;
				break;
			case 1:
				if (jieqiFragment == null) {
					jieqiFragment = JieqiListFragment.newInstance();
				}
				fragment = jieqiFragment;
				break;
			case 2:
				if (customFragment == null) {
					customFragment = HolidayListFragment.newInstance();
				}
				fragment = customFragment;
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem can return a fragment the manager already holds, for example
			// after recreation, without calling getItem, so the fields are filled from it to keep
			// them pointing at the live pages.
			Object obj = super.instantiateItem(container, position);
			switch (position) {
			case 0:
				if (festivalFragment == null) {
					festivalFragment = (NoticeFragment) obj;
				}
				break;
			case 1:
				if (jieqiFragment == null) {
					jieqiFragment = (JieqiListFragment) obj;
				}
				break;
			case 2:
				if (customFragment == null) {
					customFragment = (HolidayListFragment) obj;
				}
				break;
			default:
				obj = null;
				break;
			}
			return obj;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The titles come from a string array, so the tab count equals its length and each
			// title is shown upper-cased.
			return tabTitles[position % tabTitles.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}
	}

	public void setPageListener(TabSelectListener pageListener) {
		this.pageListener = pageListener;
	}
}
