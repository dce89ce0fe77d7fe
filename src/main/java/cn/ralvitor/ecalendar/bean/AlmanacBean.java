/*
 * Holds one day's almanac text for display: a date, eight text entries, a lunar date, festival,
 * lunar festival, solar term and extra strings, plus status, year, month and day numbers. Every
 * string starts as "" and every number as 0. fillWithNoData replaces nine of the strings with one
 * placeholder resource when nothing is available.
 */
package cn.ralvitor.ecalendar.bean;

import android.content.Context;

import cn.ralvitor.calendar.play.R;

public class AlmanacBean {
    public String date = "";

    public String dailyAuspicious = "";// 每日胎神
    public String fiveElements = "";// 五行
    public String clash = "";// 冲煞信息
    public String pengzuBaiji = "";// 彭祖百忌
    public String yi = "";// 宜
    public String ji = "";// 忌
    public String starLuck = "";// 星宿
    public String directionOfGod = "";// 今日神位

    public String lunarDate = "";
    public String festival = "";
    public String lunarFestival = "";
    public String solarTerm = "";
    public String extra = "";

    /**
     * Nothing in this class sets status, year, month or day, so they stay 0 until a caller assigns
     * them.
     */
    public int status = 0;
    public int year = 0;
    public int month = 0;
    public int day = 0;

    public AlmanacBean() {
    }

    /**
     * 填充无数据
     * 
     * @param context
     */
    public void fillWithNoData(Context context) {
        // Only date and the eight text fields after it get the placeholder. lunarDate, festival,
        // lunarFestival, solarTerm, extra and the four numbers keep whatever they held.
        date = context.getResources().getString(R.string.noData);
        dailyAuspicious = context.getResources().getString(R.string.noData);
        fiveElements = context.getResources().getString(R.string.noData);
        clash = context.getResources().getString(R.string.noData);
        pengzuBaiji = context.getResources().getString(R.string.noData);
        yi = context.getResources().getString(R.string.noData);
        ji = context.getResources().getString(R.string.noData);
        starLuck = context.getResources().getString(R.string.noData);
        directionOfGod = context.getResources().getString(R.string.noData);

    }
    @Override
    public String toString() {
        // The labels here differ from the field names, and lunarDate, festival, lunarFestival,
        // solarTerm and extra are left out, so this text cannot rebuild the bean.
        return "AlmanacBean{" +
                "date='" + date + '\'' +
                ", meiritaisheng='" + dailyAuspicious + '\'' +
                ", wuxing='" + fiveElements + '\'' +
                ", chong='" + clash + '\'' +
                ", pengzubaiji='" + pengzuBaiji + '\'' +
                ", yi='" + yi + '\'' +
                ", ji='" + ji + '\'' +
                ", xingxiu='" + starLuck + '\'' +
                ", zhushenfangwei='" + directionOfGod + '\'' +
                ", status=" + status +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                '}';
    }
}
