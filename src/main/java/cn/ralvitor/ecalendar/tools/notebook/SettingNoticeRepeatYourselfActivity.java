/*
 * Lets the user pick which days a notice repeats on, starting from the boolean array passed in
 * under INTENT_SELECTED. The edited array goes back under the same key with RESULT_OK. InitData
 * builds one RepeatItem per label in R.array.zhouX2, and InitLayout binds the list and the
 * buttons. Row taps and the select-all button keep each item's isSelected, the isSelecteds array
 * and isFlag in step. isFlag is true when every item is selected; it decides whether the button
 * selects or clears all, and the button label changes by posting 1000 or 1001 to mHandler. The
 * result is set on back, on back press and in onBeforeClose.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class SettingNoticeRepeatYourselfActivity extends EFragmentActivity implements OnClickListener {
	private ETIconButtonTextView mBtnBack;
	private ListView mListView;
	private RepeatAdapter mAdapter;
	private LinearLayout mRootLayout;
	private ArrayList<RepeatItem> mList = new ArrayList<RepeatItem>();
	private boolean isFlag = false;
	private Button mAllButton;
	/**
	 * InitData replaces this default with the caller's array, which is then edited in place and
	 * returned. It needs at least as many entries as zhouX2.
	 */
	boolean[] isSelecteds = { false, false, false, false, false, false, false };
	private String[] mZhou;
	/**
	 * 1000 shows the deselect-all label and 1001 the select-all label. Both are applied later on
	 * this thread's looper, not during the posting call.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1000:
				mAllButton.setText("取消全选");
				break;
			case 1001:
				mAllButton.setText("全选");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notice_repeat_yourselc);
		InitData();
		InitLayout();
	}

	/**
	 * Entries of isSelecteds are read by index, so position i in the list matches index i of the
	 * returned array.
	 */
	private void InitData() {
		Intent intent = getIntent();
		isSelecteds = intent.getBooleanArrayExtra("INTENT_SELECTED");
		mZhou = getResources().getStringArray(R.array.zhouX2);
		int mZhouLength = mZhou.length;
		for (int i = 0; i < mZhouLength; i++) {
			RepeatItem item = new RepeatItem();
			item.text = mZhou[i];
			if (isSelecteds[i]) {
				item.isSelected = true;
			}
			mList.add(item);
		}
	}

	private void InitLayout() {
		mRootLayout = (LinearLayout) findViewById(R.id.ll_root);
		setTheme(mRootLayout);
		mBtnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
		mAllButton = (Button) findViewById(R.id.btn_all);
		// when every day is already selected, the button switches to "deselect all"
		for (int index = 0; index < mList.size() && mList.get(index).isSelected; index++) {
			// Reaching the last index means the loop condition never failed, so every item is
			// selected. An empty list never enters the loop.
			if (index == mList.size() - 1) {
				mHandler.sendEmptyMessage(1000);
				isFlag = true;
			}
		}
		mBtnBack.setOnClickListener(this);
		mAllButton.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list_notice_yourself);
		if (mAdapter == null) {
			mAdapter = new RepeatAdapter();
			mAdapter.setItems(mList);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setItems(mList);
			mAdapter.notifyDataSetChanged();
		}
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Deselecting a row always breaks "all selected", so the button goes back to
				// select-all without scanning the list.
				if (mList.get(pos).isSelected) {
					isSelecteds[pos] = false;
					mList.get(pos).isSelected = !mList.get(pos).isSelected;
					mHandler.sendEmptyMessage(1001);
					isFlag = false;
					for (int index = 0; index < mList.size() && !mList.get(index).isSelected; index++) {

					}
				} else {
					isSelecteds[pos] = true;
					mList.get(pos).isSelected = !mList.get(pos).isSelected;
					// Selecting a row re-checks the whole list and flips the button only if every
					// item is now selected, e.g. when the seventh of seven is tapped.
					for (int index = 0; index < mList.size() && mList.get(index).isSelected; index++) {
						if (index == mList.size() - 1) {
							mHandler.sendEmptyMessage(1000);
							isFlag = true;
						}
					}
				}
				// The same list object is passed again; notifyDataSetChanged is what redraws the
				// checkmarks.
				mAdapter.setItems(mList);
				mAdapter.notifyDataSetChanged();
			}
		});
		UiUtils.applyTitleTheme(mBtnBack, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.TextView01), this);
		UiUtils.applyTitleTheme(mAllButton, this);
	}

	@Override
	public void onClick(View view) {
		if (view == mBtnBack) {
			saveResult();
			finish();
		} else if (view == mAllButton) {
			// isFlag picks the direction: clear all when all were selected, otherwise select all,
			// updating both the items and isSelecteds.
			if (isFlag) {
				for (int index = 0; index < mList.size(); index++) {
					mList.get(index).isSelected = false;
					isSelecteds[index] = false;
				}
				mAdapter.setItems(mList);
				mAdapter.notifyDataSetChanged();
				isFlag = false;
				mHandler.sendEmptyMessage(1001);
			} else {
				for (int index = 0; index < mList.size(); index++) {
					mList.get(index).isSelected = true;
					isSelecteds[index] = true;
				}
				mAdapter.setItems(mList);
				mAdapter.notifyDataSetChanged();
				isFlag = true;
				mHandler.sendEmptyMessage(1000);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// setResult has to come before finish for the result to reach the caller.
		saveResult();
		finish();
		super.onBackPressed();
	}

	class RepeatItem {
		String text;
		boolean isSelected;
	}

	/**
	 * Rows reuse views through a ViewHolder stored as the view tag. The checkmark is visible for
	 * selected items and GONE otherwise, and getItemId always returns 0.
	 */
	class RepeatAdapter extends BaseAdapter {
		ArrayList<RepeatItem> items = null;
		private ViewHolder holder;

		public void setItems(ArrayList<RepeatItem> mItems) {
			this.items = mItems;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.notice_advance_listview, null);
				holder.text = (TextView) convertView.findViewById(R.id.text_select);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageView_isSelected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RepeatItem item = items.get(position);
			holder.text.setText(item.text);

			if (item.isSelected) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView text;
		ImageView icon;
	}

	@Override
	public boolean isUseGestureView() {
		return true;
	}

	@Override
	protected void onBeforeClose() {
		saveResult();
		super.onBeforeClose();
	}

	/**
	 * Returns the same array object read from the intent, now edited, under the key it was read
	 * from.
	 */
	private void saveResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("INTENT_SELECTED", isSelecteds);
		setResult(RESULT_OK, returnIntent);
	}
}
