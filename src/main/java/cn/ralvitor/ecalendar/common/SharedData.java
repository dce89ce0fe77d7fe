/*
 * Static fields shared across the app, null until some other code assigns them.
 */
package cn.ralvitor.ecalendar.common;

import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;

public class SharedData {

	public static cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent systemCalendarHelper = null;
	public static RecordGuideNetBean.PreloadData preloadData;

}
