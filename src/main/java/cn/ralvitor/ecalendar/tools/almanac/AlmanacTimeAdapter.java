/*
 * Supplies list rows for the day's time periods, one row per ShiChenBean. Each row shows the
 * bean's text fields and a ji or xiong icon. One row, fixed when the adapter is built, is
 * highlighted with its own background and text colors. setItems copies the given list into the
 * adapter's own list.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ShiChenBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ViewHolder;

import java.util.ArrayList;

public class AlmanacTimeAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<ShiChenBean> items;
	/**
	 * Set only in the constructor. Changing the highlighted row needs a new adapter.
	 */
	private int selectedPosition;

	public AlmanacTimeAdapter(Activity ctx, int position) {
		items = new  ArrayList<ShiChenBean>();
		this.activity = ctx;
		this.selectedPosition = position;
	}

	/**
	 * Copies rather than keeps the caller's list, so later edits to that list do not reach the
	 * adapter. It does not call notifyDataSetChanged itself; the caller must.
	 */
	public void setItems(ArrayList<ShiChenBean> items) {
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across setItems calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Any failure while binding is logged and rethrown, so no unbound or stale row is returned.
		try{
			// Row views come from ViewHolder.obtain with the time_yiji_view layout, so each view
			// it returns must contain all the ids looked up below.
			ViewHolder holder = ViewHolder.obtain(activity, convertView, R.layout.time_yiji_view);
			v = holder.getRootView();
			LinearLayout root = (LinearLayout)holder.findView(R.id.linearLayout);
			ETAlmanacTextView tv_time_nong = (ETAlmanacTextView) holder.findView(R.id.tv_time_nong);
			ImageView iv_ji_xiong = (ImageView) holder.findView(R.id.iv_ji_xiong);
			TextView tv_time = (TextView) holder.findView(R.id.tv_time);
			TextView tv_chong = (TextView)holder.findView(R.id.tv_chong);
			TextView tv_zhushen = (TextView)holder.findView(R.id.tv_zhushen);
			TextView tx_yi = (TextView)holder.findView(R.id.tx_yi);
			TextView tx_ji = (TextView)holder.findView(R.id.tx_ji);
			
			ShiChenBean bean = (ShiChenBean)getItem(position);
			tv_time_nong.setText(bean.ganZhi);
			// Only jiXiong 1 gets the ji icon; every other value falls to the xiong icon.
			if (bean.jiXiong == 1) {
				iv_ji_xiong.setImageResource(R.drawable.ic_almanac_ji);
			} else {
				iv_ji_xiong.setImageResource(R.drawable.ic_almanac_xiong);
			}
			
			tv_time_nong.setText(bean.ganZhi);
			tv_time.setText(bean.shiChen);
			tv_chong.setText(bean.chongSha);
			tv_zhushen.setText(bean.shenSha);
			tx_yi.setText(bean.yi);
			tx_ji.setText(bean.ji);

			// Both branches set the same three text colors, so a reused row never keeps the other
			// state's colors. The shen-sha, yi and ji texts keep the layout's colors in both
			// states.
			if (selectedPosition == position) {
				root.setBackgroundColor(Color.parseColor("#f9f7f3"));
				tv_time_nong.setTextColor(AppPaths.COLOR_PRIMARY);
				tv_time.setTextColor(AppPaths.COLOR_PRIMARY);
				tv_chong.setTextColor(AppPaths.COLOR_PRIMARY);
				
			} else {
				root.setBackgroundColor(Color.WHITE);
				tv_time_nong.setTextColor(activity.getResources().getColor(R.color.gray5));
				tv_time.setTextColor(activity.getResources().getColor(R.color.gray3));
				tv_chong.setTextColor(activity.getResources().getColor(R.color.gray3));
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		return v;
	}
}
