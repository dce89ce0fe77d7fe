/*
 * Keeps the holiday, festival and special-day data of the calendar in step with a bundled JSON
 * asset and a remote JSON file, and answers date questions from that data. Holiday JSON is parsed
 * into HolidayInfoBean and written, one region tag at a time, into ServerDataDatabase. The
 * festival text is kept in CalendarPreferences and then expanded into system events in
 * CalendarDatabase by refreshFestivals. Floating observances (Mother's Day, Easter and the like)
 * are not stored; they are computed per year and month, and getNextEventTime merges them with
 * stored events to choose the next reminder moment. The stored "update" value and the stored today
 * string decide whether a new import or a fetch runs at all.
 */
package cn.ralvitor.ecalendar.manager;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.JieqiNoticeHelper;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.ServerDataDatabase;
import cn.ralvitor.ecalendar.event.HolidaysUpdatedEvent;
import cn.ralvitor.ecalendar.evoke.EvokePrefs;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.gson.bean.FestivalBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.HolidayBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.HolidayInfoBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all state lives in the singleton databases and preference stores; the
 * class-level lock is what the two import paths share.
 */
public class HolidayManager {

    public static int countHolidays(Context context, int year, int month, int day, String whereFes) {
        // Stored 1 = holiday, 2 = work day (HolidayBean); callers take -1 none, 0 holiday, 1 work day.
        int status = ServerDataDatabase.getInstance(context).queryHolidayStatus(year, month, day, whereFes);
        return status > 0 ? status - 1 : -1;
    }

