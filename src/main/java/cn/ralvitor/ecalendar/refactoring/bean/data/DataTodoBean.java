package cn.ralvitor.ecalendar.refactoring.bean.data;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The data of a to-do: done (1) or not, starred (1) or not, and its sub-items. */
public class DataTodoBean extends DataBaseBean {

    public int isDone = 0;
    public int star = 0;
    public ArrayList<DataSubToDoBean> list = new ArrayList<>();

    /** One line of a to-do's checklist. */
    public static class DataSubToDoBean {
        public String text = "";
        public int done = 0;
    }

    @Override
    public String getDataStr() {
        JSONObject data = new JSONObject();
        try {
            data.put("is_done", isDone);
            data.put("star", star);
            JSONArray items = new JSONArray();
            for (DataSubToDoBean item : list) {
                JSONObject jo = new JSONObject();
                jo.put("text", item.text);
                jo.put("done", item.done);
                items.put(jo);
            }
            data.put("list", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    @Override
    public void json2DataBean(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                isDone = jsonObject.optInt("is_done");
                star = jsonObject.optInt("star");
                JSONArray items = jsonObject.optJSONArray("list");
                // Only a present "list" array replaces the sub-items.
                if (items != null) {
                    list.clear();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jo = items.getJSONObject(i);
                        DataSubToDoBean item = new DataSubToDoBean();
                        item.text = jo.optString("text");
                        item.done = jo.optInt("done");
                        list.add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
