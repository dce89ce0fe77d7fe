/*
 * Callbacks a calendar view sends to its host: readiness, date and event selection, month changes,
 * swipes, refresh, item choice and page scrolling.
 */
package cn.ralvitor.ecalendar;

import cn.ralvitor.ecalendar.bean.DayInfo;

public interface OnDateSelectListener {
	public void onViewReady();
	
	public void onDateSelected(int eType, int type, int year, int month, int day, String gregorianDateStr, String lunarDateStr, String holiday);
	
	public void onMonthChanged();
	
	public void onSwipeLeft();
	
	public void onSwipeRight();
	
	public void onRefresh();
	
	public void onEventSelected(DayInfo info);
	
	public void onItemSelected(int flagID);
	
	public void onPageScrolled(int position);
	
}
