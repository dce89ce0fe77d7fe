package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class City extends BaseBean2 {
    // Members the screens and loaders read and write on this bean.
    public String latitude = "";
    public boolean isSelected = false;
    public String name = "";
    public String shortName = "";
    public String cityId = "";
    public String cityCode = "";
    public String pinyin = "";
    public String initial = "";
    public String upperName = "";
    public int position;
    public long updateTime;
    public int type = -1;
    public String district = "";
    public int sortOrder = 0;
    public String country = "";
    public String province = "";
    public boolean isEnabled = true;
    public String tag = "";
    // A city of the weather list (CityWeatherManager, CityManageAdapter): its row id, whether it
    // is the located city, and today's weather: high and low, day or night, weather type,
    // icon and air quality index.
    public int parentId;
    public boolean selected = false;
    public String timezone = "";
    public String letter = "";
    public boolean visible = true;
    public String longitude = "";
    public int rank;
    public String extra = "";

    /**
     * Reads only name, cityid, prov and country; fields not in the JSON are set to the empty
     * string, so a reused instance loses its earlier values for those four.
     */
    public City parseJson(JSONObject json){
        name = json.optString("name");
        cityId = json.optString("cityid");
        province = json.optString("prov");
        country = json.optString("country");
        return this;
    }
}
