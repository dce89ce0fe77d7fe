/*
 * Binds a compact reminder row by inflating the task layout once and caching its views in the
 * holder set as the row's tag. It then fills a date label, the hour and minute, an AM/PM marker, a
 * ring-state icon and the row text. The label is built into the dateLabel field by setRelativeDate
 * when the event has weekNames, and by setLunarDate otherwise. getView reads that field right
 * after the helper returns, so the helper has to run before the label is set.
 */
package cn.ralvitor.ecalendar.tools.record.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.BaseAdapter;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

/**
 *普通Item
 */
public class TaskItemRenderer extends RecordItemBuilder {
	/**
	 * Written by setRelativeDate or setLunarDate and read in the same getView call; every branch
	 * of both helpers assigns it, so no value from an earlier row is left in it.
	 */
	private String dateLabel = "";

	@Override
	public View getView(Activity activity, CalendarEvent event, BaseAdapter adapter, View v, boolean isNeedUpdate, int position) {
		if (v == null) {
			holder = new RecordViewFactory.ViewHolder();
			v = activity.getLayoutInflater().inflate(R.layout.view_item_record_task, null);
			holder.weatherText = v.findViewById(R.id.tv_date);
			holder.temperatureText = v.findViewById(R.id.tv_time);
			holder.windText = v.findViewById(R.id.tv_amorpm);
			holder.contentText = v.findViewById(R.id.tv_content);
			holder.statusImage = v.findViewById(R.id.iv_ring);
			holder.bottomLineImage = v.findViewById(R.id.iv_line);
			v.setTag(holder);
		} else {
			holder = (RecordViewFactory.ViewHolder) v.getTag();
		}
		if(event.weekNames != null){
			setRelativeDate(event.weekNames[0],event.nyear, event.nmonth, event.ndate, event.isNormal);
		}else{
			setLunarDate(event.nyear, event.nmonth, event.ndate, event.isNormal);
		}
		holder.weatherText.setText(dateLabel);
		holder.temperatureText
				.setText(UiUtils.formatTime(event.nhour, event.nminute));
		// AM/PM appears only outside 24-hour mode. limit is positive only for hours below 12: hour
		// 11 gives 1 and "AM", while hour 12 gives 0 and hour 13 gives -1, both "PM".
		if (!DateFormat.is24HourFormat(ApplicationManager.appContext)) {
			holder.windText.setVisibility(View.VISIBLE);
			int limit = 12 - event.nhour;
			if (limit > 0) {
				holder.windText.setText("AM");
			} else {
				holder.windText.setText("PM");
			}
		} else {
			holder.windText.setVisibility(View.GONE);
		}
		holder.statusImage.setImageResource(event.isRing == 0 ? R.drawable.icon_alerts_disable : R.drawable.icon_alerts_able);
		// An empty note falls back to the title.
		if (TextUtils.isEmpty(event.note)) {
			holder.contentText.setText(event.title);
		} else {
			holder.contentText.setText(event.note);
		}

		// INVISIBLE keeps the line's space when showBottomLine is false, so rows keep the same
		// height.
		holder.bottomLineImage.setVisibility(event.showBottomLine ? View.VISIBLE : View.INVISIBLE);
		return v;
	}

	/**
	 * With isNormal 0 the stored month and day are already lunar; with 1 (solar, as the note's other
	 * readers take it) they are converted first, using elements 1 and 2 of the result as month and day.
	 */
	private void setLunarDate(int nYear, int nMonth, int nDate, int isNormal) {
		if (isNormal == 0) {
			dateLabel = UiUtils.formatLunarDate(nMonth, nDate, 1);
		} else {
			long[] nongliStrings = new CnNongLiManager().calGongliToNongli(
					nYear, nMonth, nDate);
			dateLabel = UiUtils.formatLunarDate((int) nongliStrings[1],
					(int) nongliStrings[2], 0);
		}
	}
	
	private void setRelativeDate(int relativeDay, int nYear, int nMonth, int nDate, int isNormal){
		// Offsets 0 and 1 give the today and tomorrow strings. Any other value below 8, negatives
		// included, is printed before the tianhou string, so 3 gives "3" followed by that string.
		// Values of 8 and above fall back to the lunar date of the n fields.
		switch (relativeDay) {
		case 0:
			dateLabel = ApplicationManager.appContext.getString(R.string.today);
			break;
		case 1:
			dateLabel = ApplicationManager.appContext
					.getString(R.string.tomorrow);
			break;
		default:
			if(relativeDay < 8){
				dateLabel = relativeDay+""+ApplicationManager.appContext.getString(R.string.tianhou);
			} else {
				setLunarDate(nYear, nMonth, nDate, isNormal);
			}
			break;
		}
	}

}
