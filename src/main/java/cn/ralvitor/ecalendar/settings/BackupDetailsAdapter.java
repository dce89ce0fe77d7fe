/*
 * Turns a list of backed-up CalendarEvent entries into rows with a title, an optional content line
 * and a bold time line. getView picks the title and content by lineType. Type 1 shows the note as
 * the title and the event title as content. Type 8 shows only the note. Other types show the
 * title, or a sub-category name when the title is blank. The time line depends on isNormal: 0
 * shows a lunar month and day computed through CnNongLiManager and RepeatCalc, while other values
 * show syear.smonth.sdate followed by the event's time text.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

import java.util.ArrayList;
import java.util.Calendar;

public class BackupDetailsAdapter extends BaseAdapter {

	private ArrayList<CalendarEvent> backUpDetails;
	private BackupDetailsHolder holder;
	private Activity activity;
	
	public BackupDetailsAdapter(ArrayList<CalendarEvent> details, Activity act){
		this.activity = act;
		this.backUpDetails = details;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return backUpDetails == null ? 0 : backUpDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return backUpDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new BackupDetailsHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.backupdetails_item, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
			holder.contentView = (TextView)convertView.findViewById(R.id.tv_content);
			holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		}else{
			holder = (BackupDetailsHolder)convertView.getTag();
		}
		CalendarEvent data = (CalendarEvent) getItem(position);
		// For type 1, the content line stays visible only when both description and title are
		// non-empty, and the text it shows is the title.
		if(data.lineType == 1){
			if(TextUtils.isEmpty(data.description)){
				holder.contentView.setVisibility(View.GONE);
			}else{
				holder.contentView.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(data.title)){
					holder.contentView.setVisibility(View.GONE);
				}
			}
			holder.contentView.setText(data.title);
			holder.titleView.setText(data.note);
		}else if(data.lineType == 8){
			holder.titleView.setText(data.note);
			holder.contentView.setVisibility(View.GONE);
		}else{
			// Calls trim on title, so this branch needs a non-null title.
			if(TextUtils.isEmpty(data.title.trim()))
				holder.titleView.setText(UiUtils.getSubCatName(activity, data.subCatId));
			else
				holder.titleView.setText(data.title);
			holder.contentView.setVisibility(View.GONE);
		}
		if(data.isNormal == 0){//农历
			// Converts today's Gregorian date to lunar, then has RepeatCalc compute the event's
			// repeat date from that lunar day and the event's start, cycle and cycleWeek.
			Calendar c = Calendar.getInstance();
			CnNongLiManager nonglimanager = new CnNongLiManager();
			long[] ll = nonglimanager.calGongliToNongli(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
			int[] nongli = RepeatCalc.calcRepeatDate(false, (int)ll[0], (int)ll[1], (int)ll[2], false, data.syear, data.smonth, data.sdate, data.cycle, data.cycleWeek);
			StringBuilder date = new StringBuilder();
			// nongli[2] and nongli[3] are 1-based month and day values, so 1 is subtracted to
			// index the lunarMonth and lunarDate name arrays.
			date.append(CnNongLiManager.lunarMonth[nongli[2]-1]).append( CnNongLiManager.lunarDate[nongli[3]-1]);
			date.append(" " + data.getTimeText());
			holder.timeView.setText(date);
		}else{//公历
			holder.timeView.setText(formatDate(data) + "  " + data.getTimeText());
		}
		holder.timeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		return convertView;
	}
	/**
	 * Joins the parts with dots and adds no zero padding, so single-digit months and days appear
	 * as one digit.
	 */
	private String formatDate(CalendarEvent data) {
		StringBuilder builder = new StringBuilder();
		builder.append(data.syear).append(".").append(data.smonth).append(".").append(data.sdate);
		return builder.toString();
	}

	class BackupDetailsHolder{
		TextView titleView;
		TextView contentView;
		TextView timeView;
	}
}
