/*
 * Builds the request parameters (day, type, timetype, the app key and the common parameters),
 * sends a GET request and maps the JSON reply onto an AstroBean. An empty reply still returns a
 * bean with status left at its default, while status 1 marks a reply that had a body. Network and
 * JSON exceptions propagate to the caller.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AstroBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

import java.util.Hashtable;

import org.json.JSONObject;

public class HoroscopeQuery {

	public AstroBean fetch(Context context, String day, String type, String timetype) throws Exception {
		AstroBean bean = new AstroBean();

		Hashtable<String, String> values = new Hashtable<String, String>();
		values.put("day", day);
		values.put("type", type);
		values.put("timetype", timetype);
		values.put("app_key", "YOUR_APP_KEY");
		// Common parameters are taken from the application context, not from the context argument.
		HttpRequestManager.addCommonParams(ApplicationManager.appContext, values);
		String json = HttpRequestManager.getInstance().getWithParamMap("http://api.service-api.example/Ecalender/Horoscope", values);

		if (!TextUtils.isEmpty(json)) {
			// Set before parsing, but if the body is malformed, the exception thrown below means
			// no bean is returned at all.
			bean.status = 1;

			JSONObject obj = new JSONObject(json);
			bean.date = obj.optString("day");
			bean.type = obj.optString("type");
			String strOverall = obj.optString("综合运势").trim();
			// [0-9]* also matches the empty string, hence the isEmpty check; a digit string too
			// large for an int makes Integer.valueOf throw.
			if (!TextUtils.isEmpty(strOverall) && strOverall.matches("[0-9]*")) {
				bean.overall = Integer.valueOf(strOverall);
			}

			// Unlike the overall score, this score and the next two are not trimmed, so a value
			// with spaces fails the digit match and keeps its default.
			String strLove = obj.optString("爱情运势");
			if (!TextUtils.isEmpty(strLove) && strLove.matches("[0-9]*"))
				bean.love = Integer.valueOf(strLove);

			String strWork = obj.optString("工作状况");
			if (!TextUtils.isEmpty(strWork) && strWork.matches("[0-9]*"))
				bean.career = Integer.valueOf(strWork);

			String strMoney = obj.optString("理财投资");
			if (!TextUtils.isEmpty(strMoney) && strMoney.matches("[0-9]*"))
				bean.wealth = Integer.valueOf(strMoney);

			// These are copied as text; optString gives an empty string when a key is absent.
			bean.health = obj.optString("健康指数");
			bean.luckyColor = obj.optString("幸运颜色");
			bean.luckyNumber = obj.optString("幸运数字");

			bean.compatibility = obj.optString("速配星座");

			bean.fortune = obj.optString("星运解读");

			bean.loveFortune = obj.optString("爱情运");
			bean.careerFortune = obj.optString("事业运");
			bean.wealthFortune = obj.optString("财运");

			bean.luckyDirection = obj.optString("开运方位");

			bean.monthlyGood = obj.optString("本月优势");
			
			bean.monthlyBad = obj.optString("本月劣势");
			
			bean.luckyMonth = obj.optString("幸运月份");
			
			// Attribution is optional; without a source object the website fields are left unset.
			JSONObject source = obj.optJSONObject("source");
			if (source != null) {
				bean.websiteTitle = source.optString("title");
				bean.websiteUrl = source.optString("link");
			}
			
		}

		return bean;
	}
}
