/*
 * Presents festival reminder lists as pages of a ViewPager under a TabPageIndicator, with one page
 * per title in the festival_type_ array and up to four NoticeListFragment pages kept in fields.
 * The current page index decides which list is marked selected, in onResume, in onPause and on
 * every page change. Whenever the page changes or any list reports it is ready, the visible page's
 * ListView goes to the host activity if it implements RecordListener. Page changes are also passed
 * to an optional TabSelectListener.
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
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.tools.record.RecordListener;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;

import com.analytics.agent.AnalyticsTracker;

/**
 * 节日提醒
 */
public class NoticeTabFragment extends BaseFragment {
    private View rootView;

    /**
     * Index of the visible page; it starts at 0 and only onPageSelected changes it.
     */
    private int currentPage = 0;
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    private String[] titles;

    /**
     * Filled either by getItem when the pager builds a page or by instantiateItem when the pager
     * reuses an existing one; null until then, so every use checks for null.
     */
    private NoticeListFragment firstFragment;
    private NoticeListFragment secondFragment;
    private NoticeListFragment thirdFragment;
    private NoticeListFragment fourthFragment;

    /**
     * Stays null when the host activity is not a RecordListener, which makes notifyHost do
     * nothing.
     */
    private RecordListener host;
    private TabSelectListener pageListener;

    public static NoticeTabFragment newInstance(boolean isSelect) {
        NoticeTabFragment fragment = new NoticeTabFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSelect", isSelect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The cast throws ClassCastException for other activities, and the catch leaves host
            // null.
            host = (RecordListener) getActivity();
        } catch (Exception e) {
            // host activity does not implement RecordListener
        }
        // The view is built here rather than in onCreateView, so it exists once per fragment
        // instance and is returned again on each onCreateView.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is detached from its old parent, because a view can have only one
        // parent.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup p = (ViewGroup) rootView.getParent();
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page that matches currentPage is marked selected; pages not yet created are
        // skipped.
        if (firstFragment != null) {
            firstFragment.setSelectedState(currentPage == 0);
        }
        if (secondFragment != null) {
            secondFragment.setSelectedState(currentPage == 1);
        }
        if (thirdFragment != null) {
            thirdFragment.setSelectedState(currentPage == 2);
        }
        if (fourthFragment != null) {
            fourthFragment.setSelectedState(currentPage == 3);
        }
        // Paired with onPageEnd in onPause under the same page name.
        AnalyticsTracker.onPageStart("main.recordView.festival");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the selected state of every list.
        if (firstFragment != null) {
            firstFragment.setSelectedState(false);
        }
        if (secondFragment != null) {
            secondFragment.setSelectedState(false);
        }
        if (thirdFragment != null) {
            thirdFragment.setSelectedState(false);
        }
        if (fourthFragment != null) {
            fourthFragment.setSelectedState(false);
        }
        AnalyticsTracker.onPageEnd("main.recordView.festival");
    }

    public void initViews() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_notice_list, null);
        // The number of titles sets the page count; only positions 0 to 3 get a list fragment.
        titles = getActivity().getResources().getStringArray(R.array.festival_type_);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        indicator.setIndicatorWidthSelfAdaption(true);
        indicator.setTabColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.trans));
        indicator.setBackgroundColor(getResources().getColor(R.color.white));
        // Uses this fragment's child fragment manager, so pages are owned by this fragment, not by
        // the activity.
        NoticePagerAdapter adapter = new NoticePagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);
        // currentPage is still 0 at first creation, so the first tab starts selected.
        indicator.setCurrentItem(currentPage, false);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // currentPage is updated before notifyHost, which reads it to choose the list.
            currentPage = position;
            if (pageListener != null) {
                pageListener.onTabSelected(position);
            }
            if (firstFragment != null) {
                firstFragment.setSelectedState(position == 0);
            }
            if (secondFragment != null) {
                secondFragment.setSelectedState(position == 1);
            }
            if (thirdFragment != null) {
                thirdFragment.setSelectedState(position == 2);
            }
            if (fourthFragment != null) {
                fourthFragment.setSelectedState(position == 3);
            }
            notifyHost();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Every list page gets this listener. Whichever list becomes ready, notifyHost hands over the
     * current page's ListView, not necessarily the list that reported.
     */
    private NoticeListFragment.OnListReadyListener refreshListener = new NoticeListFragment.OnListReadyListener() {
        @Override
        public void onListReady(ListView listView) {
            notifyHost();
        }
    };

    /**
     * Only pages 0 to 3 are handled; any other currentPage value does nothing.
     */
    private void notifyHost() {
        switch (currentPage) {
            case 0:
                if (firstFragment != null && host != null) {
                    host.onListReady(firstFragment.getListView());
                }
                break;
            case 1:
                if (secondFragment != null && host != null) {
                    host.onListReady(secondFragment.getListView());
                }
                break;
            case 2:
                if (thirdFragment != null && host != null) {
                    host.onListReady(thirdFragment.getListView());
                }
                break;
            case 3:
                if (fourthFragment != null && host != null) {
                    host.onListReady(fourthFragment.getListView());
                }
                break;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Pages live in the child fragment manager and are cached in the four fields, so getItem
     * builds each fragment only the first time.
     */
    class NoticePagerAdapter extends FragmentPagerAdapter {

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (firstFragment == null) {
                        // Each page gets its own fixed negative code, and the page that is current
                        // at creation starts selected.
                        firstFragment = NoticeListFragment.newInstance(currentPage == position, -8, refreshListener);
                    }
                    fragment = firstFragment;
                    break;
                case 1:
                    if (secondFragment == null) {
                        secondFragment = NoticeListFragment.newInstance(currentPage == position, -4, refreshListener);
                    }
                    fragment = secondFragment;
                    break;
                case 2:
                    if (thirdFragment == null) {
                        thirdFragment = NoticeListFragment.newInstance(currentPage == position, -5, refreshListener);
                    }
                    fragment = thirdFragment;
                    break;
                case 3:
                    if (fourthFragment == null) {
                        fourthFragment = NoticeListFragment.newInstance(currentPage == position, -6, refreshListener);
                    }
                    fragment = fourthFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class first looks for a fragment already in the fragment manager, such as
            // one restored after recreation, and calls getItem only if none exists. This switch
            // captures such a fragment into its field as well.
            Object fragment = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    if (firstFragment == null) {
                        firstFragment = (NoticeListFragment) fragment;
                    }
                    break;
                case 1:
                    if (secondFragment == null) {
                        secondFragment = (NoticeListFragment) fragment;
                    }
                    break;
                case 2:
                    if (thirdFragment == null) {
                        thirdFragment = (NoticeListFragment) fragment;
                    }
                    break;
                case 3:
                    if (fourthFragment == null) {
                        fourthFragment = (NoticeListFragment) fragment;
                    }
                    break;
                default:
                    // Positions beyond 3 have no list fragment and return null.
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the title array.
            return titles[position % titles.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * Optional; when set, onPageSelected reports each new position to it.
     */
    public void setPageListener(TabSelectListener pageListener) {
        this.pageListener = pageListener;
    }
}
