/*
 * Holds the target of a content link, namely an id, project, type code and table, with preset
 * defaults, and fills them from a JSON object.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import org.json.JSONObject;

public class ContentModelBean {

    public String id = "759";    // 文章ID或话题ID

    public String project = "lizhi";     // 项目名
    public String md = "7";              // 文章类型
    public String table = "topic";

    /**
     * A null object keeps the defaults. Any non-null object overwrites all four fields, and
     * optString gives an empty string for a missing key, so an absent key clears its default.
     */
    public void json2Bean(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {

                id = jsonObject.optString("id");
                project = jsonObject.optString("project");
                md = jsonObject.optString("md");
                table = jsonObject.optString("table");

            } catch (Exception e) {
            }
        }
    }

}
