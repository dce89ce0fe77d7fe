/*
 * Dialog listing strings, with a check icon on the selected index and an optional centered title
 * header. showList copies the array into items, replaces any previous header, and creates the
 * adapter on the first call or refreshes it on later calls. It then sets the click listener and
 * content view, so the same ListView is reused each time. Touches that reach the dialog itself
 * cancel it.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class ListDialog extends Dialog {
	private LayoutInflater inflater;
	private Context context;
	public ListView listView;
	private View contentView;
	private ListDialogAdapter adapter;
	private TextView titleView;
	public ArrayList<String> items = new ArrayList<String>();
	/**
	 * The row whose check icon is visible; it is compared with adapter positions, which start at
	 * 0.
	 */
	public int selectedIndex = 0;

	public ListDialog(Context con) {
		super(con, R.style.no_background_dialog);
		context = con;
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.list_dialog_main, null);
		listView = (ListView) contentView.findViewById(R.id.listView);
	}

	public void showList(String[] its, AdapterView.OnItemClickListener itemClickListener, int selectedIndex, String title) {
		// The adapter reads this field on every call, so replacing the list and then notifying is
		// enough to show new items.
		items = new ArrayList<>();
		this.selectedIndex = selectedIndex;

		for (int i = 0; i < its.length; i++) {
			items.add(its[i]);
		}
		// Removing the old header keeps repeated calls from stacking titles.
		if (titleView != null) {
			listView.removeHeaderView(titleView);
			titleView = null;
		}
		// A null or empty title adds no header.
		if (!TextUtils.isEmpty(title)) {
			LinearLayout layout = new LinearLayout(ApplicationManager.appContext);
			TextView textView_title = new TextView(context);
			textView_title.setHeight(UiUtils.dipToPx(context, 42f));
			textView_title.setGravity(Gravity.CENTER);
			textView_title.setText(title);
			textView_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
			textView_title.setTextColor(context.getResources().getColor(R.color.color_999999));
			layout.setBackgroundColor(Color.WHITE);
			// With a header present, ListView counts the header in the positions passed to
			// itemClickListener, so item i arrives as i + 1.
			listView.addHeaderView(textView_title);
			titleView = textView_title;
		}
		if (adapter == null) {
			adapter = new ListDialogAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		listView.setOnItemClickListener(itemClickListener);
		this.setContentView(contentView);
	}

	public void showList(String[] its, AdapterView.OnItemClickListener itemClickListener, int selectedIndex) {
		showList(its, itemClickListener, selectedIndex, "");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		cancel();
		return super.onTouchEvent(event);
	}

	class ListDialogAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(context);
			ListItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_dialog_setting, null);
				holder = new ListItemHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.textView_0);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.imageview_ok);
				convertView.setTag(holder);
			} else {
				holder = (ListItemHolder) convertView.getTag();
			}
			holder.textView.setText(items.get(position));

			// Only the row equal to selectedIndex shows the check; every other row hides it, so
			// recycled rows never keep a stale check.
			if (ListDialog.this.selectedIndex == position)
				holder.checkIcon.setVisibility(View.VISIBLE);
			else
				holder.checkIcon.setVisibility(View.GONE);
			return convertView;
		}
	}

	class ListItemHolder {
		TextView textView;
		ImageView checkIcon;
	}
}
