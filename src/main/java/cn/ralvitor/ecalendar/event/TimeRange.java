package cn.ralvitor.ecalendar.event;

/**
 * Holds a start time and a gap index, the index starting at -1.
 */
public class TimeRange {
    public int gapIndex = -1;
    public long startTime;
}
