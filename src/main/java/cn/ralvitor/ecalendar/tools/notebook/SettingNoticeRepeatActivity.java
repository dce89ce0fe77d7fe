/*
 * Lets the user choose how a reminder repeats: one of the festivalCycles_short names in a list, or
 * a custom set of weekdays picked in SettingNoticeRepeatYourselfActivity. The state is the cycle
 * index plus cycleWeek, a number built from seven weekday flags. Picking a list row sets cycle to
 * that row and clears the weekdays; a custom pick sets cycle to 3 and clears every list check. On
 * close, cycle and cycleWeek are returned as the RESULT_OK result under the same extra keys that
 * start uses.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class SettingNoticeRepeatActivity extends EFragmentActivity implements View.OnClickListener {

	private ETIconButtonTextView backButton;
	private TextView finishButton;
	private ListView mListView;
	/**
	 * Index of the chosen list row, or 3 for a custom weekday set; initData also checks row 3 when
	 * cycle is 3 and the list has that row.
	 */
	private int cycle = 0;
	/**
	 * Weekday flags packed by encodeWeekdays; it is only meaningful when cycle is 3 and is reset
	 * to 0 when a list row is picked.
	 */
	private int cycleWeek = 0;
	/**
	 * The custom weekday row is shown only when this is 1; the value is not returned in the
	 * result.
	 */
	private int isNormal = 1;
	private RelativeLayout customRepeatLayout;
	private TextView customRepeatView;
	private ArrayList<RepeatItem> items = new ArrayList<RepeatItem>();
	private RepeatAdapter adapter;
	private String[] cycleNames;

	boolean[] selectedWeekdays = { false, false, false, false, false, false, false };// 标记哪几天被选中

	/**
	 * The caller passes the current repeat settings; the edited ones come back to the fragment's
	 * onActivityResult under requestCode.
	 */
	public static void start(Fragment fragment, int requestCode, int cycle, int cycleWeek, int isNormal) {
		Intent intent = new Intent(fragment.getActivity(), SettingNoticeRepeatActivity.class);
		intent.putExtra("INTENT_CYCLE", cycle);
		intent.putExtra("INTENT_CYCLE_WEEK", cycleWeek);
		intent.putExtra("INTENT_IS_NORMAL", isNormal);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notice_repeat);
		initData();

		initViews();
	}

	private void initData() {
		cycle = getIntent().getIntExtra("INTENT_CYCLE", 0);
		cycleWeek = getIntent().getIntExtra("INTENT_CYCLE_WEEK", 0);
		isNormal = getIntent().getIntExtra("INTENT_IS_NORMAL", 1);
		cycleNames = getResources().getStringArray(R.array.festivalCycles_short);
		// Makes one RepeatItem per name and pre-checks the row whose index equals cycle.
		for (int i = 0; i < cycleNames.length; i++) {
			RepeatItem item = new RepeatItem();
			item.label = cycleNames[i];
			if (cycle == i) {
				item.selected = true;
			}
			items.add(item);
		}
	}

	private void initViews() {
		RelativeLayout rootView = (RelativeLayout) findViewById(R.id.ll_root);
		setTheme(rootView);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		finishButton = (TextView) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);

		customRepeatView = (TextView) findViewById(R.id.text_by_yourself);
		// A custom repeat rebuilds both the label and the weekday flags from cycleWeek, so the
		// picker opens with the current days.
		if (cycle == 3) {
			customRepeatView.setText(UiUtils.getCycleWeekText(cycleWeek));
			String temp = UiUtils.intToBinary(cycleWeek);
			selectedWeekdays = UiUtils.binaryStringToBooleans(temp);
		}

		customRepeatLayout = (RelativeLayout) findViewById(R.id.ll_repeat_yourself);
		customRepeatLayout.setOnClickListener(this);
		if (isNormal == 1) {
			customRepeatLayout.setVisibility(View.VISIBLE);
		} else {
			customRepeatLayout.setVisibility(View.GONE);
		}
		mListView = (ListView) findViewById(R.id.list_notice_repeat);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the already checked row are ignored, so tapping a list row cannot
				// uncheck it. Choosing another row drops any custom weekdays, sets cycle to the
				// position and leaves only that row checked; the flip on the tapped row always
				// checks it, since it was unchecked.
				if (position < items.size() && !items.get(position).selected) {
					selectedWeekdays = new boolean[] { false, false, false, false, false, false, false };
					customRepeatView.setText("");
					cycle = position;
					cycleWeek = 0;
					for (int i = 0; i < items.size(); i++) {
						if(i == position){
							items.get(i).selected = !items.get(i).selected;
						}else{
							items.get(i).selected = false;
						}
					}
					// items is the same list the adapter holds, so setItems only reassigns it and
					// notifyDataSetChanged redraws the checks.
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					finishButton.setVisibility(View.VISIBLE);
				}
			}
		});
		if (adapter == null) {
			adapter = new RepeatAdapter();
			adapter.setItems(items);
			mListView.setAdapter(adapter);
		} else {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.TextView01), this);
		UiUtils.applyTitleTheme(finishButton, this);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			close();
		} else if (v == customRepeatLayout) {
			// Sends the current weekday flags to the custom picker, whose answer arrives in
			// onActivityResult with request code 1000. The finish button appears as soon as the
			// picker opens, even if the picker is cancelled.
			Intent intent = new Intent(SettingNoticeRepeatActivity.this, SettingNoticeRepeatYourselfActivity.class);
			intent.putExtra("INTENT_SELECTED", selectedWeekdays);
			startActivityForResult(intent, 1000);
			finishButton.setVisibility(View.VISIBLE);
		} else if (v == finishButton) {
			close();
		}

	}

	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		Intent intent = new Intent();
		intent.putExtra("INTENT_CYCLE", cycle);
		intent.putExtra("INTENT_CYCLE_WEEK", cycleWeek);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Only a RESULT_OK answer from the weekday picker counts; the new flags are applied through
	 * message 2000 on the handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1000) {
				selectedWeekdays = data.getBooleanArrayExtra("INTENT_SELECTED");
				handler.sendEmptyMessage(2000);
			}
		}
	}

	/**
	 * Writes one digit per day in array order and lets UiUtils.binaryToInt read the string, e.g.
	 * only the first and last days give "1000001".
	 */
	private int encodeWeekdays(boolean[] weekdays) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < weekdays.length; i++) {
			if (weekdays[i]) {
				sb.append("1");
			} else {
				sb.append("0");
			}
		}
		return UiUtils.binaryToInt(sb.toString());
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A custom weekday set replaces any list choice: cycle becomes 3, cycleWeek is
			// re-encoded, the label shows UiUtils.getCycleText and every list check is cleared.
			case 2000:
				cycle = 3;
				cycleWeek = encodeWeekdays(selectedWeekdays);
				customRepeatView.setText(UiUtils.getCycleText(cycle, cycleWeek));
				for (int i = 0; i < items.size(); i++) {
					items.get(i).selected = false;
				}
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};

	class RepeatItem {
		String label = "";
		boolean selected = false;
	}

	class ViewHolder {
		TextView nameView;
		ImageView checkView;
	}

	/**
	 * Holds a reference to the activity's items list, not a copy, so the click handlers change
	 * rows by editing items directly.
	 */
	class RepeatAdapter extends BaseAdapter {
		ArrayList<RepeatItem> items;

		public void setItems(ArrayList<RepeatItem> items) {
			this.items = items;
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
			return 0;
		}

		private ViewHolder holder;

		/**
		 * Rows reuse the advance-reminder row layout, and recycled rows keep their ViewHolder in
		 * the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.notice_advance_listview, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.text_select);
				holder.checkView = (ImageView) convertView.findViewById(R.id.imageView_isSelected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RepeatItem item = items.get(position);
			holder.nameView.setText(item.label);
			if (item.selected) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
