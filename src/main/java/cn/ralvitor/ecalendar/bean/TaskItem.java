package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办任务
 */
public class TaskItem extends CalendarEvent {
    // Members the screens and loaders read and write on this bean.
    public ArrayList<Integer> timeMinutes = new ArrayList<Integer>();
    public LinkedList<Integer> timeList = new LinkedList<Integer>();

    public TaskItem(){
        lineType = 5;
        this.cycle = 6;
        this.isNormal = 1;
    }

    public void fromJson(String jobj){
        try {
            JSONObject jobject = new JSONObject(jobj);
            // The list is cleared first, so a missing "times" key leaves it empty. "540,720" gives
            // [540, 720]. Empty items are skipped; any other non-number item throws
            // NumberFormatException past this catch.
            timeList.clear();
            String times = jobject.getString("times");
            String[] items = times.split(",");
            for (String item : items) {
                if (item.length() == 0) {
                    continue;
                }
                timeList.add(Integer.parseInt(item));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
