/*
 * Builds a header view that lists label groups as tappable rows, each with a name and an optional
 * note count, plus a user section that can be shown or hidden. fillGroups inflates one row per
 * LabelBean into the content layout, and each row's own GroupItemClickListener passes that group's
 * id, image and name to the listener set with setOnGroupClickListener.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.LabelBean;

import java.util.ArrayList;

public class NoteGroupHeader implements View.OnClickListener {

	private LinearLayout contentLayout;
	private LinearLayout userLayout;
	private View headView;
	private Activity activity;
	private GroupClickListener clickListener;

	public View getView() {
		return headView;
	}

	public void setOnGroupClickListener(GroupClickListener listener) {
		clickListener = listener;
	}

	public NoteGroupHeader(Activity activity) {
		this.activity = activity;
		headView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.note_book_group_head_view,
				null);
		contentLayout = (LinearLayout) headView.findViewById(R.id.ll_content);
		userLayout = (LinearLayout) headView.findViewById(R.id.ll_user);
	}

	/**
	 * Rows are appended to those already there; a null or empty list adds nothing. A noteCount of
	 * -1 hides the count, 0 shows the no-data text, and any other value shows the number followed
	 * by the R.string.tiao text.
	 */
	public void fillGroups(ArrayList<LabelBean> groups) {
		if (groups == null || groups.size() <= 0) {
			return;
		}
		int size = groups.size();
		for (int i = 0; i < size; i++) {
			LabelBean group = groups.get(i);
			View groupView = LayoutInflater.from(activity).inflate(R.layout.group_head_view_item, null);
			TextView text_name = (TextView) groupView.findViewById(R.id.text_name);
			TextView text_num = (TextView) groupView.findViewById(R.id.text_num);
			if (group.noteCount == -1) {
				text_num.setVisibility(View.GONE);
			} else {
				text_num.setVisibility(View.VISIBLE);

				if (group.noteCount == 0) {
					text_num.setText(activity.getResources().getString(R.string.group_no_data));
				} else {
					text_num.setText(
							String.valueOf(group.noteCount) + activity.getResources().getString(R.string.tiao));
				}
			}
			text_name.setText(group.labelName);
			groupView.setOnClickListener(new GroupItemClickListener(group, groupView));
			contentLayout.addView(groupView);
		}

	}

	public void setUserVisible(boolean isVisible) {
		// GONE rather than INVISIBLE, so the hidden user section takes no space.
		userLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
	}

	class GroupItemClickListener implements View.OnClickListener {

		private LabelBean group;
		private View itemView;

		public GroupItemClickListener(LabelBean group, View itemView) {
			this.group = group;
			this.itemView = itemView;
		}

		@Override
		public void onClick(View v) {
			// Reports only clicks on the row this listener was made for, and only when a listener
			// is set.
			if (v == itemView && group != null) {
				if (NoteGroupHeader.this.clickListener != null) {
					NoteGroupHeader.this.clickListener.onGroupClick(group.labelId, group.image, group.labelName);
				}
			}
		}
	}

	public interface GroupClickListener {
		void onGroupClick(int groupId, String image, String name);
	}
}
