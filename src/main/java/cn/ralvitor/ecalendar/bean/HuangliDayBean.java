package cn.ralvitor.ecalendar.bean;

/** A day of the almanac with what it suits (yi) and what it does not (ji). */
public class HuangliDayBean {
    public int year;
    public int month;
    public int day;
    public String yi = "";
    public String ji = "";
}
