/*
 * Reads system calendar events for a month, a single date or a single day. It uses
 * SystemCalendarProvider or SystemCalendarQuery on API 14 and above, and LegacyCalendarLoader
 * below that, chosen by Build.VERSION.SDK_INT. Every public read first checks
 * CalendarPreferences.getAppLunchTime() and returns an empty list while that value is 1 or less.
 * Only month reads are cached: getMonthEvents serves from a static year-plus-month table and
 * otherwise calls loadMonthEvents, which queries and stores the result. Caches and providers are
 * static, so they outlive any instance and are emptied only by clearCache or releaseResources.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.os.Build;
import android.text.format.Time;

import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarProvider;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarQuery;
import cn.ralvitor.ecalendar.tools.systemcalendar.under4.LegacyCalendarLoader;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 系统日历事件数据管理器，负责按月、按天读取事件并缓存月数据
 */
public class CalendarDataManager {
    /**
     * Set once by getInstance. The public constructor can still create extra instances, which
     * share the static caches and providers but each get their own nongLiManager.
     */
    private static CalendarDataManager instance = null;
    private Context context;
    
    // 月数据缓存：key为年份加月份，value为该月的事件列表
    private static Hashtable<String, ArrayList<SystemCalendarEvent>> monthCache = new Hashtable<>();
    
    // JSON数据缓存
    private static ArrayList<JSONObject> jsonCache = new ArrayList<>();
    
    // 系统日历数据提供器
    private static SystemCalendarProvider systemCalendar = null;
    
    // 老版本系统日历加载器（Android 4.0以下）
    private static LegacyCalendarLoader legacyCalendar;
    
    // 农历管理器
    private CnNongLiManager nongLiManager = null;
    
    public CalendarDataManager(Context context) {
        this.context = context;
    }
    
