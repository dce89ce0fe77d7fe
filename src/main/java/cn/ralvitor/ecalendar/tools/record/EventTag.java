/*
 * Holds a tag's id, display label and sort order, all set together by the constructor.
 */
package cn.ralvitor.ecalendar.tools.record;

public class EventTag {
    public int order = 1;
    public int id = -1;
    public String label = "";

    public EventTag(int id, int order, String label) {
        this.id = id;
        this.label = label;
        this.order = order;
    }
}
