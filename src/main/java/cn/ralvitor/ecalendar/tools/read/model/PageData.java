/*
 * Holds the listed items shared between the loader and its caller, plus hasMore from the server.
 */
package cn.ralvitor.ecalendar.tools.read.model;

import cn.ralvitor.ecalendar.tools.life.ListItem;

import java.util.ArrayList;

public class PageData {
    public int hasMore = 0;//是否有下一页
    public ArrayList<ListItem> items = new ArrayList<>();
}
