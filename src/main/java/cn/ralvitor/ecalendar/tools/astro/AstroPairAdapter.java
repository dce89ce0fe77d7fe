/*
 * Feeds a wheel picker with rows that pair a sign name with its date text, repeating the two
 * arrays without end. getCount reports Integer.MAX_VALUE and every position is reduced modulo the
 * sign count, so the wheel never reaches an end in either direction. setData must be called before
 * the list draws. setSelectedIndex records the centered row and redraws so getView can enlarge it,
 * and scrollToPosition moves the wheel list to a given row.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.tools.astro.wheelview.WheelAdapter;
import cn.ralvitor.ecalendar.tools.astro.wheelview.WheelListView;
import cn.ralvitor.ecalendar.tools.astro.wheelview.WheelView;

/**
 * Displays the astro type name and date range for a wheel list view.
 */
public class AstroPairAdapter extends WheelAdapter{

	private LayoutInflater inflater;

	private String[] signs, dates;

	/**
	 * Holds a raw wheel position, not a modulo index, so only that one row is highlighted.
	 */
	private int selectedIndex;

	public AstroPairAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}

	public void setData(String[] signs, String[] dates){
		this.signs= signs;
		this.dates = dates;
	}

	@Override
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public void scrollToPosition(final WheelListView wheelListView, final int position) {
		try {
			// Posting defers the scroll until the list's queued work has run. The target row lands
			// one WheelView.itemHeight below the top, animated over 200 ms on API 11 and up.
			wheelListView.post(new Runnable() {
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= 11){
						wheelListView.smoothScrollToPositionFromTop(position, WheelView.itemHeight, 200);
					}else{
						wheelListView.setSelectionFromTop(position, WheelView.itemHeight);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 12 signs, position 25 maps to index 1.
		return signs[position % signs.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PairViewHolder holder;
		if (convertView == null){
			holder = new PairViewHolder();
			convertView = inflater.inflate(R.layout.astro_pair_item, null);
			convertView.setTag(holder);
			holder.signText = (TextView) convertView.findViewById(R.id.tv_astro);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.container = (LinearLayout) convertView.findViewById(R.id.layout);
		}else{
			holder = (PairViewHolder) convertView.getTag();
		}
		holder.signText.setText(signs[position % signs.length]);
		holder.dateText.setText(dates[position % signs.length]);

		// The selected row renders at full scale and opacity, and every other row at 0.8 of both.
		float alpha = 0.8f;
		if (selectedIndex == position) alpha = 1.0f;

		// emphasize the selected item
		com.nineoldandroids.view.ViewHelper.setScaleX(holder.container, alpha);
		com.nineoldandroids.view.ViewHelper.setScaleY(holder.container, alpha);
		com.nineoldandroids.view.ViewHelper.setAlpha(holder.container, alpha);
		return convertView;
	}

	private class PairViewHolder{
		public LinearLayout container;
		public TextView signText;
		public TextView dateText;
	}

}
