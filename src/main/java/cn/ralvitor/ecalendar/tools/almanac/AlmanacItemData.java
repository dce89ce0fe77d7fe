package cn.ralvitor.ecalendar.tools.almanac;

import java.util.ArrayList;

/**
 * Plain holder for one almanac entry. sections starts empty and never null.
 */
public class AlmanacItemData {
    public String title;
    public String desc;
    public ArrayList<AlmanacSubItem> sections = new ArrayList<AlmanacSubItem>();
}
