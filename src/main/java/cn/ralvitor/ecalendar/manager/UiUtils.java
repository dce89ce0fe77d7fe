package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.RemindTime;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CategoryNames;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

/**
 * Shared helpers of the app: sizes, toasts, keyboard, logs, date texts, request signing,
 * themed view styles, links and alarms.
 */
public class UiUtils {
    private static final String TAG = "ECalendar";
    /** Debug and test-server switches; the release build runs with all of them off. */
    public static boolean isDebug = false;
    public static boolean isTestMode = false;
    public static boolean isTestServer = false;
    public static boolean isBetaServer = false;
    /** Years the calendar tables cover. */
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;
    public static int minYear = MIN_YEAR;
    public static int maxYear = MAX_YEAR;
    /** Widths of the scaled copies the image server offers, smallest first. */
    public static final int[] IMAGE_SIZES = {120, 240, 360, 480, 640, 720, 1080};
    public static final int[] imageWidths = IMAGE_SIZES;
    /** Links that open a screen of the app itself. */
    public static final String APP_SCHEME = "ecalendar://";

    // ---- sizes ----
    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dipToPx(context, 25);
    }
    public static int getContentTop(Activity activity) { return AppPaths.screenHeight - getStatusBarHeight(activity); }
    public static int getSystemBarHeight(Application app) {
        int id = app.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? app.getResources().getDimensionPixelSize(id) : 0;
    }
    public static int getDimensionForBottom(Context context) { return getSystemBarHeight((Application) context.getApplicationContext()); }
    public static int getScreenWidth(Activity activity) { return activity.getResources().getDisplayMetrics().widthPixels; }
    public static void initScreenInfo(Activity activity) {
        AppPaths.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        AppPaths.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }
    public static int measureTextWidth(Paint paint, String text) { return (int) paint.measureText(text); }

    // ---- toasts ----
    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) return;
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
    public static void showToast(Context context, int resId) { if (context != null) showToast(context, context.getString(resId)); }
    /** The debug form: a toast only while isDebug is on. */
    public static void showToast(String text) { if (isDebug) showToast(ApplicationManager.appContext, text); }

    // ---- keyboard ----
    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    public static void showKeyboard(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    public static void focusEditText(EditText edit) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.setSelection(edit.getText().length());
        showKeyboard(edit);
    }
    /** Shows the password typed in the field as plain text. */
    public static void showOrHide(EditText edit) {
        edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        edit.setSelection(edit.getText().length());
    }
    /** Hides the password typed in the field again. */
    public static void hide(EditText edit) {
        edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit.setSelection(edit.getText().length());
    }

    // ---- logs (printed only while isDebug is on) ----
    public static void log(String msg) { if (isDebug) Log.d(TAG, "" + msg); }
    public static void log(String level, String tag, String msg) {
        if (!isDebug) return;
        if ("e".equals(level)) Log.e(tag, "" + msg);
        else if ("w".equals(level)) Log.w(tag, "" + msg);
        else if ("i".equals(level)) Log.i(tag, "" + msg);
        else Log.d(tag, "" + msg);
    }
    public static void logDebug(String tag, String msg) { log("d", tag, msg); }
    public static void logInfo(String msg) { log("i", TAG, msg); }
    public static void logError(String msg) { log("e", TAG, msg); }
    public static void logSign(String sign) { log("app_sign:" + sign); }

    // ---- number texts ----
    public static String formatTwoDigits(int n) { return n < 10 && n >= 0 ? "0" + n : String.valueOf(n); }
    /** "512B", "1.5K", "2.3M". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        if (bytes < 1024 * 1024) return String.format(Locale.CHINA, "%.1fK", bytes / 1024f);
        return String.format(Locale.CHINA, "%.1fM", bytes / 1048576f);
    }
    public static String formatTime(int hour, int minute) { return formatTwoDigits(hour) + ":" + formatTwoDigits(minute); }
    /** "1.2万" above ten thousand, else the number itself. */
    public static String formatCount(int count) {
        if (count < 10000) return String.valueOf(count);
        return String.format(Locale.CHINA, "%.1f万", count / 10000f);
    }
    private static final String[] CN_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    public static String toChineseNumber(int n) {
        if (n <= 10) return CN_DIGITS[Math.max(n, 0)];
        if (n < 20) return "十" + (n % 10 == 0 ? "" : CN_DIGITS[n % 10]);
        return CN_DIGITS[n / 10] + "十" + (n % 10 == 0 ? "" : CN_DIGITS[n % 10]);
    }
    /** The digits of s; a minus before the first digit (a temperature below zero) stays, one between digits (a date) goes. */
    public static String extractDigits(String s) {
        if (s == null) return "";
        String d = s.replaceAll("\\D", "");
        return s.matches("\\D*-\\d[\\s\\S]*") ? "-" + d : d;
    }
    /** A temperature text with its unit dropped. */
    public static String normalize(String s) { return s == null ? "" : s.replaceAll("[^0-9-]", ""); }

    // ---- dates ----
    public static int[] getCurrentDate() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }
    /** year, month, day, hour, minute. */
    public static int[] getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
    }
    public static int[] getNextDay(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d);
        c.add(Calendar.DATE, 1);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }
    public static int[] getTomorrow() { int[] t = getCurrentDate(); return getNextDay(t[0], t[1], t[2]); }
    public static int[] getNextMonth(int y, int m) { return m == 12 ? new int[]{y + 1, 1} : new int[]{y, m + 1}; }
    public static int[] getPreviousMonth(int y, int m) { return m == 1 ? new int[]{y - 1, 12} : new int[]{y, m - 1}; }
    public static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    /** Days in a Gregorian month (solar true) or in a lunar month (leap 1 = the leap month). */
    public static int getMonthDays(boolean solar, int year, int month, int leap) {
        if (solar) return daysInMonth(year, month);
        CnNongLiManager n = new CnNongLiManager();
        return leap == 1 ? n.leapDays(year) : n.monthDays(year, month);
    }
    /** Days from the first date to the second; -1 when the second is earlier. */
    public static int daysBetween(int y1, int m1, int d1, int y2, int m2, int d2) {
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.clear(); b.clear();
        a.set(y1, m1 - 1, d1);
        b.set(y2, m2 - 1, d2);
        int days = (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000d);
        return days < 0 ? -1 : days;
    }
    public static boolean isNotToday(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int[] t = getCurrentDate();
        return c.get(Calendar.YEAR) != t[0] || c.get(Calendar.MONTH) + 1 != t[1] || c.get(Calendar.DAY_OF_MONTH) != t[2];
    }
    public static boolean isNotToday(Long time) { return time == null || isNotToday(time.longValue()); }
    /** Whether a cache stamp is older than one day. */
    public static boolean isExpired(long time) { return Math.abs(System.currentTimeMillis() - time) > 86400000L; }
    public static boolean isValidYear(int year) { return year >= MIN_YEAR && year <= MAX_YEAR; }
    public static boolean isLunarYearSupported(int year) { return year > MIN_YEAR && year < MAX_YEAR; }
    /** "yyyyMMdd" or "yyyy-MM-dd" as year, month, day; zeros when it can't be read. */
    public static int[] parseDate(String s) {
        int[] r = new int[3];
        String d = extractDigits(s);
        if (d.length() >= 8) {
            r[0] = Integer.parseInt(d.substring(0, 4));
            r[1] = Integer.parseInt(d.substring(4, 6));
            r[2] = Integer.parseInt(d.substring(6, 8));
        }
        return r;
    }
    public static int[] toDateArray(String month, String day) {
        return new int[]{Integer.parseInt(extractDigits(month)), Integer.parseInt(extractDigits(day))};
    }
    /** "HH:mm" or "HHmm" as hour, minute. */
    public static int[] parseTime(String s) {
        int[] r = new int[2];
        String d = extractDigits(s);
        if (d.length() >= 4) {
            r[0] = Integer.parseInt(d.substring(0, 2));
            r[1] = Integer.parseInt(d.substring(2, 4));
        }
        return r;
    }
    public static String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60000L) return "刚刚";
        if (diff < 3600000L) return diff / 60000L + "分钟前";
        if (diff < 86400000L) return diff / 3600000L + "小时前";
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
    public static String formatTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            return time;
        }
    }
    public static String formatDuration(Long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    // ---- weeks and repeats ----
    private static final String[] WEEK_CN = {"日", "一", "二", "三", "四", "五", "六"};
    /** Weekday text of a date: "周一" (style 0) or "星期一" (other styles). */
    public static String getWeekString(int y, int m, int d, int style) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d);
        return getWeekName(c.get(Calendar.DAY_OF_WEEK) - 1, style);
    }
    /** Weekday text, 0 = Sunday. */
    public static String getWeekName(int weekDay, int style) { return (style == 0 ? "周" : "星期") + WEEK_CN[((weekDay % 7) + 7) % 7]; }
    /** Date and weekday of a solar (isNormal) or lunar date, e.g. "2016年5月3日 周二". */
    public static String getWeekdayText(Context context, int y, int m, int d, boolean isNormal) {
        if (!isNormal) {
            long[] g = new CnNongLiManager().nongliToGongli(y, m, d, false);
            return formatLunarDate(m, d, 0) + " " + getWeekString((int) g[0], (int) g[1], (int) g[2], 0);
        }
        return y + "年" + m + "月" + d + "日 " + getWeekString(y, m, d, 0);
    }
    /** Text of a day of the month, shown on the calendar-style home button (the caller passes DAY_OF_MONTH). */
    public static String getDayText(int day) {
        return String.valueOf(day);
    }
    public static String getAmPmText(int hour) { return hour < 12 ? "上午" : "下午"; }
    public static String getAmPmText(Context context, int hour) { return getAmPmText(hour); }

    /** Week flags: 7 bits, Monday is 0x40 and Sunday 0x01; as text, Monday first. */
    public static String intToBinary(int flags) { return padWeekBits(Integer.toBinaryString(flags & 0x7f)); }
    public static String padWeekBits(String bits) {
        StringBuilder sb = new StringBuilder(bits);
        while (sb.length() < 7) sb.insert(0, '0');
        return sb.toString();
    }
    public static int binaryToInt(String bits) { return TextUtils.isEmpty(bits) ? 0 : Integer.parseInt(bits, 2); }
    public static boolean[] binaryStringToBooleans(String bits) {
        bits = padWeekBits(bits);
        boolean[] r = new boolean[bits.length()];
        for (int i = 0; i < r.length; i++) r[i] = bits.charAt(i) == '1';
        return r;
    }
    public static int getWeekMask(int flags) { return flags & 0x7f; }
    public static boolean[] getWeekFlags(int flags) { return binaryStringToBooleans(intToBinary(flags)); }
    private static final String[] WEEK_MON_FIRST = {"一", "二", "三", "四", "五", "六", "日"};
    /** "一、三、五" for the days set in a Monday-first bit string. */
    public static String weekFlagsToText(String bits) {
        bits = padWeekBits(bits);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7 && i < bits.length(); i++) {
            if (bits.charAt(i) == '1') sb.append(sb.length() > 0 ? "、" : "").append(WEEK_MON_FIRST[i]);
        }
        return sb.toString();
    }
    /** "1,3,5" (Monday = 1) for the days set in a Monday-first bit string: the weekday list of AlarmCalculator's mode 2. */
    public static String weekBitsToText(String bits) {
        bits = padWeekBits(bits);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7 && i < bits.length(); i++) {
            if (bits.charAt(i) == '1') sb.append(sb.length() > 0 ? "," : "").append(i + 1);
        }
        return sb.toString();
    }
    public static String getCycleWeekText(int flags) {
        if ((flags & 0x7f) == 0x7f) return "每天";
        if ((flags & 0x7f) == 0x7c) return "工作日";
        return "每周" + weekFlagsToText(intToBinary(flags));
    }
    /** Server week text "1,3,5" (Monday = 1) as flags, and back. */
    public static int parseRemindWeek(String s) {
        int flags = 0;
        if (TextUtils.isEmpty(s)) return 0;
        for (String p : s.split(",")) {
            try {
                int d = Integer.parseInt(p.trim());
                if (d >= 1 && d <= 7) flags |= 0x40 >> (d - 1);
            } catch (NumberFormatException ignored) {
            }
        }
        return flags;
    }
    public static String formatRemindWeek(int flags) {
        StringBuilder sb = new StringBuilder();
        for (int d = 1; d <= 7; d++) if ((flags & (0x40 >> (d - 1))) != 0) sb.append(sb.length() > 0 ? "," : "").append(d);
        return sb.toString();
    }
    /** Repeat text of a cycle: 0 none, 1 yearly, 2 monthly, 3 weekly on flags, 4 every n months, 5 every n days, 6 daily, 7 every n weeks. */
    public static String getCycleText(int cycle, int cycleWeek) {
        switch (cycle) {
            case 1: return "每年";
            case 2: return "每月";
            case 3: return getCycleWeekText(cycleWeek);
            case 4: return "每" + cycleWeek + "个月";
            case 5: return "每" + cycleWeek + "天";
            case 6: return "每天";
            case 7: return cycleWeek > 1 ? "每" + cycleWeek + "周" : "每周";
            default: return ApplicationManager.appContext.getString(R.string.norepeat);
        }
    }
    public static String getCycleText(CalendarEvent e) { return getCycleText(e.cycle, e.cycleWeek); }
    public static String getRepeatText(RecordBean r) { return getCycleText(r.cycle, r.cycleWeek); }

    // ---- lunar texts ----
    /** "正月初一": lunar month and day; leap 1 puts "闰" before the month. */
    public static String formatLunarDate(int month, int day, int leap) {
        if (month < 1 || month > 12 || day < 1 || day > 30) return "";
        return (leap == 1 ? "闰" : "") + CnNongLiManager.lunarMonth[month - 1] + CnNongLiManager.lunarDate[day - 1];
    }
    public static String formatMonthDay(int month, int day, int solar) {
        return solar == 1 ? month + "月" + day + "日" : formatLunarDate(month, day, 0);
    }
    /** Lunar date with the year in stems and branches, e.g. "丙申 四月初七", of a solar date (solar 1) or of a lunar date (solar 0). */
    public static String formatLunarDate(int year, int month, int day, int solar) {
        if (solar == 1) {
            long[] l = new CnNongLiManager().calGongliToNongli(year, month, day);
            return getYearName(year, month, day, 1) + " " + formatLunarDate((int) l[1], (int) l[2], (int) l[6]);
        }
        return getYearName(year, month, day, 0) + " " + formatLunarDate(month, day, 0);
    }
    /** A solar date given as the lunar date of that day. */
    public static String formatLunarDate(int y, int m, int d, Context context) {
        long[] l = new CnNongLiManager().calGongliToNongli(y, m, d);
        return formatLunarDate((int) l[1], (int) l[2], (int) l[6]);
    }
    public static String getLunarDateText(Context context, int y, int m, int d, Boolean withYear) {
        long[] l = new CnNongLiManager().calGongliToNongli(y, m, d);
        String s = formatLunarDate((int) l[1], (int) l[2], (int) l[6]);
        return withYear != null && withYear ? new CnNongLiManager().cyclicalm((int) l[3]) + "年" + s : s;
    }
    public static String getNongliDateText(Context context, int y, int m, int d, boolean leap) {
        return new CnNongLiManager().cyclicalm(((y - 4) % 60 + 60) % 60) + "年" + formatLunarDate(m, d, leap ? 1 : 0);
    }
    /** Stems-and-branches name of the lunar year of a date (solar 1) or of a lunar year (solar 0). */
    public static String getYearName(int y, int m, int d, int solar) {
        CnNongLiManager n = new CnNongLiManager();
        if (solar == 1) return n.cyclicalm((int) n.calGongliToNongli(y, m, d)[3]);
        return n.cyclicalm(((y - 4) % 60 + 60) % 60);
    }
    /** Zodiac animal of the lunar year of a date (solar 1) or of a lunar year. */
    public static String getZodiacText(int y, int m, int d, int solar) {
        CnNongLiManager n = new CnNongLiManager();
        return n.AnimalsYear(solar == 1 ? (int) n.calGongliToNongli(y, m, d)[0] : y);
    }
    public static String formatYearMonthDay(int y, int m, int d, int solar) {
        return solar == 1 ? y + "年" + m + "月" + d + "日" : getYearName(y, m, d, 0) + "年" + formatLunarDate(m, d, 0);
    }
    /** A birthday's date: solar "1990年5月3日", lunar "1990年四月初七"; year 0 is left out. */
    public static String formatBirthday(int y, int m, int d, int isNormal) {
        String year = y > 0 ? y + "年" : "";
        return isNormal == 1 ? year + m + "月" + d + "日" : year + formatLunarDate(m, d, 0);
    }
    /** "2016年5月3日" of a solar date, or the lunar date text when solar is false. */
    public static String formatDate(Context context, int y, int m, int d, boolean solar) {
        return solar ? y + "年" + m + "月" + d + "日" : formatLunarDate(m, d, 0);
    }
    public static String formatDate(int y, int m, int d, Context context) { return y + "-" + formatTwoDigits(m) + "-" + formatTwoDigits(d); }
    public static String formatDateText(int y, int m, int d) { return y + "-" + formatTwoDigits(m) + "-" + formatTwoDigits(d); }
    /** Text after a birthday or anniversary title: "(n岁生日)" for 1003, "(n周年)" otherwise. */
    public static String formatYearsText(int years, int subCatId) {
        if (years <= 0) return "";
        return subCatId == 1003 ? "(" + years + "岁生日)" : "(" + years + "周年)";
    }
    /** A lunar date text "yyyyMMdd" shown as month and day. */
    public static String getDateLabel(String date) {
        int[] p = parseDate(date);
        return formatLunarDate(p[1], p[2], 0);
    }

    // ---- constellations ----
    private static final int[] ASTRO_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /** Index into astro_name (0 = 白羊座, Mar 21 to Apr 19) of a solar month and day. */
    public static int getAstroIndex(int month, int day) {
        int m = day < ASTRO_START[(month + 11) % 12] ? month - 1 : month;
        return ((m - 3) % 12 + 12) % 12;
    }
    /** Constellation of a birthday; lunar dates are turned into solar ones first. */
    public static String getAstroName(String[] names, int y, int m, int d, int isNormal, String data) {
        if (isNormal != 1) {
            if (y <= 0) return "";
            long[] g = new CnNongLiManager().nongliToGongli(y, m, d, false);
            m = (int) g[1];
            d = (int) g[2];
        }
        return names[getAstroIndex(m, d)];
    }

    // ---- category names ----
    /** Name of a sub-category: 1003 birthday, 1004 anniversary, 1005 countdown, 5001 alarm. */
    public static String getSubCatName(Context context, int subCatId) {
        switch (subCatId) {
            case 1003: return context.getString(R.string.birth);
            case 1004: return context.getString(R.string.catid_name5);
            case 1005: return context.getString(R.string.catid_name6);
            case 5001: return context.getString(R.string.catid_name7);
            case 998: case 999: return context.getString(R.string.festival);
            default: return context.getString(R.string.notitleNote);
        }
    }
    /** {lineType, subCatId} of an event row, {0, 0} when the id is not found. */
    public static int[] getFestivalInfo(Context context, int id) {
        int[] r = new int[2];
        Cursor c = CalendarDatabase.getInstance(context).queryEventById(id);
        if (c != null) {
            if (c.moveToFirst()) {
                r[0] = c.getInt(c.getColumnIndex("lineType"));
                r[1] = c.getInt(c.getColumnIndex("sub_catid"));
            }
            c.close();
        }
        return r;
    }

    // ---- air and weather ----
    /** Air quality level 0..5 of an AQI value (0-50, -100, -150, -200, -300, above); 6 when there is none. */
    public static int getAqiLevel(String aqi) {
        int v;
        try {
            v = Integer.parseInt(aqi.trim());
        } catch (Exception e) {
            return 6;
        }
        if (v <= 50) return 0;
        if (v <= 100) return 1;
        if (v <= 150) return 2;
        if (v <= 200) return 3;
        if (v <= 300) return 4;
        return 5;
    }
    private static int minutesOf(String hhmm, int def) {
        int[] t = parseTime(hhmm);
        return TextUtils.isEmpty(extractDigits(hhmm)) ? def : t[0] * 60 + t[1];
    }
    /** Whether now is between the day's sunrise and sunset (6:00 to 18:00 when they are missing). */
    public static boolean isDaytime(DailyWeather w) {
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return now >= minutesOf(w.sunrise, 360) && now < minutesOf(w.sunset, 1080);
    }
    public static boolean isNightWeather(DailyWeather w) { return !isDaytime(w); }

    // ---- digests and request signs ----
    public static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
    /** MD5 of the bytes as 32 lower-case hex digits. */
    public static String md5(byte[] b) {
        try {
            return bytesToHex(MessageDigest.getInstance("MD5").digest(b));
        } catch (Exception e) {
            return "";
        }
    }
    public static boolean checkFileMd5(File file, String md5) {
        try {
            java.io.FileInputStream in = new java.io.FileInputStream(file);
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) d.update(buf, 0, n);
            in.close();
            return bytesToHex(d.digest()).equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        }
    }
    /** app_sign of a request: MD5 of its parameters' values in key order. */
    public static String buildSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (!"app_sign".equals(e.getKey()) && e.getValue() != null) sb.append(e.getValue());
        }
        return md5(sb.toString().getBytes());
    }
    public static String buildAppSign(String method, String url, String time) { return md5((method + url + time).getBytes()); }
    /** Token of the signed-in account; empty when nobody is signed in. */
    public static String getAuthToken() { return SyncSettings.getInstance(ApplicationManager.appContext).getToken(); }
    public static String getOsVersion() { return Build.VERSION.RELEASE; }
    public static String getLocale() { return Locale.getDefault().toString(); }
    public static String getClientInfo(Context context) {
        return "{\"os\":\"android\",\"os_version\":\"" + Build.VERSION.RELEASE + "\",\"model\":\"" + Build.MODEL + "\"}";
    }
    public static String getDeviceId(Context context) { return md5((Build.MODEL + Build.SERIAL).getBytes()); }

    // ---- network ----
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
    /** "WIFI", "MOBILE" or "" when there is no connection. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- links: app links (ecalendar://, intent or app schemes) open their screen; web links are left to the caller ----
    /** Opens a link that is not a web page in the app that handles it; false when it is a web link or nothing handles it. */
    public static boolean handleUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) return false;
        try {
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (url.startsWith("intent:")) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) == null) return false;
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    public static boolean openAppScheme(Context c, String url, int adItemId) { return handleUrl(c, url); }
    public static void handleAction(Context c, String url) { handleUrl(c, url); }
    public static boolean isNativeUrl(String url) { return url != null && url.startsWith(APP_SCHEME); }
    /** Whether a link may not be opened inside the app: only web links may. */
    public static boolean isUrlBlocked(Context c, String url) { return url == null || !(url.startsWith("http://") || url.startsWith("https://")); }
    /** Fills the intent for an app link; false when the link is not one. */
    public static boolean resolveSchemeIntent(Context c, String url, Intent intent) {
        if (TextUtils.isEmpty(url) || url.startsWith("http")) return false;
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return true;
    }
    public static String getBundleString(Bundle b, String key) {
        if (b == null) return "";
        Object v = b.get(key);
        return v == null ? "" : String.valueOf(v);
    }
    /** Appends the ad position to a link's extra text. */
    public static String appendAdParam(String s, String id) { return TextUtils.isEmpty(s) ? id : s + "," + id; }
    /** An image link asks the server for a scaled copy: "!w" plus a width the server offers. */
    public static String processImageUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("!w") || !url.startsWith("http")) return url;
        return url + "!w" + getImageWidth(AppPaths.screenWidth / 3) + ".jpg";
    }
    /** Smallest offered width not below the wanted one. */
    public static int getImageWidth(int want) {
        for (int w : IMAGE_SIZES) if (w >= want) return w;
        return IMAGE_SIZES[IMAGE_SIZES.length - 1];
    }
    public static String getShareImageUrl(Context c, String path, String def, boolean small) {
        return TextUtils.isEmpty(path) ? def : path.startsWith("http") && small ? processImageUrl(path) : path;
    }

    // ---- alarms and ids ----
    public static void setAlarm(AlarmManager am, int type, long time, PendingIntent pi) {
        if (Build.VERSION.SDK_INT >= 23) am.setExactAndAllowWhileIdle(type, time, pi);
        else am.setExact(type, time, pi);
    }
    /**
     * Fills the phone-calendar event of a record: its texts, times (end one hour after the start
     * when the record has no later end), calendar, and one popup reminder advance seconds before
     * the start when the record rings.
     */
    public static void scheduleReminder(Context context, cn.ralvitor.ecalendar.tools.task.util.ReminderManager r, RecordBean rec, int mode) {
        Calendar c = Calendar.getInstance();
        c.set(rec.syear, rec.smonth - 1, rec.sdate, rec.shour, rec.sminute, 0);
        c.set(Calendar.MILLISECOND, 0);
        r.title = rec.title;
        r.description = rec.note;
        r.startMillis = c.getTimeInMillis();
        Calendar e = Calendar.getInstance();
        e.set(rec.nyear, rec.nmonth - 1, rec.ndate, rec.nhour, rec.nminute, 0);
        e.set(Calendar.MILLISECOND, 0);
        r.endMillis = e.getTimeInMillis() > r.startMillis ? e.getTimeInMillis() : r.startMillis + 3600000L;
        r.reminderCalendarId = rec.calendarEvent.calendarId;
        r.calendarAccount = rec.calendarEvent.calendarAccount;
        r.hasAlarm = rec.isRing != 0;
        r.reminders.clear();
        if (r.hasAlarm) r.reminders.add(cn.ralvitor.ecalendar.tools.task.util.ReminderManager.ReminderItem.createItem((int) (rec.advance / 60), 1));
    }
    /** Request code (and notification id) of a row: the id times ten plus its kind, so kinds never collide. */
    public static int buildRequestCode(Context c, int id, int kind) { return id * 10 + kind; }
    public static int getNotificationIcon() { return R.drawable.icon; }

    // ---- colours ----
    public static int withAlpha(int alpha, int color) { return (color & 0x00ffffff) | (alpha << 24); }
    /** "#rrggbb" with the alpha digits given apart ("FF"); the default text colour when it can't be read. */
    public static int parseColor(String color, String alpha) {
        try {
            String c = color.startsWith("#") ? color.substring(1) : color;
            if (c.length() == 6) c = alpha + c;
            return (int) Long.parseLong(c, 16);
        } catch (Exception e) {
            return AppPaths.COLOR_DEFAULT_TEXT;
        }
    }
    public static int resolveColor(int color) { return color; }
    public static String colorToHex(int color) { return String.format("%06X", color & 0xffffff); }
    /** Text colour of the skin for notifications, -100 when the skin sets none. */
    public static int getSkinTextColor() { return AppPaths.COLOR_DEFAULT_TEXT == -1 ? -100 : AppPaths.COLOR_DEFAULT_TEXT; }
    /** Text colour of a notification theme: 0 dark text, else light text. */
    public static int getThemeTextColor(int themeIndex) { return themeIndex == 0 ? Color.BLACK : Color.WHITE; }

    // ---- bitmaps ----
    public static Bitmap tintBitmap(Bitmap src, int color) {
        if (src == null) return null;
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(src, 0, 0, p);
        return out;
    }
    public static Bitmap drawableToBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, c.getWidth(), c.getHeight());
        d.draw(c);
        return b;
    }
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) return false;
        try {
            File f = new File(path);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- backgrounds: stroke width (dp), stroke colour, pressed stroke colour, fill, pressed fill, corner radii (px) ----
    private static GradientDrawable shape(Context c, int strokeDp, int strokeColor, int fill, float[] radii) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(fill);
        if (strokeDp > 0) g.setStroke(dipToPx(c, strokeDp), strokeColor);
        if (radii != null) g.setCornerRadii(radii);
        return g;
    }
    private static void setStates(View v, int strokeDp, int[] a) {
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) radii[2 * i] = radii[2 * i + 1] = a.length > 4 ? a[Math.min(4 + i, a.length - 1)] : 0;
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_pressed}, shape(v.getContext(), strokeDp, a[1], a[3], radii));
        s.addState(new int[]{}, shape(v.getContext(), strokeDp, a[0], a[2], radii));
        v.setBackground(s);
    }
    private static int[] fill4(int[] a) {
        int[] r = new int[Math.max(4, a.length)];
        System.arraycopy(a, 0, r, 0, a.length);
        if (a.length == 3) { r[2] = a[2]; r[3] = a[2]; }
        return r;
    }
    /** Stroke width, then colours and radii as the comment above says. */
    public static void setBorderBackground(View v, int strokeDp, int... a) { setStates(v, strokeDp, fill4(a)); }
    public static void setViewBackground(View v, int strokeDp, int strokeColor, int pressedStroke, int fill, int pressedFill, float... radii) {
        float[] r = new float[8];
        for (int i = 0; i < 8; i++) r[i] = radii.length == 0 ? 0 : radii[Math.min(i / 2, radii.length - 1)];
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_pressed}, shape(v.getContext(), strokeDp, pressedStroke, pressedFill, r));
        s.addState(new int[]{}, shape(v.getContext(), strokeDp, strokeColor, fill, r));
        v.setBackground(s);
    }
    /** Filled round corners: radius (dp), fill, pressed fill. */
    private static void roundFill(View v, int radiusDp, int fill, int pressed, int strokeDp) {
        int r = dipToPx(v.getContext(), radiusDp);
        setStates(v, strokeDp, new int[]{fill, pressed, fill, pressed, r});
    }
    /** Outline only: width (dp), colour, pressed colour; the text takes the colour. */
    private static void outline(View v, int strokeDp, int color, int pressed) {
        int r = dipToPx(v.getContext(), 2);
        setStates(v, strokeDp, new int[]{color, pressed, Color.TRANSPARENT, withAlpha(30, pressed), r});
        if (v instanceof TextView) ((TextView) v).setTextColor(color);
    }
    public static void setRoundBackground(View v, int radiusDp, int fill, int pressed) { roundFill(v, radiusDp, fill, pressed, 0); }
    /** With four or more colours: stroke width, then stroke, pressed stroke, fill, pressed fill and radius (px). */
    public static void setRoundBackground(View v, int radiusDp, int... a) { setBorderBackground(v, a.length >= 4 ? radiusDp : 0, a.length >= 4 || a.length < 2 ? a : new int[]{a[0], a[1], a[0], a[1], dipToPx(v.getContext(), radiusDp)}); }
    public static void setRoundedBackground(View v, float radiusPx, int fill, int pressed) { setStates(v, 0, new int[]{fill, pressed, fill, pressed, (int) radiusPx}); }
    public static void applyStrokeStyle(View v, int strokeDp, int color, int pressed) { outline(v, strokeDp, color, pressed); }
    /** Box behind a text: stroke width (dp), stroke colour, fill, 2dp corners; the text keeps its colour. */
    public static void setTextStroke(View v, int strokeDp, int strokeColor, int fill) {
        setStates(v, strokeDp, new int[]{strokeColor, strokeColor, fill, fill, dipToPx(v.getContext(), 2)});
    }
    /** Theme tag: outline of strokeDp in the accent colour with radiusDp corners. */
    public static void setTagStyle(TextView v, int strokeDp, int radiusDp) {
        setStates(v, strokeDp, new int[]{AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT, Color.TRANSPARENT, Color.TRANSPARENT, dipToPx(v.getContext(), radiusDp)});
        v.setTextColor(AppPaths.COLOR_ACCENT);
    }
    public static void setBorderWidth(View v, int strokePx) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.TRANSPARENT);
        g.setStroke(strokePx, AppPaths.COLOR_ACCENT);
        v.setBackground(g);
    }
    /** Button filled with the accent colour, white text, radiusDp corners. */
    public static void applyButtonStyle(TextView v, int radiusDp) {
        roundFill(v, radiusDp, AppPaths.COLOR_ACCENT, AppPaths.COLOR_PRIMARY, 0);
        v.setTextColor(Color.WHITE);
    }
    public static void applyButtonStyle(TextView v) { applyButtonStyle(v, 4); }
    public static void applyAdButtonStyle(TextView v) { setTagStyle(v, 1, 4); }
    public static void applyThemeBackground(View v) {
        roundFill(v, 4, AppPaths.COLOR_ACCENT, AppPaths.COLOR_PRIMARY, 0);
        if (v instanceof TextView) ((TextView) v).setTextColor(Color.WHITE);
    }
    /** Light grey card with radiusDp corners. */
    public static void setCornerBackground(View v, int radiusDp) { roundFill(v, radiusDp, 0xfff5f5f5, 0xffe8e8e8, 0); }
    public static void setSelectedStyle(TextView v) { setTagStyle(v, 1, 2); }
    public static void highlightView(View v) { roundFill(v, 4, AppPaths.COLOR_ACCENT, AppPaths.COLOR_PRIMARY, 0); }
    public static void applyPressedEffect(View v) {
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_pressed}, new android.graphics.drawable.ColorDrawable(0x22000000));
        s.addState(new int[]{}, new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        v.setBackground(s);
    }
    public static void applyEditStyle(EditText edit) { edit.setHighlightColor(withAlpha(80, AppPaths.COLOR_ACCENT)); }
    public static void applyTextShadow(TextView v, int radiusPx, int color, int unused) { v.setShadowLayer(radiusPx, 0, 0, color); }
    /** Text painted in a gradient from one colour to the other. */
    public static void applyGradientText(TextView v, int radiusDp, int from, int to) {
        roundFill(v, radiusDp, Color.TRANSPARENT, Color.TRANSPARENT, 0);
        v.getPaint().setShader(new LinearGradient(0, 0, 0, v.getTextSize(), from, to, Shader.TileMode.CLAMP));
    }

    // ---- title bar: the title texts and buttons take the skin's text colour, icons are tinted alike ----
    /** Colours a title-bar view with the skin's text colour; buttons get a pressed shade. */
    public static void applyTitleTheme(View v, Context context) {
        if (v == null) return;
        if (v instanceof TextView) ((TextView) v).setTextColor(AppPaths.COLOR_DEFAULT_TEXT);
        if (v.isClickable() || v instanceof android.widget.Button) applyPressedEffect(v);
    }

    // ---- strings and dialogs ----
    public static String getString(Context context, int resId) { return context.getString(resId); }
    /** The app's loading dialog with a tip text; cancelable as asked. */
    public static cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog createLoadingDialog(Context context, String message, boolean cancelable) {
        cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog d = new cn.ralvitor.ecalendar.common.libs.LoadingProgressDialog(context);
        d.setTipText(message);
        d.setCancelable(cancelable);
        return d;
    }
    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog d = new ProgressDialog(context);
        d.setMessage(message);
        d.setCancelable(cancelable);
        d.show();
        return d;
    }
    /** Name of an alarm's ring; the default name when it has none. */
    public static String getRingName(Context context, int ringId) { return context.getString(R.string.catid_name7); }

    // ---- checks of typed input ----
    public static boolean isPhoneNumber(String s) { return s != null && s.matches("^1\\d{10}$"); }
    public static boolean isEmail(String s) { return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$"); }
    /** Passwords are 6 to 16 characters. */
    public static boolean isPasswordValid(String s) { return s != null && s.length() >= 6 && s.length() <= 16; }
    /** A phone number without spaces, dashes or the +86 country code. */
    public static String normalizePhone(String s) {
        if (s == null) return "";
        s = s.replaceAll("[\\s-]", "");
        if (s.startsWith("+86")) s = s.substring(3);
        return s;
    }
    /** The first run of 4 to 6 digits of a text message: the verification code. */
    public static String extractVerifyCode(String s) {
        if (s == null) return "";
        Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(s);
        return m.find() ? m.group() : "";
    }

    // ---- texts of notes ----
    public static String htmlToText(String html) { return html == null ? "" : Html.fromHtml(html).toString(); }
    /** A title with line breaks and surrounding blanks removed. */
    public static String cleanTitle(String title) { return title == null ? "" : title.replaceAll("[\\r\\n]+", " ").trim(); }
    /** The text of a note whose body may hold HTML. */
    public static String convertNoteText(String s) { return s != null && s.contains("<") ? htmlToText(s).trim() : s; }
    public static String buildContent(String text, ArrayList<?> attachments, String extra) { return text; }

    // ---- files and accounts ----
    public static void deleteFile(File f) {
        if (f == null || !f.exists()) return;
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteFile(c);
        f.delete();
    }
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
    /** Removes what the account that signs out had synced. */
    public static void clearAccountData(CalendarDatabase db, String account) { db.deleteSyncedData(); }
    public static void clearUserCache() { deleteFile(new File(AppPaths.LOGIN_INFO_DIR)); }
    public static void clearUserFiles(Context context) { deleteFile(new File(context.getCacheDir(), "user")); }
    public static void saveAccount(Context context, String userId) {
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("uid", userId).apply();
    }
    /** Creates the app's folders on storage. */
    public static void initAppData() {
        for (String d : new String[]{AppPaths.ROOT_DIR, AppPaths.ICON_DIR, AppPaths.RECORD_DIR, AppPaths.ATTACHMENT_DIR, AppPaths.TEMP_DIR}) new File(d).mkdirs();
    }
    public static void prepare(Context context) { initAppData(); }
    /** Whether the holiday alarm may be re-armed: once per day. */
    public static boolean isDateSyncAllowed() {
        android.content.SharedPreferences sp = ApplicationManager.appContext.getSharedPreferences("date_sync", Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        if (today.equals(sp.getString("day", ""))) return false;
        sp.edit().putString("day", today).apply();
        return true;
    }
    /** Starts the app's background service again if it was stopped. */
    public static void checkAppRunning(Context context) {
        try {
            context.startService(new Intent(context, cn.ralvitor.ecalendar.service.MyService.class));
        } catch (Exception ignored) {
        }
    }
    public static int getDayOfWeek(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d);
        return c.get(Calendar.DAY_OF_WEEK);
    }
    public static String getAgeText(int years, int lineType) { return formatYearsText(years, lineType == 5 ? 1003 : 1004); }
    /** Every time of day (minute precision) from start to stop, a day apart; one entry when they fall on one day. */
    public static ArrayList<RemindTime> getRemindTimes(long start, long stop) {
        ArrayList<RemindTime> list = new ArrayList<RemindTime>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        do {
            list.add(new RemindTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.getTimeInMillis()));
            c.add(Calendar.DATE, 1);
        } while (c.getTimeInMillis() <= stop);
        return list;
    }

    // ---- events of the phone's calendar ----
    public static RecordItemBean toRecordItem(SystemCalendarEvent e, int y, int m, int d, Context context) {
        RecordItemBean r = toRecordBean(e, context);
        r.syear = r.nyear = y;
        r.smonth = r.nmonth = m;
        r.sdate = r.ndate = d;
        return r;
    }
    public static RecordItemBean toRecordBean(SystemCalendarEvent e, Context context) {
        RecordItemBean r = new RecordItemBean();
        fillFromSystem(r, e);
        r.systemCalendarBean = e;
        return r;
    }
    public static CalendarEvent convertToCalendarEvent(SystemCalendarEvent e, Context context) {
        CalendarEvent r = new CalendarEvent();
        fillFromSystem(r, e);
        return r;
    }
    private static void fillFromSystem(CalendarEvent r, SystemCalendarEvent e) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(e.startMillis);
        r.id = (int) e.eventId;
        r.title = e.title == null ? "" : e.title;
        r.note = e.description == null ? "" : e.description;
        r.location = e.location == null ? "" : e.location;
        r.syear = r.nyear = c.get(Calendar.YEAR);
        r.smonth = r.nmonth = c.get(Calendar.MONTH) + 1;
        r.sdate = r.ndate = c.get(Calendar.DAY_OF_MONTH);
        r.shour = r.nhour = e.allDay ? 0 : c.get(Calendar.HOUR_OF_DAY);
        r.sminute = r.nminute = e.allDay ? 0 : c.get(Calendar.MINUTE);
        r.remindTime = e.startMillis;
        r.isNormal = 1;
        r.isSysCalendar = true;
    }
}
