/*
 * Data holder for a topic card, filled from JSON together with its nested content model.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import org.json.JSONObject;

public class TopicItem {

    public int id;

    public String cover = "";

    public int foucusNum;

    public String name = "我单身，我快乐";
    public String abst;

    public ContentModelBean content_model = new ContentModelBean();

    /**
     * A null object keeps every default. Otherwise each field is overwritten, and a missing key
     * gives 0 or an empty string. A missing content_model passes null down, so the nested model
     * keeps its own defaults.
     */
    public void json2Bean(JSONObject responseObj) {

        if (responseObj != null) {
            try {
                id = responseObj.optInt("id");
                cover = responseObj.optString("cover");
                foucusNum = responseObj.optInt("foucusNum");
                name = responseObj.optString("name");
                abst = responseObj.optString("abst");

                content_model.json2Bean(responseObj.optJSONObject("content_model"));

            } catch (Exception e) {
            }
        }

    }

}
