/*
 * Describes one downloadable skin: colors, cover, url and version, plus local state such as
 * download status and preview image. parseJson and toJson share nine keys. description,
 * downloaded, isCurrent, previewRes and downloadStatus are never read from or written to JSON.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.calendar.play.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinThemeBean {
	public long id;
	public String title = "";
	public String description = "";
	public String cover = "";
	public String url = "";
	public String fontColor = "";
	public String themeColor = "";
	public String subColor = "";
	public String dotColor = "";
	public int versionCode = 0;
	public boolean downloaded = false;
	public boolean isCurrent = false;
	public int previewRes = R.drawable.skin_img_avatar_item_zhusha;
	public DownloadStatus downloadStatus = DownloadStatus.NOT_DOWNLOAD;


	public enum DownloadStatus {
		NOT_DOWNLOAD, DOWNLOADING, DOWNLOADED, UPDATE
	}

	public SkinThemeBean parseJson(JSONObject json) {
		if (json != null) {
			id = json.optLong("id");
			title = json.optString("title", "");
			cover = json.optString("cover", "");
			// A missing "url" keeps the current url instead of blanking it.
			url = json.optString("url", url);
			// Every "#" is removed, so "#FF8800" is stored as "FF8800". toJson writes this
			// stripped form, and parsing it again changes nothing.
			themeColor = json.optString("theme_color").replaceAll("#", "");
			fontColor = json.optString("font_color").replaceAll("#", "");
			subColor = json.optString("sub_color").replaceAll("#", "");
			dotColor = json.optString("dot_color").replaceAll("#", "");
			versionCode = json.optInt("vcode");
		}
		return this;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("cover", cover);
			json.put("url", url);
			json.put("theme_color", themeColor);
			json.put("font_color", fontColor);
			json.put("sub_color", subColor);
			json.put("dot_color", dotColor);
			json.put("vcode", versionCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
