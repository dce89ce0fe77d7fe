package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

/**
 * Holder for one page; items starts empty, never null.
 */
public class CommentPage {
    public int totalCount = 0;
    public int unreadCount = 0;
    public ArrayList<CommentItem> items = new ArrayList<CommentItem>();
}
