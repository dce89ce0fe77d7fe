/*
 * A borderless dialog that lists the given strings and passes a tapped row to the caller's
 * listener, closing itself afterwards. The constructor copies the array into items and builds the
 * ListView, whose adapter reads the items list directly for its count and row text. Any touch the
 * dialog itself receives cancels it.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class ListDialog extends Dialog {		

	private Activity activity;
	private OnItemClickListener itemClickListener;
	public ListView listView;
	public ArrayList<String> items = new ArrayList<String>();

	/**
	 * strings must be non-null; its order becomes the row order and the position reported to the
	 * listener.
	 */
	public ListDialog(Activity activity,String[] strings, OnItemClickListener listener) {
		super(activity, R.style.no_background_dialog);
		this.activity = activity;
		this.itemClickListener = listener;
		items = new ArrayList<String>();
		for(int i = 0; i<strings.length; i++){
			items.add(strings[i]);
		}
		initListView();
	}
	
	private void initListView(){
		listView = new ListView(activity);
		listView.setSelector(R.drawable.blank);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDividerHeight(0);
		listView.setBackgroundResource(R.drawable.white_cards_bg);
		listView.setAdapter(new ListAdapter());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(itemClickListener != null){
					itemClickListener.onItemClick(parent, view, position, id);
				}
				// Dismissed after the listener runs, so every tap closes the dialog even when no
				// listener was given.
				dismiss();
			}
		});
		// Width is the screen width from AppPaths minus 80 dp, leaving a margin around the card.
		setContentView(listView, new LinearLayout.LayoutParams(AppPaths.screenWidth - UiUtils.dipToPx(getContext(), 80), LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Dialog only receives touches that no view inside it consumed, such as those outside the
		// list, so these close it.
		cancel();
		return super.onTouchEvent(event);
	}
	
	class ListAdapter extends BaseAdapter {

		LayoutInflater inflater;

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through the ViewHolder tag, so a row is inflated only when no
			// recycled view is passed in.
			inflater = LayoutInflater.from(activity);

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_dialog_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.TextView01);
				holder.iconView = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// With three items, positions 0 and 1 show the icon and position 2, being greater than
			// 3 - 2 = 1, hides it.
			holder.titleView.setText(items.get(position));
			// the last item has no divider image
			holder.iconView.setVisibility(position>items.size()-2?View.GONE:View.VISIBLE);

			return convertView;
		}
	}

	class ViewHolder {
		TextView titleView;
		ImageView iconView;
	}
}
