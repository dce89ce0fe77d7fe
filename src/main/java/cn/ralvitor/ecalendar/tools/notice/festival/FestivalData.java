/*
 * Parses a festival JSON object into its display name, area, type and a list of FestivalInfo
 * cards.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FestivalData {
	public int type;
	public int area;
	public String name;
	public ArrayList<FestivalInfo> cards = new ArrayList<>();

	/**
	 * Returns null for empty or unparsable text. If "cards" is missing, the exception is caught
	 * after the scalar fields are set, so a partly filled object with no cards comes back. Entries
	 * that FestivalInfo.parse returns as null are skipped.
	 */
	public static FestivalData parse(String json) {
		FestivalData data = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				data = new FestivalData();
				data.name = object.optString("disp_name");
				data.area = object.optInt("area");
				data.type = object.optInt("type");
				JSONArray array = object.getJSONArray("cards");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						FestivalInfo info = FestivalInfo.parse(array.optJSONObject(i));
						if(info!=null) {
							data.cards.add(info);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
