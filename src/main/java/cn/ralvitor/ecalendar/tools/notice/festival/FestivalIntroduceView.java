/*
 * Lists festival tags as vertical rows, one inflated row per FestivalTag, each showing the tag
 * title followed by a colon and its value.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import java.util.ArrayList;

public class FestivalIntroduceView extends LinearLayout implements View.OnClickListener {
	private Context context;

	public FestivalIntroduceView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FestivalIntroduceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		this.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void setDataToView(ArrayList<FestivalTag> tags) {
		// Null or empty input returns before removeAllViews and leaves the earlier rows; the
		// adapter and the header hide this view when there are no tags.
		if (tags == null || tags.size() <= 0)
			return;
		// Old rows are cleared first, so a second call replaces the rows rather than appending to
		// them.
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			View convertView = LayoutInflater.from(
					context).inflate(R.layout.festival_introduce_item, null);
			TextView title = (TextView) convertView
					.findViewById(R.id.text_title);
			TextView desc = (TextView) convertView.findViewById(R.id.text_desc);
			FestivalTag tag = tags.get(i);
			title.setText(tag.title + ":");
			desc.setText(tag.value);
			addView(convertView);
		}

	}

	@Override
	public void onClick(View v) {

	}
}
