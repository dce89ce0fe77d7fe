/*
 * Redraws the view it holds when run; view must be set first.
 */
package cn.ralvitor.ecalendar.tools.mc;

class MCMonthViewRefresher implements Runnable {

	MCMonthView view;

	@Override
	public void run() {
		view.invalidate();
	}

}
