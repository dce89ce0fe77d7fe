/*
 * Pages through a caller-supplied list of fragments, with titles kept in a separate list.
 * setFragments swaps the list, sets a new id offset and notifies, and getItemPosition returning
 * POSITION_NONE makes the pager rebuild every page after that notify. instantiateItem casts each
 * page to LifeTabFragment and gives it the page listener, so every fragment in the list must be of
 * that type.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.MainDataListController;
import cn.ralvitor.ecalendar.tools.life.bean.NamedLink;

import java.util.ArrayList;
import java.util.List;

public class LifeTabPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;
	private MainDataListController.OnPageListener pageListener;
	private List<NamedLink> titles;
	private long idOffset;

	public LifeTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// A position out of range, or no list, gives null instead of throwing.
		if (fragments != null && position > -1 && position < fragments.size()) {
			return fragments.get(position);
		}
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles != null && position > -1 && position < titles.size()) {
			return titles.get(position).name;
		}
		return "";
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class returns a fragment already held by the FragmentManager under the same
		// item id, or calls getItem otherwise; both cases pass through here and get the listener.
		LifeTabFragment fragment = (LifeTabFragment) super.instantiateItem(container, position);
		if (fragment != null) {
			fragment.setScrollCallback(pageListener);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}

	// The offset changes on every new fragment list so stale fragments are not reused
	@Override
	public long getItemId(int position) {
		return super.getItemId(position) + idOffset;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is treated as gone on each notify, so the pager drops old fragments and
		// instantiates the new ones.
		return POSITION_NONE;
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		// Taken from the current time, so ids from an earlier fragment list differ from the new
		// ones.
		idOffset = System.currentTimeMillis();
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	public void setTitles(List<NamedLink> titles) {
		// Does not notify, so titles set before setFragments are picked up by that call's notify.
		this.titles = titles;
	}

	public void setPageListener(MainDataListController.OnPageListener pageListener) {
		// Applied only in instantiateItem, so it should be set before pages are created.
		this.pageListener = pageListener;
	}
}