    /**
     * Seeds the holiday tables from the bundled holidays.json, but only while the "update" value
     * read from the database is 0. The asset is read on the calling thread; parsing and storing
     * run on a new thread, so callers return before the data is present and learn of it from
     * HolidaysUpdatedEvent.
     */
    public static void loadHolidaysFromAssets(Context context) {
        final ServerDataDatabase db = ServerDataDatabase.getInstance(context);
        long oldUpdate = db.queryUpdateInfoLong("update");
        // A value other than 0 means an import has already been stored, whether from the asset or
        // from the server, and nothing is read.
        if (oldUpdate == 0) {
            String jsonText = "";
            try {
                jsonText = FileCache.streamToString(context.getAssets().open("holidays.json"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If reading the asset fails, the IOException is printed and jsonText stays empty, so
            // no thread is started.
            if (!TextUtils.isEmpty(jsonText)) {
                final String finalJsonText = jsonText;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // One import at a time: a server file stored first (update no longer 0) is kept.
                        synchronized (HolidayManager.class) {
                        try {
                            // Checked again under the lock, since fetchHolidays may have stored
                            // server data between the first check and this point; returning here
                            // keeps that newer data.
                            if (db.queryUpdateInfoLong("update") != 0) return;
                            HolidayInfoBean holidayJsonBean = HolidayInfoBean.convert2DataBean(finalJsonText);
                            db.clearHolidays();
                            db.beginTransaction();
                            // Only the four regional holiday lists are stored here; unlike
                            // fetchHolidays, the national-holiday table is neither cleared nor
                            // filled.
                            saveHolidays(holidayJsonBean.holidays.cn, db, "cn");
                            saveHolidays(holidayJsonBean.holidays.hk, db, "hk");
                            saveHolidays(holidayJsonBean.holidays.tw, db, "tw");
                            saveHolidays(holidayJsonBean.holidays.ma, db, "ma");
                            // "1" is written as the update marker, so a later fetchHolidays
                            // rewrites the tables whenever the server's update value differs from
                            // 1.
                            db.saveUpdateInfo("update", "1");
                            db.markTransactionSuccessful();
                            db.finishTransaction();
                            // The festivals are stored as fetchHolidays stores the server's.
                            CalendarPreferences.getInstance(context).setFestivalsData(holidayJsonBean.festivals);
                            if (!TextUtils.isEmpty(holidayJsonBean.festivals)) {
                                refreshFestivals(context);
                            }
                            // Posted from the worker thread, so subscribers run on that thread
                            // unless their own delivery mode says otherwise.
                            EventBus.getDefault().post(new HolidaysUpdatedEvent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Fetches at most once per day unless forced: the stored date string set by fetchHolidays
     * after a successful parse is compared with today's.
     */
    public static void updateHolidaysIfNeeded(Context context, boolean force) {
        // When no festival data is stored yet the date check is skipped, so a device that has
        // never imported festivals fetches on every call.
        if (!TextUtils.isEmpty(CalendarPreferences.getInstance(context).getFestivalsData()) && !force) {
            int[] todayDate = UiUtils.getCurrentDate();
            String todayInfo = todayDate[0] + UiUtils.formatTwoDigits(todayDate[1]) + UiUtils.formatTwoDigits(todayDate[2]);
            // 避免重复拉取数据
            if (todayInfo.equals(CalendarPreferences.getInstance(context).getTodayInfo())) {
                return;
            }
        }
        // force is passed on as fetchHolidays' second argument, which makes the tables be
        // rewritten even when the server's update value is unchanged.
        fetchHolidays(context, force);
    }

    /**
     *获取holidaysJson数据，更新内存json数据及全部数据库
     */
    public static void fetchHolidays(Context context, boolean vip) {
        // Without a network connection nothing is read or written and the stored date is not
        // updated, so the next updateHolidaysIfNeeded call tries again.
        if (HttpRequestManager.isNetworkConnected(context)) {
            try {
                // Any exception from the request or from parsing falls through to the outer catch,
                // which prints it and leaves every store as it was.
                String jsonText = HttpRequestManager.getInstance()
                        .getString("https://static.calendar.example/apis/holiday-in-mts.json").trim();
                HolidayInfoBean holidayJsonBean = null;
                if (!TextUtils.isEmpty(jsonText)) {
                    holidayJsonBean = HolidayInfoBean.convert2DataBean(jsonText);
                }
                // stored one import at a time, as the bundled file is (loadHolidaysFromAssets)
                if (holidayJsonBean != null) synchronized (HolidayManager.class) {
                    // Held under the same lock as the asset import, so the two never interleave
                    // their clear-and-insert sequences.
                    CalendarPreferences calendarPreferences = CalendarPreferences.getInstance(context);
                    ServerDataDatabase db = ServerDataDatabase.getInstance(context);
                    // The crosser value is saved on every successful parse, even when the update
                    // value has not changed; an absent value is stored as "".
                    calendarPreferences
                            .setCrosser(TextUtils.isEmpty(holidayJsonBean.crosser) ? "" : holidayJsonBean.crosser);
                    long oldUpdate = db.queryUpdateInfoLong("update");
                    // Rewrites only when the server's update value differs from the stored one or
                    // when the caller forces it; otherwise only the crosser and the date string
                    // are saved.
                    if (holidayJsonBean.update != oldUpdate || vip) {
                        /*
                         广点通广告，控制数量和每条展示次数
                         */
                        if (!TextUtils.isEmpty(holidayJsonBean.dsp_setting)) {
                            // An unparseable dsp_setting throws JSONException here, before the
                            // database is touched, which abandons this whole update; missing keys
                            // fall back to 5 and 2.
                            JSONObject jsonObj = new JSONObject(holidayJsonBean.dsp_setting);
                            calendarPreferences.setGDTADLoadNum(jsonObj.optInt("loadNum", 5));
                            calendarPreferences.setOneAdShowTimes(jsonObj.optInt("showTimes", 2));
                        }

                        // The clears and all inserts run in one transaction; the finally block
                        // ends it even when an insert throws, and markTransactionSuccessful is
                        // reached only when every step before it completed.
                        db.beginTransaction();
                        try {
                        db.clearHolidays();
                        db.clearNationalHolidays();
                        saveHolidays(holidayJsonBean.holidays.cn, db, "cn");
                        saveHolidays(holidayJsonBean.holidays.hk, db, "hk");
                        saveHolidays(holidayJsonBean.holidays.tw, db, "tw");
                        saveHolidays(holidayJsonBean.holidays.ma, db, "ma");
                        // National holidays are stored per region with the same tags as the
                        // regional holidays, and getNationalHolidays later reads them back by the
                        // current region.
                        saveNationalHolidays(holidayJsonBean.nationalHolidaysBean.cn, db, "cn");
                        saveNationalHolidays(holidayJsonBean.nationalHolidaysBean.hk, db, "hk");
                        saveNationalHolidays(holidayJsonBean.nationalHolidaysBean.tw, db, "tw");
                        saveNationalHolidays(holidayJsonBean.nationalHolidaysBean.ma, db, "ma");
                        // Storing the server's update value is what the comparison above and the
                        // asset import's zero check look at on later calls.
                        db.saveUpdateInfo("update", holidayJsonBean.update + "");
                        db.markTransactionSuccessful();
                        } finally {
                            db.finishTransaction();
                        }

                        // Joins the forbidden entries with '#', dropping the trailing separator,
                        // so ["a", "b"] becomes "a#b" and an empty list stores "".
                        StringBuilder builder = new StringBuilder();
                        for (String city : holidayJsonBean.forbidden) {
                            builder.append(city);
                            builder.append("#");
                        }
                        if (builder.length() > 0) {
                            builder.deleteCharAt(builder.length() - 1);
                        }
                        calendarPreferences.setForbidden(builder.toString());

                        // Festivals are saved before refreshFestivals runs because
                        // refreshFestivals reads them back from the preferences, not from this
                        // bean.
                        calendarPreferences.setFestivalsData((holidayJsonBean.festivals));
                        if (!TextUtils.isEmpty(holidayJsonBean.festivals)) {
                            refreshFestivals(context);
                        }
                        calendarPreferences.setSolarTermsData(holidayJsonBean.solar_terms);
                        // 选项设置接收间隔
                        EvokePrefs.getInstance(context).setWakeServiceInterval(holidayJsonBean.waken_int);

                        // Posted after the tables, festivals and solar terms are all stored, so
                        // subscribers that react to it see the complete new data.
                        EventBus.getDefault().post(new HolidaysUpdatedEvent());
                        calendarPreferences.setNeedQiangzhiRefreshHolidaysInfo(false);
                    }
                    // Reached whether or not the tables were rewritten, so any successful parse
                    // marks today as done for updateHolidaysIfNeeded.
                    int[] todayDate = UiUtils.getCurrentDate();
                    String todayInfo = todayDate[0] + UiUtils.formatTwoDigits(todayDate[1]) + UiUtils.formatTwoDigits(todayDate[2]);
                    calendarPreferences.setTodayInfo(todayInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存节假日到数据库
     */
    private static void saveHolidays(ArrayList<HolidayBean> holidays, ServerDataDatabase db, String where) {
        // A null or empty list inserts nothing; each entry is written with the same region tag.
        if (holidays != null && holidays.size() > 0) {
            for (HolidayBean bean : holidays) {
                db.insertHoliday(bean, where);
            }
        }
    }

    /**
     * 保存全部节日至数据库
     */
    private static void saveNationalHolidays(ArrayList<NationalHolidayBean> cn, ServerDataDatabase db, String where) {
        // Same rule as saveHolidays: a null or empty list is skipped, and each entry is stored
        // under the given region tag.
        if (cn != null && cn.size() > 0) {
            for (NationalHolidayBean bean : cn) {
                db.insertNationalHoliday(bean, where);
            }
        }
    }

    /**
     * 根据地域获取节日数据，存入数据库
     */
    public static void refreshFestivals(final Context context) {
        // Rebuilds all system festival events for the current region from the stored festival
        // JSON, then asks for reminders to be recomputed.
        CalendarPreferences prefs = CalendarPreferences.getInstance(context);
        ArrayList<FestivalBean> festivals = parseFestivals(prefs.getWhereFes(), context);
        UiUtils.prepare(context);

        CalendarDatabase db = CalendarDatabase.getInstance(context);
        // Existing system events are marked first, the current festivals are saved, and the rows
        // still marked are deleted afterwards; with an empty festival list this leaves no system
        // events.
        db.markSystemEventsDeleted();
        if (festivals != null && festivals.size() > 0) {
            // The two stored preference values are handed to saveFestival as the reminder hour and
            // minute.
            int hour = prefs.getSystemFestivalType();
            int minute = prefs.getSystemFestivalDay();
            for (FestivalBean festival : festivals) {
                saveFestival(context, festival, hour, minute);
            }
        }
        db.deleteDeletedSystemEvents();

        // The reminder refresh is posted to the main handler only after the database work above
        // has finished, so it runs on that handler's thread and sees the new rows.
        ApplicationManager.mainHandler.post(new Runnable() {
            @Override public void run() {
                RefreshManager.getInstance(context).refreshReminder(5, -1);
            }
        });
    }

    /**
     * 解析json
     *
     * @param location 关键字
     */
    private static ArrayList<FestivalBean> parseFestivals(String location, Context context) {
        // Builds one list from three arrays of the stored festival JSON: "pub", then "mts", then
        // the array named by location.
        String jsonText = CalendarPreferences.getInstance(context).getFestivalsData();
        ArrayList<FestivalBean> happys = new ArrayList<>();
        JSONArray pub = null, mts = null;
        try {
            JSONObject obj = new JSONObject(jsonText);
            pub = obj.optJSONArray("pub");
            if (pub != null) {
                for (int i = 0, size = pub.length(); i < size; i++) {
                    // Entries from "pub" and from the region array are converted with 0, those
                    // from "mts" with 1; entries the converter returns as null are dropped.
                    FestivalBean happy = FestivalBean.convert2DataBean(pub.optJSONObject(i), 0);
                    if (happy != null) {
                        happys.add(happy);
                    }
                }
            }

            mts = obj.optJSONArray("mts");
            if (mts != null) {
                for (int i = 0, size = mts.length(); i < size; i++) {
                    FestivalBean happy =
                        FestivalBean.convert2DataBean(mts.optJSONObject(i), 1);
                    if (happy != null) {
                        happys.add(happy);
                    }
                }
            }

            // getJSONArray throws when the region key is missing; the catch below then returns
            // whatever "pub" and "mts" already added. Unparseable stored text yields an empty
            // list.
            JSONArray jArray = obj.getJSONArray(location);
            if (jArray != null) {
                for (int i = 0, size = jArray.length(); i < size; i++) {
                    FestivalBean happy =
                        FestivalBean.convert2DataBean(jArray.optJSONObject(i), 0);
                    if (happy != null) {
                        happys.add(happy);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is never null, so refreshFestivals' null check only matters for the empty case.
        return happys;
    }

    private static int saveFestival(Context context, FestivalBean festival, int hour, int minute) {
        // Turns one festival into a yearly CalendarEvent and saves it; the returned row id is
        // narrowed from long to int.
        CalendarDatabase db = CalendarDatabase.getInstance(context);

        CalendarEvent happyItem = new CalendarEvent();
        happyItem.sid = "";// 系统节日默认为""
        happyItem.flag = 5;// 系统日程flag=5
        happyItem.isSyn = 1;
        happyItem.tx = 0;
        happyItem.lineType = 2;// 系统日程default=2
        happyItem.title = festival.n;
        happyItem.note = festival.desc;
        happyItem.subCatId = festival.cal == 1 ? 999 : 998;
        happyItem.isRing = festival.pop == 1 ? 2 : 0;
        happyItem.ring = "";// 系统日程默认不设声音
        happyItem.isNormal = festival.gl;// 1阳历 0 阴历

        happyItem.syear = festival.y;
        happyItem.smonth = festival.m;
        happyItem.sdate = festival.d;
        // Date and time are written twice, into the s fields and the n fields, with the same
        // values.
        happyItem.nyear = happyItem.syear;
        happyItem.nmonth = happyItem.smonth;
        happyItem.ndate = happyItem.sdate;

        // Only when the passed hour and minute equal 10:00 is the festival's own fire time used,
        // with a random delay added; any other setting is used as given.
        int defaultHour = 10;
        int defaultMinute = 0;
        // 默认提醒时间时，按节日的fire时间加随机偏移
        if (hour == defaultHour && minute == defaultMinute) {
            // fire must be "H:M" with numeric parts; otherwise parseInt or the index access throws
            // out of this method and out of refreshFestivals, stopping the festival loop.
            String[] HOUR_AND_MIN = festival.fire.split(":");
            setRandomAlarmTime(happyItem, Integer.parseInt(HOUR_AND_MIN[0]), Integer.parseInt(HOUR_AND_MIN[1]),
                    festival.delta / 60);
        } else {
            happyItem.shour = hour;
            happyItem.sminute = minute;
            happyItem.nhour = happyItem.shour;
            happyItem.nminute = happyItem.sminute;
        }

        // cycle 1 with cycleWeek 0 is what getNextEventTime passes to RepeatCalc for these rows.
        happyItem.advance = 0;
        happyItem.cycle = 1;
        happyItem.cycleWeek = 0;
        try {
            // data is filled only when details exist or when both u and t exist; key and bg are
            // written only inside that case, so a festival with just a key or a bg gets no data.
            if (!TextUtils.isEmpty(festival.details)
                    || (!TextUtils.isEmpty(festival.u) && !TextUtils.isEmpty(festival.t))) {
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(festival.u) && !TextUtils.isEmpty(festival.t)) {
                    jsonObject.put("u", festival.u);
                    jsonObject.put("t", festival.t);
                }
                if (!TextUtils.isEmpty(festival.details)) {
                    jsonObject.put("festival_details", festival.details);
                }
                if (!TextUtils.isEmpty(festival.key)) {
                    jsonObject.put("mts_key", festival.key);
                }
                if (!TextUtils.isEmpty(festival.bg)) {
                    jsonObject.put("mts_bg", festival.bg);
                }
                happyItem.data = jsonObject.toString();
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        happyItem.otherData = "";
        happyItem.extraLong = 0;
        happyItem.isMts = festival.isMts;

        return (int) db.saveEvent(happyItem);
    }

    private static void setRandomAlarmTime(CalendarEvent happyItem, int hour, int minute, int delta) {
        // The delay is ceil(random × delta) minutes, so it lies in 1..delta, or 0 when delta is 0;
        // delta here is festival.delta / 60 with integer division.
        int randomNum = (int) Math.ceil(Math.random() * delta);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        // Calendar carries minutes into the hour, e.g. fire "09:30" with delta 30 and a draw of 17
        // gives 09:47, and 23:50 plus 20 gives 00:10 (the date change is ignored).
        cal.add(Calendar.MINUTE, randomNum);
        happyItem.shour = cal.get(Calendar.HOUR_OF_DAY);
        happyItem.sminute = cal.get(Calendar.MINUTE);
        happyItem.nhour = happyItem.shour;
        happyItem.nminute = happyItem.sminute;
    }

    public static ArrayList<ExtraInfoBean> getSpecialDays(Context ctx, int year, int month) {
        // Returns the computed special days that fall in the given month for the current region,
        // or null when there are none.
        String whereFes = CalendarPreferences.getInstance(ctx).getWhereFes();
        ArrayList<ExtraInfoBean> datas = null;
        // Outer filter: only March, April, May, June, August and November can ever return data,
        // and a region other than cn, tw, ma or hk returns null.
        if (month == 3 || month == 4 || month == 5 || month == 6 || month == 8 || month == 11) {
            if (whereFes.equals("cn")) {
                if (month == 4 || month == 5 || month == 6 || month == 11) {
                    datas = new ArrayList<>();
                    switch (month) {
                        case 4:
                            datas.add(createSpecialDay(ctx, -100, year));
                            break;
                        case 5:
                            datas.add(createSpecialDay(ctx, -102, year));
                            break;
                        case 6:
                            datas.add(createSpecialDay(ctx, -101, year));
                            break;
                        case 11:
                            datas.add(createSpecialDay(ctx, -103, year));
                            break;
                    }
                }
            } else if (whereFes.equals("tw")) {
                if (month == 4 || month == 5 || month == 11 || month == 8) {
                    datas = new ArrayList<ExtraInfoBean>();
                    switch (month) {
                        case 4:
                            datas.add(createSpecialDay(ctx, -100, year));
                            break;
                        case 5:
                            datas.add(createSpecialDay(ctx, -102, year));
                            break;
                        case 8:
                            datas.add(createSpecialDay(ctx, -104, year));
                            break;
                        case 11:
                            datas.add(createSpecialDay(ctx, -103, year));
                            break;
                    }
                }
            } else if (whereFes.equals("ma") || whereFes.equals("hk")) {
                if (month == 3 || month == 4 || month == 5 || month == 6 || month == 11) {
                    datas = new ArrayList<ExtraInfoBean>();
                    switch (month) {
                        // Easter and Good Friday move between March and April, so both are built
                        // for either month and kept only if their month matches; e.g. in 2024
                        // Easter is 31 March and Good Friday 29 March, so March gets both and
                        // April only Qingming.
                        case 3:
                        case 4:
                            ExtraInfoBean easter = createSpecialDay(ctx, -106, year);
                            ExtraInfoBean passionSuday = createSpecialDay(ctx, -105, year);
                            if (easter.smonth == month) {
                                datas.add(easter);
                            }
                            if (passionSuday.smonth == month) {
                                datas.add(passionSuday);
                            }
                            if (month == 4) {
                                datas.add(createSpecialDay(ctx, -100, year));
                            }
                            // A March with neither date in it returns null rather than an empty
                            // list, matching the other months without entries.
                            if (datas.size() == 0) {
                                datas = null;
                            }
                            break;
                        case 5:
                            datas.add(createSpecialDay(ctx, -102, year));
                            break;
                        case 6:
                            datas.add(createSpecialDay(ctx, -101, year));
                            break;
                        case 11:
                            datas.add(createSpecialDay(ctx, -103, year));
                            break;
                    }
                }
            }
        }

        return datas;
    }

    public static ExtraInfoBean createSpecialDay(Context ctx, int id, int year) {
        // Builds one computed special day from its negative id; the id also names the boolean
        // preference that turns its reminder on, e.g. key "-100".
        ExtraInfoBean extraInfoObj = new ExtraInfoBean();
        extraInfoObj.id = id;
        // When isShowGuide is false the reminder is off regardless of the per-id preference.
        if (CalendarSettings.getInstance(ctx).isShowGuide()) {
            extraInfoObj.isRing =
                    CalendarPreferences.getInstance(ctx).getBooleanByKey(extraInfoObj.id + "") ? 2 : 0;
        } else {
            extraInfoObj.isRing = 0;// 默认不提醒
        }
        extraInfoObj.cycle = 0;
        extraInfoObj.lineType = 2;
        extraInfoObj.subCatId = 999;
        extraInfoObj.isNormal = 1;

        CalendarPreferences sp = CalendarPreferences.getInstance(ctx);
        // The reminder hour and minute come from the same two preference values refreshFestivals
        // passes to saveFestival.
        extraInfoObj.shour = sp.getSystemFestivalType();
        extraInfoObj.nhour = extraInfoObj.shour;

        extraInfoObj.sminute = sp.getSystemFestivalDay();
        extraInfoObj.nminute = extraInfoObj.sminute;

        switch (id) {
            case -106: // 复活节日期
                extraInfoObj.title = ctx.getString(R.string.easter_day);
                int[] easterDate = getEasterDate(year);
                extraInfoObj.syear = year;
                extraInfoObj.smonth = easterDate[0];
                extraInfoObj.sdate = easterDate[1];
                extraInfoObj.nyear = extraInfoObj.syear;
                extraInfoObj.nmonth = extraInfoObj.smonth;
                extraInfoObj.ndate = extraInfoObj.sdate;
                break;
            case -100: // 清明节日期
                extraInfoObj.title = ctx.getString(R.string.qingmingday);
                extraInfoObj.syear = year;
                extraInfoObj.smonth = 4;
                extraInfoObj.sdate = getQingmingDay(extraInfoObj.syear, extraInfoObj.smonth);
                extraInfoObj.nyear = extraInfoObj.syear;
                extraInfoObj.nmonth = extraInfoObj.smonth;
                extraInfoObj.ndate = extraInfoObj.sdate;
                break;
            case -103: // 感恩节

                extraInfoObj.title = ctx.getString(R.string.thanksgivingday);
                extraInfoObj.syear = year;
                extraInfoObj.smonth = 11;
                extraInfoObj.sdate = getThanksgivingDay(extraInfoObj.syear, extraInfoObj.smonth);
                extraInfoObj.nyear = extraInfoObj.syear;
                extraInfoObj.nmonth = extraInfoObj.smonth;
                extraInfoObj.ndate = extraInfoObj.sdate;

                break;
            case -101: // 父亲节

                extraInfoObj.title = ctx.getString(R.string.fatherday);
                extraInfoObj.syear = year;
                // For region "tw" this branch uses a fixed 8 August instead of the third Sunday of
                // June.
                if (CalendarPreferences.getInstance(ctx).getWhereFes().equals("tw")) {
                    extraInfoObj.smonth = 8;
                    extraInfoObj.sdate = 8;
                } else {
                    extraInfoObj.smonth = 6;
                    extraInfoObj.sdate = getFathersDay(extraInfoObj.syear, extraInfoObj.smonth);
                }
                extraInfoObj.nyear = extraInfoObj.syear;
                extraInfoObj.nmonth = extraInfoObj.smonth;
                extraInfoObj.ndate = extraInfoObj.sdate;

                break;
            case -102: // 母亲节

                extraInfoObj.title = ctx.getString(R.string.motherday);
                extraInfoObj.syear = year;
                extraInfoObj.smonth = 5;
                extraInfoObj.sdate = getMothersDay(extraInfoObj.syear, extraInfoObj.smonth);
                extraInfoObj.nyear = extraInfoObj.syear;
                extraInfoObj.nmonth = extraInfoObj.smonth;
                extraInfoObj.ndate = extraInfoObj.sdate;

                break;
            case -105: // 耶稣受难日期，复活节前两天
                // getEasterDate returns {month, day}; month is turned into Calendar's zero-based
                // month, two days are subtracted, and Calendar handles crossing into March, e.g.
                // Easter 1 April gives 30 March.
                int[] easter = getEasterDate(year);
                Calendar c = Calendar.getInstance();
                c.set(year, easter[0] - 1, easter[1]);
                c.add(Calendar.DAY_OF_MONTH, -2);

                extraInfoObj.title = ctx.getString(R.string.passion_sunday);
                extraInfoObj.syear = year;
                extraInfoObj.smonth = c.get(Calendar.MONTH) + 1;
                extraInfoObj.sdate = c.get(Calendar.DAY_OF_MONTH);
                extraInfoObj.nyear = extraInfoObj.syear;
                extraInfoObj.nmonth = extraInfoObj.smonth;
                extraInfoObj.ndate = extraInfoObj.sdate;

                break;

            case -104: // 祖父母日，8月第四个星期日
                extraInfoObj.title = ctx.getString(R.string.grandparents_day);
                Calendar cal = Calendar.getInstance();
                // Uses 1 August with Calendar's week fields; with Sunday as first day of week,
                // week 1 holds 1 August. If that day is a Sunday, the Sunday of week 4 is the
                // 22nd; otherwise week 1's Sunday lies in July and week 5's Sunday is the fourth
                // August Sunday, e.g. 1 August on Monday gives the 28th.
                cal.set(year, 7, 1);
                int firstDay = cal.get(Calendar.DAY_OF_WEEK);
                if (firstDay > 1) {
                    cal.set(Calendar.WEEK_OF_MONTH, 5);
                } else {
                    cal.set(Calendar.WEEK_OF_MONTH, 4);
                }
                cal.set(Calendar.DAY_OF_WEEK, 1);
                extraInfoObj.syear = year;
                extraInfoObj.smonth = 8;
                extraInfoObj.sdate = cal.get(Calendar.DAY_OF_MONTH);
                extraInfoObj.nyear = extraInfoObj.syear;
                extraInfoObj.nmonth = extraInfoObj.smonth;
                extraInfoObj.ndate = extraInfoObj.sdate;

                break;
        }
        return extraInfoObj;
    }

    /**
     * 母亲节：五月的第二个星期天
     *
     * @param year  阳历年
     * @param month 阳历月
     * @return 阳历日
     */
    public static int getMothersDay(int year, int month) {
        // Any month other than 5 returns -1.
        int day = -1;
        if (month == 5) {
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, 1);
            int wd = c.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs 1 (Sunday) to 7; if 1 May is a Sunday the second Sunday is the 8th,
            // otherwise the first Sunday is 8 − wd + 1 and one more week gives 16 − wd, e.g. wd 2
            // (Monday) gives 14.
            if (wd <= 1) {
                day = 8;
            } else {
                day = 8 - wd + 8;
            }
        }
        return day;
    }

    /**
     * 父亲节：六月的第三个星期天
     */
    public static int getFathersDay(int year, int month) {
        int day = -1;
        if (month == 6) {
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, 1);
            int wd = c.get(Calendar.DAY_OF_WEEK);
            // Same scheme one week later: a Sunday on 1 June gives 15, otherwise 23 − wd, e.g. 1
            // June on a Monday (wd 2) gives 21.
            if (wd <= 1) {
                day = 15;
            } else {
                day = 15 - wd + 8;
            }
        }
        return day;
    }

    /**
     * 感恩节：十一月的第四个星期四
     *
     * @param year  阳历年
     * @param month 阳历月
     * @return 阳历日
     */
    public static int getThanksgivingDay(int year, int month) {
        int day = -1;
        if (month == 11) {
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, 1);
            int wd = c.get(Calendar.DAY_OF_WEEK);
            // First moves to the first Thursday (DAY_OF_WEEK 5): wd 1 adds 4, wd 6 adds 6, wd 7
            // adds 5.
            if (wd <= 5) {
                c.add(Calendar.DAY_OF_MONTH, 5 - wd);
            } else {
                c.add(Calendar.DAY_OF_MONTH, 7 - wd + 5);
            }
            // Three more weeks give the fourth Thursday, e.g. 1 November on a Sunday → 5 November
            // → 26 November.
            c.add(Calendar.DAY_OF_MONTH, 21);

            day = c.get(Calendar.DAY_OF_MONTH);

        }
        return day;
    }

    /**
     * 清明节
     */
    public static int getQingmingDay(int year, int month) {
        if (month == 4) {
            // The month is turned into an index with (month − 1) × 2, so April passes 6 to
            // getJieqi.
            return new CnNongLiManager().getJieqi(year, (month - 1) * 2);
        } else {
            return -1;
        }
    }

    /**
     * 复活节（高斯算法，适用于1901-2099年）
     *
     * @return {月, 日}，年份超出范围时为null
     */
    public static int[] getEasterDate(int year) {
        int[] easter;
        if (year > 1900 && year < 2100) {
            // Worked example for 2024: a = 10, b = 0, c = 1, d = (190 + 24) % 30 = 4, then 4 + 22
            // + (0 + 4 + 24 + 5) % 7 = 31, giving {3, 31}.
            int a = year % 19;
            int b = year % 4;
            int c = year % 7;
            int d = (a * 19 + 24) % 30;
            int easterDay = d + 22 + (b * 2 + c * 4 + d * 6 + 5) % 7;
            int easterMonth;
            // Day counts past 31 are taken as April days, e.g. 35 becomes {4, 4}.
            if (easterDay > 31) {
                easterMonth = 4;
                easterDay -= 31;
            } else {
                easterMonth = 3;
            }
            easter = new int[]{easterMonth, easterDay};
        } else {
            easter = null;
        }
        return easter;
    }

    /**
     * 获取最近日程的提醒时间（当天8点），无日程时返回当前时间
     */
    public static long getNextEventTime(Context context) {
        // Finds the earliest upcoming stored event, special day or solar-term day and returns
        // 08:00 local time on that date in milliseconds; with nothing found it returns the current
        // time.
        CnNongLiManager manager = new CnNongLiManager();
        ArrayList<CalendarEvent> eventList = new ArrayList<CalendarEvent>();
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        long[] currentLunar = manager.calGongliToNongli(currentYear, currentMonth, currentDay);
        int currentLunarMonth = (int) currentLunar[1];
        int currentLunarDay = (int) currentLunar[2];

        CalendarDatabase db = CalendarDatabase.getInstance(context);
        // The query is keyed by today's Gregorian month and day and the matching lunar month and
        // day; only the date, time, calendar-type and repeat columns are read.
        Cursor calendarCursor = db.queryMonthlyEvents(currentMonth, currentDay, currentLunarMonth, currentLunarDay);
        if (calendarCursor != null && calendarCursor.moveToFirst()) {
            int year_col = calendarCursor.getColumnIndex("syear");
            int mon_col = calendarCursor.getColumnIndex("smonth");
            int day_col = calendarCursor.getColumnIndex("sdate");
            int hour_col = calendarCursor.getColumnIndex("shour");
            int min_col = calendarCursor.getColumnIndex("sminute");
            int nyear_col = calendarCursor.getColumnIndex("nyear");
            int nmon_col = calendarCursor.getColumnIndex("nmonth");
            int nday_col = calendarCursor.getColumnIndex("ndate");
            int nhour_col = calendarCursor.getColumnIndex("nhour");
            int nmin_col = calendarCursor.getColumnIndex("nminute");
            int type_col = calendarCursor.getColumnIndex("isNormal");
            int subcatid_col = calendarCursor.getColumnIndex("sub_catid");
            int cycle_col = calendarCursor.getColumnIndex("cycle");
            int cycleweek_col = calendarCursor.getColumnIndex("cycleweek");

            do {
                CalendarEvent bean = new CalendarEvent();
                bean.syear = calendarCursor.getInt(year_col);
                bean.smonth = calendarCursor.getInt(mon_col);
                bean.sdate = calendarCursor.getInt(day_col);
                bean.shour = calendarCursor.getInt(hour_col);
                bean.sminute = calendarCursor.getInt(min_col);
                bean.nyear = calendarCursor.getInt(nyear_col);
                bean.nmonth = calendarCursor.getInt(nmon_col);
                bean.ndate = calendarCursor.getInt(nday_col);
                bean.nhour = calendarCursor.getInt(nhour_col);
                bean.nminute = calendarCursor.getInt(nmin_col);
                bean.isNormal = calendarCursor.getInt(type_col);
                bean.subCatId = calendarCursor.getInt(subcatid_col);
                bean.cycle = calendarCursor.getInt(cycle_col);
                bean.cycleWeek = calendarCursor.getInt(cycleweek_col);

                eventList.add(bean);
            } while (calendarCursor.moveToNext());
        }
        if (calendarCursor != null) {
            calendarCursor.close();
        }
        int[] currentGregorian = UiUtils.getCurrentDate();
        int[] next = UiUtils.getNextMonth(currentGregorian[0], currentGregorian[1]);
        // Special days of this month and next are added; ExtraInfoBean must be a CalendarEvent
        // subtype for addAll to compile here, and the day argument is not used by addSpecialDays.
        addSpecialDays(context, currentGregorian[0], currentGregorian[1], 1, eventList);
        addSpecialDays(context, next[0], next[1], 1, eventList);

        // add solar term days
        CalendarEvent solarTermDay = JieqiNoticeHelper.getSolarTermDay(context, currentYear, currentMonth, currentDay);
        if (solarTermDay != null) {
            eventList.add(solarTermDay);
        } else {
            calendar.add(Calendar.MONTH, 1);
            solarTermDay = JieqiNoticeHelper.getSolarTermDay(context, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, 1);
            if (solarTermDay != null) {
                eventList.add(solarTermDay);
            }
        }

        // Each event gets weekNames from RepeatCalc, computed from today in the event's own
        // calendar; lunar events use today's lunar date and the leap flag from element 6 of the
        // conversion.
        for (CalendarEvent eventBean : eventList) {
            if (eventBean.isNormal == 1) {//阳历
                eventBean.weekNames = RepeatCalc.calcRepeatDate(true, currentGregorian[0], currentGregorian[1],
                        currentGregorian[2], false, eventBean.syear, eventBean.smonth, eventBean.sdate, eventBean.cycle,
                        eventBean.cycleWeek);
            } else {//农历
                long[] currentL = manager.calGongliToNongli(currentGregorian[0], currentGregorian[1], currentGregorian[2]);
                eventBean.weekNames = RepeatCalc.calcRepeatDate(false, (int) currentL[0], (int) currentL[1],
                        (int) currentL[2], currentL[6] == 1, eventBean.syear, eventBean.smonth, eventBean.sdate,
                        eventBean.cycle, eventBean.cycleWeek);
            }
        }
        // The comparator orders by weekNames[0]; Collections.sort is stable, so equal keys keep
        // insertion order.
        Collections.sort(eventList, new EventComparator());

        long reminderTime;
        // The first element is used even if its weekNames[0] is negative, because the sort only
        // moves such entries behind non-negative ones.
        if (eventList.size() > 0) {
            CalendarEvent bean = eventList.get(0);
            Calendar reminder = Calendar.getInstance();
            if (bean.isNormal == 1) {//阳历
                // weekNames[1..3] are read as year, month and day; lunar ones are first converted
                // to a Gregorian date, with the leap flag passed as false.
                reminder.set(bean.weekNames[1], bean.weekNames[2] - 1, bean.weekNames[3], 8, 0);
            } else {//农历
                CnNongLiManager lm = new CnNongLiManager();
                long[] today = lm.nongliToGongli(bean.weekNames[1], bean.weekNames[2], bean.weekNames[3], false);
                reminder.set((int) today[0], (int) (today[1] - 1), (int) today[2], 8, 0);
            }
            reminderTime = reminder.getTimeInMillis();
        } else {
            reminderTime = System.currentTimeMillis();
        }

        return reminderTime;
    }

    private static void addSpecialDays(Context context, int currentGregorianYear, int currentGregorianMonth,
            int currentGregorianDay, ArrayList<CalendarEvent> eventList) {
        // getSpecialDays may return null, in which case nothing is added.
        ArrayList<ExtraInfoBean> specialsDays = getSpecialDays(context, currentGregorianYear, currentGregorianMonth);
        if (specialsDays != null) {
            eventList.addAll(specialsDays);
        }
    }

    /**
     * Sorts by weekNames[0]: non-negative values come first in ascending order, negative values
     * after them in descending order, e.g. 0, 3, 7, -1, -5.
     */
    private static class EventComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByLunarKey((CalendarEvent) lhs, (CalendarEvent) rhs);
        }

        public int compareByLunarKey(CalendarEvent lhs, CalendarEvent rhs) {
            int result;
            // Exactly one negative key: the negative side sorts last.
            if (lhs.weekNames[0] < 0 && rhs.weekNames[0] >= 0 || lhs.weekNames[0] >= 0 && rhs.weekNames[0] < 0) {
                result = lhs.weekNames[0] < 0 ? 1 : -1;
            } else if (lhs.weekNames[0] != rhs.weekNames[0]) {
                if (lhs.weekNames[0] >= 0 && rhs.weekNames[0] >= 0) {
                    result = lhs.weekNames[0] < rhs.weekNames[0] ? -1 : 1;
                } else {
                    // Both keys negative: the larger one sorts first.
                    result = lhs.weekNames[0] < rhs.weekNames[0] ? 1 : -1;
                }
            } else {
                result = 0;
            }
            
            return result;
        }
    }

    /**
     * 获取全部节日
     */
    public static ArrayList<NationalHolidayBean> getNationalHolidays(Context context) {
        // Reads the national holidays of the current region and derives display fields from each
        // row's date string.
        ArrayList<NationalHolidayBean> nationalHolidayBeen = new ArrayList<>();
        String country = CalendarPreferences.getInstance(context).getWhereFes();
        Cursor cursor = ServerDataDatabase.getInstance(context).queryNationalHolidays(country);
        int lastYear = -1;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                NationalHolidayBean bean = new NationalHolidayBean();
                // Columns are read by position (1, 2, 3, 4 and 6), so they depend on the column
                // order of queryNationalHolidays' result.
                bean.date = cursor.getString(1);
                bean.name = cursor.getString(2);
                bean.fangjiaStr = cursor.getString(3);
                bean.tiaoxiuStr = cursor.getString(4);
                bean.totalDays = cursor.getInt(6);
                // date is split as four digits of year, two of month and two of day, e.g.
                // "20241001" gives 2024, 10 and 1, and dateStr keeps the zero-padded "10" and "01"
                // parts around the month and day strings.
                try {
                    //动态计算
                    String year = bean.date.substring(0, 4);
                    String month = bean.date.substring(4, 6);
                    String day = bean.date.substring(6, 8);
                    bean.y = Integer.parseInt(year);
                    bean.m = Integer.parseInt(month);
                    bean.d = Integer.parseInt(day);
                    bean.dateStr = month + context.getString(R.string.str_month) + day + context.getString(R.string.str_day);
                    bean.weekStr = UiUtils.getWeekString(bean.y, bean.m, bean.d, 0);
                    // ifInSameYear is true when the previous row had the same year, so it follows
                    // the row order of the query; the first row is always false since lastYear
                    // starts at -1.
                    bean.ifInSameYear = bean.y == lastYear;
                    lastYear = bean.y;
                } catch (Exception e) {

                }

                // A row whose date fails to parse is still added with only its directly read
                // fields set, and lastYear keeps the previous row's year.
                nationalHolidayBeen.add(bean);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return nationalHolidayBeen;
    }
}
