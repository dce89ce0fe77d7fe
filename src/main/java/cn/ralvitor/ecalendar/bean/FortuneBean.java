/*
 * Turns a fortune response into nested holders: weather-related scores, a user with four scored
 * categories, a list of chart items and a block of lucky tips. parseJson walks from the root to
 * "data", then to the two objects "ttx_fortune" and "user_fortune". It creates each holder only
 * when its object is present, so weather, user and info stay null until their objects arrive.
 * Holders missing from a later response keep the values from an earlier one, while items is
 * emptied on each parse that finds "user_fortune".
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FortuneBean {
    // Members the screens and loaders read and write on this bean.
    public String fortune = "";
    /**
     * Taken from the root "status" key, and 0 when that key is missing.
     */
    public int status = 0;
    public FortuneWeather weather;
    public FortuneUser user;
    public ArrayList<FortuneItem> items = new ArrayList<>();
    public FortuneInfo info;
    public boolean hasData = false;

    /**
     * A new instance is made each time "ttx_fortune" is present. Missing numbers read as 0 and
     * missing text as "".
     */
    public static class FortuneWeather {
        public String weatherDescription = "";//天气描述
        public int temperatureScore;//气温评分
        public String temperatureDescription = "";//气温描述
        public int errorCode;//错误码
        public int temperatureLevel;
    }

    /**
     * The four category coordinates start as zeroed objects, so they are never null, even when the
     * response has no "fortune" sub-object.
     */
    public static class FortuneUser {
        public int score;//运势评分
        public String sex = "";
        public String born = "";
        public String username = "";
        public FortuneCoordinate overall = new FortuneCoordinate();//总体运势 评分和评分在坐标中的实际位置
        public FortuneCoordinate love = new FortuneCoordinate();//爱情运势
        public FortuneCoordinate money = new FortuneCoordinate();//财运
        public FortuneCoordinate cause = new FortuneCoordinate();//事业

        /**
         * Pairs one category's score with its chart coordinate. Both read as 0 when absent.
         */
        public static class FortuneCoordinate {
            public int score = 0;//该项运势评分
            public int coordinate;//该项运势评分在坐标中对应的值

            /**
             * A null object leaves both values unchanged, which keeps the zero defaults.
             */
            void parseJson(JSONObject object) {
                if (object != null) {
                    score = object.optInt("score");
                    coordinate = object.optInt("coordinate");
                }
            }
        }
    }

    /**
     * A null argument does nothing. Every lookup below uses the opt methods, which return null, 0
     * or "" for missing or mistyped values instead of throwing.
     */
    public void parseJson(JSONObject json) {
        if (json != null) {
            status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // This local named fortune hides the String field of the same name, and parseJson
                // never assigns that field.
                JSONObject fortune = data.optJSONObject("ttx_fortune");
                if (fortune != null) {
                    weather = new FortuneWeather();
                    weather.weatherDescription = fortune.optString("weatherDescription");
                    weather.temperatureScore = fortune.optInt("temperatureScore");
                    weather.temperatureDescription = fortune.optString("temperatureDescription");
                    weather.errorCode = fortune.optInt("errorCode");
                    // The explicit 0 fallback matches what optInt returns anyway.
                    weather.temperatureLevel = fortune.optInt("temperatureLevel", 0);
                }
                // The same local is reused for "user_fortune", so from here on it refers to that
                // object and not to "ttx_fortune".
                fortune = data.optJSONObject("user_fortune");
                if (fortune != null) {
                    JSONObject userInfo = fortune.optJSONObject("user");
                    if (userInfo != null) {
                        // A fresh user replaces any earlier one, so scores from a previous parse
                        // never carry over into it.
                        user = new FortuneUser();
                        user.score = userInfo.optInt("score");
                        user.sex = userInfo.optString("sex");
                        user.born = userInfo.optString("born");
                        user.username = userInfo.optString("username");
                        JSONObject sub = userInfo.optJSONObject("fortune");
                        if (sub != null) {
                            JSONObject all = sub.optJSONObject("all");
                            if (all != null) {
                                // A category without its own sub-object keeps the zeroed
                                // coordinate created with the user.
                                user.overall = new FortuneUser.FortuneCoordinate();
                                user.overall.parseJson(all);
                            }
                            JSONObject love = sub.optJSONObject("love");
                            if (love != null) {
                                user.love = new FortuneUser.FortuneCoordinate();
                                user.love.parseJson(love);
                            }
                            JSONObject money = sub.optJSONObject("money");
                            if (money != null) {
                                user.money = new FortuneUser.FortuneCoordinate();
                                user.money.parseJson(money);
                            }
                            JSONObject cause = sub.optJSONObject("cause");
                            if (cause != null) {
                                user.cause = new FortuneUser.FortuneCoordinate();
                                user.cause.parseJson(cause);
                            }
                        }
                    }

                    // Rp 数据
                    JSONArray jsonArray = fortune.optJSONArray("Rp");
                    // The list is cleared only when "user_fortune" exists, so a response without
                    // it keeps the earlier items.
                    items.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FortuneItem item = new FortuneItem();
                            // optJSONObject returns null for an element that is not an object, and
                            // FortuneItem.parseJson then skips it, so one item is added per array
                            // element. For example, an Rp array of three entries where one is a
                            // number yields three items; that one has current 0, text "", type 0
                            // and no values.
                            item.parseJson(jsonArray.optJSONObject(i));
                            items.add(item);
                        }
                    }

                    // info is replaced only when "info" is present inside "user_fortune".
                    JSONObject infoItem = fortune.optJSONObject("info");
                    if (infoItem != null) {
                        info = new FortuneInfo();
                        info.parseJson(infoItem);
                    }

                }
            }
        }
    }

    /**
     * Holds one entry of the Rp array: a current value, its text, a type number and a list of
     * integer values.
     */
    public static class FortuneItem {

        public int current;//当前值
        public String text = "";//对该参数的文字描述
        public int type;
        public ArrayList<Integer> values = new ArrayList<>();

        public void parseJson(JSONObject item) {
            if (item != null) {
                current = item.optInt("current");
                text = item.optString("text");
                type = item.optInt("type");
                JSONArray jsonArray = item.optJSONArray("value");
                // values is cleared and refilled only for a non-empty array, so a missing or empty
                // "value" keeps what the list already held. On the fresh items built in
                // FortuneBean.parseJson, that is an empty list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    values.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Elements that are not numbers become 0.
                        values.add(jsonArray.optInt(i));
                    }
                }
            }
        }
    }


    /**
     * Holds the day's lucky tips. solar and luckyAdvice start as null, and product and
     * luckyAdvices stay null unless their keys appear; the other strings start as "". After
     * parseJson, a missing solar or luckyAdvice key gives "" rather than null.
     */
    public static class FortuneInfo {
        public String wealthPosition = "";//财富方位
        public ArrayList<String> luckyNumbers = new ArrayList<>();//幸运数字
        public String luckyFood = "";//宜吃食物
        public String solar;
        public String description = "";
        public String luckyColor = "";//宜穿颜色
        public String luckyColorUrl = "";
        public String proverbs = "";
        public FortuneProduct product;
        public FortuneAdvice luckyAdvices;
        public String luckyAdvice;

        /**
         * Holds the title, description, icon and link of one linked product, each "" when missing.
         */
        public static class FortuneProduct {
            public String icon = "";
            public String link = "";
            public String description = "";
            public String title = "";

            void parseJson(JSONObject product) {
                if (product != null) {
                    icon = product.optString("icon");
                    link = product.optString("link");
                    description = product.optString("description");
                    title = product.optString("title");
                }
            }
        }

        /**
         * Holds one advice text per category, keyed "all", "love", "money" and "cause" like the
         * coordinate objects in the user block.
         */
        public static class FortuneAdvice {
            public String all = "";
            public String love = "";
            public String money = "";
            public String cause = "";

            public void parseJson(JSONObject jsonObject) {
                if (jsonObject != null) {
                    all = jsonObject.optString("all");
                    love = jsonObject.optString("love");
                    money = jsonObject.optString("money");
                    cause = jsonObject.optString("cause");
                }
            }
        }

        /**
         * As in FortuneItem, luckyNumbers is replaced only by a non-empty array, and its entries
         * are kept as strings.
         */
        void parseJson(JSONObject jsonObject) {
            if (jsonObject != null) {
                wealthPosition = jsonObject.optString("wealthPosition");
                JSONArray jsonArray = jsonObject.optJSONArray("luckyNumber");
                if (jsonArray != null && jsonArray.length() > 0) {
                    luckyNumbers.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optString turns a numeric entry such as 7 into "7".
                        luckyNumbers.add(jsonArray.optString(i));
                    }
                }
                luckyFood = jsonObject.optString("luckyFood");
                description = jsonObject.optString("description");
                solar = jsonObject.optString("solar");
                luckyColor = jsonObject.optString("luckyColor");
                luckyColorUrl = jsonObject.optString("luckyColorUrl");
                proverbs = jsonObject.optString("proverbs");
                luckyAdvice = jsonObject.optString("luckyAdvice");
                JSONObject product = jsonObject.optJSONObject("product");
                if (product != null) {
                    // New product and advice holders are made on each parse where the key is
                    // present, so old and new sub-fields are never mixed.
                    this.product = new FortuneProduct();
                    this.product.parseJson(product);
                }
                JSONObject advices = jsonObject.optJSONObject("luckyAdvices");
                if (advices != null) {
                    luckyAdvices = new FortuneAdvice();
                    luckyAdvices.parseJson(advices);
                }
            }
        }
    }
}
