package cn.ralvitor.ecalendar.tools.life;

/**
 * One row of a feed list: type (or style, in the subject list) picks the view, data holds what
 * it shows (a FeedItem, FeedSection, JSONObject or list), selected marks the sub-list variant.
 */
public class ListItem {
    public int type;
    public int style;
    public Object data;
    public boolean selected;
}
