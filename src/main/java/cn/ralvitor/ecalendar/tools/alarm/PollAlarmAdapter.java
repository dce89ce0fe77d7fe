/*
 * Lists the days of a shift-rotation alarm, one row per PollAlarmBean, showing the 1-based day
 * number, the reminder type name and the time as HH:MM or a no-reminder label. The caller hands
 * over its list through setPollBeans, and the adapter keeps and edits that same list rather than a
 * copy. Tapping a row's type/time area opens a PollTypeTimeDialog filled from that row's bean. The
 * chosen type and time are written straight into the bean and the list is redrawn.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class PollAlarmAdapter extends BaseAdapter {

	private Activity activity;
	private String[] pollTypeNames;
	private ArrayList<PollAlarmBean> pollBeans;

	public PollAlarmAdapter(Activity activity) {
		this.activity = activity;
		// Type names are looked up by pollType, and getView clamps pollType to 0-3, so this array
		// needs at least four entries.
		pollTypeNames = activity.getResources().getStringArray(R.array.alarm_poll_type);
	}

	public void setPollBeans(ArrayList<PollAlarmBean> pollBeans) {
		this.pollBeans = pollBeans;
	}

	@Override
	public int getCount() {
		// Before setPollBeans is called the list is null and the adapter shows no rows.
		return pollBeans != null ? pollBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= getCount()) {
			return null;
		} else {
			PollItemHolder holder = null;
			// A row is inflated only when there is no recycled view or the recycled view carries
			// no holder; otherwise the cached child views are reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_poll_alarm, null);
				holder = new PollItemHolder();
				holder.indexText = (TextView) convertView.findViewById(R.id.text_index);
				holder.typeTimeText = (TextView) convertView.findViewById(R.id.text_type_time);
				holder.typeTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_type_time);
				holder.lineImage = (ImageView) convertView.findViewById(R.id.image_line);
				convertView.setTag(holder);
			} else {
				holder = (PollItemHolder) convertView.getTag();
			}
			final PollAlarmBean pollBean = pollBeans.get(position);
			// A fresh listener is attached on every bind so that a recycled row opens the dialog
			// for the bean now at this position, not the one it showed earlier.
			holder.typeTimeLayout.setOnClickListener(new PollItemClickListener(pollBean, position, holder));
			holder.indexText.setText(String.format(activity.getResources().getString(R.string.alarm_poll_index), position + 1));
			StringBuilder timeText = new StringBuilder();
			// An out-of-range type is reset in the bean itself, not just for display, so the
			// corrected value is what later gets saved.
			if (pollBean.pollType < 0 || pollBean.pollType > 3) {
				pollBean.pollType = 0;
			}
			timeText.append(pollTypeNames[pollBean.pollType]);
			timeText.append("   ");
			// pollTime counts minutes from midnight, so 450 gives 450/60 = 7 and 450%60 = 30,
			// shown as "07:30"; a negative value means no reminder.
			if (pollBean.pollTime < 0) {
				timeText.append(activity.getResources().getString(R.string.noNotice));
			} else {
				timeText.append(UiUtils.formatTwoDigits(pollBean.pollTime / 60)).append(":").append(UiUtils.formatTwoDigits(pollBean.pollTime % 60));
			}
			holder.typeTimeText.setText(timeText.toString());
			// The divider is hidden only under the last row.
			if(position==getCount()-1){
				holder.lineImage.setVisibility(View.GONE);
			}else{
				holder.lineImage.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class PollItemHolder {
		TextView indexText;
		TextView typeTimeText;
		LinearLayout typeTimeLayout;
		ImageView lineImage;
	}

	class PollItemClickListener implements View.OnClickListener {

		PollAlarmBean pollBean;
		int index;
		PollItemHolder holder;

		public PollItemClickListener(PollAlarmBean pollBean, int index, PollItemHolder holder) {
			super();
			this.pollBean = pollBean;
			this.index = index;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (holder != null && pollBean != null) {
				if (v == holder.typeTimeLayout) {
					showTimePicker(pollBean, index);
				}
			}
		}
	}

	/**
	 * The dialog's callback writes into the same bean object the editor holds, so
	 * notifyDataSetChanged is all that is needed to show the new text.
	 */
	private void showTimePicker(final PollAlarmBean pollBean, final int index) {
		PollTypeTimeDialog typeDialog = new PollTypeTimeDialog(activity);
		typeDialog.setTitle(String.format(activity.getResources().getString(R.string.alarm_poll_index), index + 1));
		typeDialog.setTime(pollBean.pollType, pollBean.pollTime);
		typeDialog.setListener(new PollTypeTimeDialog.OnTimeSelectedListener() {

			@Override
			public void onTimeSelected(int typeId, int time) {
				pollBean.pollType = typeId;
				pollBean.pollTime = time;
				notifyDataSetChanged();
			}
		});
		typeDialog.show();
	}
}
