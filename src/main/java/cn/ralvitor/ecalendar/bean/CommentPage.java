package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

/**
 * Holder for one page; items starts empty, never null.
 */
public class CommentPage {
    // Members the screens and loaders read and write on this bean.
    public int currentPage;
    public ArrayList<CommentItem> list = new ArrayList<CommentItem>();
    public int page;
    public int total;
    public int totalPage;
    public int totalCount = 0;
    public int unreadCount = 0;
    public ArrayList<CommentItem> items = new ArrayList<CommentItem>();
}
