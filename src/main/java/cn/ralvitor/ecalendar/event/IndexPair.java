package cn.ralvitor.ecalendar.event;

/**
 * Pairs two ints, first starting at -1 and second at 0.
 */
public class IndexPair {
    public int first = -1;
    public int second = 0;
}
