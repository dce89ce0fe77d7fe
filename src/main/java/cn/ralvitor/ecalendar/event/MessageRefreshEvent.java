package cn.ralvitor.ecalendar.event;

/** Tells the message screens what to refresh. */
public class MessageRefreshEvent {
    public static final int TYPE_ALL = 0;
    public static final int TYPE_COMMENT_REPLY = 1;
    public static final int TYPE_FOLLOW_LIKE = 2;
    public static final int TYPE_REFRESH_LIST = 3;
    public static final int TYPE_UNREAD_BOTH = 4;
    public static final int TYPE_UNREAD_COMMENT = 5;
    public static final int TYPE_UNREAD_FOCUS = 6;
    public int type;

    public MessageRefreshEvent(int type) {
        this.type = type;
    }
}
