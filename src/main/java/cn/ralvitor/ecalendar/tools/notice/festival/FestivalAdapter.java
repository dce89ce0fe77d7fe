/*
 * Fills a list with festival detail cards. Each FestivalInfo row shows its title, its detail
 * paragraphs joined into one collapsible summary in a FestivalDetailsIntroduceView, and its tags
 * as label rows in a FestivalIntroduceView under a divider. setItems must be called before the
 * list shows anything, since getCount reports zero while items is null. Rows reuse the ViewHolder
 * stored in the view's tag.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

import java.util.ArrayList;

public class FestivalAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FestivalInfo> items;

	public FestivalAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The list is kept by reference, not copied, so changes made to it later appear after
	 * notifyDataSetChanged.
	 */
	public void setItems(ArrayList<FestivalInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		ViewHolder holder = null;
		// A position past the end returns null rather than a view.
		if (position >= getCount())
			return null;
		// A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh row
		// is inflated and its holder attached.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(
					context).inflate(R.layout.adapter_festival_details, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text_title);
			holder.introduceView = (FestivalDetailsIntroduceView) convertView.findViewById(R.id.festival_details_introduce);
			holder.introduceListView = (FestivalIntroduceView) convertView.findViewById(R.id.festival_introduce);
			holder.divider = (ImageView) convertView.findViewById(R.id.image_line);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FestivalInfo info = items.get(position);
		holder.title.setText(info.title);
		StringBuilder details = new StringBuilder();
		// Paragraphs are trimmed and separated by a blank line, with none after the last: [" a",
		// "b "] becomes "a\n\nb".
		for (int i = 0; i<info.details.size();i++) {
			details.append(info.details.get(i).trim());
			if(i!=info.details.size()-1){
				details.append("\n");
				details.append("\n");
			}
		}

		// When every paragraph is blank, the joined text trims to empty and a fixed placeholder
		// summary is shown instead.
		if(
		!TextUtils.isEmpty(details.toString().trim())
		){
			holder.introduceView.setVisibility(View.VISIBLE);
			holder.introduceView.setSummary(details.toString());
		}else{
			holder.introduceView.setSummary("暂无");
		}

		// Without tags, both the tag list and its divider are hidden, so a recycled row never
		// keeps showing a previous item's tags.
		if (info.tags.size() > 0) {
			holder.introduceListView.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.introduceListView.setDataToView(info.tags);
		} else {
			holder.divider.setVisibility(View.GONE);
			holder.introduceListView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		FestivalDetailsIntroduceView introduceView;
		FestivalIntroduceView introduceListView;
		ImageView divider;
	}
}
