package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

/**
 * Rows of the praise records of one wish: who watered it and when. Records after the owner's last
 * read time are marked new.
 */
public class WishRecordAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<WishRecord> records = new ArrayList<WishRecord>();
	private long lastReadTime;
	private long wishId;
	private String statTag = "";

	public WishRecordAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<WishRecord> records, long lastReadTime, long wishId, String statTag) {
		this.records = records;
		this.lastReadTime = lastReadTime;
		this.wishId = wishId;
		setStatTag(statTag);
	}

	public void setStatTag(String tag) {
		statTag = tag == null ? "" : tag;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(activity);
			int padding = UiUtils.dipToPx(activity, 12);
			row.setPadding(padding, padding, padding, padding);
			row.setTextSize(15);
		}
		WishRecord record = records.get(position);
		boolean isNew = record.time > lastReadTime;
		row.setTextColor(activity.getResources().getColor(isNew ? R.color.color_Fa7C3F : R.color.gray2));
		row.setText(record.nickName + " 为心愿浇了水  " + UiUtils.formatTime(record.time));
		return row;
	}
}
