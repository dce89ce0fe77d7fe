/*
 * Collects a pairing reading from one JSON object: four index strings in ExponentDetail, three
 * pairing texts from "pair_doc", three tips from "secret_way", and a url.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONObject;

public class MatchBean {
	public ExponentDetail exponent;
	public String pairMessage = "";
	public String pairLove = "";
	public String pairStar = "";

	/**
	 * 时尚提醒
	 */
	public String fashion = "";
	/**
	 * 穿衣提示
	 */
	public String dress = "";
	/**
	 * 蜜语
	 */
	public String honey = "";

	/**
	 * 链接
	 */
	public String url = "";

	public void parseJson(JSONObject obj) {
		try {
			url = obj.optString("url");
			JSONObject o = obj.optJSONObject("exponent");
			// Each of the three sections is read only when present. An absent section leaves its
			// fields at their earlier values, and exponent stays null on a fresh bean.
			if (o != null) {
				exponent = new ExponentDetail();
				exponent.love = o.optString("love");
				// The keys "auo" and "wed" fill auspicious and wedding.
				exponent.auspicious = o.optString("auo");
				exponent.wedding = o.optString("wed");
				exponent.kinship = o.optString("kinship");
			}

			o = obj.optJSONObject("pair_doc");
			if (o != null) {
				pairMessage = o.optString("message");
				pairLove = o.optString("love");
				pairStar = o.optString("star");
			}

			o = obj.optJSONObject("secret_way");
			if (o != null) {
				fashion = o.optString("fashion");
				dress = o.optString("dress");
				honey = o.optString("honey");
			}

		} catch (Exception e) {
			// A null obj throws on the first lookup; the exception is printed and no field
			// changes.
			e.printStackTrace();
		}
	}

	public class ExponentDetail {

		public String love = "";
		public String auspicious = "";
		public String wedding = "";
		public String kinship = "";
	}
}
