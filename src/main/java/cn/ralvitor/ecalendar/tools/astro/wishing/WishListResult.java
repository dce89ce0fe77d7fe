package cn.ralvitor.ecalendar.tools.astro.wishing;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of wishes; total is the number of pages.
 */
public class WishListResult {
	public int status;
	public int page;
	public int total;
	public ArrayList<Wish> items = new ArrayList<Wish>();

	public static WishListResult fromJson(String text) {
		try {
			JSONObject json = new JSONObject(text);
			WishListResult result = new WishListResult();
			result.status = json.optInt("status");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				result.page = data.optInt("page");
				result.total = data.optInt("total");
				JSONArray list = data.optJSONArray("list");
				for (int i = 0; list != null && i < list.length(); i++) {
					Wish wish = Wish.fromJson(list.optJSONObject(i));
					if (wish != null) result.items.add(wish);
				}
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
