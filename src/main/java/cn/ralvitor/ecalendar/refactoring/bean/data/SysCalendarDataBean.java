/*
 * Plain holder for end date and time parts, a color, calendar id, account and Uri, with no logic.
 */
package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.net.Uri;

public class SysCalendarDataBean {
    public int edate, emonth, eyear, ehour, eminute;
    public int colorIntValue;
    public String endTime = "";
    public long calendarId = -1;
    public String calendarAccount = "";
    public int endTime_jiangedays;
    public Uri mUri;
}
