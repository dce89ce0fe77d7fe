/*
 * Holds two lists of NoticeActivity, current and finished, both created empty with the object.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.data;

import java.util.ArrayList;

public class NoticeActivityLists {
    public ArrayList<NoticeActivity> activities = new ArrayList<>();
    public ArrayList<NoticeActivity> finishedActivities = new ArrayList<>();
}
