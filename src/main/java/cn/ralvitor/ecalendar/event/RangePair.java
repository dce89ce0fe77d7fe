package cn.ralvitor.ecalendar.event;

/**
 * Holds two ints set together by the constructor; nothing checks minValue ≤ maxValue.
 */
public class RangePair {
    public int minValue = -1;
    public int maxValue = 0;
    
    public RangePair(int i, int i2) {
        this.minValue = i;
        this.maxValue = i2;
    }
}
