/*
 * Holds one entry of the notification settings list: its text, icon, id, sort place, selection and
 * tag.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.calendar.play.R;

/**
 * 通知设置
 */

public class NoticeItem {
    // Members the screens and loaders read and write on this bean.
    public int count;
    public String countText = "";
    public boolean hasNew;
    public boolean isNew;
    public String title = "";
    public int level = 0;
    public String subtitle = "";
    public int iconRes = R.drawable.icon;
    public int id = -1;
    public int sort = -1;
    public boolean selected = false;//是否选中
    public boolean special = false;
    public String tag = "";


    public NoticeItem(String title, String subtitle, int iconRes, int id, int sort, boolean selected, String tag) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
        this.id = id;
        // Only id 6 sets special; other ids leave it at its default, false.
        if(this.id == 6){
            special = true;
        }
        this.sort = sort;
        this.selected = selected;
        this.tag = tag;
    }
}
