/*
 * Holds an id, name and url read from a JSON object, with 0 and "" for missing keys. A null
 * argument to parseJson throws.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONObject;

public class NamedLink {
    public int id;
    public String name ="";
    public String url="";
    public void parseJson(JSONObject jsonObject){
        id = jsonObject.optInt("id",0);
        name =jsonObject.optString("name","");
        url = jsonObject.optString("url","");
    }
}
