/*
 * Groups a year, a month and a long time value, all starting at zero.
 */
package cn.ralvitor.ecalendar.event;

public class DateCounter {
    public int year = 0;
    public int month = 0;
    public long timeMillis = 0;
}
