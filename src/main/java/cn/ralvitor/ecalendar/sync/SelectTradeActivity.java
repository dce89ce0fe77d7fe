/*
 * Shows the str_trade_list entries in a grid sized for three items per row and highlights the
 * entry whose id came in as the "id" extra. Tapping an entry returns its id and name to the
 * caller. Each array entry is an "id-name" string split on "-", both by the adapter for display
 * and by the click listener for the result.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class SelectTradeActivity extends EFragmentActivity implements View.OnClickListener {
	private Activity activity;
	private LinearLayout rootLayout;
	private ETIconButtonTextView btnBack;
	private GridView gridView;
	private TradeAdapter tradeAdapter;
	private int itemWidth;
	private String[] tradeNames;
	/**
	 * -1 until onCreate reads the "id" extra; -1 is also the default when the extra is absent.
	 */
	private int selectedId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.layout_select_trade);
		selectedId = this.getIntent().getIntExtra("id",-1);
		initViews();
	}

	private void initViews() {
		// Splits the screen width, minus 60dp of spacing, into three. For example, if dipToPx
		// gives 180 on a 1080-pixel-wide screen, each item is (1080 - 180) / 3 = 300 pixels.
		itemWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 60.0F)) / 3;
		tradeNames = getResources().getStringArray(R.array.str_trade_list);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		setTheme(rootLayout);
		btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
		gridView = (GridView) findViewById(R.id.gridView);
		btnBack.setOnClickListener(this);
		tradeAdapter = new TradeAdapter();
		gridView.setAdapter(tradeAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// Both id and name are returned as strings. If an entry has no "-", items[1]
				// throws; the exception is printed, no result is set and the screen stays open.
				try{
					String temp =  tradeNames[position];
					String[] items =  temp.split("-");
					Intent mIntent = new Intent();  
					mIntent.putExtra("id",items[0]);  
					mIntent.putExtra("name",items[1]);  
					setResult(RESULT_OK, mIntent);
					close();
				}catch(Exception e){
					e.printStackTrace();
				}

			}});
	}

	private class TradeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tradeNames.length;
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < tradeNames.length) {
				return tradeNames[position];
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TradeViewHolder holder;
			// The width is applied only when a view is inflated; recycled views keep the width
			// they were given then.
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.layout_select_trade_item, null);
				holder = new TradeViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.cityLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_city);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.cityLayout
						.getLayoutParams();
				lp.width = itemWidth;
				convertView.setTag(holder);
			} else {
				holder = (TradeViewHolder) convertView.getTag();
			}
			String tmp = tradeNames[position];
			String[] items = tmp.split("-");
			// selectedId is turned into a string to compare with the id part. For example, 7
			// becomes "7" and matches an entry "7-name". The matching entry gets the primary
			// colour border and text; the others are grey.
			if(items[0].equals(""+selectedId)){
				UiUtils.setBorderBackground(holder.cityLayout, 1,
						AppPaths.COLOR_PRIMARY, AppPaths.COLOR_PRIMARY,
						-1, -1,
						UiUtils.dipToPx(activity, 4.0F));
				holder.title.setTextColor(AppPaths.COLOR_PRIMARY);
			}else{
				UiUtils.setBorderBackground(holder.cityLayout, 1,
						activity.getResources().getColor(R.color.color_ADADAD),
						activity.getResources().getColor(R.color.color_ADADAD),
						-1, -1,
						UiUtils.dipToPx(activity, 4.0F));
				holder.title.setTextColor(activity.getResources().getColor(R.color.color_666666));
			}
			// Only the name part after the first "-" is shown; any later parts are dropped.
			holder.title.setText(items[1]);
			return convertView;
		}

	}

	private class TradeViewHolder {
		TextView title;
		LinearLayout cityLayout;
	}

	@Override
	public void onClick(View v) {
		// Closing without setResult leaves the caller with the default cancelled result.
		if (v == btnBack) {
			close();
		}
	}

}
