package cn.ralvitor.ecalendar.tools.almanac;

import java.util.ArrayList;

/**
 * One group of an almanac entry: names with their explanations at the same index. type 0 is
 * plain, 1 is suitable (宜), 2 is unsuitable (忌).
 */
public class AlmanacSubItem {
    public int type;
    public ArrayList<String> names = new ArrayList<String>();
    public ArrayList<String> explanations = new ArrayList<String>();
}
