/*
 * Holds one lottery order record built from a JSON object by the static fromJson, which also
 * copies the item fields from a nested "item" object. String fields start as "" and int fields as
 * 0. extra is never read from JSON.
 */
package cn.ralvitor.ecalendar.tools.life.bean;

import org.json.JSONObject;

public class LotteryOrder {
    public String id = "";
    public String userId = "";
    public String userName = "";
    public String avatar = "";
    public int isWinner = 0;
    public int buyNum = 0;
    public String lotteryTime = "";
    public String periodNum = "";
    public String orderId = "";
    public String luckyCode = "";
    public int isAddress = 0;
    public String activityId = "";
    public String itemId = "";
    public String itemName = "";
    public String itemUnit = "";
    public String itemImage = "";
    public String itemType = "";
    public String remainCodes = "";
    public int extra = 0;
    public String totalCodes = "";
    public String nextActivityId = "";

    /**
     * Returns null for null input. optString and optInt without defaults give "" and 0 for missing
     * keys. Every value, including ids and the period number, is kept as text except isWinner,
     * buyNum and isAddress.
     */
    public static LotteryOrder fromJson(JSONObject jsonObject) {
        LotteryOrder result = null;
        if (jsonObject != null) {
            result = new LotteryOrder();
            result.id = jsonObject.optString("id");
            result.orderId = jsonObject.optString("order_id");
            result.userId = jsonObject.optString("uid");
            result.userName = jsonObject.optString("user_name");
            result.periodNum = jsonObject.optString("period_num");
            result.avatar = jsonObject.optString("avatar");
            result.isWinner = jsonObject.optInt("is_winner");
            result.buyNum = jsonObject.optInt("buy_num");
            result.lotteryTime = jsonObject.optString("lottery_time");
            result.luckyCode = jsonObject.optString("lucky_code");
            result.isAddress = jsonObject.optInt("is_address");
            result.activityId = jsonObject.optString("activity_id");
            result.remainCodes = jsonObject.optString("remain_codes");
            result.totalCodes = jsonObject.optString("total_codes");
            result.nextActivityId = jsonObject.optString("next_activity_id");
            // When "item" is missing or not an object, the five item fields keep their starting
            // "".
            JSONObject itemObj = jsonObject.optJSONObject("item");
            if (itemObj != null) {
                result.itemId = itemObj.optString("item_id");
                result.itemName = itemObj.optString("item_name");
                result.itemUnit = itemObj.optString("item_unit");
                result.itemImage = itemObj.optString("item_image");
                result.itemType = itemObj.optString("item_type");
            }
        }
        return result;
    }

}
