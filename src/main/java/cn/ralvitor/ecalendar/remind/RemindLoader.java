/*
 * Builds what a remind screen shows and reports it through a ResultCallback on the calling thread.
 * Ads come from the PeacockManager SDK. A remind bean comes from a solar-term helper, a holiday
 * helper or the calendar database, and a public-notice Item also comes from the database. Each
 * load method ends in exactly one onResult or onEmpty call. Remind and event beans get their next
 * occurrence computed from today's date, converted to lunar when the item is lunar, plus a label
 * from formatDateText. formatTimeUntil turns a target minute into relative text.
 */
package cn.ralvitor.ecalendar.remind;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.Item;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarEventHelper;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.JieqiNoticeHelper;
import cn.ralvitor.ecalendar.common.JieqiPrefs;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.psea.sdk.PeacockManager;

import java.util.Calendar;

public class RemindLoader {
	private Context context;
	private PeacockManager peacock;
	private CalendarPreferences adConfig;
	/**
	 * Localized astro names, passed to UiUtils.getAstroName when a 1003 remind's title is built.
	 */
	private String[] astroNames;

	public RemindLoader(Context context) {
		this.context = context;
		if (peacock == null)
			peacock = PeacockManager.getInstance(this.context, AppPaths.EXIT_PAGE_DIR);
		if (astroNames == null)
			astroNames = this.context.getResources().getStringArray(R.array.astro_name);
	}

	public void loadCommonAd(ResultCallback callback, boolean netData, long requestDate) {
		// Preferences are fetched on the first ad load only and then reused by both ad methods.
		if (adConfig == null)
			adConfig = CalendarPreferences.getInstance(this.context.getApplicationContext());

		String json = null;
		// The cached path sends no date; the network path sends requestDate as a decimal string.
		if (!netData)
			json = peacock.getCommonADJSONData(context, 5, "");
		else
			json = peacock.getCommonADJSONDataNet(context, 5, "", requestDate + "");

		ActionList adActionList = null;
		if (!TextUtils.isEmpty(json))
			adActionList = ActionList.parseList(json, adConfig);
		// Only the first parsed item is delivered; empty or unparsable JSON leaves the list null.
		if (adActionList != null && adActionList.items.size() > 0) {
			callback.onResult(adActionList.items.get(0));
		} else if (!netData) {
			// Recursion happens at most once: the retry passes netData true, so a second miss ends
			// in onEmpty.
			loadCommonAd(callback, true, requestDate);
		} else {
			callback.onEmpty();
		}
	}

	public void loadUgcAd(ResultCallback callback, int ad_id) {
		if (adConfig == null)
			adConfig = CalendarPreferences.getInstance(this.context.getApplicationContext());

		String json = null;
		json = peacock.getUgcADFromNet(context, 5, "", ad_id);

		ActionList adActionList = null;
		if (!TextUtils.isEmpty(json))
			adActionList = ActionList.parseList(json, adConfig);
		if (adActionList != null && adActionList.items.size() > 0) {
			callback.onResult(adActionList.items.get(0));
		} else {
			callback.onEmpty();
		}
	}

