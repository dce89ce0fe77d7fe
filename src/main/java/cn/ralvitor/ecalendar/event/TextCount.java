package cn.ralvitor.ecalendar.event;

/**
 * Pairs a text with a count, starting at "" and 0.
 */
public class TextCount {
    public int count = 0;
    public String text = "";
}
