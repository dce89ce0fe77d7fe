/*
 * Records one UGC event with PeacockManager and echoes it through UiUtils.log. Each call stamps
 * the event with the current time and gets the manager for the application context and
 * AppPaths.EXIT_PAGE_DIR. Any exception is caught and printed, so callers never see a failure, and
 * the log line is then skipped.
 */
package cn.ralvitor.ecalendar.common;

import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

public class PeacockEventLogger {
	public static void logEvent(String event_type, int c_id, int md, int sub, String pos, String args){
		try {
			ADEventBean eventBean = new ADEventBean(event_type, System.currentTimeMillis(), c_id, md, sub);
			eventBean.pos = pos;
			eventBean.args = args;
			// Uses ApplicationManager.appContext rather than a caller's context, so that static
			// field must be set before any event is logged.
			PeacockManager.getInstance(ApplicationManager.appContext, AppPaths.EXIT_PAGE_DIR).addAdEventUGC(ApplicationManager.appContext, eventBean);

			UiUtils.log("peacock---->event_type:" + event_type + "---c_id:" + c_id + "---md:" + md + "---pos:" + pos + "---args:" + args);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as the overload above, but also fills c_m before the event is handed over and
	 * includes it in the log line.
	 */
	public static void logEvent(String event_type, int c_id, int md, int sub, String pos, String args, String c_m){
		try {
			ADEventBean eventBean = new ADEventBean(event_type, System.currentTimeMillis(), c_id, md, sub);
			eventBean.c_m = c_m;
			eventBean.pos = pos;
			eventBean.args = args;
			PeacockManager.getInstance(ApplicationManager.appContext, AppPaths.EXIT_PAGE_DIR).addAdEventUGC(ApplicationManager.appContext, eventBean);

			UiUtils.log("peacock---->event_type:" + event_type + "---c_id:" + c_id + "---md:" + md + "---pos:" + pos + "---args:" + args + "---c_m:" + c_m);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
