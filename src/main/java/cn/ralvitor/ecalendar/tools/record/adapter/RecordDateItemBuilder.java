/*
 * Builds the section header row. A starred header hides its divider and shows a fixed label. Any
 * other header shows the divider, with either the "recent" string or the month and the day joined
 * by a dot.
 */
package cn.ralvitor.ecalendar.tools.record.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.record.adapter.RecordViewFactory.ViewHolder;

/**
 * 日期	item View
 */
public class RecordDateItemBuilder extends RecordItemBuilder {

    @Override
    public View getView(Activity cx,
                        CalendarEvent cal,
                        BaseAdapter adapter,
                        View convertView,
                        boolean mInvisible,
                        int position) {

        // New views are inflated and their holder is stored in the tag. Recycled views hand back
        // that holder, and it replaces the inherited holder field on each call.
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = cx.getLayoutInflater().inflate(R.layout.view_item_record_date, null);
            holder.dividerImage = (ImageView) convertView.findViewById(R.id.iv_divider);
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // star == 1 takes precedence over isRecent and the header date.
        if( cal.star == 1 ) {
			holder.dividerImage.setVisibility( View.GONE );
			holder.monthText.setText( "加星记事" );
        } else {
			holder.dividerImage.setVisibility( View.VISIBLE );
        	if (cal.isRecent) {
        		holder.monthText.setText( cx.getString(  R.string.recent ) );
        	} else {
				// Month as is, a dot, then the day passed through formatTwoDigits.
				holder.monthText.setText( cal.headerMonth + "." + UiUtils.formatTwoDigits( cal.headerDate ) );
			}
        }

        return convertView;
    }



}
