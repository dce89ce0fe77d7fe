/*
 * Binds a header row for the to-do list by inflating the title layout once and caching its title
 * text and bottom line in the holder kept as the view's tag. On each call it sets the title from
 * the event and shows the line only when showBottomLine is set.
 */
package cn.ralvitor.ecalendar.tools.record.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;

/**
 *待办标题Item
 */
public class TodoTitleItemRenderer extends RecordItemBuilder {
	@Override
	public View getView(Activity activity, CalendarEvent event, BaseAdapter adapter, View v, boolean isNeedUpdate, int position) {
		if (v == null) {
			holder=new RecordViewFactory.ViewHolder();
			v = activity.getLayoutInflater().inflate(R.layout.view_item_record_todotitle, null);
			holder.titleText = v.findViewById(R.id.tv_title);
			holder.bottomLineImage = v.findViewById(R.id.iv_bottom_line);
			v.setTag(holder);
		} else {
			holder = (RecordViewFactory.ViewHolder) v.getTag();
		}

		holder.titleText.setText(event.title);
		holder.bottomLineImage.setVisibility(event.showBottomLine ? View.VISIBLE:View.GONE);
		return v;
	}

}
