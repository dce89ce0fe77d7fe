/*
 * Lets the user choose how long before an event reminders fire, from the names in notice_name_arr,
 * with a check mark on each chosen row. NotebookTextUtil.toReminderFlags turns the incoming
 * advances into one flag per row, list clicks edit those flags, and onBeforeClose converts them
 * back with toAdvanceMillis as the RESULT_OK result under INTENT_RESULT. Row 0 excludes all the
 * others, so after any click at least one row stays chosen.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class SettingNoticeAdvanceActivity extends EFragmentActivity implements View.OnClickListener {

	private String[] notices;
	private ListView mListView;
	private ETIconButtonTextView backButton;
	private TextView finishButton;

	private AdvanceAdapter adapter;// 定义Adapter
	/**
	 * Default before the intent extras arrive; it is replaced in initData.
	 */
	boolean[] isSelected = { false, false, false, false, false, false, true, false, false };

	/**
	 * The result comes back to this fragment's onActivityResult with the given requestCode.
	 */
	public static void start(Fragment fragment, int requestCode, long[] advances) {
		Intent intent = new Intent(fragment.getActivity(), SettingNoticeAdvanceActivity.class);
		intent.putExtra("INTENT_ADVANCES", advances);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notice_advance);
		initData();
		initViews();
	}

	/**
	 * Runs before initViews so the adapter sees the real flags; the default array is discarded
	 * here.
	 */
	private void initData() {
		notices = getResources().getStringArray(R.array.notice_name_arr);
		boolean[] flags = NotebookTextUtil.toReminderFlags(getIntent().getLongArrayExtra("INTENT_ADVANCES"), 1);
		isSelected = flags;
	}

	private void initViews() {
		LinearLayout rootView = (LinearLayout) findViewById(R.id.ll_root);
		setTheme(rootView);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		finishButton = (TextView) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list_notice_advance);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any change shows the finish button.
				if (adapter != null && position >= 0 && position < adapter.getCount()) {
					finishButton.setVisibility(View.VISIBLE);

					switch (position) {
					// Row 0 excludes the rest: selecting it clears rows 1 to 8, and deselecting it
					// selects row 1 instead, so the list is never left empty. The loops assume at
					// least nine flags.
					case 0:
						if (isSelected[0]) {
							isSelected[1] = true;
							isSelected[0] = false;
						} else {
							isSelected[0] = true;
							for (int i = 1; i < 9; i++) {
								if (isSelected[i]) {
									isSelected[i] = false;
								}
							}
						}
						break;

					default:
						toggleAdvance(position);
						break;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		if (adapter == null) {
			adapter = new AdvanceAdapter();
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.TextView01), this);
		UiUtils.applyTitleTheme(finishButton, this);
	}

	/**
	 * Toggles one of rows 1 to 8: selecting clears row 0, and clearing the last chosen row falls
	 * back to row 0. E.g. with only row 3 chosen, a tap on row 3 clears it, hasSelectedAdvance
	 * returns false and row 0 is set.
	 */
	private void toggleAdvance(int position) {
		if (isSelected[position]) {
			isSelected[position] = false;
			if (!hasSelectedAdvance()) {
				isSelected[0] = true;
			}
		} else {
			isSelected[position] = true;
			isSelected[0] = false;
		}
	}

	private boolean hasSelectedAdvance() {
		for (int i = 1; i < 9; i++) {
			if (isSelected[i]) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before the default back handling finishes the activity, so backing out
		// still returns the edited flags.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBeforeClose();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the edited flags, converted by toAdvanceMillis, as a RESULT_OK result under
	 * INTENT_RESULT.
	 */
	@Override
	protected void onBeforeClose() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_RESULT", NotebookTextUtil.toAdvanceMillis(isSelected));
		setResult(RESULT_OK, intent);
	}

	/**
	 * Back and finish behave the same.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			close();
		} else if (v == finishButton) {
			close();
		}

	}

	class AdvanceAdapter extends BaseAdapter {
		private ViewHolder holder;

		@Override
		public int getCount() {
			// Shows only as many rows as both the names and the flags cover, so neither array is
			// indexed past its end.
			return notices.length < isSelected.length ? notices.length : isSelected.length;
		}

		@Override
		public Object getItem(int position) {
			return notices[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows carry their ViewHolder as a tag, which saves the lookups; the holder
			// field only keeps the latest row's holder.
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
			holder.nameView.setText(notices[position]);
			if (isSelected[position]) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView nameView;
		ImageView checkView;
	}
}
