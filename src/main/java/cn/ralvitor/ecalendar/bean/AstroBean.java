/*
 * Carries one horoscope reading: four integer scores, text fields for lucky items and fortunes,
 * and a web page title and url. toJson and fromJson use the same key for every field, so a string
 * written by toJson and read back by fromJson restores every field. getCacheKey supplies one fixed
 * key string for storing such a reading.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AstroBean {
	public int status = 0;
	public String date = "";// 日期id
	public String type = "";// 星座

	public int overall = 0; // 总体运势
	public int love = 0; // 爱情运势
	public int career = 0; // 事业运势
	public int wealth = 0; // 财富运势

	public String health = "";// 健康
	public String luckyColor = "";// 幸运色
	public String luckyNumber = "";// 幸运数字
	public String compatibility = "";// 速配

	public String fortune = "";// 整体运势
	public String loveFortune = "";// 爱情运势
	public String careerFortune = "";// 事业运势
	public String wealthFortune = "";// 财富运势

	public String luckyDirection = "";// 开运方位
	public String monthlyGood = "";// 本月有事
	public String monthlyBad = "";// 本月勿事
	public String luckyMonth = "";// 幸运月份

	public String websiteTitle = "";// 网页title
	public String websiteUrl = "";// 网页url

	/**
	 * Returns the same constant for every instance, whatever its date or type, so all readings
	 * share one key.
	 */
	public String getCacheKey() {
		return "astroBean_2";
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			// The status value is written under the key "statue". fromJson reads that same key, so
			// both sides must change together.
			json.put("statue", status);
			json.put("zonghe", overall);
			json.put("aiqing", love);
			json.put("gongzuo", career);
			json.put("licai", wealth);
			json.put("date", date);
			json.put("type", type);
			json.put("jiangkang", health);
			json.put("xinyunyanse", luckyColor);
			json.put("xingyunshuzi", luckyNumber);
			json.put("supei", compatibility);
			json.put("yunshi", fortune);
			json.put("aiqingyun", loveFortune);
			json.put("shiyeyun", careerFortune);
			json.put("caiyun", wealthFortune);
			json.put("kaiyunfangwei", luckyDirection);
			json.put("benyueyoushi", monthlyGood);
			json.put("benyuelieshi", monthlyBad);
			json.put("xingyunyuefen", luckyMonth);
			json.put("websiteTitle", websiteTitle);
			json.put("websiteUrl", websiteUrl);
		} catch (JSONException e) {
			// On failure the exception is only printed, and the text of whatever was put so far is
			// still returned.
			e.printStackTrace();
		}
		return json.toString();
	}

	public AstroBean fromJson(String data) {
		// A null argument leaves the bean untouched. Text that is not a JSON object throws in the
		// constructor; the exception is printed and every field stays as it was.
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				// Missing keys give 0 for the numbers and "" for the strings, overwriting any
				// earlier values.
				status = json.optInt("statue");
				overall = json.optInt("zonghe");
				love = json.optInt("aiqing");
				career = json.optInt("gongzuo");
				wealth = json.optInt("licai");
				date = json.optString("date");
				type = json.optString("type");
				health = json.optString("jiangkang");
				luckyColor = json.optString("xinyunyanse");
				luckyNumber = json.optString("xingyunshuzi");
				compatibility = json.optString("supei");
				fortune = json.optString("yunshi");
				loveFortune = json.optString("aiqingyun");
				careerFortune = json.optString("shiyeyun");
				wealthFortune = json.optString("caiyun");
				luckyDirection = json.optString("kaiyunfangwei");
				monthlyGood = json.optString("benyueyoushi");
				monthlyBad = json.optString("benyuelieshi");
				luckyMonth = json.optString("xingyunyuefen");
				websiteTitle = json.optString("websiteTitle");
				websiteUrl = json.optString("websiteUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returns this, so a new instance can be created, filled and used in one expression.
		return this;
	}

}
