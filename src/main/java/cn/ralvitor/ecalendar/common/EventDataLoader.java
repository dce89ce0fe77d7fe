/*
 * Builds the day records of one Gregorian month for a month view, fills them with stored events,
 * and answers event queries for a single date. buildMonthDays and buildMonthDaysDetailed create
 * one DayInfo for each lunar row that CnNongLiManager returns, while a Calendar moves forward one
 * day at a time. The detailed builder also sets ganzhi, solar terms, holiday counts and the shuJiu
 * fields, and it can call loadEvents. loadEvents and loadCalendarEvents turn cursor rows into
 * CalendarEvent beans and pass each one to placeEvent, which maps its solar or lunar date and
 * repeat cycle onto list indexes and counts it in pickCount. getEventsForDay and queryEventsForDay
 * match rows against one date, drop reminders whose time has already passed today, and sort the
 * result with EventComparator.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DayInfo;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件和日期数据加载器。
 *
 * <p>负责构建月视图所需的日期数据，并从数据库加载事件、按重复规则放置到对应日期。
 *
 * <h3>构建日期列表</h3>
 * {@link #buildMonthDays(Context, int, int)} / {@link #buildMonthDaysDetailed}
 * 为指定年月的每一天生成一个 {@link DayInfo}，包含：
 * <ul>
 *   <li>公历：年、月、日、星期、星期索引</li>
 *   <li>农历：年、月、日、闰月标记、干支、生肖</li>
 *   <li>节气、数九/三伏、节假日信息</li>
 * </ul>
 *
 * <h3>加载事件</h3>
 * <ul>
 *   <li>{@link #reloadEvents(Context, ArrayList, boolean)} — 清空已有事件后重新加载</li>
 *   <li>loadEvents — 从数据库查询月范围内的事件并放置到对应日期</li>
 *   <li>loadCalendarEvents — 通过另一查询加载月范围内的事件并放置</li>
 *   <li>{@link #placeEvent} — 根据公历/农历及重复类型将事件放入对应 DayInfo</li>
 * </ul>
 *
 * <h3>事件查询</h3>
 * <ul>
 *   <li>{@link #getEventsForDay} — 查询指定日期的事件，展开重复事件并排除今天已过时刻的提醒</li>
 *   <li>{@link #getEventsForDayFiltered} — 以默认参数调用 queryEventsForDay</li>
 *   <li>{@link #queryEventsForDay} — 统一查询入口，通过参数控制查询方式、重复展开和类型过滤</li>
 *   <li>{@link #formatTimeList} / {@link #formatMinutes} — 时间格式化工具</li>
 * </ul>
 */
public class EventDataLoader {
	/**
	 * Preferences singleton. loadEvents fetches it lazily to read isNeedShowTraditionalCalendar,
	 * and addNotesForDay reassigns it. It stays null until one of those methods runs.
	 */
	private CalendarPreferences setting;
	/**
	 * Assigned by loadCalendarEvents and by addNotesForDay. It is read only inside
	 * loadCalendarEvents, right after being assigned there.
	 */
	private CalendarSettings calSettings;

    /**
     * 构建指定月份的日期信息列表（简化版）
     *
     * @param context 上下文
     * @param currentYear 当前年
     * @param currentMonth 当前月
     * @return 日期信息列表
     */
	public ArrayList<DayInfo> buildMonthDays(Context context, int currentYear, int currentMonth) {
		// 当前月的日信息列表
		ArrayList<DayInfo> monthDays = new ArrayList<DayInfo>();

		// 当前月的开始时间
		Calendar startCalBegin = Calendar.getInstance();
		// Calendar months are zero-based, so month 3 is passed as 2. The time of day stays at the
		// current time, which does not matter because only DAY_OF_MONTH and DAY_OF_WEEK are read
		// from this Calendar.
		startCalBegin.set(currentYear, currentMonth - 1, 1);

		// 索引
		int n = 0;
		// 语言类型
		int Language;

        // Language 0 and 1 get Chinese lunar year, month and day text. Language 2 gets an entry
        // from the liuren table. Any other value leaves the lunar text fields unset.
        Language = ApplicationManager.getLanguageType();
        // 农历
		ArrayList<long[]> list = new CnNongLiManager().calNongliByMonth(currentYear, currentMonth);

		// 农历日期所对的是6个关键字
		String[] liuren = null;
		// liuren and weekdays stay null unless Language is 2, and only that branch of the loop
		// reads them.
		int[] weekdays = null;

		if (Language == 2) {
			liuren = new String[] { "\u5148\u52dd", "\u53cb\u5f15", "\u5148\u8ca0", "\u4ecf\u6ec5", "\u5927\u5b89", "\u8d64\u53e3" };
			LunarCalendar lc = new LunarCalendar();
			// weekdays needs at least one entry per lunar row, each between 0 and 5. The loop uses
			// weekdays[n] as an index into the six-element liuren array.
			weekdays = lc.getWeekdays(currentYear, currentMonth);
		}
		// Each lunar row yields exactly one DayInfo, so the size of list fixes the number of days.
		// Index 0, 1 and 2 of a row hold the lunar year, month and day, and index 6 is 1 for a
		// leap month.
		for (long[] tmp : list) {
			DayInfo mDayiInfo = new DayInfo(context);
			mDayiInfo.year = currentYear;
			mDayiInfo.month = currentMonth;
			mDayiInfo.day = startCalBegin.get(Calendar.DAY_OF_MONTH);
			// DAY_OF_WEEK runs 1..7 starting from Sunday, so Sunday gives 0 and Saturday gives 6.
			mDayiInfo.weekDay = startCalBegin.get(Calendar.DAY_OF_WEEK) - 1; // 星期索引
			mDayiInfo.nongliYear = (int) tmp[0]; // 农历年
			mDayiInfo.nongliMonth = (int) tmp[1]; // 农历月
			mDayiInfo.lunarDay = (int) tmp[2]; // 农历日
			// Only the exact value 1 marks a leap month; any other value in tmp[6] counts as not
			// leap.
			mDayiInfo.isLeapMonth = tmp[6] == 1 ? true : false; // 闰月
			mDayiInfo.pickIndex = -1; // 无择吉图标（MonthView 经典模式画它的资源）
			// Chinese text applies to Language 0 and 1. The leap prefix goes into lunarMonthText
			// only, so the numeric nongliMonth does not change for a leap month.
			if (Language <= 1) {
				mDayiInfo.lunarYearText = String.valueOf(mDayiInfo.nongliYear);
				// The lunar name tables start at index 0, so lunar month 1 and lunar day 1 both
				// map to element 0. A month or day value of 0 would throw
				// ArrayIndexOutOfBoundsException.
				mDayiInfo.lunarMonthText = (tmp[6] == 1 ? "闰":"") + CnNongLiManager.lunarMonth[mDayiInfo.nongliMonth - 1];
				mDayiInfo.lunarDayText = CnNongLiManager.lunarDate[mDayiInfo.lunarDay - 1];
			} else if (Language == 2) {
				// n is the position of the current row. Day 1 reads weekdays[0], day 2 reads
				// weekdays[1], and so on.
				mDayiInfo.lunarDayText = liuren[weekdays[n]]; //->农历日期为六壬
			}
			monthDays.add(mDayiInfo);
			// Moving the Calendar forward one day keeps day and weekDay in step with the next
			// lunar row. If there were more rows than days in the month, add() would roll into the
			// next month.
			startCalBegin.add(Calendar.DAY_OF_MONTH, 1);

			// n counts rows and is used only as the index into weekdays.
			n++;
		}
		// The lunar rows are no longer needed once their values are copied into DayInfo fields.
		list.clear();
		return monthDays;
	}

