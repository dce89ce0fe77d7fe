package cn.ralvitor.ecalendar.tools.astro.wishing;

import org.json.JSONObject;

/**
 * The state of one wish, shown above its praise records.
 */
public class WishDetailResponse {
	public int status;
	public Wish wish;

	public static WishDetailResponse fromJson(String text) {
		try {
			JSONObject json = new JSONObject(text);
			WishDetailResponse result = new WishDetailResponse();
			result.status = json.optInt("status");
			result.wish = Wish.fromJson(json.optJSONObject("data"));
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
