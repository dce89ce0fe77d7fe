/*
 * Shows a horizontally swipeable one-week strip: three MyMonthView4week pages inside a
 * MyFlowViewHorizontal hold the current, previous and next week, with a WeekTitleView header above
 * them. The current page is filled first through ApplicationManager.loadWeekAsync. When the strip
 * is visible, a delayed message 2 on the shared handler then fills the two neighbouring pages, and
 * each swipe reloads only the page on the side the user moved toward. The year, month and day
 * fields are the selection shared by the loaders, the page listener and the click listener, and
 * selections are reported to OnDateSelectListener. The root view can also be scrolled vertically
 * within a 120 dp range.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.OnDateSelectListener;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class FlipWeekView {
	private Activity activity = null;
	private View rootView;
	/**
	 * True once a neighbour load has been queued by loadWeek or has started in handleMessage;
	 * setActive reads it so it does not queue the neighbour load a second time.
	 */
	private boolean delayPending = false;// 延迟加载标志
	/**
	 * Gates listener callbacks and neighbour loading; it starts from the constructor flag and is
	 * later changed by setActive.
	 */
	public boolean visible = false;

	// 年、月、日
	public int year;
	public int month;
	public int day;
	private MyFlowViewHorizontal flowView;
	private WeekTitleView titleView;
	private ImageView shadowView;
	// 与日选择监听接口关联的，用于回传当前选择的年、月和日
	private OnDateSelectListener listener = null;
	/**
	 * Largest vertical scroll of the root view in pixels, which is 120 dp converted in the
	 * constructor.
	 */
	private int scrollRange = 0;
	CalendarSettings settings;

	/**
	 * Today's date, captured once at construction with a 1-based month; onPageChanged uses it to
	 * prefer today after a swipe.
	 */
	private int todayYear;
	private int todayMonth;
	private int todayDay;

	/**
	 * 构造函数
	 * @param activity 宿主Activity
	 * @param setListItemBackground 是否可见
	 * @param listener 回传当前选择的年、月和日的监听器接口
	 * @param year 初始加载的年
	 * @param month 初始加载的月
	 * @param day 初始加载的日
	 * @param container 本控件需要添加到的父容器
	 * @param scrollToMax 是否滚动到最大位置
	 */
	public FlipWeekView(Activity activity, boolean setListItemBackground, OnDateSelectListener listener, int year, int month, int day, ViewGroup container, boolean scrollToMax) {
		this.activity = activity;
		this.visible = setListItemBackground;
		this.listener = listener;
		settings = CalendarSettings.getInstance(this.activity);
		LayoutInflater inflater = LayoutInflater.from(this.activity);
		// A non-null container makes LayoutInflater attach the layout to it and return the
		// container, so rootView, getView and every scrollTo call act on the container itself.
		rootView = inflater.inflate(R.layout.flip_week_view, container);
		flowView = (MyFlowViewHorizontal) rootView.findViewById(R.id.myflowviewhorizontal1);
		flowView.setMyFlowViewHorizontalListener(flowListener);
		titleView = (WeekTitleView) rootView.findViewById(R.id.weektitleview);
		shadowView = (ImageView) rootView.findViewById(R.id.iv_shadow);
		Calendar tCalendar = Calendar.getInstance();
		todayYear = tCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to match the 1-based month fields used here.
		todayMonth = tCalendar.get(Calendar.MONTH) + 1;
		todayDay = tCalendar.get(Calendar.DATE);
		// scrollRange has to be set before scrollToMax runs, because that method scrolls to this
		// value.
		scrollRange = UiUtils.dipToPx(activity, 120);
		if (scrollToMax) {
			scrollToMax();
		}
		initPages(year, month, day);
	}

	/**
	 * @return 本控件的根视图
	 */
	public View getView() {
		return rootView;
	}

	/**
	 * 初始化周视图控件
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 */
	private void initPages(int year, int month, int day) {
		updateWeekStart();
		titleView.setOnClickListener(titleClickListener);
		MyMonthView4week nowSelect = new MyMonthView4week(activity);
		nowSelect.setOnItemClickListemer(dayClickListener);
		nowSelect.setOnItemLongClickListemer(dayLongClickListener);

		MyMonthView4week preView = new MyMonthView4week(activity);
		preView.setOnItemClickListemer(dayClickListener);
		preView.setOnItemLongClickListemer(dayLongClickListener);

		MyMonthView4week nextView = new MyMonthView4week(activity);
		nextView.setOnItemClickListemer(dayClickListener);
		nextView.setOnItemLongClickListemer(dayLongClickListener);

		flowView.addPages(nowSelect, preView, nextView);

		// 默认加载当前年、月、日的数据
		if (day != 0 && month != 0 && year != 0) {
			setDate(year, month, day, true);
		}
	}

	public void updateWeekStart() {
		// 设置周日期的标题
		if (settings.getTimeMode() == 0) {
			//周日一周开始
			titleView.setWeekFirstDay(0);
		} else {
			//周一一周开始
			titleView.setWeekFirstDay(1);
		}
	}

	public void reload() {
		loadWeek(year, month, day);
	}

	/**
	 * Cancels any queued neighbour load. When the strip becomes visible, it queues the load again
	 * after 200 ms unless the neighbours were already loaded; going invisible only cancels.
	 */
	public void setActive(boolean active) {
		visible = active;
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
			delayPending = false;
		}
		if (visible && !delayPending) {
			handler.sendEmptyMessageDelayed(2, 200);
		}
	}

	public void setDate(int year, int month, int day, boolean notifyListener) {
		setDateNoCallback(year, month, day, notifyListener, false);
	}

	/**
	 * With notifyListener false it avoids reloading. The same date returns at once, and a date
	 * already on the current page only moves the highlight. Otherwise, or when the date is not on
	 * that page, loadWeek reloads everything. needLoadNext only suppresses the callback in the
	 * found-on-page case.
	 */
	public void setDateNoCallback(int year, int month, int day, boolean notifyListener, boolean needLoadNext) {
		if (!notifyListener) {
			if (day == this.day && month == this.month && year == this.year) {
				UiUtils.showToast("当前显示的周(横向)无需更新1");
				return;
			}
			MyMonthView4week now = ((MyMonthView4week) flowView.getNowSelectView());
			ArrayList<DayInfo> list = now.getData();
			// A day of 0 searches for the 1st of the month, but the stored day field keeps the 0.
			int searchDay = day == 0 ? 1 : day;
			DayInfo selDayInfo = null;
			for (DayInfo dayInfo : list) {
				if (dayInfo.day == searchDay && dayInfo.month == month && dayInfo.year == year) {
					selDayInfo = dayInfo;
					break;
				}
			}
			if (selDayInfo != null) {
				UiUtils.showToast("当前显示的周(横向)无需更新");
				this.year = year;
				this.month = month;
				this.day = day;
				now.setDate(this.day);
				if (!needLoadNext && visible && listener != null) {
					listener.onDateSelected(3, 2, selDayInfo.year, selDayInfo.month, selDayInfo.day, selDayInfo.lunarYearText, selDayInfo.lunarMonthText, selDayInfo.lunarDayText);
				}
				return;
			}
		}
		loadWeek(year, month, day);
	}

	// 加载当前周、下一周和上一周数据给视图
	private void loadWeek(int year, int month, int day) {
		// The manager is fetched lazily on first use; each loader repeats this check.
		if (appManager == null) {
			appManager = ApplicationManager.getInstance();
		}
		// Any queued neighbour load is removed because it is queued again below for the new date.
		handler.removeMessages(2);
		this.year = year;
		this.month = month;
		this.day = day;
		// Captured before the async call, so the result goes to the page that was current when the
		// load began.
		final MyMonthView4week monthView = (MyMonthView4week) flowView.getNowSelectView();
		appManager.loadWeekAsync(this.year, this.month, this.day, new ApplicationManager.ListLoadListener() {

			@Override
			public void onListLoaded(ArrayList<DayInfo> result, boolean hasNext) {
				// The page highlight uses the requested day, while the search below reads the
				// field, which a later call may have changed.
				monthView.setData(result, day);

				if (listener != null) {
					DayInfo selDayInfo = null;//结果集里面选中的日期
					for (DayInfo dayInfo : result) {
						// Matches on day number only, without comparing month or year.
						if (dayInfo.day == FlipWeekView.this.day) {
							selDayInfo = dayInfo;
							break;
						}
					}
					if (selDayInfo != null) {
						if (visible && listener != null) {
							listener.onDateSelected(3, 2, selDayInfo.year, selDayInfo.month, selDayInfo.day, selDayInfo.lunarYearText, selDayInfo.lunarMonthText, selDayInfo.lunarDayText);
						}
					}
				}
			}
		}, handler, true, true);

		// Neighbours load 300 ms after the current week only when visible; otherwise they wait for
		// setActive.
		if (visible) {
			delayPending = true;
			handler.sendEmptyMessageDelayed(2, 300);
		} else {
			delayPending = false;
		}
	}

	private void loadPreviousWeek(int year, int month, int day) {
		Calendar tCalendar = Calendar.getInstance();
		// Calendar months are 0-based. Adding -7 days rolls the month and year as needed, so the
		// 3rd of March becomes the 24th or 25th of February, depending on leap year.
		tCalendar.set(year, month - 1, day);
		tCalendar.add(Calendar.DATE, -7);

		if (appManager == null) {
			appManager = ApplicationManager.getInstance();
		}
		int tempYear = tCalendar.get(Calendar.YEAR);
		// Stepping back past UiUtils.MIN_YEAR wraps the year to UiUtils.MAX_YEAR; the month and
		// day of the computed date are kept.
		if(tempYear == UiUtils.MIN_YEAR-1){
			tempYear =  UiUtils.MAX_YEAR;
		}
		int tempMonth = tCalendar.get(Calendar.MONTH) + 1;
		int tempDay = tCalendar.get(Calendar.DATE);
		// The previous page highlights whatever the day field holds when the result arrives.
		final MyMonthView4week monthView = (MyMonthView4week) flowView.getPreView();
		appManager.loadWeekAsync(tempYear, tempMonth, tempDay, new ApplicationManager.ListLoadListener() {

			@Override
			public void onListLoaded(ArrayList<DayInfo> result, boolean hasNext) {
				monthView.setData(result, FlipWeekView.this.day);
			}
		}, handler, true, true);
	}

	private void loadNextWeek(int year, int month, int day) {
		Calendar tCalendar = Calendar.getInstance();
		tCalendar.set(year, month - 1, day);
		tCalendar.add(Calendar.DATE, 7);

		if (appManager == null) {
			appManager = ApplicationManager.getInstance();
		}
		int tempYear = tCalendar.get(Calendar.YEAR);
		// Stepping past UiUtils.MAX_YEAR wraps the year to UiUtils.MIN_YEAR, mirroring
		// loadPreviousWeek.
		if(tempYear == UiUtils.MAX_YEAR+1){
			tempYear =  UiUtils.MIN_YEAR;
		}
		int tempMonth = tCalendar.get(Calendar.MONTH) + 1;
		int tempDay = tCalendar.get(Calendar.DATE);
		final MyMonthView4week monthView = (MyMonthView4week) flowView.getNextView();
		appManager.loadWeekAsync(tempYear, tempMonth, tempDay, new ApplicationManager.ListLoadListener() {

			@Override
			public void onListLoaded(ArrayList<DayInfo> result, boolean hasNext) {
				monthView.setData(result, FlipWeekView.this.day);
			}
		}, handler, true, true);
	}

	/**
	 * 刷新周视图上的标记
	 */
	public void refreshMarks(int year, int month) {
		// Does nothing until flowView holds all three pages.
		if (!flowView.hasThreeViews()) {
			return;
		}
		//只有以上传入的年、月为基准的周视图才需要刷新
		((MyMonthView4week) flowView.getNowSelectView()).refreshIfSelected(year, month);
		((MyMonthView4week) flowView.getPreView()).refreshIfSelected(year, month);
		((MyMonthView4week) flowView.getNextView()).refreshIfSelected(year, month);
	}

	/**
	 * Reapplies the theme to all three pages.
	 */
	public void refreshPages() {
		((MyMonthView4week) flowView.getNowSelectView()).updateTheme(true);
		((MyMonthView4week) flowView.getPreView()).updateTheme(true);
		((MyMonthView4week) flowView.getNextView()).updateTheme(true);
	}

	/**
	 * Multiplies offset by scrollRange, clamps the result to 0..scrollRange and then subtracts
	 * change. For example, with a range of 240 px, an offset of 0.5 and a change of 20 give 120
	 * and a scroll to 100, while an offset of 1.5 clamps to 240. The skip check compares the
	 * current scroll with the value before change is subtracted.
	 */
	public void scrollByOffset(float offset, int change) {
		int scrollY = (int) (offset * scrollRange);
		if (scrollY > scrollRange) {
			scrollY = scrollRange;
		} else if (scrollY < 0) {
			scrollY = 0;
		}
		int nowScrollY = rootView.getScrollY();
		if (nowScrollY != scrollY) {
			rootView.scrollTo(0, scrollY-change);
		}
	}

	public void scrollToMax() {
		rootView.scrollTo(0, scrollRange);
	}

	/**
	 * Converts shadowHeightDp to pixels; the shadow's layout params must be RelativeLayout params
	 * or the cast fails.
	 */
	public void setShadow(int shadowHeightDp, int shadowColor) {
		if (shadowView != null) {
			shadowView.setBackgroundColor(shadowColor);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
			lp.height = UiUtils.dipToPx(activity, shadowHeightDp);
		}
	}

	// 点击周标题
	private View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on the week title only asks the listener to refresh.
			if (listener != null) {
				listener.onRefresh();
			}
		}
	};

	// 点击周导航翻页动画监听
	private MyFlowViewHorizontal.OnPageChangedListener flowListener = new MyFlowViewHorizontal.OnPageChangedListener() {

		@Override
		public void onPageChanged(boolean nextFlag) {
			MyMonthView4week nowView = (MyMonthView4week) flowView.getNowSelectView();
			ArrayList<DayInfo> list = nowView.getData();
			// An empty new page leaves the selection unchanged and loads nothing.
			if (list == null || list.size() == 0) {
				return;
			}
			DayInfo typeInfo = list.get(0);
			//在上一翻页、下一翻页时，取翻过去一页的DayInfo的年、月、日
			year = typeInfo.year;
			month = typeInfo.month;
			day = typeInfo.day;

			// Only the page beyond the new current one is reloaded, counted from its first shown
			// date, so swiping forward loads the week seven days after that date.
			if (nextFlag) {
				//下一周页
				loadNextWeek(year, month, typeInfo.day);
				StatisticsHelper.trackHome(activity, "calendar", "slideLeft");
			} else {
				//上一周页
				loadPreviousWeek(year, month, typeInfo.day);
				StatisticsHelper.trackHome(activity, "calendar", "slideRight");
			}

			if (listener != null) {
				// 回传选中日期的DayInfo给监听器
				DayInfo select = null;//结果集里面选中的日期
				// Today is preferred only when the page's first date falls in today's year and
				// month; the inner match compares month and day.
				if (year == todayYear && month == todayMonth) {
					// 查找有无当天的日期信息
					for (DayInfo dayInfo : list) {
						if (dayInfo.month == todayMonth && dayInfo.day == todayDay) {
							select = dayInfo;
							day = todayDay;
							break;
						}
					}
				}
				// Otherwise day, which now holds the first entry's day, matches the first entry,
				// which is then selected.
				if (select == null) {
					if (day == 0) {
						day = typeInfo.day;
					}
					for (DayInfo dayInfo : list) {
						if (dayInfo.day == day) {
							select = dayInfo;
							break;
						}
					}
				}
				if (select != null) {
					// The highlight on the new page moves before the listener is notified.
					nowView.setDate(select.day);
					listener.onDateSelected(3, 1, select.year, select.month, select.day, select.lunarYearText, select.lunarMonthText, select.lunarDayText);
				}
			}
		}
	};

	private ApplicationManager appManager = null;
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Loads both neighbours around the current selection fields and marks them as
				// loaded, so setActive will not queue them again.
				delayPending = true;
				loadNextWeek(year, month, day);
				loadPreviousWeek(year, month, day);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 点击周单元格的监听器接口
	private MyMonthView4week.ItemClickListener dayClickListener = new MyMonthView4week.ItemClickListener() {

		@Override
		public void onItemClick(int position, Rect srcrect) {
			MyMonthView4week nowView = (MyMonthView4week) flowView.getNowSelectView();
			// position is 1-based: position 1 selects the first entry and a position equal to the
			// size selects the last.
			if (position <= nowView.getData().size()) {
				StatisticsHelper.trackHome(activity, "calendar", "dayClick");
				DayInfo selectDay = nowView.getData().get(position - 1);
				// 更新年、月、日的信息
				year = selectDay.year;
				month = selectDay.month;
				day = selectDay.day;
				if (listener != null) {
					// 数据回传给监听器
					listener.onDateSelected(1, 1, selectDay.year, selectDay.month, selectDay.day, selectDay.lunarYearText, selectDay.lunarMonthText, selectDay.lunarDayText);
				}
			}
		}
	};

	// 长按周格监听器接口
	private MyMonthView4week.ItemLongClickListener dayLongClickListener = new MyMonthView4week.ItemLongClickListener() {

		@Override
		public void onItemLongClick(int position) {
		}
	};
}
