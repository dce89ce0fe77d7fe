package cn.ralvitor.ecalendar.tools.almanac;

import java.util.ArrayList;

/**
 * Plain holder for one almanac entry. subItems starts empty and never null.
 */
public class AlmanacItemData {
    public String title;
    public String description;
    public ArrayList<AlmanacSubItem> subItems = new ArrayList<AlmanacSubItem>();
}
