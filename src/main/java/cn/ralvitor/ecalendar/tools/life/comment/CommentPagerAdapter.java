/*
 * Supplies pager fragments and titles from arrays that the caller sets, and binds each
 * instantiated page to the header callback given through attachCallback. Every data change drops
 * all pages. getItemPosition always reports POSITION_NONE, and getItemId adds the time of the last
 * setFragments call. As a result, fragments from a new list get new ids instead of reusing the
 * ones cached under the old ids.
 */
package cn.ralvitor.ecalendar.tools.life.comment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.view.headerviewpager.HeaderPagerCallback;
import cn.ralvitor.ecalendar.common.view.headerviewpager.InnerScrollerListener;
import cn.ralvitor.ecalendar.common.view.headerviewpager.ScrollablePage;

import java.util.ArrayList;

public class CommentPagerAdapter extends FragmentPagerAdapter implements InnerScrollerListener {

    private ArrayList<Fragment> fragments;
    private String[] titles;
    private long refreshTime;
    private HeaderPagerCallback pageListener;

    public CommentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A null list or an out-of-range position yields null rather than throwing.
        if (fragments != null && position > -1 && position < fragments.size()) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null && position > -1 && position < titles.length) {
            return titles[position];
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This cast requires every supplied fragment to implement ScrollablePage.
        ScrollablePage page = (ScrollablePage) super.instantiateItem(container, position);
        if (pageListener != null && page != null) {
            page.bindCallback(pageListener, position);
        }
        return page;
    }

    @Override
    public long getItemId(int position) {
        // The base id is the position, so after setFragments at time T, position 1 maps to id T+1.
        // The fragment tag then differs from the previous list's, and a new fragment is attached.
        return super.getItemId(position) + refreshTime;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        // The timestamp must change before notifyDataSetChanged so that re-instantiated pages get
        // the new ids.
        refreshTime = System.currentTimeMillis();
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    /**
     * Does not notify. Titles are read the next time the pager asks for them.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public void attachCallback(HeaderPagerCallback callback) {
        // Only pages instantiated after this call receive the callback.
        pageListener = callback;
    }
}
