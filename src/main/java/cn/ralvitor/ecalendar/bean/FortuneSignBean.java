/*
 * Holds one drawn fortune slip and builds its display title from the name.
 */
package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;

public class FortuneSignBean {

    /**
     * Seventeen key names shared as a static array; nothing in this class reads them.
     */
    public static String[] fieldKeys = new String[] { "id", "num", "qianNum", "xiongJi", "title", "qianci", "beijing",
            "liunian", "shiye", "caifu", "zishen", "jiating", "yinyuan", "yiju", "mingyu", "jiankan", "youyi" };
    public String id;
    public String number;
    public String[] slots = new String[10];
    public String category;
    public String name;
    public String detail;
    public int slotCount;

    public String getSignText() {
        String text;
        // A null or empty name falls back to the fixed "黄大仙". Otherwise "签" is appended to the
        // name, so "上上" becomes "上上签".
        if (!TextUtils.isEmpty(name)) {
            StringBuilder sb = new StringBuilder();
            sb.append(name).append("签");
            text = sb.toString();
        } else {
            text = "黄大仙";
        }
        return text;
    }
}