    /**
     * 构建月视图的日期信息列表（详细版）
     *
     * <p>为指定年月生成所有日期的 DayInfo，包含阳历、农历、干支、节气、节假日等信息。
     *
     * @param context    上下文
     * @param currentYear  目标年份
     * @param currentMonth 目标月份 (1-12)
     * @param bAll       是否同时加载事件数据
     * @param bAddNotes  传给事件加载的附加标志
     * @return 构建好的日期信息列表（当月每天一个条目）
     */
	public ArrayList<DayInfo> buildMonthDaysDetailed(Context context, int currentYear, int currentMonth, boolean bAll, boolean bAddNotes) {
		// 当前月的日信息列表
		ArrayList<DayInfo> monthDays = new ArrayList<DayInfo>();
		// 当前月的开始时间
		Calendar startCalBegin = Calendar.getInstance();
		// Same zero-based month shift as buildMonthDays. The Calendar walks forward day by day
		// alongside the lunar rows.
		startCalBegin.set(currentYear, currentMonth - 1, 1);
		// 星期数组，星期日为第一个元素
		String[] zhouXinqi = context.getResources().getStringArray(R.array.zhouX);
		// 索引
		int n = 0;
		// 语言类型
		int Language;
		// 这个月的两个节气的日期
		int[] jieqi = new int[2];
		// Language decides which lunar text is filled, and later whether the shuJiu fields are
		// computed at all.
		Language = ApplicationManager.getLanguageType();
		// A single CnNongLiManager serves the solar-term, lunar-row, zodiac and ganzhi lookups for
		// the whole month.
		CnNongLiManager mCnNongLiManager = new CnNongLiManager();
        // 获取这一个月的jieqi
		jieqi[0] = mCnNongLiManager.getJieqi(currentYear, (currentMonth - 1) * 2);
		// Solar terms are indexed two per month: month 3 asks for indexes 4 and 5. Each result is
		// compared below with the day of month.
		jieqi[1] = mCnNongLiManager.getJieqi(currentYear, (currentMonth - 1) * 2 + 1);
		// 农历
		ArrayList<long[]> list = mCnNongLiManager.calNongliByMonth(currentYear, currentMonth);

		// 农历日期所对的是6个关键字
		String[] liuren = null;
		// Both stay null unless Language is 2, as in buildMonthDays.
		int[] weekdays = null;

		if (Language == 2) {
			liuren = new String[] { "\u5148\u52dd", "\u53cb\u5f15", "\u5148\u8ca0", "\u4ecf\u6ec5", "\u5927\u5b89", "\u8d64\u53e3" };
			LunarCalendar lc = new LunarCalendar();
			weekdays = lc.getWeekdays(currentYear, currentMonth);
		}
		// The holiday region preference is read once and passed to countHolidays for every day.
		String holiday_where = CalendarPreferences.getInstance(context).getWhereFes();
		for (long[] tmp : list) {
			DayInfo mDayiInfo = new DayInfo(context);
			mDayiInfo.year = currentYear; // 年
			mDayiInfo.month = currentMonth; // 月
			mDayiInfo.day = startCalBegin.get(Calendar.DAY_OF_MONTH); // 日
			mDayiInfo.weekDay = startCalBegin.get(Calendar.DAY_OF_WEEK) - 1; // 星期索引
			// R.array.zhouX needs at least seven entries, because weekDay ranges from 0 to 6.
			mDayiInfo.weekName = zhouXinqi[mDayiInfo.weekDay]; // 星期
			mDayiInfo.nongliYear = (int) tmp[0]; // 农历年
			mDayiInfo.nongliMonth = (int) tmp[1]; // 农历月
			mDayiInfo.lunarDay = (int) tmp[2]; // 农历日
			mDayiInfo.isLeapMonth = tmp[6] == 1 ? true : false; // 闰月
			mDayiInfo.pickIndex = -1; // 无择吉图标（MonthView 经典模式画它的资源）
			if (Language <= 1) {
				mDayiInfo.lunarYearText = String.valueOf(mDayiInfo.nongliYear);
				mDayiInfo.lunarMonthText = (tmp[6] == 1 ? "闰":"") + CnNongLiManager.lunarMonth[mDayiInfo.nongliMonth - 1];
				mDayiInfo.lunarDayText = CnNongLiManager.lunarDate[mDayiInfo.lunarDay - 1];
				// The zodiac animal is filled only for Language 0 and 1 and is taken from the
				// row's lunar year.
				mDayiInfo.animal = mCnNongLiManager.AnimalsYear((int) tmp[0]);
			} else if (Language == 2) {
				mDayiInfo.lunarDayText = liuren[weekdays[n]]; //->农历日期为六壬
			}
			// Row indexes 3, 4 and 5 are cyclical indexes for year, month and day. cyclicalm turns
			// each into ganzhi text, and the raw indexes are kept in the fields below.
			mDayiInfo.ganzhiYear = mCnNongLiManager.cyclicalm((int) tmp[3]);
			mDayiInfo.ganzhiMonth = mCnNongLiManager.cyclicalm((int) tmp[4]);
			mDayiInfo.ganzhiDay = mCnNongLiManager.cyclicalm((int) tmp[5]);
			mDayiInfo.cyclicalYearIndex = (int) tmp[3];
			// weekIndex receives row index 4, the same value that produced ganzhiMonth, not a
			// value taken from the Calendar.
			mDayiInfo.weekIndex = (int) tmp[4];
			mDayiInfo.cyclicalDayIndex = (int) tmp[5];
			// A day that matches neither solar-term day keeps its default solarTerm. If both terms
			// fell on the same day, only the first would be stored, because of the else-if.
			if (mDayiInfo.day == jieqi[0]) {
				// 对应本月第一个节气
				mDayiInfo.solarTerm = mCnNongLiManager.jieqi[(currentMonth - 1) * 2];
			} else if (mDayiInfo.day == jieqi[1]) {
				// 对应本月第二个节气
				mDayiInfo.solarTerm = mCnNongLiManager.jieqi[(currentMonth - 1) * 2 + 1];
			}
			// selectedIndex stores the count that HolidayManager returns for this solar date and
			// region.
			mDayiInfo.selectedIndex = HolidayManager.countHolidays(context, mDayiInfo.year, mDayiInfo.month, mDayiInfo.day, holiday_where);

			monthDays.add(mDayiInfo);
			startCalBegin.add(Calendar.DAY_OF_MONTH, 1);

			n++;
		}
		list.clear();

		// Events are placed only after every DayInfo exists, because loadEvents reads the first,
		// second-to-last and last entries. bAddNotes is passed on as loadEvents' third argument.
		if (bAll) {
			loadEvents(context, monthDays, bAddNotes);
		}
		// 计算当月的数九/三伏
		if (Language <= 1 && CnJieQiManager.isHaveShuJiuOrShufu(currentYear, currentMonth)) {
			CnJieQiManager mCnJieQiManager = new CnJieQiManager(currentYear, currentMonth);
			for (int i = 0; i < monthDays.size(); i++) {
				// An exception for one day is swallowed, so that day keeps its default shuJiu
				// fields while the rest of the month is still processed.
				try {
					if (monthDays.get(i).day > 0) {
						// The lookup uses only the day of month; the year and month were fixed
						// when mCnJieQiManager was constructed. result[0] becomes the name and
						// result[1] the day text.
						String[] result = mCnJieQiManager.getShuJiuOrShufu(monthDays.get(i).day);
						monthDays.get(i).shuJiuName = result[0];
						monthDays.get(i).shuJiuDay = result[1];
					}
				} catch (Exception e) {
				}
			}
		}
		// Returned in day order, one entry per lunar row, with events attached only when bAll was
		// true.
		return monthDays;
	}

