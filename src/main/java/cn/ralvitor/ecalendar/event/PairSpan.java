package cn.ralvitor.ecalendar.event;

/**
 * Holds start and end ints, both 0 by default, with no check on their order.
 */
public class PairSpan {
    public int end;
    public int start;
}
