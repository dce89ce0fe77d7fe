/*
 * Runs a month calendar of three swipeable MonthView pages inside a horizontal flow view, and
 * keeps the selected date and today's date. A date can be chosen from outside through updateDate,
 * by swiping a page or by tapping a day. Each of these stores the selection, loads or reuses that
 * month's DayInfo list through ApplicationManager, adds menstrual-cycle data, gives the list to
 * the current page and reports the chosen day to the OnDateSelectListener. The months on either
 * side are loaded through handler message 2, and it is only queued while mVisible is set, with
 * mPendingLoad tracking whether that load is queued or done. A background thread fetches one ad
 * record and posts it back as message 1000 for all three pages; canShowAd limits how often it
 * repeats and reportAdExposure logs views while today's month is shown.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.MonthView;
import cn.ralvitor.ecalendar.common.MyFlowViewHorizontal;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.WeekTitleView;
import cn.ralvitor.ecalendar.manager.AdManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.skin.SkinImageCache;
import cn.ralvitor.ecalendar.tools.mc.MenstrualCycleManager;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthViewController implements View.OnClickListener {
	private Activity mActivity = null;
	private WeekTitleView mWeekTitleView;
	private ETNetworkImageView mBgImage;
	private MyFlowViewHorizontal mFlowView;
	private ApplicationManager mAppManager = null;
	private OnDateSelectListener mListener = null;
	private View mRootView;
	
	/**
	 * Set to true by setupPages once the three pages exist; updateDate does nothing until then.
	 */
	private boolean mViewsReady = false;
	/**
	 * True once a neighbour load (message 2) is queued or has run for the current month. loadMonth
	 * clears it while hidden, so the next setVisibleState(true) loads the neighbours.
	 */
	private boolean mPendingLoad = false;
	private boolean mVisible = false;
	
	/**
	 * Month is 1-based, 1 to 12; a selectedDay of 0 means no particular day, and the lookups below
	 * then use day 1.
	 */
	public int selectedYear;//选中的日期
	public int selectedMonth;//选中的日期
	public int selectedDay;//选中的日期
	/**
	 * Captured once in the constructor, so "today" does not move if the controller lives past
	 * midnight.
	 */
	public int todayYear;
	public int todayMonth;
	public int todayDay;
	
	CalendarSettings mSettings;
	
	/**
	 * Order matters here: today's fields and mVisible must be set before setupPages, because a
	 * zero date falls back to today and loadMonth reads mVisible to queue the neighbour load.
	 * loadAd comes last because it reads the current page.
	 */
	public MonthViewController(Activity activity, boolean isCurrent, OnDateSelectListener l, int year, int month, int day){
		mActivity = activity;
		mListener = l;
		
		mSettings = CalendarSettings.getInstance(mActivity);
		mRootView = mActivity.getLayoutInflater().inflate(R.layout.main_monthview2, null);
		mWeekTitleView = (WeekTitleView) mRootView.findViewById(R.id.weektitleview);
		mBgImage = (ETNetworkImageView) mRootView.findViewById(R.id.iv_calendar_bg);
		updateWeekFirstDay();
		
		mFlowView = (MyFlowViewHorizontal) mRootView.findViewById(R.id.myflowview);
		mFlowView.setMyFlowViewHorizontalListener(mFlowListener);
		
		Calendar calendar = Calendar.getInstance();
		todayYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based; adding 1 gives the 1 to 12 months used everywhere else.
		todayMonth = calendar.get(Calendar.MONTH) + 1;
		todayDay = calendar.get(Calendar.DATE);
		
		mVisible = isCurrent;
		setupPages(year, month, day);
		
		loadAd();
	}
	
	public View getView(){
		return mRootView;
	}
	
	/**
	 * Shows the background image, loaded from the skin cache file, only when the getCityKey
	 * setting starts with "bg_skin_"; otherwise the view is hidden.
	 */
	private void updateBackground(){
		if (CalendarSettings.getInstance(mActivity).getCityKey().startsWith("bg_skin_")) {
			mBgImage.setVisibility(View.VISIBLE);
			mBgImage.loadImageRefresh(SkinImageCache.getSkinFilePath(mActivity, "skin_img_calendar_bg.jpg"), R.drawable.blank);
		} else {
			mBgImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the three pages, numbered 1 to 3, all sharing the same click, long-click and ad
	 * listeners. If any part of the date is 0 the whole date falls back to today. clearData true
	 * makes updateDate always go through loadMonth.
	 */
	private void setupPages(int year, int month, int day) {
		updateBackground();

		MonthView monthView = new MonthView(mActivity.getApplicationContext(), 1);
		monthView.setOnItemClickListener(mItemClickListener);
		monthView.setOnItemLongClickListener(mItemLongClickListener);
		monthView.setMyMonthAdViewGoneListener(mAdGoneListener);
		MonthView monthView2 = new MonthView(mActivity.getApplicationContext(), 2);
		monthView2.setOnItemClickListener(mItemClickListener);
		monthView2.setOnItemLongClickListener(mItemLongClickListener);
		monthView2.setMyMonthAdViewGoneListener(mAdGoneListener);
		MonthView monthView3 = new MonthView(mActivity.getApplicationContext(), 3);
		monthView3.setOnItemClickListener(mItemClickListener);
		monthView3.setOnItemLongClickListener(mItemLongClickListener);
		monthView3.setMyMonthAdViewGoneListener(mAdGoneListener);
		mFlowView.addPages(monthView, monthView2, monthView3);
		
		// Must be set before updateDate, which otherwise returns at once.
		mViewsReady = true;
		if(year == 0 || month == 0 || day == 0){
			updateDate(todayYear, todayMonth, todayDay, true);
		}else{
			updateDate(year, month, day, true);
		}
	}
	
	/**
	 * Goes straight to loadMonth, skipping updateDate's same-month check, so the selected month's
	 * data is fetched again.
	 */
	public void refresh(){
		loadMonth(selectedYear, selectedMonth, selectedDay);
	}
	
	/**
	 * Cancels a queued neighbour load and then re-queues it with a 100 ms delay while visible. If
	 * the neighbours were already loaded (flag true, nothing queued), becoming visible again does
	 * not reload them.
	 */
	public void setVisibleState(boolean visible){
		mVisible = visible;
		if(mHandler.hasMessages(2)){
			mHandler.removeMessages(2);
			mPendingLoad = false;
		}
		if(mVisible && !mPendingLoad){
			mPendingLoad = true;
			mHandler.sendEmptyMessageDelayed(2, 100);
		}
	}
	
	/**
	 * Time mode 0 gives week start 0; any other mode gives 1.
	 */
	public void updateWeekFirstDay(){
		if(mSettings.getTimeMode() == 0)
			mWeekTitleView.setWeekFirstDay(0);
		else
			mWeekTitleView.setWeekFirstDay(1);
	}
	
	/**
	 * With clearData false and the same year and month, only the day selection moves inside the
	 * already loaded list. For example, with month 5 and day 3 selected, a call for month 5 day 9
	 * notifies the listener and marks day 9 without loading; a call for month 5 day 3 does nothing
	 * at all.
	 */
	public void updateDate(int year, int month, int day, boolean clearData){
		if(!mViewsReady){
			return;
		}
		if(!clearData && selectedYear == year && selectedMonth == month){
			if(selectedDay == day){
				UiUtils.log("当前显示的月无需更新" + year + "," + month + "," + day);
				return;
			}
			selectedDay = day;
			MonthView mv = (MonthView) mFlowView.getNowSelectView();
			ArrayList<DayInfo> dataList = mv.getData();
			if (mListener != null) {
				int tDay = selectedDay == 0 ? 1 : selectedDay;
				DayInfo info = null;
				// The page list can hold days of other months (the tap handler checks for this),
				// so a match needs both day and month.
				for (DayInfo d : dataList) {
					if (d.day == tDay && d.month == selectedMonth) {
						info = d;
						break;
					}
				}
				if (info != null)
					mListener.onDateSelected(1, 0, info.year, info.month, info.day, info.lunarYearText, info.lunarMonthText, info.lunarDayText);
			}
			mv.setDate(selectedDay);
		}else{
			loadMonth(year, month, day);
		}
	}
	
	/**
	 * Stores the day as given, possibly 0, but reports a real day to the listener: today's day
	 * when the month is the current one, otherwise 1.
	 */
	private void loadMonth(int year, int month, int day){
		selectedYear = year;
		selectedMonth = month;
		selectedDay = day;
		if(day == 0){
			if(selectedYear == todayYear && selectedMonth == todayMonth){
				day = todayDay;
			}else{
				day = 1;
			}
			
		}
		// Drops any queued neighbour load meant for the previously selected month.
		mHandler.removeMessages(2);
		if(mAppManager == null){
			mAppManager = ApplicationManager.getInstance();
		}
		final int tDay = day;
		mAppManager.loadMonthAsync(selectedYear, selectedMonth, new ApplicationManager.ListLoadListener() {
			@Override
			public void onListLoaded(ArrayList<DayInfo> list, boolean cache) {
				// The callback reads selectedMonth and selectedDay when it runs, not the values
				// from when the load was requested.
				if(mListener != null){
					DayInfo info = null;
					for(DayInfo d : list){
						if(d.day == tDay && d.month == selectedMonth){
							info = d;
							break;
						}
					}
					if(info != null){
						mListener.onDateSelected(1, 0, info.year, info.month, info.day, info.lunarYearText, info.lunarMonthText, info.lunarDayText);
					}
				}
				MenstrualCycleManager.fillMonthCycleData(mActivity, selectedYear, selectedMonth, list);
				MonthView mv = (MonthView) mFlowView.getNowSelectView();
				mv.setData(list, selectedDay);
			}
		}, mHandler, true);
		
		// Queues the neighbour load without delay only while visible; otherwise the flag is
		// cleared so setVisibleState loads the neighbours later.
		if(mVisible){
			mPendingLoad = true;
			mHandler.sendEmptyMessage(2);
		}else{
			mPendingLoad = false;
		}
	}
	
	/**
	 * Uses Calendar arithmetic so the year rolls over: year Y month 1 gives year Y-1 month 12. The
	 * previous page is marked on day 1.
	 */
	private void loadPreviousMonth(int year, int month){
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, 1);
		calendar.add(Calendar.MONTH, -1);
		final int y = calendar.get(Calendar.YEAR);
		final int mm = calendar.get(Calendar.MONTH) + 1;
		if(mAppManager == null){
			mAppManager = ApplicationManager.getInstance();
		}
		mAppManager.loadMonthAsync(y, mm, new ApplicationManager.ListLoadListener() {
			@Override
			public void onListLoaded(ArrayList<DayInfo> list, boolean cache) {
				MenstrualCycleManager.fillMonthCycleData(mActivity, y, mm, list);
				((MonthView)mFlowView.getPreView()).setData(list, 1);
			}
		}, mHandler, true);

	}
	/**
	 * Month 12 of year Y gives month 1 of Y+1; the next page is marked on day 1.
	 */
	private void loadNextMonth(int year, int month){
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, 1);
		calendar.add(Calendar.MONTH, 1);
		final int y = calendar.get(Calendar.YEAR);
		final int mm = calendar.get(Calendar.MONTH) + 1;
		if(mAppManager == null){
			mAppManager = ApplicationManager.getInstance();
		}
		mAppManager.loadMonthAsync(y, mm, new ApplicationManager.ListLoadListener() {
			@Override
			public void onListLoaded(ArrayList<DayInfo> list, boolean cache) {
				MenstrualCycleManager.fillMonthCycleData(mActivity, y, mm, list);
				((MonthView)mFlowView.getNextView()).setData(list, 1);
			}
		}, mHandler, true);
	}

	/**
	 * Only acts when the flow view reports all three pages.
	 */
	public void refreshSelection(int year, int month){
		if(mFlowView.hasThreeViews()){
			((MonthView) mFlowView.getNowSelectView()).refreshMonth(year, month);
			((MonthView) mFlowView.getPreView()).refreshMonth(year, month);
			((MonthView) mFlowView.getNextView()).refreshMonth(year, month);
		}
	}

	/**
	 * Recycles the bitmaps of all three pages, and only when all three pages exist.
	 */
	public void refreshViews() {
		if (mFlowView.hasThreeViews()) {
			((MonthView) mFlowView.getNowSelectView()).recycleBitmaps();
			((MonthView) mFlowView.getNextView()).recycleBitmaps();
			((MonthView) mFlowView.getPreView()).recycleBitmaps();
		}
	}
	
	/**
	 * Calls refresh on each page, with no three-page check.
	 */
	public void release(){
		((MonthView) mFlowView.getNowSelectView()).refresh();
		((MonthView) mFlowView.getPreView()).refresh();
		((MonthView) mFlowView.getNextView()).refresh();
	}
	
	/**
	 * Reloads the skin background first, then has each page apply its theme again.
	 */
	public void applySkin() {

		updateBackground();

		((MonthView) mFlowView.getNowSelectView()).updateTheme(true);
		((MonthView) mFlowView.getPreView()).updateTheme(true);
		((MonthView) mFlowView.getNextView()).updateTheme(true);
	}

	/**
	 * Asks each of the three pages to update which details it shows.
	 */
	public void onResume() {
		((MonthView) mFlowView.getNowSelectView()).updateShowDetails();
		((MonthView) mFlowView.getPreView()).updateShowDetails();
		((MonthView) mFlowView.getNextView()).updateShowDetails();
	}
	
	/**
	 * Has each of the three pages reload its settings.
	 */
	public void onPause() {
		((MonthView) mFlowView.getNowSelectView()).reloadSettings();
		((MonthView) mFlowView.getPreView()).reloadSettings();
		((MonthView) mFlowView.getNextView()).reloadSettings();
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Runs after a swipe, when the current page already holds the new month. The cell at index 10
	 * supplies that month's year and month.
	 */
	private MyFlowViewHorizontal.OnPageChangedListener mFlowListener = new MyFlowViewHorizontal.OnPageChangedListener() {
		@Override
		public void onPageChanged(boolean isNext) {
			MonthView monthView = (MonthView) mFlowView.getNowSelectView();
			ArrayList<DayInfo> dataList = monthView.getData();
			if(dataList != null && dataList.size() > 0){

				boolean hasSelectChanged = false;
				DayInfo dayInfo = dataList.get(10);
				// On a month change the day is reset to 0. Coming back to today's month restores
				// today's day and reports an ad view.
				if(!(selectedMonth == dayInfo.month && selectedYear == dayInfo.year)){
					hasSelectChanged = true;
				}
				if (hasSelectChanged)
					selectedDay = 0;
				selectedYear = dayInfo.year;
				selectedMonth = dayInfo.month;
				if (hasSelectChanged && selectedYear == todayYear && selectedMonth == todayMonth) {
					selectedDay = todayDay;
					reportAdExposure();
				}
				JSONObject args = new JSONObject();
				// isNext false means the user moved back a month, so the new previous neighbour is
				// loaded; forward swipes load the new next one instead.
				if (!isNext) {//向后切换
					loadPreviousMonth(selectedYear, selectedMonth);
					StatisticsHelper.trackHome(mActivity, "calendar", "slideRight");
					try {
						args.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
						args.put("orient", "2");
						args.put("components", "calender");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					loadNextMonth(selectedYear, selectedMonth);
					StatisticsHelper.trackHome(mActivity, "calendar", "slideLeft");
					try {
						args.put("path", "cn.ralvitor.ecalendar.ECalendarFragment");
						args.put("orient", "1");
						args.put("components", "calender");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				/* peacock SDK start */
				UiUtils.log("peacock---->args:" + args);
				// Sends the swipe to the Peacock SDK as event "scr-swipe"; orient is "2" for
				// backward and "1" for forward.
				PeacockManager.getInstance(mActivity, AppPaths.EXIT_PAGE_DIR).onEvent(mActivity,"scr-swipe", args);
				/* peacock SDK end */
				int tDay = selectedDay == 0 ? 1 : selectedDay;

				if(mListener != null){
					DayInfo info = null;
					for(DayInfo d : dataList){
						if(d.day == tDay && d.month == selectedMonth){
							info = d;
							break;
						}
					}
					if(info != null){
						mListener.onDateSelected(1, 0, info.year, info.month, info.day, info.lunarYearText, info.lunarMonthText, info.lunarDayText);
					}
				}
				monthView.setDate(tDay);
			}
		}
	};
	
	/**
	 * Positions are 1-based, hence get(position - 1). The guard only checks the upper bound
	 * against the list size.
	 */
	private MonthView.OnItemClickListener mItemClickListener = new MonthView.OnItemClickListener() {
		@Override
		public void onItemClick(int position) {
			MonthView monthView = (MonthView) mFlowView.getNowSelectView();
			if(position <= monthView.getData().size()){
				StatisticsHelper.trackHome(mActivity, "calendar", "dayClick");
				DayInfo dayInfo = monthView.getData().get(position-1);
				boolean monthChanged = false;
				// Selection fields are updated before flipping. If the flip fires onPageChanged,
				// the year and month already match the new page, so selectedDay is kept rather
				// than reset.
				if(dayInfo.month != selectedMonth){
					monthChanged = true;
				}
				selectedYear = dayInfo.year;
				selectedMonth = dayInfo.month;
				selectedDay = dayInfo.day;
				if(!monthChanged && mListener != null){
					// Second argument is 1 here, while the load and swipe paths pass 0.
					mListener.onDateSelected(1, 1, dayInfo.year, dayInfo.month, dayInfo.day, dayInfo.lunarYearText, dayInfo.lunarMonthText, dayInfo.lunarDayText);
				}
				if(monthChanged){
					// A different month in the first 15 cells is taken as the previous month, and
					// a later one as the next month. The target page is marked with the day before
					// it is shown.
					if(position > 15){
						((MonthView)mFlowView.getNextView()).setDate(selectedDay);
						mFlowView.showNext();
					}else{
						((MonthView)mFlowView.getPreView()).setDate(selectedDay);
						mFlowView.showPrevious();
					}
					
				}
			}
		}
		@Override
		public void onEmptyClick(int position) {
		}
	};
	
	/**
	 * Same 1-based position and size check as a tap; forwards the tapped DayInfo to
	 * onEventSelected.
	 */
	private MonthView.OnItemLongClickListener mItemLongClickListener = new MonthView.OnItemLongClickListener() {
		@Override
		public void onItemLongClick(int position) {
			MonthView monthView = (MonthView) mFlowView.getNowSelectView();
			if(position <= monthView.getData().size()){
				DayInfo dayInfo = monthView.getData().get(position-1);
				if(mListener != null){
					mListener.onEventSelected(dayInfo);
				}
			}
		}
	};

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built the controller. The ad thread posts here so the pages are updated on that thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Gives the same ad record to every page that exists.
			case 1000:
				AdDex24Bean bean = (AdDex24Bean) msg.obj;
				MonthView monthView = (MonthView) mFlowView.getNowSelectView();
				if (monthView != null)
					monthView.setAdDex24Bean(bean);
				monthView = (MonthView) mFlowView.getPreView();
				if (monthView != null)
					monthView.setAdDex24Bean(bean);
				monthView = (MonthView) mFlowView.getNextView();
				if (monthView != null)
					monthView.setAdDex24Bean(bean);
				break;
			case 2:
				// load the months next to the shown one
				mPendingLoad = true;
				loadNextMonth(selectedYear, selectedMonth);
				loadPreviousMonth(selectedYear, selectedMonth);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Last value from onAdShown; reportAdExposure logs nothing while it is false.
	 */
	private boolean mAdVisible = false;
	/**
	 * onRefresh marks all three pages as gone. onAdAttached hands the current page's ad view to
	 * the two neighbour pages.
	 */
	MonthView.MonthAdListener mAdGoneListener = new MonthView.MonthAdListener() {
		@Override
		public void onRefresh() {
			((MonthView) mFlowView.getNowSelectView()).setHasGone(true);
			((MonthView) mFlowView.getPreView()).setHasGone(true);
			((MonthView) mFlowView.getNextView()).setHasGone(true);
		}
		
		@Override
		public void onAdAttached(View adView) {
			((MonthView) mFlowView.getPreView()).setAdView(adView);
			((MonthView) mFlowView.getNextView()).setAdView(adView);
		}

		@Override
		public void onAdShown(boolean isShown) {
			mAdVisible = isShown;
			reportAdExposure();
		}
	};
	
	/**
	 * Returns early when ads are disabled or the current page already has an ad record. Otherwise
	 * it fetches on a new thread and keeps only the first parsed item, which must pass canShowAd
	 * and have a non-empty iconUrl.
	 */
	public void loadAd() {
		if (AdManager.getInstance().isAdDisabled())
			return;
		MonthView monthView = (MonthView) mFlowView.getNowSelectView();
		if (monthView != null) {
			if (monthView.getAdDex24Bean() != null)
				return;
		}
		final PeacockManager peacockManager = PeacockManager.getInstance(mActivity, AppPaths.EXIT_PAGE_DIR);
		new Thread() {
			@Override
			public void run() {
				super.run();
				String data = peacockManager.getCommonADJSONData(mActivity, 36, "");
				if (!TextUtils.isEmpty(data)) {
					ActionList actionList = ActionList.parseList(data, CalendarPreferences.getInstance(mActivity));
					if (actionList.items != null && actionList.items.size() > 0) {
						AdDex24Bean bean = actionList.items.get(0);
						if (bean != null && canShowAd(bean) && !TextUtils.isEmpty(bean.iconUrl)) {
							mHandler.obtainMessage(1000, bean).sendToTarget();
						}
					}
				}
			};
		}.start();
	}

	/**
	 * A limitHour or limitView of 0 means no limit. Limits apply only when the stored last-shown
	 * id equals this record's id; otherwise the stored time list is cleared and the ad is allowed.
	 * This runs on the ad thread and writes preferences.
	 */
	private boolean canShowAd(AdDex24Bean bean) {
		if (bean.limitHour == 0 || bean.limitView == 0)
			return true;
		CalendarPreferences cp = CalendarPreferences.getInstance(mActivity);
		int id = cp.getLastShowTodayAdSuccessId();
		if (id != -1 && bean.id == id) {
			String timeList = cp.getShowTodayAdSuccessTimeList();
			if (TextUtils.isEmpty(timeList))
				return true;
			// The list holds comma-separated millisecond times, newest last. If the newest is not
			// from today, both records are cleared and the code falls through to true.
			String[] timeArr = TextUtils.split(timeList, ",");
			long lastTime = Long.parseLong(timeArr[timeArr.length - 1]);
			if (UiUtils.isNotToday(lastTime)) {// 不是同一天，清空记录
				cp.setLastShowTodayAdSuccessId(-1);
				cp.setShowTodayAdSuccessTimeList("");
			} else if (bean.limitView > timeArr.length)
				return true;
			else {
				// Takes the limitView-th newest show. For example, limitView 2 and times "a,b,c"
				// give index 1, time b. If now minus b is at most limitHour, the ad is refused.
				lastTime = Long.parseLong(timeArr[timeArr.length - bean.limitView]);
				if (System.currentTimeMillis() - lastTime <= bean.limitHour)
					return false;
				else
					return true;
			}
		} else
			cp.setShowTodayAdSuccessTimeList("");
		return true;
	}

	/**
	 * Logs a "view" event for the ad only while today's month is selected, the ad was reported
	 * shown and the current page is showing an ad record.
	 */
	public void reportAdExposure() {
		if (selectedYear == todayYear && selectedMonth == todayMonth) {
			if (!mAdVisible)
				return;
			MonthView monthView = (MonthView) mFlowView.getNowSelectView();
			AdDex24Bean bean = monthView.getAdDex24Bean();
			if (bean != null && monthView.getIsShowingAd()) {
				PeacockEventLogger.logEvent("view", bean.id, 99, bean.isAnchor, "", "");
			}
		}
	}
}