    /** 解析 JSON 中 times 字段（逗号分隔的分钟数），逐个格式化后以逗号连接 */
	public String formatTimeList(String list) {
		// Example: {"times":"90,615"} produces formatMinutes(90) and formatMinutes(615), which are
		// UiUtils.formatTime(1,30) and formatTime(10,15), joined with a comma between them.
		StringBuffer sbuffer = new StringBuffer();

		try {
			JSONObject obj = new JSONObject(list);

			// getString throws JSONException when the times key is missing, which lands in the
			// catch and leaves the buffer empty.
			String[] b = obj.getString("times").split(",");

			for (String s : b) {
				// Every piece gets a trailing comma, and the final comma is cut off after the
				// loop.
				sbuffer.append(formatMinutes(Integer.parseInt(s)) + ",");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When JSON parsing fails or the buffer has no comma, an empty string is returned. A
		// non-numeric entry in "times" throws NumberFormatException out of the loop.
		int end = sbuffer.lastIndexOf(",");
		return end < 0 ? "" : sbuffer.substring(0, end);
	}

    /** 将分钟数格式化为时间字符串 */
	public String formatMinutes(int minutes) {
		// Integer division splits the minutes: 135 gives hour 2 and minute 15. 1500 gives hour 25,
		// which is passed on unchanged, and a negative input gives negative parts.
		int hour = minutes / 60;
		int minute = minutes % 60;
		return UiUtils.formatTime(hour, minute);
	}


    /**
     * 清空并重新加载全部事件数据
     *
     * <p>将每个 DayInfo 的事件列表和计数器重置，再重新从数据库加载。
     *
     * @param context     上下文
     * @param monthDays   月数据列表
     * @param bAddNotes   是否同时通过 loadCalendarEvents 加载事件
     */
	public void reloadEvents(Context context, ArrayList<DayInfo> monthDays, boolean bAddNotes) {
		// A null list is ignored. A non-null list needs at least two entries, because loadEvents
		// reads the second-to-last one.
		if (monthDays == null) {
			return;
		}
		// 重置提醒数据
		int N = monthDays.size();
		// The counters and all collections are emptied before reloading. Without this, each reload
		// would add duplicate copies and keep increasing pickCount.
		for (int i = 0; i < N; i++) {
			DayInfo dayInfo = monthDays.get(i);
			dayInfo.pickCount = 0;
			// subItems may be null, while items and events are expected to be non-null.
			if (dayInfo.subItems != null) {
				dayInfo.subItems.clear();
			}
			dayInfo.items.clear();
			dayInfo.events.clear();
		}

		// Stored events are always reloaded. bAddNotes only decides whether the second query
		// through loadCalendarEvents also runs afterwards, adding to the same DayInfo objects.
		loadEvents(context, monthDays, true);
		if (bAddNotes) {
			loadCalendarEvents(context, monthDays);
		}

	}
	// 设置每天提醒数据
	private void loadEvents(Context context, ArrayList<DayInfo> monthDays,  boolean bLoadAdData) {
		// Derives the shown solar month and the lunar months it spans from the DayInfo list, and
		// queries all candidate rows once. Each row is then filtered and converted, and placeEvent
		// maps it onto days. Helper classes afterwards add further items, special days and
		// solar-term days.
		ApplicationManager pa = ApplicationManager.getInstance();
		boolean needsRefresh = ApplicationManager.getInstance().getLockedManager().isLockEnabled();
		// needsRefresh ends up true only when the lock is enabled and the application's own
		// needsRefresh flag is also set.
		needsRefresh = needsRefresh ? pa.needsRefresh : needsRefresh;
		int month_day_first_solar_beginY, month_day_first_solar_beginM;
		int month_day_first_first_lunarY, month_day_first_first_lunarM, month_day_first_first_lunarD;
		boolean month_day_first_first_isLeap;
		int month_day_first_last_lunarY, month_day_first_last_lunarM;
		boolean month_day_first_last_isLeap;
		int dayCount;
		int month_day_first_lunarDays, month_day_first_solarDays;
		Cursor cursor;

		// The first entry supplies the solar year and month, and the lunar month and day the view
		// starts in. That first lunar day anchors the index arithmetic in placeEvent.
		month_day_first_solar_beginY = monthDays.get(0).year;
		month_day_first_solar_beginM = monthDays.get(0).month;

		month_day_first_first_lunarY = monthDays.get(0).nongliYear;
		month_day_first_first_lunarM = monthDays.get(0).nongliMonth;
		month_day_first_first_lunarD = monthDays.get(0).lunarDay;
		month_day_first_first_isLeap = monthDays.get(0).isLeapMonth;

		// index starts at the last day and may move back one place below.
		int index = monthDays.size() - 1;
		// Picks the entry whose lunar month closes the view. The last day is used if it shares a
		// lunar month with the day before it, or if the day before is still in the first lunar
		// month. Otherwise the second-to-last day is used, so a third lunar month that begins only
		// on the final day is not treated as the closing month.
		if (monthDays.get(monthDays.size() - 1).nongliMonth == monthDays.get(monthDays.size() - 2).nongliMonth || month_day_first_first_lunarM == monthDays.get(monthDays.size() - 2).nongliMonth) {

		} else {
			index = monthDays.size() - 2;
		}
		month_day_first_last_lunarY = monthDays.get(index).nongliYear;
		month_day_first_last_lunarM = monthDays.get(index).nongliMonth;
		month_day_first_last_isLeap = monthDays.get(index).isLeapMonth;


		// dayCount equals the number of DayInfo entries, which is the number of days in the solar
		// month.
		dayCount = monthDays.size();
		// Both values are lunar month lengths. month_day_first_lunarDays is the length of the
		// first lunar month, and month_day_first_solarDays is computed from the closing lunar
		// month.
		month_day_first_lunarDays = UiUtils.getMonthDays(false, month_day_first_first_lunarY, month_day_first_first_lunarM, month_day_first_first_isLeap ? 1 : 0);
		month_day_first_solarDays = UiUtils.getMonthDays(false, month_day_first_last_lunarY, month_day_first_last_lunarM, month_day_first_last_isLeap ? 1 : 0);
		// 从数据库查询月事件数据
		cursor = CalendarDatabase.getInstance(context).queryEventsInMonthRange(
				month_day_first_solar_beginY, month_day_first_solar_beginM,
				month_day_first_first_lunarY, month_day_first_first_lunarM,
				month_day_first_last_lunarY, month_day_first_last_lunarM);

		// Fetched only on first use; later calls reuse the stored instance.
		if (setting == null)
			setting = CalendarPreferences.getInstance(context);

		String[] astro_name = context.getResources().getStringArray(R.array.astro_name);
		CalendarSettings settings = CalendarSettings.getInstance(context);
        // isShowGuide decides whether 998/999 rows keep their ring flag, and isLocationSupported
        // decides it for other rows. isNeedShowTraditionalCalendar decides whether 998/999 rows
        // are loaded at all.
        boolean isDisplayFestivalOfChinese = settings.isShowGuide();
        boolean isDisplayFestivalOfHoliday = settings.isLocationSupported();
        boolean isShowTraditionalDay = setting.isNeedShowTraditionalCalendar();

        try {
        // Columns are read by position, so the query's column order must match these indexes. For
        // example, 5 is the type, 8 the calendar id, 28 the sub-category and 32 the status.
        if(cursor != null && cursor.moveToFirst()) {
            do {
                int iSchType = cursor.getInt(5);
                int calendarId = cursor.getInt(8);
                int eventCategory = cursor.getInt(28);// 子类id

                // Inside a do-while, continue jumps to the cursor.moveToNext() test, so a skipped
                // row does not end the loop.
                if (eventCategory == 5001 || eventCategory == 5017) {
                    continue;
                }
                // While needsRefresh is true, rows of type 1 and rows with sub-category 8002 are
                // left out of the month.
                if (needsRefresh && (8002 == eventCategory || iSchType == 1)) {
                    continue;
                }
                // Rows with sub-category 998 or 999 are loaded only when the traditional-calendar
                // preference is on.
                if (!isShowTraditionalDay && (eventCategory == 999 || eventCategory == 998)) {
                       continue;
                }
				// Rows of type 4 are never placed on the month grid by this method.
				if (iSchType == 4) {
					continue;
				}

                // createBean chooses the bean from the type and sub-category, so the result may be
                // a subclass of CalendarEvent.
                CalendarEvent mDayinfoit = RepeatCalc.createBean(iSchType, eventCategory);

                mDayinfoit.id = cursor.getInt(0);
                mDayinfoit.sid = cursor.getString(1);
                mDayinfoit.flag = cursor.getInt(2);
                mDayinfoit.isSyn = cursor.getInt(3);
                mDayinfoit.lineType = iSchType;
                mDayinfoit.title = cursor.getString(6);
                // originalTitle keeps the raw column text, before the empty-title fallback below
                // and before placeEvent adds year or birthday text.
                mDayinfoit.originalTitle = cursor.getString(6);
                mDayinfoit.content = cursor.getString(7);
                mDayinfoit.catId = calendarId;
                mDayinfoit.subCatId = eventCategory;
                // trim() needs a non-null title column. An empty or blank title is replaced by the
                // name of the sub-category.
                mDayinfoit.title = TextUtils.isEmpty(mDayinfoit.title.trim()) ? UiUtils.getSubCatName(context,mDayinfoit.subCatId) : mDayinfoit.title;
                mDayinfoit.isRing = cursor.getInt(9);
                mDayinfoit.isNormal = cursor.getInt(11);
                mDayinfoit.syear = cursor.getInt(12);
                mDayinfoit.smonth = cursor.getInt(13);
                mDayinfoit.sdate = cursor.getInt(14);
                mDayinfoit.shour = cursor.getInt(15);
                mDayinfoit.sminute = cursor.getInt(16);
                mDayinfoit.updateTime = cursor.getLong(22);
                mDayinfoit.cycle = cursor.getInt(23);
                mDayinfoit.cycleWeek = cursor.getInt(24);
                mDayinfoit.data = cursor.getString(25);
                mDayinfoit.otherData = cursor.getString(26);
                mDayinfoit.remindTime = cursor.getLong(27);
                mDayinfoit.status = cursor.getInt(32);

                // 全天
                try {
                    // All-day is true if either the boolean isAllDayTask is set or the integer
                    // is_allday equals 1. Malformed JSON is swallowed and leaves isAllDay
                    // unchanged.
                    if (!TextUtils.isEmpty(mDayinfoit.data)) {
                        JSONObject json = new JSONObject(mDayinfoit.data);
                        mDayinfoit.isAllDay = json.optBoolean("isAllDayTask", false);
                        if(!mDayinfoit.isAllDay)
                            mDayinfoit.isAllDay = json.optInt("is_allday", 0) == 1;
                    }
                }catch (Exception e){
                }
                // For type 1 the two text fields swap roles: the content column becomes the
                // displayed title, and the converted title text becomes the content.
                if (iSchType == 1) {
                    String t = UiUtils.convertNoteText(mDayinfoit.title.trim());
                    mDayinfoit.title = mDayinfoit.content;
                    mDayinfoit.content = t;
                }
                // Ring suppression: rows other than 998/999 lose their ring when
                // isLocationSupported is false, except sub-category 5001. 998/999 rows lose it
                // when isShowGuide is false.
                if (eventCategory != 999 && eventCategory != 998) {
                    if (!isDisplayFestivalOfHoliday && mDayinfoit.subCatId != 5001) {
                        mDayinfoit.isRing = 0;
                    }
                } else if (!isDisplayFestivalOfChinese) {
                    mDayinfoit.isRing = 0;
                }
                // Type 2 beans keep their stored solar date in dateArray before placeEvent
                // overwrites syear, smonth and sdate for repeat occurrences.
                if (mDayinfoit.lineType == 2) {
                    mDayinfoit.dateArray = new int[]{mDayinfoit.syear, mDayinfoit.smonth, mDayinfoit.sdate};
                }
                // Thirteen positional arguments. The order of the lunar year, month, length and
                // first-day values must match placeEvent's parameter list exactly.
                placeEvent(mDayinfoit, monthDays, month_day_first_solar_beginY, month_day_first_solar_beginM, dayCount,
                    month_day_first_first_lunarY, month_day_first_first_lunarM, month_day_first_lunarDays, month_day_first_last_lunarY,
					month_day_first_last_lunarM, month_day_first_solarDays, month_day_first_first_lunarD, astro_name);
            } while (cursor.moveToNext()); }
		} finally {
		// The finally block closes the cursor even when a row throws, and the exception then
		// leaves loadEvents before the helpers below run.
		if (cursor != null) {
			cursor.close();
		}
		}

		// CalendarEventHelper receives the same range values and adds its own items to the same
		// DayInfo list.
		CalendarEventHelper mCalendarEventHelper = new CalendarEventHelper();
		mCalendarEventHelper.fillMonthEvents(context, monthDays, month_day_first_solar_beginY, month_day_first_solar_beginM,
				month_day_first_first_lunarY, month_day_first_first_lunarM, month_day_first_last_lunarY, month_day_first_last_lunarM,
				dayCount, month_day_first_lunarDays, month_day_first_solarDays, month_day_first_first_lunarD);

        // Special days are fetched by solar year and month only, independent of the cursor rows.
        ArrayList<ExtraInfoBean> list = HolidayManager.getSpecialDays(context, month_day_first_solar_beginY, month_day_first_solar_beginM);
        if (list != null) {
			for (CalendarEvent mRepeatItem : list) {
				// sdate is a solar day of the shown month, so sdate - 1 is its list index. These
				// items increase pickCount and also get a sub-item line.
				monthDays.get(mRepeatItem.sdate - 1).pickCount++;
                monthDays.get(mRepeatItem.sdate - 1).addItemCopy(mRepeatItem);
                monthDays.get(mRepeatItem.sdate - 1).addSubItem(mRepeatItem.title, mRepeatItem.subCatId, mRepeatItem.id);
            }
        }

		// Solar-term entries increase pickCount and are added as items, but get no sub-item.
		ArrayList<CalendarEvent> solarTermsList = JieqiNoticeHelper.getSolarTermDays(context, month_day_first_solar_beginY, month_day_first_solar_beginM);
		if (solarTermsList != null && solarTermsList.size() > 0) {
			for (CalendarEvent mRepeatItem : solarTermsList) {
				monthDays.get(mRepeatItem.sdate - 1).pickCount++;
                monthDays.get(mRepeatItem.sdate - 1).addItemCopy(mRepeatItem);
            }
        }
	}
    // 通过另一查询加载月范围内的事件并放置
    private void loadCalendarEvents(Context context,ArrayList<DayInfo> monthDays) {
        // Recomputes the same solar and lunar range as loadEvents, including the choice of the
        // closing lunar month, then places the rows returned by queryEventsAdInMonth.
        int month_day_first_solar_beginY, month_day_first_solar_beginM;
        int month_day_first_first_lunarY, month_day_first_first_lunarM, month_day_first_first_lunarD;
        boolean month_day_first_first_isLeap;
        int month_day_first_last_lunarY, month_day_first_last_lunarM;
        boolean month_day_first_last_isLeap;
        int dayCount;
        int month_day_first_lunarDays, month_day_first_solarDays;
        Cursor cursor;

        month_day_first_solar_beginY = monthDays.get(0).year;
        month_day_first_solar_beginM = monthDays.get(0).month;

        month_day_first_first_lunarY = monthDays.get(0).nongliYear;
        month_day_first_first_lunarM = monthDays.get(0).nongliMonth;
        month_day_first_first_lunarD = monthDays.get(0).lunarDay;
        month_day_first_first_isLeap = monthDays.get(0).isLeapMonth;

        int index = monthDays.size() - 1;
        // Same closing-month rule as in loadEvents: the second-to-last day is chosen only when the
        // last day starts a lunar month that differs from both its neighbour and the first lunar
        // month.
        if (monthDays.get(monthDays.size() - 1).nongliMonth == monthDays.get(monthDays.size() - 2).nongliMonth || month_day_first_first_lunarM == monthDays.get(monthDays.size() - 2).nongliMonth) {

        } else {
            index = monthDays.size() - 2;
        }
        month_day_first_last_lunarY = monthDays.get(index).nongliYear;
        month_day_first_last_lunarM = monthDays.get(index).nongliMonth;
        month_day_first_last_isLeap = monthDays.get(index).isLeapMonth;


        dayCount = monthDays.size();
        month_day_first_lunarDays = UiUtils.getMonthDays(false, month_day_first_first_lunarY, month_day_first_first_lunarM, month_day_first_first_isLeap ? 1 : 0);
        month_day_first_solarDays = UiUtils.getMonthDays(false, month_day_first_last_lunarY, month_day_first_last_lunarM, month_day_first_last_isLeap ? 1 : 0);
        // Takes the same six range values as queryEventsInMonthRange, but uses a different query.
        cursor = CalendarDatabase.getInstance(context).queryEventsAdInMonth(
                month_day_first_solar_beginY, month_day_first_solar_beginM,
                month_day_first_first_lunarY, month_day_first_first_lunarM,
                month_day_first_last_lunarY, month_day_first_last_lunarM);

        String[] astro_name = context.getResources().getStringArray(R.array.astro_name);
        calSettings = CalendarSettings.getInstance(context);
        boolean isDisplayFestivalOfChinese = calSettings.isShowGuide();
        boolean isDisplayFestivalOfHoliday = calSettings.isLocationSupported();

        // Unlike loadEvents, no row is skipped by type or category. The cursor is closed only when
        // the loop finishes without an exception.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CalendarEvent mDayinfoit = new CalendarEvent();
                // Every bean here is a plain CalendarEvent marked isCustom, whatever its type
                // column says.
                mDayinfoit.isCustom = true;
                mDayinfoit.id = cursor.getInt(0);
                mDayinfoit.sid = cursor.getString(1);
                mDayinfoit.flag = cursor.getInt(2);
                mDayinfoit.isSyn = cursor.getInt(3);
                mDayinfoit.lineType = cursor.getInt(5);
                mDayinfoit.title = cursor.getString(6);
                mDayinfoit.originalTitle = cursor.getString(6);
                mDayinfoit.content = cursor.getString(7);
                mDayinfoit.catId = cursor.getInt(8);
                // The sub-category is looked up by the column name sub_catid, because column 28 is
                // read as reminderTag further down.
                mDayinfoit.subCatId = cursor.getInt(cursor.getColumnIndex("sub_catid"));

                mDayinfoit.title = TextUtils.isEmpty(mDayinfoit.title.trim()) ? UiUtils.getSubCatName(context,mDayinfoit.subCatId) : mDayinfoit.title;
                mDayinfoit.isRing = cursor.getInt(9);
                mDayinfoit.isNormal = cursor.getInt(11);
                mDayinfoit.syear = cursor.getInt(12);
                mDayinfoit.smonth = cursor.getInt(13);
                mDayinfoit.sdate = cursor.getInt(14);
                mDayinfoit.shour = cursor.getInt(15);
                mDayinfoit.sminute = cursor.getInt(16);
                mDayinfoit.updateTime = cursor.getLong(22);
                mDayinfoit.cycle = cursor.getInt(23);
                mDayinfoit.cycleWeek = cursor.getInt(24);
                mDayinfoit.data = cursor.getString(25);
                mDayinfoit.otherData = cursor.getString(26);
                // reminderTag comes from column 28, which loadEvents reads as the sub-category of
                // its own query.
                mDayinfoit.reminderTag = cursor.getString(28);
                mDayinfoit.status = cursor.getInt(32);

                // Same ring-suppression rule as in loadEvents, using the calSettings field.
                if (mDayinfoit.subCatId != 999 && mDayinfoit.subCatId != 998) {
                     if (!isDisplayFestivalOfHoliday && mDayinfoit.subCatId != 5001) {
                        mDayinfoit.isRing = 0;
                    }
                } else if (!isDisplayFestivalOfChinese) {
                    mDayinfoit.isRing = 0;
                }
                // The tag is registered under the row's stored solar date, before placeEvent can
                // move syear, smonth or sdate to another day.
                ApplicationManager.addReminderTag(mDayinfoit.syear, mDayinfoit.smonth, mDayinfoit.sdate, mDayinfoit.reminderTag);
                placeEvent( mDayinfoit, monthDays, month_day_first_solar_beginY, month_day_first_solar_beginM, dayCount,
                        month_day_first_first_lunarY, month_day_first_first_lunarM, month_day_first_lunarDays, month_day_first_last_lunarY,
                        month_day_first_last_lunarM, month_day_first_solarDays, month_day_first_first_lunarD, astro_name);
            } while (cursor.moveToNext()); }
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * 按公历/农历及重复类型将事件放置到对应日期
     *
     * <p>向对应 DayInfo 添加事件副本并递增 pickCount。
     *
     * @param reperObj                  事件数据
     * @param monthDays                 月数据列表
     * @param monthDayFirstSolarBeginY  当月公历年份
     * @param monthDayFirstSolarBeginM  当月公历月份
     * @param dayCount                  当月天数
     * @param astroName                 星座名称数组
     */
    public void placeEvent(CalendarEvent reperObj, ArrayList<DayInfo> monthDays, int monthDayFirstSolarBeginY, int monthDayFirstSolarBeginM, int dayCount,
                           int monthDayFirstFirstLunarY, int monthDayFirstFirstLunarM, int monthDayFirstLunarDays, int monthDayFirstLastLunarY,
                           int monthDayFirstLastLunarM, int monthDayFirstSolarDays, int monthDayFirstFirstLunarD, String[] astroName){
        // isNormal 1 means the stored date is solar and 0 means lunar; any other value places
        // nothing. The bean itself is changed (dates moved to the shown month, titles extended),
        // so after the call it holds the state of its last placement. Each placement increases
        // pickCount and passes the current state to addItemCopy.
        if (reperObj.isNormal == 1) {
            switch (reperObj.cycle) {
                case 0:
                    // Solar, no repeat: only the day number is checked here, not the year or
                    // month. A day greater than dayCount is dropped.
                    if (reperObj.sdate <= dayCount) {
                        if (reperObj.lineType == 2) {
                            monthDays.get(reperObj.sdate - 1).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                        }
                        // Items with sub-category 5001 are listed but not counted in pickCount.
                        if (reperObj.subCatId != 5001)
                            monthDays.get(reperObj.sdate - 1).pickCount++;
                        monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                    }
                    break;
                case 1:
                    // Yearly: the day is clamped before the year check, so a day 31 start shown in
                    // a 30-day month lands on day 30. The month itself is not compared in this
                    // method.
                    if (reperObj.sdate > dayCount)
                        reperObj.sdate = dayCount;
                    // 按年重复
                    if (monthDayFirstSolarBeginY >= reperObj.syear) {
                        if (reperObj.lineType == 2) {
                            try {
                                monthDays.get(reperObj.sdate - 1).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                                // Sub-category 1003 titles get the elapsed years, the formatted
                                // original date and an astro name. 1004 titles get the elapsed
                                // years. In both cases originalTitle saves the title without these
                                // additions.
                                if (reperObj.subCatId == 1003) {
                                    reperObj.originalTitle = reperObj.title;
                                    if (reperObj.syear > 0) {
                                        String mCFsolar = UiUtils.formatBirthday(reperObj.syear, reperObj.smonth, reperObj.sdate, reperObj.isNormal);
                                        String dbirStr = UiUtils.getAstroName(astroName, reperObj.syear, reperObj.smonth, reperObj.sdate, reperObj.isNormal, reperObj.data);
                                        // Example: an syear of 1990 shown in 2024 passes 34 to
                                        // formatYearsText.
                                        reperObj.title = reperObj.title + " " + UiUtils.formatYearsText(monthDayFirstSolarBeginY - reperObj.syear, 1003) + "(" + mCFsolar + ")" + dbirStr;
                                    }
                                } else if (reperObj.subCatId == 1004) {
                                    reperObj.originalTitle = reperObj.title;
                                    reperObj.title = reperObj.title + (reperObj.syear > 0 ? UiUtils.formatYearsText(monthDayFirstSolarBeginY - reperObj.syear, 1004) : "");
                                }
                            } catch (Exception s) {
                                s.printStackTrace();
                            }

                        }
                        // The bean is moved to the shown year and month, so the copy carries this
                        // occurrence's date.
                        reperObj.syear = monthDayFirstSolarBeginY;
                        reperObj.smonth = monthDayFirstSolarBeginM;
                        monthDays.get(reperObj.sdate - 1).pickCount++;
                        monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                    }
                    break;
                case 2:
                    // 按月重复
                    if ((monthDayFirstSolarBeginY > reperObj.syear) || (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM >= reperObj.smonth)) {
                        // Day 31 in a 30-day month is placed on day 30.
                        if (reperObj.sdate > dayCount)
                            reperObj.sdate = dayCount;

                        if (reperObj.lineType == 2) {
                            monthDays.get(reperObj.sdate - 1).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                        }
                        reperObj.syear = monthDayFirstSolarBeginY;
                        reperObj.smonth = monthDayFirstSolarBeginM;
                        monthDays.get(reperObj.sdate - 1).pickCount++;
                        monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                    }
                    break;
                case 3:
                    // 按星期重复
                    if ((monthDayFirstSolarBeginY > reperObj.syear) || (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM >= reperObj.smonth)) {
                        // Weekly: in the start month the start day itself is always placed, and
                        // later days whose weekday matches follow. In later months every day that
                        // matchesWeekFlag accepts is placed.
                        for (DayInfo mCurDay : monthDays) {
                            if (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM == reperObj.smonth && mCurDay.day == reperObj.sdate) {
                                if (reperObj.lineType == 2) {
                                    monthDays.get(reperObj.sdate - 1).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                                }
                                if (reperObj.subCatId != 5001)
                                    monthDays.get(reperObj.sdate - 1).pickCount++;
                                monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                            } else {
                                if (RepeatCalc.matchesWeekFlag(mCurDay.weekDay, reperObj.cycleWeek)) {
                                    // Because sdate is updated on each match, the day > sdate test
                                    // compares against the most recent placement, and every
                                    // remaining day in the loop lies after it.
                                    if (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM == reperObj.smonth) {
                                        if (mCurDay.day > reperObj.sdate) {
                                            reperObj.syear = mCurDay.year;
                                            reperObj.smonth = mCurDay.month;
                                            reperObj.sdate = mCurDay.day;
                                            if (reperObj.lineType == 2) {
                                                monthDays.get(reperObj.sdate - 1).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                                            }
                                            if (reperObj.subCatId != 5001)
                                                monthDays.get(reperObj.sdate - 1).pickCount++;
                                            monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                                        }
                                    } else {
                                        reperObj.syear = mCurDay.year;
                                        reperObj.smonth = mCurDay.month;
                                        reperObj.sdate = mCurDay.day;
                                        if (reperObj.lineType == 2) {
                                            monthDays.get(reperObj.sdate - 1).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                                        }
                                        if (reperObj.subCatId != 5001)
                                            monthDays.get(reperObj.sdate - 1).pickCount++;
                                        monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    // 每隔若干个月重复
                    if ((monthDayFirstSolarBeginY > reperObj.syear) || (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM >= reperObj.smonth)) {
                        // Example: start 2023-11 shown in 2024-05 gives (2024-2023)*12 + (5-11) =
                        // 6. With cycleWeek 3, 6 % 3 is 0, so the event is placed.
                        int delta = (monthDayFirstSolarBeginY - reperObj.syear) * 12 + (monthDayFirstSolarBeginM - reperObj.smonth);
                        // A cycleWeek of 0 is treated as every month, which also keeps the modulo
                        // below from dividing by zero.
                        if (reperObj.cycleWeek == 0) {
                            reperObj.cycleWeek = 1;
                        }
                        // Only months whose distance from the start month is a multiple of
                        // cycleWeek receive the event; other months get nothing.
                        if (delta % reperObj.cycleWeek == 0) {
                            if (reperObj.sdate > dayCount)
                                reperObj.sdate = dayCount;

                            reperObj.syear = monthDayFirstSolarBeginY;
                            reperObj.smonth = monthDayFirstSolarBeginM;
                            monthDays.get(reperObj.sdate - 1).pickCount++;
                            monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                        }
                    }
                    break;
                case 5:
                    if ((monthDayFirstSolarBeginY > reperObj.syear) || (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM >= reperObj.smonth)) {
                        for (DayInfo mCurDay : monthDays) {
                            // calcRepeatDate receives the start date and the current day, and its
                            // first element is used as the day distance tested against the
                            // interval.
                            int mOneConDays = RepeatCalc.calcRepeatDate(true, reperObj.syear, reperObj.smonth, reperObj.sdate, false,
                                    mCurDay.year, mCurDay.month, mCurDay.day, 0, 0)[0];
                            // The zero check sits inside the loop but only changes cycleWeek once;
                            // every later day already sees at least 1.
                            if (reperObj.cycleWeek == 0) {
                                reperObj.cycleWeek = 1;
                            }
                            // Example: with cycleWeek 3, a first element of 6 places the event and
                            // a first element of 4 does not.
                            if (mOneConDays % reperObj.cycleWeek == 0) {
                                // In the start month only days from the start day onward are
                                // placed. In later months every day whose distance fits the
                                // interval is placed.
                                if (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM == reperObj.smonth) {
                                    if (mCurDay.day >= reperObj.sdate) {
                                        reperObj.syear = mCurDay.year;
                                        reperObj.smonth = mCurDay.month;
                                        reperObj.sdate = mCurDay.day;
                                        monthDays.get(reperObj.sdate - 1).pickCount++;
                                        monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                                    }
                                } else {
                                    reperObj.syear = mCurDay.year;
                                    reperObj.smonth = mCurDay.month;
                                    reperObj.sdate = mCurDay.day;
                                    monthDays.get(reperObj.sdate - 1).pickCount++;
                                    monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    if ((monthDayFirstSolarBeginY > reperObj.syear) || (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM >= reperObj.smonth)) {
                        for (DayInfo mCurDay : monthDays) {
                            // Same distance and start-month handling as cycle 5, with the interval
                            // taken directly from cycleWeek.
                            int mOneConDays = RepeatCalc.calcRepeatDate(true, reperObj.syear, reperObj.smonth, reperObj.sdate, false,
                                    mCurDay.year, mCurDay.month, mCurDay.day, 0, 0)[0];
                            if (reperObj.cycleWeek == 0) {
                                reperObj.cycleWeek = 1;
                            }
                            if ((mOneConDays % reperObj.cycleWeek) == 0) {
                                if (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM == reperObj.smonth) {
                                    if (mCurDay.day >= reperObj.sdate) {
                                        reperObj.syear = mCurDay.year;
                                        reperObj.smonth = mCurDay.month;
                                        reperObj.sdate = mCurDay.day;
                                        monthDays.get(reperObj.sdate - 1).pickCount++;
                                        monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                                    }
                                } else {
                                    reperObj.syear = mCurDay.year;
                                    reperObj.smonth = mCurDay.month;
                                    reperObj.sdate = mCurDay.day;
                                    monthDays.get(reperObj.sdate - 1).pickCount++;
                                    monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                                }
                            }
                        }
                    }
                    break;
                case 7:
                    if ((monthDayFirstSolarBeginY > reperObj.syear) || (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM >= reperObj.smonth)) {
                        for (DayInfo mCurDay : monthDays) {
                            int mOneConDays = RepeatCalc.calcRepeatDate(true, reperObj.syear, reperObj.smonth, reperObj.sdate, false,
                                    mCurDay.year, mCurDay.month, mCurDay.day, 0, 0)[0];
                            if (reperObj.cycleWeek == 0) {
                                reperObj.cycleWeek = 1;
                            }
                            // The interval is counted in weeks: with cycleWeek 2, only days whose
                            // distance is a multiple of 14 are placed.
                            if (mOneConDays % (7 * reperObj.cycleWeek) == 0) {
                                if (monthDayFirstSolarBeginY == reperObj.syear && monthDayFirstSolarBeginM == reperObj.smonth) {
                                    if (mCurDay.day >= reperObj.sdate) {
                                        reperObj.syear = mCurDay.year;
                                        reperObj.smonth = mCurDay.month;
                                        reperObj.sdate = mCurDay.day;
                                        monthDays.get(reperObj.sdate - 1).pickCount++;
                                        monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                                    }
                                } else {
                                    reperObj.syear = mCurDay.year;
                                    reperObj.smonth = mCurDay.month;
                                    reperObj.sdate = mCurDay.day;
                                    monthDays.get(reperObj.sdate - 1).pickCount++;
                                    monthDays.get(reperObj.sdate - 1).addItemCopy(reperObj);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (reperObj.isNormal == 0) {
            // Lunar events can only use cycles 0, 1 and 2 here; any other cycle places nothing.
            switch (reperObj.cycle) {
                case 0:
                    // 不重复
                    if (reperObj.syear == monthDayFirstFirstLunarY && reperObj.smonth == monthDayFirstFirstLunarM) {
                        if (reperObj.sdate > monthDayFirstLunarDays) {
                            reperObj.sdate = monthDayFirstLunarDays;
                        }
                        int realday;
                        // The index is measured from the first entry's lunar day. If the month
                        // starts on lunar day 12, lunar day 20 gives index 8, which is solar day
                        // 9.
                        realday = reperObj.sdate - monthDayFirstFirstLunarD;

                        // Indexes outside 0..dayCount-1 fall before or after the shown month and
                        // are dropped. A lunar day earlier than the month's first lunar day gives
                        // a negative index.
                        if (realday >= 0 && realday < dayCount) {
                            if (reperObj.lineType == 2) {
                                monthDays.get(realday).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                            }
                            monthDays.get(realday).pickCount++;
                            monthDays.get(realday).addItemCopy(reperObj);
                        }
                    }
                    if (reperObj.syear == monthDayFirstLastLunarY && reperObj.smonth == monthDayFirstLastLunarM) {
                        // The day is clamped to the closing lunar month's length, so day 30 in a
                        // 29-day lunar month becomes 29.
                        if (reperObj.sdate > monthDayFirstSolarDays) {
                            reperObj.sdate = monthDayFirstSolarDays;
                        }
                        int realday;
                        // Example: the first lunar month has 30 days and the view starts on lunar
                        // day 12. Lunar day 3 of the next month then gives 3 + 30 - 12 = 21, which
                        // is solar day 22.
                        realday = reperObj.sdate + monthDayFirstLunarDays - monthDayFirstFirstLunarD;

                        if (realday >= 0 && realday < dayCount) {
                            if (reperObj.lineType == 2) {
                                monthDays.get(realday).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                            }
                            monthDays.get(realday).pickCount++;
                            monthDays.get(realday).addItemCopy(reperObj);
                        }
                    }
                    break;
                case 1:
                    // 适应农历月在一个公历月可能有2个
                    if (reperObj.smonth == monthDayFirstFirstLunarM && monthDayFirstFirstLunarY >= reperObj.syear) {
                        if (reperObj.sdate > monthDayFirstLunarDays) {
                            reperObj.sdate = monthDayFirstLunarDays;
                        }
                        int realday;
                        realday = reperObj.sdate - monthDayFirstFirstLunarD;
                        if (realday >= 0 && realday < dayCount) {
                            if (reperObj.lineType == 2) {
                                try {
                                    DayInfo mDay = monthDays.get(realday);
                                    // A day in a leap ninth month ends this case, including the
                                    // pickCount and addItemCopy below. break leaves the whole
                                    // switch, so the closing-month check is skipped as well.
                                    if (mDay.isLeapMonth && mDay.nongliMonth == 9) {
                                        break;
                                    }

                                    mDay.addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);

                                    if (reperObj.subCatId == 1003) {
                                        if (reperObj.syear > 0) {
                                            String mCFsolar = UiUtils.formatBirthday(reperObj.syear, reperObj.smonth, reperObj.sdate, reperObj.isNormal);
                                            String dbirStr = UiUtils.getAstroName(astroName, reperObj.syear, reperObj.smonth, reperObj.sdate, reperObj.isNormal, reperObj.data);
                                            // Here the elapsed years are counted from the first
                                            // lunar month's year.
                                            reperObj.title = reperObj.title + " " + UiUtils.formatYearsText(monthDayFirstFirstLunarY - reperObj.syear, 1003) + "(" + mCFsolar + ")" + dbirStr;
                                        }
                                    } else if (reperObj.subCatId == 1004) {
                                        reperObj.title = reperObj.title + (reperObj.syear > 0 ? (UiUtils.formatYearsText(monthDayFirstFirstLunarY - reperObj.syear, 1004)) : "");
                                    }
                                } catch (Exception s) {
                                }
                            }
                            monthDays.get(realday).pickCount++;
                            monthDays.get(realday).addItemCopy(reperObj);
                        }
                    }

                    // The closing lunar month may be the same month number in the next lunar year,
                    // so only the month and the start year are compared.
                    if (reperObj.smonth == monthDayFirstLastLunarM && monthDayFirstLastLunarY >= reperObj.syear) {
                        if (reperObj.sdate > monthDayFirstSolarDays) {
                            reperObj.sdate = monthDayFirstSolarDays;
                        }
                        int realday;
                        // The closing month starts at index monthDayFirstLunarDays -
                        // monthDayFirstFirstLunarD in the list, and the event's day is added to
                        // that offset.
                        realday = reperObj.sdate + monthDayFirstLunarDays - monthDayFirstFirstLunarD;
                        if (realday >= 0 && realday < dayCount) {
                            if (reperObj.lineType == 2) {
                                try {
                                    monthDays.get(realday).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);

                                    if (reperObj.subCatId == 1003) {
                                        if (reperObj.syear > 0) {
                                            String mCFsolar = UiUtils.formatBirthday(reperObj.syear, reperObj.smonth, reperObj.sdate, reperObj.isNormal);
                                            String dbirStr = UiUtils.getAstroName(astroName, reperObj.syear, reperObj.smonth, reperObj.sdate, reperObj.isNormal, reperObj.data);
                                            // The 1003 text here still counts years from the first
                                            // lunar month's year.
                                            reperObj.title = reperObj.title + " " + UiUtils.formatYearsText(monthDayFirstFirstLunarY - reperObj.syear, 1003) + "(" + mCFsolar + ")" + dbirStr;
                                        }

                                    } else if (reperObj.subCatId == 1004) {
                                        // The 1004 text here counts years from the closing lunar
                                        // year, while the 1003 text above uses the first lunar
                                        // year.
                                        reperObj.title = reperObj.title + (reperObj.syear > 0 ? (UiUtils.formatYearsText(monthDayFirstLastLunarY - reperObj.syear, 1004)) : "");
                                    }
                                } catch (Exception e) {
                                }
                            }
                            monthDays.get(realday).pickCount++;
                            monthDays.get(realday).addItemCopy(reperObj);
                        }
                    }
                    break;
                case 2:
                    // The first block may clamp sdate to the first lunar month's length. The
                    // original value is restored before the second block clamps it against the
                    // closing month.
                    int origDate = reperObj.sdate;
                    // Monthly lunar: the event repeats from its start lunar month onward, in each
                    // of the two lunar months the view touches.
                    if (monthDayFirstFirstLunarY > reperObj.syear || (monthDayFirstFirstLunarY == reperObj.syear && monthDayFirstFirstLunarM >= reperObj.smonth)) {
                        if (reperObj.sdate > monthDayFirstLunarDays) {
                            reperObj.sdate = monthDayFirstLunarDays;
                        }
                        int realday;
                        realday = reperObj.sdate - monthDayFirstFirstLunarD;
                        if (realday >= 0 && realday < dayCount) {
                            if (reperObj.lineType == 2) {
                                monthDays.get(realday).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                            }
                            monthDays.get(realday).pickCount++;
                            monthDays.get(realday).addItemCopy(reperObj);
                        }
                    }

                    // A start in the closing lunar month itself still qualifies, because the month
                    // test uses >=.
                    if (monthDayFirstLastLunarY > reperObj.syear || (monthDayFirstLastLunarY == reperObj.syear && monthDayFirstLastLunarM >= reperObj.smonth)) {
                        reperObj.sdate = origDate;
                        if (reperObj.sdate > monthDayFirstSolarDays) {
                            reperObj.sdate = monthDayFirstSolarDays;
                        }
                        int realday;
                        realday = reperObj.sdate + monthDayFirstLunarDays - monthDayFirstFirstLunarD;
                        if (realday >= 0 && realday < dayCount) {
                            if (reperObj.lineType == 2) {
                                monthDays.get(realday).addSubItem(reperObj.title, reperObj.subCatId, reperObj.id);
                            }
                            monthDays.get(realday).pickCount++;
                            monthDays.get(realday).addItemCopy(reperObj);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 查询指定日期的事件列表
     *
     * <p>查询该日期的所有事件，展开重复事件，排除今日已过时刻的提醒，按时间排序返回。
     *
     * @param context 上下文
     * @param year    目标年
     * @param month   目标月 (1-12)
     * @param day     目标日 (1-31)
     * @return 排序后的事件列表
     */
	public ArrayList<CalendarEvent> getEventsForDay(Context context, int year, int month, int day) {
		// Reads rows from queryEventsInMonth into beans and drops any whose stop_date lies before
		// the target day. A row is kept if its solar or lunar repeat rule hits the date, then
		// HolidayManager items are added, reminders already past today are removed, and the list
		// is sorted.
		CalendarEvent reperObj;
		ArrayList<CalendarEvent> eventsList = new ArrayList<CalendarEvent>();
		Cursor cursor;

		Calendar oneday_solar = Calendar.getInstance();
		// Only DAY_OF_WEEK is read from this Calendar, so keeping the current time of day does not
		// matter.
		oneday_solar.set(year, month - 1, day);
		// 日期的星期索引
		int weekIdx = oneday_solar.get(Calendar.DAY_OF_WEEK) - 1;

		// The solar length of the target month, used to clamp yearly and monthly days; for
		// example, 31 in April becomes 30.
		int oneday_solarDays = UiUtils.getMonthDays(true, year, month, 0);
		long[] oneday_lunar = new long[7];
		// calGongliToNongli must return at least seven values. Indexes 0 to 2 are the lunar year,
		// month and day, and index 6 is passed on as the leap flag.
		long[] mL = new CnNongLiManager().calGongliToNongli(year, month, day);
		for (int i = 0; i < 7; i++) {
            oneday_lunar[i] = mL[i];
		}
		int oneday_lunarY = (int) oneday_lunar[0];
		int oneday_lunarM = (int) oneday_lunar[1];
		int oneday_lunarD = (int) oneday_lunar[2];

		// The length of the target's lunar month, used to clamp lunar yearly and monthly days.
		int oneday_lunarDays = UiUtils.getMonthDays(false, oneday_lunarY, oneday_lunarM, (int) oneday_lunar[6]);

        Calendar pickTimeDay=Calendar.getInstance();
        // startTime is the target day at 00:00:59. A stop_date before it means the series ended
        // before this day.
        pickTimeDay.set(year,month-1,day,0,0,59);
        long startTime = pickTimeDay.getTimeInMillis();

        // 从数据库查询该日期的数据
		try {
			cursor = CalendarDatabase.getInstance(context).queryEventsInMonth(year, month, day, oneday_lunarY, oneday_lunarM, oneday_lunarD);
			try {
			if(cursor != null && cursor.moveToFirst()) {
                do {
					// The type and sub-category columns are read once to choose the bean class,
					// then again to fill the fields.
					reperObj = RepeatCalc.createBean(cursor.getInt(5), cursor.getInt(28));
					reperObj.id = cursor.getInt(0);
					reperObj.sid = cursor.getString(1);
					reperObj.flag = cursor.getInt(2);
					reperObj.isSyn = cursor.getInt(3);
					reperObj.createTime = cursor.getLong(4);
					reperObj.lineType = cursor.getInt(5);
					reperObj.title = cursor.getString(6);
					reperObj.catId = cursor.getInt(8);
					reperObj.subCatId = cursor.getInt(28);

					// Unlike the other readers, only an empty title of length 0 is replaced; a
					// title of blanks is kept.
					if (reperObj.title.length() < 1) {
						reperObj.title = UiUtils.getSubCatName(context, reperObj.subCatId);
					}
					reperObj.content = cursor.getString(7);
					reperObj.isRing = cursor.getInt(9);
					reperObj.location = cursor.getString(10);
					reperObj.isNormal = cursor.getInt(11);
					reperObj.syear = cursor.getInt(12);
					reperObj.smonth = cursor.getInt(13);
					reperObj.sdate = cursor.getInt(14);
					reperObj.shour = cursor.getInt(15);
					reperObj.sminute = cursor.getInt(16);
					reperObj.nyear = cursor.getInt(17);
					reperObj.nmonth = cursor.getInt(18);
					reperObj.ndate = cursor.getInt(19);
					reperObj.nhour = cursor.getInt(20);
					reperObj.nminute = cursor.getInt(21);
					reperObj.updateTime = cursor.getLong(22);
					reperObj.cycle = cursor.getInt(23);
					reperObj.cycleWeek = cursor.getInt(24);
					reperObj.data = cursor.getString(25);
					reperObj.otherData = cursor.getString(26);
					reperObj.remindTime = cursor.getLong(27);
					if (!TextUtils.isEmpty(reperObj.data)) {
						try {
							JSONObject j = new JSONObject(reperObj.data);

							long stop_date = 0;
							if (j.has("stop_date")) {
								stop_date = j.getLong("stop_date");
							}
							// This continue leaves both the JSON try block and the do-while body,
							// so the cursor advances to the next row.
							if (stop_date > 0 && stop_date < startTime) {
								continue;
							}
							reperObj.isAllDay = j.optBoolean("isAllDayTask", false);
							if (!reperObj.isAllDay)
								reperObj.isAllDay = j.optInt("is_allday", 0) == 1;
						} catch (Exception e) {
						}
					}

					// 重复类型处理
					if (reperObj.isNormal == 1) {
						// Each branch adds the same bean at most once, because a single date is
						// tested.
						switch (reperObj.cycle) {
							case 0:
								if (reperObj.sdate == day && reperObj.smonth == month && reperObj.syear == year) {
									eventsList.add(reperObj);
								}
								break;
							case 1:// 按年
								// Yearly solar: a start day beyond this month's length is pulled
								// back, so day 31 matches April 30.
								if (reperObj.sdate > oneday_solarDays) {
									reperObj.sdate = oneday_solarDays;
								}
								// The event appears from its start year onward, in the start month
								// only.
								if (reperObj.syear <= year && reperObj.smonth == month && reperObj.sdate == day) {
									eventsList.add(reperObj);
								}
								break;
							case 2:// 按月
							{
								if (reperObj.sdate > oneday_solarDays) {
									reperObj.sdate = oneday_solarDays;
								}
								// Monthly solar: the event matches from the start month onward, on
								// the same day number.
								if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth <= month)) {
									if (reperObj.sdate == day) {
										// Only the month is rewritten, not the year.
										reperObj.smonth = month;
										eventsList.add(reperObj);
									}
								}
							}
							break;
							case 3:// 按星期
								// Weekly: the weekday must be allowed by the flags in cycleWeek,
								// and the date must not be before the start date.
								if ((RepeatCalc.matchesWeekFlag(weekIdx, reperObj.cycleWeek))) {
									if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth < month)
											|| (reperObj.syear == year && reperObj.smonth == month && reperObj.sdate <= day)) {
										reperObj.smonth = month;
										reperObj.sdate = day;
										eventsList.add(reperObj);
									}
								}
								break;
							case 4:// 每隔若干个月
							{
								if (reperObj.sdate > oneday_solarDays) {
									reperObj.sdate = oneday_solarDays;
								}
								if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth <= month)) {
									// Example: a start in 2023-11 and a target in 2024-05 give 6
									// months; with cycleWeek 2 that matches on the start day.
									int intervalMonth = (year - reperObj.syear) * 12 + (month - reperObj.smonth);
									if (reperObj.cycleWeek == 0) {
										reperObj.cycleWeek = 1;
									}
									if ((intervalMonth % reperObj.cycleWeek) == 0 && reperObj.sdate == day) {
										reperObj.syear = year;
										reperObj.smonth = month;
										eventsList.add(reperObj);
									}
								}
							}
							break;
							case 5:// 每隔若干天
								if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth < month)
										|| (reperObj.syear == year && reperObj.smonth == month && reperObj.sdate <= day)) {
									// Example: if the first element is 10 and cycleWeek is 5, the
									// date matches; if it is 12, it does not.
									int mOneConDays = RepeatCalc.calcRepeatDate(true, reperObj.syear, reperObj.smonth, reperObj.sdate, false, year, month, day, 0, 0)[0];
									if (reperObj.cycleWeek == 0) {
										reperObj.cycleWeek = 1;
									}
									if ((mOneConDays % reperObj.cycleWeek) == 0) {
										reperObj.syear = year;
										reperObj.smonth = month;
										reperObj.sdate = day;
										eventsList.add(reperObj);
									}
								}
								break;

                            // Matches every day from the start date on, with no interval.
                            case 6:// 起始日之后每天
                                if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth < month)
                                        || (reperObj.syear == year && reperObj.smonth == month && reperObj.sdate <= day)) {
                                    reperObj.syear = year;
                                    reperObj.smonth = month;
                                    reperObj.sdate = day;
                                    eventsList.add(reperObj);
                                }
                                break;

							case 7:// 每隔若干周
								if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth < month)
										|| (reperObj.syear == year && reperObj.smonth == month && reperObj.sdate <= day)) {
									int mOneConDays = RepeatCalc.calcRepeatDate(true, reperObj.syear, reperObj.smonth, reperObj.sdate, false, year, month, day, 0, 0)[0];
									if (reperObj.cycleWeek == 0) {
										reperObj.cycleWeek = 1;
									}
									// The interval is in weeks, so cycleWeek 2 needs a distance
									// that is a multiple of 14.
									if ((mOneConDays % (reperObj.cycleWeek * 7)) == 0) {
										reperObj.syear = year;
										reperObj.smonth = month;
										reperObj.sdate = day;
										eventsList.add(reperObj);
									}
								}
								break;
							default:
								break;
						}
					} else if (reperObj.isNormal == 0) {
						// 农历
						switch (reperObj.cycle) {
							// Lunar, no repeat: year, month and day must all equal the target's
							// lunar date.
							case 0:
								// 不重复
								if (reperObj.sdate == oneday_lunarD && reperObj.smonth == oneday_lunarM && reperObj.syear == oneday_lunarY) {
									eventsList.add(reperObj);
								}
								break;
							case 1:// 按年，闰月的九月初九除外
								if (reperObj.sdate > oneday_lunarDays) {
									reperObj.sdate = oneday_lunarDays;
								}
								// When the target is day 9 of a leap ninth month, the event is not
								// added, even if the month and day match.
								if (reperObj.syear <= oneday_lunarY && reperObj.smonth == oneday_lunarM && reperObj.sdate == oneday_lunarD && !(oneday_lunar[6] == 1 && oneday_lunarM == 9 && oneday_lunarD == 9)) {
									eventsList.add(reperObj);
								}
								break;
							case 2:// 按月
							{
								if (reperObj.sdate > oneday_lunarDays) {
									reperObj.sdate = oneday_lunarDays;
								}
								// Monthly lunar: matches from the start lunar month onward, on the
								// clamped lunar day.
								if ((reperObj.syear < oneday_lunarY) || (reperObj.syear == oneday_lunarY && reperObj.smonth <= oneday_lunarM)) {
									if (reperObj.sdate == oneday_lunarD) {
										reperObj.smonth = oneday_lunarM;
										eventsList.add(reperObj);
									}
								}
							}
							break;
							default:
								break;
						}
					}
				} while(cursor.moveToNext()); }
			} finally {
			if (cursor != null) {
				cursor.close();
			}
			}
			// Holiday items are added inside the try, so an exception while reading rows skips
			// them but keeps the events already found.
			addNotesForDay(context, year, month, day, eventsList);

		} catch (Exception e) {
			// Any exception is only printed, and filtering continues with whatever eventsList
			// holds.
			e.printStackTrace();
		}

		// 过滤今日已过时刻的提醒，998/999 类型、全天和类型 4 的事件不过滤
		ArrayList<CalendarEvent> reminderList = new ArrayList<CalendarEvent>();

		// today holds year, month, day, hour and minute at indexes 0 to 4. ctime packs hour and
		// minute as HHMM, so 14:05 gives 1405.
		int[] today = UiUtils.getCurrentDateTime();
		int ctime = today[3] * 100 + today[4];

		Iterator<CalendarEvent> iter = eventsList.iterator();

		while (iter.hasNext()) {
            CalendarEvent tmpReminder = iter.next();
			boolean isHappen = false;
			// Sub-categories 998/999, all-day events and type 4 events pass without filtering. All
			// others must fall on the target day.
			if (tmpReminder.subCatId != 998 && tmpReminder.subCatId != 999 && !tmpReminder.isAllDay && tmpReminder.lineType != 4) {
				if (tmpReminder.isNormal == 1) {
					// Solar events compare sdate with the solar day, and lunar events compare it
					// with the lunar day.
					if (tmpReminder.sdate == day) {
						isHappen = true;
					}
				} else {
					if (tmpReminder.sdate == oneday_lunarD) {
						isHappen = true;
					}
				}
				if (!isHappen) {
					continue;
				}
				// On any day other than today, every event that passed the day check is kept.
				if (today[0] != year || today[1] != month || today[2] != day) {
					reminderList.add(tmpReminder);
				} else {
					// Today, an event whose time is at or before now is dropped. At 14:30 (1430),
					// an event at 09:15 (915) is removed and one at 16:00 (1600) stays.
					if (ctime >= tmpReminder.shour * 100 + tmpReminder.sminute) {
						continue;
					}
					reminderList.add(tmpReminder);
				}

			} else {
				reminderList.add(tmpReminder);
			}
		}
		// The unfiltered list is cleared after filtering; only reminderList is returned.
		eventsList.clear();

		// Sorted by EventComparator's order of groups, then by start time.
		Collections.sort(reminderList, new EventComparator());

		return reminderList;
	}

    /**
     * 查询指定日期的事件列表
     *
     * <p>等价于 queryEventsForDay(context, year, month, day, isCatetory, isCatetoryView, false, false)。
     *
     * @param context       上下文
     * @param year          目标年
     * @param month         目标月
     * @param day           目标日
     * @param isCatetory    传给数据库查询的标志
     * @param isCatetoryView 是否通过 RepeatCalc 展开重复事件
     * @return 排序后的事件列表
     */
	public ArrayList<CalendarEvent> getEventsForDayFiltered(Context context, int year, int month, int day, boolean isCatetory, boolean isCatetoryView) {
		// Both trailing flags are false, so the basic query is used, holiday items are added and
		// type 4 rows are kept.
		return queryEventsForDay(context, year, month, day, isCatetory, isCatetoryView, false, false);
	}

    /**
     * 统一事件查询入口
     *
     * <p>通过 4 个参数控制查询方式、重复展开和类型过滤，结果按时间排序。
     *
     * @param context       上下文
     * @param year          目标年
     * @param month         目标月
     * @param day           目标日
     * @param isCatetory    传给数据库查询的标志
     * @param isCatetoryView 为 true 时通过 RepeatCalc 展开重复事件，且不要求日期命中
     * @param isAdAllDay    为 true 时使用另一查询，且不追加节假日数据
     * @param includeMemos  为 true 时跳过类型为 4 的事件
     * @return 排序后的事件列表
     */
	public ArrayList<CalendarEvent> queryEventsForDay(Context context, int year, int month, int day, boolean isCatetory, boolean isCatetoryView, boolean isAdAllDay, boolean includeMemos) {
		// Same per-day flow as getEventsForDay, but the flags choose the query, whether repeats
		// are expanded through RepeatCalc, whether type 4 rows are kept and whether holiday items
		// are added.
		CalendarEvent reperObj;
		ArrayList<CalendarEvent> eventsList = new ArrayList<CalendarEvent>();
		Cursor cursor;

		Calendar oneday_solar = Calendar.getInstance();
		oneday_solar.set(year, month - 1, day);
		// 日期的星期索引
		int weekIdx = oneday_solar.get(Calendar.DAY_OF_WEEK) - 1;

		int oneday_solarDays = UiUtils.getMonthDays(true, year, month, 0);
		long[] oneday_lunar = new long[7];
		long[] mL = new CnNongLiManager().calGongliToNongli(year, month, day);
		for (int i = 0; i < 7; i++) {
            oneday_lunar[i] = mL[i];
		}
		int oneday_lunarY = (int) oneday_lunar[0];
		int oneday_lunarM = (int) oneday_lunar[1];
		int oneday_lunarD = (int) oneday_lunar[2];

		int oneday_lunarDays = UiUtils.getMonthDays(false, oneday_lunarY, oneday_lunarM, (int) oneday_lunar[6]);

		// 从数据库查询所有数据
		try {
			CalendarDatabase dbHelper = CalendarDatabase.getInstance(context);
            // isAdAllDay selects queryLunarEventsAd; otherwise queryLunarEventsBasic is used.
            // isCatetory is passed to either query.
            if(isAdAllDay) {
                cursor = dbHelper.queryLunarEventsAd(year, month, day, oneday_lunarY, oneday_lunarM, oneday_lunarD, isCatetory);
            }else {
                cursor = dbHelper.queryLunarEventsBasic(year, month, day, oneday_lunarY, oneday_lunarM, oneday_lunarD, isCatetory);
            }
            Calendar pickTimeDay=Calendar.getInstance();
            pickTimeDay.set(year,month-1,day,0,0,59);
            // Midnight plus 59 seconds of the target day, compared with each row's stop_date
            // below.
            long startTime=pickTimeDay.getTimeInMillis();

            try {
            if(cursor != null && cursor.moveToFirst()) {
                do {
					int iSchType = cursor.getInt(5);
					int subCategory = cursor.getInt(28);
					// Type 4 rows are skipped only when includeMemos is true.
					if (iSchType == 4 && includeMemos) {
						continue;
					}
					reperObj = RepeatCalc.createBean(iSchType, subCategory);
					reperObj.id = cursor.getInt(0);
					reperObj.sid = cursor.getString(1);
					reperObj.flag = cursor.getInt(2);
					reperObj.isSyn = cursor.getInt(3);
					reperObj.createTime = cursor.getLong(4);
					reperObj.lineType = iSchType;
					reperObj.title = cursor.getString(6);
					reperObj.content = cursor.getString(7);
					reperObj.catId = cursor.getInt(8);
					reperObj.isRing = cursor.getInt(9);
					reperObj.location = cursor.getString(10);
					reperObj.isNormal = cursor.getInt(11);
					reperObj.syear = cursor.getInt(12);
					reperObj.smonth = cursor.getInt(13);
					reperObj.sdate = cursor.getInt(14);
					reperObj.shour = cursor.getInt(15);
					reperObj.sminute = cursor.getInt(16);
					reperObj.nyear = cursor.getInt(17);
					reperObj.nmonth = cursor.getInt(18);
					reperObj.ndate = cursor.getInt(19);
					reperObj.nhour = cursor.getInt(20);
					reperObj.nminute = cursor.getInt(21);
					reperObj.updateTime = cursor.getLong(22);
					reperObj.cycle = cursor.getInt(23);
					reperObj.cycleWeek = cursor.getInt(24);
					reperObj.data = cursor.getString(25);
					reperObj.otherData = cursor.getString(26);
					reperObj.remindTime = cursor.getLong(27);
					reperObj.subCatId = cursor.getInt(28);
					reperObj.title = TextUtils.isEmpty(reperObj.title.trim()) ? UiUtils.getSubCatName(context, reperObj.subCatId) : reperObj.title;
					// The bean reads its ring state from the data JSON before the stop_date and
					// all-day checks.
					reperObj.onRingChanged(reperObj.data);
					// Types 8 and 1 are cast to RecordBean, so createBean must return a RecordBean
					// for them. A ClassCastException would end the row loop through the outer
					// catch, keeping the rows already collected.
					if (reperObj.lineType == 8 || reperObj.lineType == 1) {
						((RecordBean) (reperObj)).prepare();
					}
					if (!TextUtils.isEmpty(reperObj.data)) {
						try {
							JSONObject j = new JSONObject(reperObj.data);

							long stop_date = 0;
							if (j.has("stop_date")) {
								stop_date = j.getLong("stop_date");
							}
							// A row whose series stopped before the target day is skipped before
							// any repeat matching.
							if (stop_date > 0 && stop_date < startTime) {
								continue;
							}
							reperObj.isAllDay = j.optBoolean("isAllDayTask", false);
							if (!reperObj.isAllDay)
								reperObj.isAllDay = j.optInt("is_allday", 0) == 1;
						} catch (Exception e) {
						}
					}
					// 重复类型处理
					if (isCatetoryView) {
						// With isCatetoryView, every row goes through RepeatCalc.expandRepeats,
						// which can add zero or more beans, and the switch below is not used.
						eventsList.addAll(RepeatCalc.expandRepeats(reperObj, year, month, day, oneday_lunarY, oneday_lunarM, oneday_lunarD, oneday_lunar[6] == 1));
					} else if (reperObj.isNormal == 1) {
						switch (reperObj.cycle) {
							case 0:
								if (reperObj.sdate == day && reperObj.smonth == month && reperObj.syear == year) {
									eventsList.add(reperObj);
								}
								break;
							case 1:// 按年
								if (reperObj.sdate > oneday_solarDays) {
									reperObj.sdate = oneday_solarDays;
								}
								if (reperObj.syear <= year && reperObj.smonth == month && reperObj.sdate == day) {
									eventsList.add(reperObj);
								}
								break;
							case 2:// 按月
							{
								if (reperObj.sdate > oneday_solarDays) {
									reperObj.sdate = oneday_solarDays;
								}
								if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth <= month)) {
									if (reperObj.sdate == day) {
										// Unlike getEventsForDay, both the year and the month are
										// moved to the target for monthly matches.
										reperObj.syear = year;
										reperObj.smonth = month;
										eventsList.add(reperObj);
									}
								}
							}
							break;
							case 3:// 按星期
								if ((RepeatCalc.matchesWeekFlag(weekIdx, reperObj.cycleWeek))) {
									if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth < month)
											|| (reperObj.syear == year && reperObj.smonth == month && reperObj.sdate <= day)) {
										reperObj.syear = year;
										reperObj.smonth = month;
										reperObj.sdate = day;
										eventsList.add(reperObj);
									}
								}
								break;
							case 4:// 每隔若干个月
							{
								if (reperObj.sdate > oneday_solarDays) {
									reperObj.sdate = oneday_solarDays;
								}
								if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth <= month)) {
									int intervalMonth = (year - reperObj.syear) * 12 + (month - reperObj.smonth);
									if (reperObj.cycleWeek == 0) {
										reperObj.cycleWeek = 1;
									}
									if ((intervalMonth % reperObj.cycleWeek) == 0 && reperObj.sdate == day) {
										reperObj.syear = year;
										reperObj.smonth = month;
										eventsList.add(reperObj);
									}
								}
							}
							break;
							case 5:// 每隔若干天
								if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth < month) || (reperObj.syear == year && reperObj.smonth == month && reperObj.sdate <= day)) {
									int mOneConDays = RepeatCalc.calcRepeatDate(true, reperObj.syear, reperObj.smonth, reperObj.sdate, false, year, month, day, 0, 0)[0];
									if (reperObj.cycleWeek == 0) {
										reperObj.cycleWeek = 1;
									}
									if ((mOneConDays % reperObj.cycleWeek) == 0) {
										reperObj.syear = year;
										reperObj.smonth = month;
										reperObj.sdate = day;
										eventsList.add(reperObj);
									}
								}
								break;
                            case 6:// 起始日之后每天
                                if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth < month)
                                        || (reperObj.syear == year && reperObj.smonth == month && reperObj.sdate <= day)) {
                                    reperObj.syear = year;
                                    reperObj.smonth = month;
                                    reperObj.sdate = day;
                                    eventsList.add(reperObj);
                                }
                                break;

							case 7:// 每隔若干周
								if ((reperObj.syear < year) || (reperObj.syear == year && reperObj.smonth < month)
										|| (reperObj.syear == year && reperObj.smonth == month && reperObj.sdate <= day)) {
									int mOneConDays = RepeatCalc.calcRepeatDate(true, reperObj.syear, reperObj.smonth, reperObj.sdate, false, year, month, day, 0, 0)[0];
									if (reperObj.cycleWeek == 0) {
										reperObj.cycleWeek = 1;
									}
									if ((mOneConDays % (reperObj.cycleWeek * 7)) == 0) {
										reperObj.syear = year;
										reperObj.smonth = month;
										reperObj.sdate = day;
										eventsList.add(reperObj);
									}
								}
								break;
							default:
								break;
						}
					} else if (reperObj.isNormal == 0) {
						// 农历
						switch (reperObj.cycle) {
							case 0:
								// 不重复
								if (reperObj.sdate == oneday_lunarD && reperObj.smonth == oneday_lunarM && reperObj.syear == oneday_lunarY) {
									eventsList.add(reperObj);
								}
								break;
							case 1:// 按年，闰月的九月初九除外
								if (reperObj.sdate > oneday_lunarDays) {
									reperObj.sdate = oneday_lunarDays;
								}
								if (reperObj.syear <= oneday_lunarY && reperObj.smonth == oneday_lunarM && reperObj.sdate == oneday_lunarD && !(oneday_lunar[6] == 1 && oneday_lunarM == 9 && oneday_lunarD == 9)) {
									eventsList.add(reperObj);
								}
								break;
							case 2:// 按月
							{
								if (reperObj.sdate > oneday_lunarDays) {
									reperObj.sdate = oneday_lunarDays;
								}
								if ((reperObj.syear < oneday_lunarY) || (reperObj.syear == oneday_lunarY && reperObj.smonth <= oneday_lunarM)) {
									if (reperObj.sdate == oneday_lunarD) {
										reperObj.syear = oneday_lunarY;
										reperObj.smonth = oneday_lunarM;
										eventsList.add(reperObj);
									}
								}
							}
							break;
							default:
								break;
						}
					}
				} while(cursor.moveToNext()); }
			} finally {
			if (cursor != null) {
				cursor.close();
			}
			}
			// When isAdAllDay is true, no holiday items are appended.
			if (!isAdAllDay)
				addNotesForDay(context, year, month, day, eventsList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 过滤今日已过时刻的提醒，998/999 类型、全天和类型 4 的事件不过滤
		ArrayList<CalendarEvent> reminderList = new ArrayList<CalendarEvent>();

		int[] today = UiUtils.getCurrentDateTime();
		int ctime = today[3] * 100 + today[4];

		Iterator<CalendarEvent> iter = eventsList.iterator();

		while (iter.hasNext()) {
            CalendarEvent tmpReminder = iter.next();

			boolean isHappen = false;
			if (tmpReminder.subCatId != 998 && tmpReminder.subCatId != 999 && !tmpReminder.isAllDay && tmpReminder.lineType != 4) {
				if (tmpReminder.isNormal == 1) {
					// A match on either the start day or the ndate field counts as falling on the
					// day.
					if (tmpReminder.sdate == day || tmpReminder.ndate == day) {
						isHappen = true;
					}
				} else {
					if (tmpReminder.sdate == oneday_lunarD || tmpReminder.ndate == oneday_lunarD) {
						isHappen = true;
					}
				}
				// isCatetoryView lets an event skip the day check, but the rule that drops past
				// times today still applies.
				if (isHappen || isCatetoryView) {
					if (today[0] != year || today[1] != month || today[2] != day) {
						reminderList.add(tmpReminder);
					} else {
						if (ctime >= tmpReminder.shour * 100 + tmpReminder.sminute) {
							continue;
						}
						reminderList.add(tmpReminder);
					}

				}
			} else {
				reminderList.add(tmpReminder);
			}
		}
		eventsList.clear();

		Collections.sort(reminderList, new EventComparator());

		return reminderList;
	}

    /** 将 HolidayManager 返回的本月数据中属于指定日期的条目加入事件列表 */
	private void addNotesForDay(Context context, int year, int month, int day, ArrayList<CalendarEvent> eventsList) {
		// Refreshes both settings fields as a side effect. Special days are fetched for the whole
		// month, and only those whose sdate equals day are appended.
		setting = CalendarPreferences.getInstance(context);
		calSettings = CalendarSettings.getInstance(context);

		ArrayList<ExtraInfoBean> list = HolidayManager.getSpecialDays(context, year, month);
		if (list != null) {
			for (CalendarEvent mRepeatItem : list) {
				if (mRepeatItem.sdate != day) {
					continue;
				}
				eventsList.add(mRepeatItem);
			}
		}

	}

	/**
	 * Sorts 998/999 events after all others. Inside each of those two groups, all-day events come
	 * after timed ones, and type 4 comes after other types among events alike in all-day status.
	 * Remaining ties fall back to start time, later first.
	 */
	private class EventComparator implements Comparator<CalendarEvent> {

		/**
		 * Returns a positive value when lhs should come after rhs, following the group rules in
		 * order before comparing times.
		 */
		@Override
		public int compare(CalendarEvent lhs, CalendarEvent rhs) {

			// 998/999 类型始终排在其他事件之后
			if ((lhs.subCatId == 998 || lhs.subCatId == 999) && rhs.subCatId != 998 && rhs.subCatId != 999) {
				return 1;
			} else if (lhs.subCatId != 998 && lhs.subCatId != 999 && (rhs.subCatId == 998 || rhs.subCatId == 999)) {
				return -1;
			}

			// 全天任务排在非全天任务之后
			else if (lhs.isAllDay && !rhs.isAllDay) {
				return 1;
			} else if (!lhs.isAllDay && rhs.isAllDay) {
				return -1;
			}

			// 类型 4 置底
			else if (lhs.lineType == 4 && !(rhs.lineType == 4)) {
				return 1;
			} else if (rhs.lineType == 4 && !(lhs.lineType == 4)) {
				return -1;
			} else {
				// Times sort in descending order: 18:00 comes before 09:30, and equal hour and
				// minute return 0.
				if (lhs.shour > rhs.shour)
					return -1;
				else if (lhs.shour < rhs.shour)
					return 1;
				else {
					if (lhs.sminute > rhs.sminute)
						return -1;
					else if (lhs.sminute < rhs.sminute)
						return 1;
					else
						return 0;
				}
			}
		}
	}

}
