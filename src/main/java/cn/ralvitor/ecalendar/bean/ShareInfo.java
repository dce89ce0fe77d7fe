/*
 * Carries share data and round-trips eight of its fields through JSON with snake_case keys; desc,
 * icon, numbers and url are not part of the JSON.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
    // Members the screens and loaders read and write on this bean.
    public String desc = "";
    public String icon = "";
    public String numbers = "";
    public String url = "";
	/**
	 * These fields start out null, unlike the ones above. After parseJson on valid input each
	 * holds a string, "" for an absent key.
	 */
	public String title, fDate, shareLink, actionType, itemId, fNumber, postId, clickUrl;

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put removes the key when given null, so a fresh ShareInfo serialises to
			// "{}" and only fields that have been set appear.
			json.put("title", title);
			json.put("f_date", fDate);
			json.put("share_link", shareLink);
			json.put("action_type", actionType);
			json.put("item_id", itemId);
			json.put("f_number", fNumber);
			json.put("post_id", postId);
			json.put("click_url", clickUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void parseJson(String res) {
		if (res != null && !res.equals("")) {
			try {
				JSONObject json = new JSONObject(res);
				title = json.optString("title");
				fDate = json.optString("f_date");
				shareLink = json.optString("share_link");
				actionType = json.optString("action_type");
				itemId = json.optString("item_id");
				fNumber = json.optString("f_number");
				postId = json.optString("post_id");
				clickUrl = json.optString("click_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
