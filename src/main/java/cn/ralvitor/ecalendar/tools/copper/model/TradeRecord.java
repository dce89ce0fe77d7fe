/*
 * One trade entry: its text, its time, a direction flag and a whole-number amount.
 */
package cn.ralvitor.ecalendar.tools.copper.model;

public class TradeRecord {
    public String body = "";
    public long time;
    public boolean increase;
    public int amount;
}