	/**
	 * 加载提醒
	 * 
	 * @param remindId
	 *            提醒ID
	 */
	public void loadRemind(int remindId, ResultCallback callback) {

		CalendarEvent bean = null;
		// 节气节日
		if (remindId < 0) {
			if (remindId <= JieqiNoticeHelper.offset) {
				// 如果是节气的提醒
				int[] today = UiUtils.getCurrentDateTime();
				JieqiPrefs jPrefs = new JieqiPrefs(context);
				// Stores today's date as "year-month-day" in JieqiPrefs before the solar-term bean
				// is built.
				jPrefs.setJieqiNoticeDate(today[0] + "-" + today[1] + "-" + today[2]);
				bean = JieqiNoticeHelper.buildCalendarInfo(context, remindId);
			} else {
				// Other negative ids are holidays, built for the current calendar year.
				bean = HolidayManager.createSpecialDay(context, remindId, Calendar.getInstance().get(Calendar.YEAR));
			}
		} else {
			Cursor cursor = CalendarDatabase.getInstance(context).queryEventById(remindId);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// With several rows the bean is rebuilt for each one, so the last row wins.
					do {
						int linetype = cursor.getInt(5);
						int subcatid = cursor.getInt(28);

						// The concrete bean class is chosen by line type and sub-category before
						// the fields are filled.
						bean = RepeatCalc.createBean(linetype, subcatid);

						// The leading columns are read by fixed position, so they depend on the
						// query's column order; the last three are looked up by name.
						bean.id = cursor.getInt(0);
						bean.subCatId = subcatid;
						bean.lineType = linetype;
						bean.title = cursor.getString(6);
						bean.note = cursor.getString(7);
						bean.isNormal = cursor.getInt(11);
						bean.syear = cursor.getInt(12);
						bean.smonth = cursor.getInt(13);
						bean.sdate = cursor.getInt(14);
						bean.shour = cursor.getInt(15);
						bean.sminute = cursor.getInt(16);
						bean.cycle = cursor.getInt(23);
						bean.cycleWeek = cursor.getInt(24);
						bean.isRing = cursor.getInt(cursor.getColumnIndex("isRing"));
						bean.ring = cursor.getString(cursor.getColumnIndex("ring"));
						bean.data = cursor.getString(cursor.getColumnIndex("data"));

					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		if (bean != null) {
			bean.isLoaded = true;

			// Sub-category 5001 takes today's date and current hour and minute instead of a
			// computed occurrence.
			if (bean.subCatId == 5001) {// 使用当天日期
				int[] today = UiUtils.getCurrentDateTime();
				bean.nyear = today[0];
				bean.nmonth = today[1];
				bean.ndate = today[2];
				bean.shour = today[3];
				bean.sminute = today[4];
				bean.lunarText = formatDateText(bean.nyear, bean.nmonth, bean.ndate, bean.isNormal);
				bean.title = TextUtils.isEmpty(bean.title) ? UiUtils.getSubCatName(context, bean.subCatId) : bean.title;
			} else {
				CnNongLiManager manager = new CnNongLiManager();
				int[] dates = null;
				int[] today = UiUtils.getCurrentDateTime();
				// isNormal 1 means a Gregorian date. Otherwise today is converted to lunar, and
				// lunar[6] == 1 is passed as the leap-month flag.
				if (bean.isNormal == 1) {
					dates = RepeatCalc.calcRepeatDate(true, today[0], today[1], today[2], false, bean.syear, bean.smonth,
							bean.sdate, bean.cycle, bean.cycleWeek);
				} else {
					long[] lunar = manager.calGongliToNongli(today[0], today[1], today[2]);
					dates = RepeatCalc.calcRepeatDate(false, (int) lunar[0], (int) lunar[1], (int) lunar[2],
							lunar[6] == 1, bean.syear, bean.smonth, bean.sdate, bean.cycle, bean.cycleWeek);
				}
				// Index 0 of the repeat result is not read here; indexes 1 to 4 give year, month,
				// day and leap flag of the next occurrence.
				bean.nyear = dates[1];
				bean.nmonth = dates[2];
				bean.ndate = dates[3];
				bean.lunarYear = bean.nyear;
				bean.lunarMonth = bean.nmonth;
				bean.lunarDay = bean.ndate;
				bean.isLeap = dates[4];
				bean.lunarText = formatDateText(bean.nyear, bean.nmonth, bean.ndate, bean.isNormal);
				// 1003 appends an age and birthday only when syear is positive. For example, syear
				// 1990 with an occurrence in 2024 passes 34 to formatYearsText.
				if (bean.subCatId == 1003 || bean.subCatId == 1004) {
					if (bean.subCatId == 1003 && bean.syear != 0) {
						if (bean.syear > 0) {
							String birt = UiUtils.formatBirthday(bean.syear, bean.smonth, bean.sdate, bean.isNormal);
							String astro = UiUtils.getAstroName(astroNames, bean.syear, bean.smonth, bean.sdate,
									bean.isNormal, bean.data);
							bean.title = bean.title + " "
									+ UiUtils.formatYearsText(dates[1] - bean.syear, 1003) + "(" + birt
									+ ")" + astro;
						}
					} else if (bean.subCatId == 1004) {
						// 1004 appends the year count only for a positive start year; otherwise
						// the title is unchanged.
						bean.title = bean.title
								+ (bean.syear > 0 ? UiUtils.formatYearsText(dates[1] - bean.syear, 1004) : "");
					}
				} else if (bean.lineType == 8) {
					// Line type 8 builds its title through RecordItemBean and falls back to the
					// note when that title is empty.
					if (bean instanceof RecordItemBean) {
						((RecordItemBean)bean).buildTitle(true);
						if (TextUtils.isEmpty(((RecordItemBean)bean).title)) {
							bean.title = ((RecordItemBean)bean).note;
						} else {
							bean.title = ((RecordItemBean)bean).title;
						}
					}
				} else {
					// Any other item with an empty title gets its sub-category name.
					bean.title = TextUtils.isEmpty(bean.title) ? UiUtils.getSubCatName(context, bean.subCatId) : bean.title;
				}

			}
			callback.onResult(bean);
		} else {
			callback.onEmpty();
		}
	}

	/**
	 * 加载事件
	 * 
	 * @param remindId
	 *            提醒ID
	 */
	public void loadEvent(int remindId, ResultCallback callback) {

		// remindId is used here as a public-notice type, not as a row id.
		Cursor cursor = CalendarDatabase.getInstance(context).queryPublicNoticeByType(remindId);
		Item bean = null;
		Calendar c = Calendar.getInstance();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Each row replaces the previous bean, so only the last row is reported.
					bean = new Item();
					bean.parentId = cursor.getInt(0);
					bean.itemTitle = cursor.getString(1);
					bean.location = cursor.getString(2);
					bean.repeatInterval = cursor.getInt(8);
					bean.isAllDay = cursor.getInt(9);
					bean.createdAt = cursor.getInt(10);
					bean.startMillis = cursor.getLong(11);
					bean.endMillis = cursor.getLong(12);
					bean.sortIndex = cursor.getInt(13);
					bean.repeatType = cursor.getInt(14);
					bean.startYear = cursor.getInt(16);
					bean.startMonth = cursor.getInt(17);
					bean.startDay = cursor.getInt(18);
					bean.endYear = cursor.getInt(19);
					bean.endMonth = cursor.getInt(20);
					bean.colorIndex = cursor.getInt(21);

					// Missing start date parts are filled from startMillis; MONTH is zero-based,
					// hence the +1.
					if (bean.startMillis > 0) {
						c.setTimeInMillis(bean.startMillis);
						if (bean.startYear <= 0) {
							bean.startYear = c.get(Calendar.YEAR);
						}
						if (bean.startMonth <= 0) {
							bean.startMonth = c.get(Calendar.MONTH) + 1;
						}
						if (bean.startDay <= 0) {
							bean.startDay = c.get(Calendar.DAY_OF_MONTH);
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		if (bean != null) {
			CnNongLiManager manager = new CnNongLiManager();
			int[] dates = null;
			int[] today = UiUtils.getCurrentDateTime();
			// repeatInterval 1 selects Gregorian arithmetic; any other value converts today to
			// lunar first.
			if (bean.repeatInterval == 1) {// 公历
				dates = CalendarEventHelper
						.computeRepeatDate(true, today[0], today[1], today[2], false, bean.startYear, bean.startMonth,
								bean.startDay, bean.isAllDay, bean.sortIndex, bean.repeatType, bean.endYear,
								bean.endMonth, bean.colorIndex, bean.startMillis);
			} else {// 农历
				long[] lunar = manager.calGongliToNongli(today[0], today[1], today[2]);
				dates = CalendarEventHelper.computeRepeatDate(false, (int) lunar[0], (int) lunar[1], (int) lunar[2],
						lunar[6] == 1, bean.startYear, bean.startMonth, bean.startDay, bean.isAllDay, bean.sortIndex,
						bean.repeatType, bean.endYear, bean.endMonth, bean.colorIndex, bean.startMillis);
			}
			// dates[1..3] are stored in endDay, remindOffset and repeatCount, which formatDateText
			// then reads as year, month and day.
			bean.endDay = dates[1];
			bean.remindOffset = dates[2];
			bean.repeatCount = dates[3];
			bean.tag = formatDateText(bean.endDay, bean.remindOffset, bean.repeatCount, bean.repeatInterval);
			callback.onResult(bean);
		} else {
			callback.onEmpty();
		}

	}

	/**
	 * year is not used. Gregorian output is a two-digit month and day joined with the localized
	 * month and day words. Lunar output indexes the name tables with month - 1 and day - 1, so
	 * month and day must start at 1 and stay within those tables.
	 */
	public static String formatDateText(int year, int month, int day, int repeatInterval) {
		StringBuilder builder = new StringBuilder();
		if (repeatInterval == 1) {
			builder.append(UiUtils.formatTwoDigits(month)).append(ApplicationManager.appContext.getResources().getString(
					R.string.str_month))
					.append(UiUtils.formatTwoDigits(day)).append(ApplicationManager.appContext.getResources().getString(
							R.string.str_day));
		} else {
			builder.append(CnNongLiManager.lunarMonth[month - 1]).append(CnNongLiManager.lunarDate[day - 1]);
		}
		return builder.toString();
	}

	public static String formatTimeUntil(int year, int month, int day, int h, int m) {
		// 将剩余时间转成天数和小时
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		// The target is pinned to second 0 and millisecond 0, so only minutes count on that side.
		c2.set(year, month - 1, day, h, m, 0);
		c2.set(Calendar.MILLISECOND, 0);
		String remind = "";
		long left = c2.getTimeInMillis() - c1.getTimeInMillis();
		// A past target yields "now" only when less than a minute has gone by; anything older
		// leaves an empty string.
		if (left < 0) {
			left = -left;
			// Days, hours and minutes are taken from one millisecond difference by division and
			// remainder. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
			int days = (int) (left / 24 / 60 / 60 / 1000);

			int hours = (int) (left % (24 * 1000 * 60 * 60) / (1000 * 60 * 60));

			int minites = (int) (left % (24 * 1000 * 60 * 60) % (1000 * 60 * 60) / (1000 * 60));

            if(days <= 0 && hours <= 0 && hours <= 0 && minites <= 0)
			    remind = ApplicationManager.appContext.getResources().getString(R.string.now);
		} else {

			int days = (int) (left / 24 / 60 / 60 / 1000);

			int hours = (int) (left % (24 * 1000 * 60 * 60) / (1000 * 60 * 60));

			int minites = (int) (left % (24 * 1000 * 60 * 60) % (1000 * 60 * 60) / (1000 * 60));
            int secend = (int) (left % (24 * 1000 * 60 * 60) % (1000 * 60 * 60) % (1000*60)/1000);
			// The largest nonzero unit wins. Exactly one full day, counted in 24-hour spans rather
			// than calendar days, gives "tomorrow"; 5,400,000 ms gives 1 hour.
			if (days > 0) {
				if(days == 1)
					remind = ApplicationManager.appContext.getResources().getString(R.string.tomorrow);
				else
					remind = days +ApplicationManager.appContext.getResources().getString(R.string.day)
							+ ApplicationManager.appContext.getResources().getString(
							R.string.alarmsetting_timeing_title);
			} else if (hours > 0) {
				remind = hours + ApplicationManager.appContext.getResources().getString(R.string.hour)
						+ ApplicationManager.appContext.getResources().getString(
						R.string.alarmsetting_timeing_title);

			} else if (minites > 0) {
				remind = minites +ApplicationManager.appContext.getResources().getString(R.string.min)
						+ ApplicationManager.appContext.getResources().getString(
						R.string.alarmsetting_timeing_title);

			} else if (secend > 0) {
				// Less than a minute but at least one second ahead is rounded up to one minute.
				remind ="1"+ ApplicationManager.appContext.getResources().getString(R.string.min)
						+ ApplicationManager.appContext.getResources().getString(
						R.string.alarmsetting_timeing_title);
			}else
            {
                // Under one second ahead counts as now.
                remind = ApplicationManager.appContext.getResources().getString(R.string.now);
            }
		}

		return remind;
	}
}
