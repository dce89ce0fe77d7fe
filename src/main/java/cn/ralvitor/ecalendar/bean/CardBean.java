/*
 * Holds one card's id, name, icon, link, sort order and drag state; fromJson fills five of these
 * from a JSON object.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class CardBean {
    // Members the screens and loaders read and write on this bean.
    public int iconRes;
    public String iconUrl = "";
    public int subState;
    public int viewType;
    public int id = -1;
    public String name = "";
    public String icon = "";
    public int sort = -1;
    public int dragState = 0;
    public String url = "";
    public int position;
    //卡片类型
    public int type = 0;

    /**
     * Missing keys give 0 or "", so an absent id replaces the default -1 with 0. A null obj throws
     * inside the try and is only printed.
     */
    public void fromJson(JSONObject obj) {
        try {
            this.id = obj.optInt("id");
            this.name = obj.optString("name");
            this.icon = obj.optString("icon");
            this.url = obj.optString("url");
            this.dragState = obj.optInt("drag_state");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
