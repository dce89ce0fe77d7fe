/*
 * Parses a check-in response JSON object into a SignBean holding the streak count, the credit
 * values and a login URL.
 */
package cn.ralvitor.ecalendar.sign;

import android.text.TextUtils;

import org.json.JSONObject;

public class SignBean {

	public int continuousCheckinTimes;
	public int totalCredits;
	public int credits;
	public int nextCreditsTime;
	public String loginUrl;

	public static String getBeanName() {
		return "sign_bean";
	}

	/**
	 * An empty string or malformed JSON is logged and returns null, so callers must check for
	 * null; absent keys leave 0 or an empty string.
	 */
	public static SignBean parseSignBean(String result) {
		SignBean signBean = null;
		try {
			if (TextUtils.isEmpty(result)) {
				throw new IllegalArgumentException("signBean result is null");
			}
			JSONObject obj = new JSONObject(result);
			signBean = new SignBean();
			signBean.continuousCheckinTimes = obj.optInt("continuousCheckinTimes");
			signBean.totalCredits = obj.optInt("total_credits");
			signBean.credits = obj.optInt("credits");
			signBean.nextCreditsTime = obj.optInt("checkin_credits_next_time");
			signBean.loginUrl = obj.optString("loginUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signBean;
	}
}
