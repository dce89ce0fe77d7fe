package cn.ralvitor.ecalendar.tools.astro.wheelview;

import android.widget.BaseAdapter;

/**
 * Adapter of a WheelView: it is told which list position is selected and how to bring a position
 * to the middle row.
 */
public abstract class WheelAdapter extends BaseAdapter {

	public abstract void setSelectedIndex(int index);

	public abstract void scrollToPosition(WheelListView wheelListView, int position);
}
