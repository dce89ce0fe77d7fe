package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * Requests of the wishing garden. Each call blocks, so callers run it off the main thread; a reply
 * whose status is not 1000 ends in onEmpty.
 */
public class WishingApi {
	private Context context;

	public WishingApi(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Today as yyyyMMdd, the key of the one-wish-a-day rule. */
	public int todayKey() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private Hashtable<String, String> params() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("acctk", SyncSettings.getInstance(context).getPassword());
		params.put("up", "ANDROID");
		return params;
	}

	private String get(String url, Hashtable<String, String> params) {
		HttpRequestManager.addCommonParams(context, params);
		// The signature covers all the other parameters, so it goes in last.
		params.put("app_sign", UiUtils.buildSign(params));
		return HttpRequestManager.getInstance().getWithParamMap(url, params);
	}

	/** One page of wishes: the viewer's own when userKey is empty, else that user's. */
	public void loadRecords(ResultCallback callback, int page, String userKey) {
		Hashtable<String, String> params = params();
		params.put("page", "" + page);
		String url = ApiUrls.wishMyListUrl;
		if (!TextUtils.isEmpty(userKey)) {
			params.put("user_key", userKey);
			url = ApiUrls.wishOthersListUrl;
		}
		deliver(callback, WishListResult.fromJson(get(url, params)));
	}

	/** One page of recommended wishes of other users. */
	public void loadRecommend(ResultCallback callback, int page) {
		Hashtable<String, String> params = params();
		params.put("page", "" + page);
		deliver(callback, WishListResult.fromJson(get(ApiUrls.wishRecommendUrl, params)));
	}

	public void loadFlowerState(ResultCallback callback, long wishId) {
		Hashtable<String, String> params = params();
		params.put("wish_id", "" + wishId);
		WishDetailResponse result = WishDetailResponse.fromJson(get(ApiUrls.wishDetailUrl, params));
		if (result != null && result.status == 1000 && result.wish != null) {
			callback.onResult(result);
		} else {
			callback.onEmpty();
		}
	}

	/** Praise records of a wish older than the cursor lastId (0 for the newest). */
	public void loadRecordsSince(ResultCallback callback, long lastId, long wishId) {
		Hashtable<String, String> params = params();
		params.put("wish_id", "" + wishId);
		params.put("last_time", "" + lastId);
		WishRecordResult result = WishRecordResult.fromJson(get(ApiUrls.wishPraiseListUrl, params));
		if (result != null && result.status == 1000) {
			callback.onResult(result);
		} else {
			callback.onEmpty();
		}
	}

	/** Publishes a wish; the new Wish comes back through onResult. */
	public void postWish(ResultCallback callback, String content) {
		Hashtable<String, String> params = params();
		params.put("content", content);
		HttpRequestManager.addCommonParams(context, params);
		params.put("app_sign", UiUtils.buildSign(params));
		Wish wish = null;
		try {
			JSONObject json = new JSONObject(HttpRequestManager.getInstance().requestGet(ApiUrls.wishAddUrl, params));
			if (json.optInt("status") == 1000) {
				wish = Wish.fromJson(json.optJSONObject("data"));
				if (wish != null && TextUtils.isEmpty(wish.content)) wish.content = content;
			}
		} catch (Exception e) {
			wish = null;
		}
		if (wish != null) {
			callback.onResult(wish);
		} else {
			callback.onEmpty();
		}
	}

	public void shareWish(Activity activity, Wish wish, int type) {
		ShareDialog dialog = new ShareDialog(activity);
		dialog.enableAllChannels();
		dialog.shareText(activity.getString(R.string.wish_garden), wish.content, "", "");
		dialog.show();
	}

	/**
	 * Images of the flower of a wish: 0 the background, 1 the flower by level (-1 for none), 2 the
	 * soil, 3 the pot.
	 */
	public int[] getFlowerImages(Wish wish) {
		int level = wish.level <= 0 ? R.drawable.wish_level_seed_0 : R.drawable.img_level;
		return new int[] { wish.background, level, R.drawable.water_wave_bg, R.drawable.wish_flowerpot_1 };
	}

	private void deliver(ResultCallback callback, WishListResult result) {
		// The caller checks the status itself; a reply that is not JSON is a failure.
		if (result != null) {
			callback.onResult(result);
		} else {
			callback.onEmpty();
		}
	}
}
