/*
 * Parses a guide payload into a tree of inner beans: convert2DataBean creates a DataBean, which
 * passes its top and pic_content sub-objects as JSON text to Top and PicContent, and PicContent
 * builds one PreloadData per preload_data element in the same way. Each level catches its own
 * parse errors, so a bad sub-object leaves only that level at its defaults. A separate static
 * helper maps a suggestion type string to a pair of ints.
 */
package cn.ralvitor.ecalendar.refactoring.gson.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordGuideNetBean {

    //这里的type为建议类型
    private static final String ALARM = "ALARM";//提醒
    private static final String TODO = "TODO";//待办
    private static final String BIRTH = "BIRTH";//生日
    private static final String ANNI = "ANNI";//纪念日
    private static final String COUNTDOWN = "COUNTDOWN";//倒数日
    private static final String REC = "REC";

    /**
     * Stays null until convert2DataBean gets non-empty input; a later call with empty input keeps
     * the previous bean.
     */
    public DataBean guideDataBean;

    public void convert2DataBean(String dataStr){
        if(!TextUtils.isEmpty(dataStr)){
            // DataBean is a non-static inner class, so it is created through this outer instance;
            // each non-empty call replaces the bean with a fresh one.
            guideDataBean = new DataBean();
            guideDataBean.json2DataBean(dataStr);
        }
    }

    // 返回 {lineType, subCatid}
    public static int[] confirmLineTypeAndSubcatid(String type){
        // An unknown or null type falls through every branch and returns {8, 0}; equals is called
        // on the constants, so null input is allowed. For example "BIRTH" gives {2, 1003}, while
        // "REC" gives {8, 8001}.
        int[] result = new int[2];
        int lineType = 8;
        int subCatid = 0;
        if(TODO.equals(type)){
            lineType = 4;
            subCatid = 4001;
        }else if(BIRTH.equals(type)){
            // BIRTH, ANNI and COUNTDOWN share lineType 2 and differ only by subCatid 1003, 1004
            // and 1005.
            lineType = 2;
            subCatid = 1003;
        }else if(ANNI.equals(type)){
            lineType = 2;
            subCatid = 1004;
        }else if(ALARM.equals(type)){
            lineType = 5;
            subCatid = 5001;
        }else if(COUNTDOWN.equals(type)){
            lineType = 2;
            subCatid = 1005;
        }else if(REC.equals(type)){
            lineType = 8;
            subCatid = 8001;
        }

        result[0]  = lineType;
        result[1]  = subCatid;
        return result;
    }

    public class DataBean{
        public String layout = "";
        public Top top = new Top();
        public PicContent pic_content  = new PicContent();

        public void json2DataBean(String dataStr) {
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    JSONObject dataJSONObject = new JSONObject(dataStr);
                    layout = dataJSONObject.optString("layout");
                    // optString yields the JSON text of the top object for Top to parse; a missing
                    // key yields "", and Top keeps its empty title.
                    String topStr = dataJSONObject.optString("top");
                    top.json2DataBean(topStr);
                    // Top catches its own errors, so a malformed top does not stop pic_content
                    // from being parsed.
                    String picContentStr = dataJSONObject.optString("pic_content");
                    pic_content.json2DataBean(picContentStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class Top{
        public String title = "";
        public void json2DataBean(String dataStr) {
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    JSONObject dataJSONObject = new JSONObject(dataStr);
                    title = dataJSONObject.optString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class Bottom{

    }

    public class PicContent{
        public String title = "";
        public String sub_title = "";
        public int item_id = 0;
        public String pic_url = "";
        public String target ="";
        public String desc ="";
        public String type ="";
        public ArrayList<PreloadData> preload_data = new ArrayList<>();

        public void json2DataBean(String dataStr) {
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    JSONObject dataJSONObject = new JSONObject(dataStr);
                    title = dataJSONObject.optString("title");
                    sub_title = dataJSONObject.optString("sub_title");
                    // optInt yields 0 when item_id is missing or not numeric.
                    item_id = dataJSONObject.optInt("item_id");
                    pic_url = dataJSONObject.optString("pic_url");
                    target = dataJSONObject.optString("target");
                    desc = dataJSONObject.optString("desc");
                    type = dataJSONObject.optString("type");

                    JSONArray preload_dataArray = dataJSONObject.optJSONArray("preload_data");
                    if (preload_dataArray != null) {
                        int preload_dataArraySize = preload_dataArray.length();
                        // The list is cleared only after the array is found, so a repeated parse
                        // replaces the entries, while a payload lacking preload_data keeps the
                        // earlier ones.
                        preload_data.clear();
                        for (int i = 0; i < preload_dataArraySize; i++) {
                            PreloadData temp = new PreloadData();
                            // Each element is rendered as JSON text and parsed by a new
                            // PreloadData; an element that does not parse still adds an entry with
                            // every field "".
                            temp.json2DataBean(preload_dataArray.optString(i));
                            preload_data.add(temp);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every value, including times, cycles and flags, is kept as the raw string from JSON with no
     * conversion or checking.
     */
    public class PreloadData{
        public String content = "";
        public String title = "";
        public String end_time = "";
        public String cycle_week = "";
        public String start_time = "";
        public String cycle_type = "";
        public String place = "";
        public String pic_url = "";
        public String is_normal = "";
        public String advance = "";             //用以设置闹钟
        public String button_title = "";
        public void json2DataBean(String dataStr) {
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    JSONObject dataJSONObject = new JSONObject(dataStr);
                    content = dataJSONObject.optString("content");
                    title = dataJSONObject.optString("title");
                    end_time = dataJSONObject.optString("end_time");
                    cycle_week = dataJSONObject.optString("cycle_week");
                    start_time = dataJSONObject.optString("start_time");
                    cycle_type = dataJSONObject.optString("cycle_type");
                    place = dataJSONObject.optString("place");
                    pic_url = dataJSONObject.optString("pic_url");
                    is_normal = dataJSONObject.optString("is_normal");
                    advance = dataJSONObject.optString("advance");
                    button_title = dataJSONObject.optString("button_title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds type strings as static constants so they can be used without an outer instance.
     */
    public static class GuideDataType{
        public static final String TYPE_QUES = "QUESTION";
        public static final String TYPE_IMPORT = "IMPORT_BATCH";
        public static final String TYPE_CHOICE = "CHOICE";
    }
}