    /**
     * 获取日历数据管理器单例
     * @param context Context
     * @return CalendarDataManager 实例
     */
    public static CalendarDataManager getInstance(Context context) {
        // The Context from the first call is kept, and contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new CalendarDataManager(context);
        }
        return instance;
    }
    
    /**
     * 清除事件数据缓存
     */
    public static void clearCache() {
        monthCache.clear();
        jsonCache.clear();
    }
    
    /**
     * 释放资源
     */
    public void releaseResources() {
        // Dropping the providers makes the next load build fresh ones lazily; the singleton
        // instance and nongLiManager are kept.
        systemCalendar = null;
        legacyCalendar = null;
        monthCache.clear();
        jsonCache.clear();
        System.gc();
    }
    
    /**
     * 获取月历数据（带缓存）
     * @param year 年份
     * @param month 月份
     * @return 事件列表
     */
    public ArrayList<SystemCalendarEvent> getMonthEvents(int year, int month) {
        CalendarPreferences pref = CalendarPreferences.getInstance(context);
        ArrayList<SystemCalendarEvent> monthEvents;
        
        // The empty list made here is not cached, so once the launch count rises the month is
        // loaded normally.
        if (pref.getAppLunchTime() <= 1) {
            // 首次启动，不加载系统日历数据
            monthEvents = new ArrayList<>();
        } else {
            // This is the same key that loadMonthEvents stores under: the year followed by the
            // month formatted by UiUtils.formatTwoDigits.
            String key = year + UiUtils.formatTwoDigits(month);
            
            // 优先从内存缓存获取
            if (monthCache.containsKey(key)) {
                // Returns the cached list object itself, so a caller that changes it also changes
                // what later calls receive.
                monthEvents = monthCache.get(key);
            } else {
                // 缓存中没有，从系统日历加载
                monthEvents = loadMonthEvents(year, month);
                if (monthEvents == null) {
                    monthEvents = new ArrayList<>();
                }
            }
        }
        
        return monthEvents;
    }
    
    /**
     * 获取指定日期的事件
     * @param date 日期字符串
     * @return 该日期的事件列表
     */
    public ArrayList<SystemCalendarEvent> getEventsByDate(String date) {
        CalendarPreferences pref = CalendarPreferences.getInstance(context);
        ArrayList<SystemCalendarEvent> result;
        
        if (pref.getAppLunchTime() <= 1) {
            // 首次启动，不加载系统日历数据
            result = new ArrayList<>();
        } else {
            // Date lookups are never cached. On API 14+ a new SystemCalendarQuery is built for
            // each call, while the legacy loader is shared.
            if (Build.VERSION.SDK_INT >= 14) {
                result = new SystemCalendarQuery(context).getEventsByDate(date);
            } else {
                if (legacyCalendar == null) {
                    legacyCalendar = new LegacyCalendarLoader(context);
                }
                result = legacyCalendar.getEventsByDate(date);
            }
            
            if (result == null) {
                result = new ArrayList<>();
            }
        }
        
        return result;
    }
    
    /**
     * 从系统日历加载月历数据并缓存
     * @param year 年份
     * @param month 月份
     * @return 事件列表
     */
    private ArrayList<SystemCalendarEvent> loadMonthEvents(int year, int month) {
        ArrayList<SystemCalendarEvent> result;
        
        if (Build.VERSION.SDK_INT >= 14) {
            // Android 4.0及以上使用新版本API
            if (systemCalendar == null) {
                systemCalendar = new SystemCalendarProvider(context);
            }
            if (nongLiManager == null) {
                nongLiManager = new CnNongLiManager();
            }
            // Queries from day 1 to the last day of the month; the day count comes from
            // getGongliOneMonthDays.
            result = systemCalendar.getEvents(year, month, 1, year, month, nongLiManager.getGongliOneMonthDays(year, month));
        } else {
            // Android 4.0以下使用旧版本API
            if (legacyCalendar == null) {
                legacyCalendar = new LegacyCalendarLoader(context);
            }
            if (nongLiManager == null) {
                nongLiManager = new CnNongLiManager();
            }
            Time tTime = new Time();
            // Time.set takes a zero-based month, hence month - 1; with day 1 and the time fields
            // zeroed, this is midnight at the start of the month.
            tTime.set(1, month - 1, year);
            tTime.hour = 0;
            tTime.minute = 0;
            tTime.second = 0;
            // normalize(true) ignores daylight saving and returns this instant in milliseconds,
            // which the loader receives together with the month's day count.
            long firstJulianDate = tTime.normalize(true);
            int monDays = nongLiManager.getGongliOneMonthDays(year, month);
            result = legacyCalendar.getEvents(monDays, firstJulianDate);
        }
        
        // A null result becomes an empty list and is still cached below, so an empty month is not
        // queried again until the cache is cleared.
        if (result == null) {
            result = new ArrayList<>();
        }
        
        // 将数据存入缓存
        String key = year + UiUtils.formatTwoDigits(month);
        monthCache.put(key, result);
        
        return result;
    }
    
    /**
     * 获取某一天的事件数据
     * @param year 年
     * @param month 月
     * @param day 日
     * @return 该天的事件列表
     */
    public ArrayList<SystemCalendarEvent> getDayEvents(int year, int month, int day) {
        CalendarPreferences pref = CalendarPreferences.getInstance(context);
        ArrayList<SystemCalendarEvent> result;
        
        if (pref.getAppLunchTime() <= 1) {
            // 首次启动，不加载系统日历数据
            result = new ArrayList<>();
        } else {
            if (Build.VERSION.SDK_INT >= 14) {
                // Android 4.0及以上
                if (systemCalendar == null) {
                    systemCalendar = new SystemCalendarProvider(context);
                }
                if (nongLiManager == null) {
                    nongLiManager = new CnNongLiManager();
                }
                // Start and end are the same date, so the provider is asked for that one day only;
                // the result is not cached.
                result = systemCalendar.getEvents(year, month, day, year, month, day);
            } else {
                // Android 4.0以下
                if (legacyCalendar == null) {
                    legacyCalendar = new LegacyCalendarLoader(context);
                }
                if (nongLiManager == null) {
                    nongLiManager = new CnNongLiManager();
                }
                Time tTime = new Time();
                tTime.set(day, month - 1, year);
                tTime.hour = 0;
                tTime.minute = 0;
                tTime.second = 0;
                long firstJulianDate = tTime.normalize(true);
                // A count of 1 limits the legacy loader to the single day that starts at this
                // instant.
                result = legacyCalendar.getEvents(1, firstJulianDate);
            }
            
            if (result == null) {
                result = new ArrayList<>();
            }
        }
        
        return result;
    }
}
