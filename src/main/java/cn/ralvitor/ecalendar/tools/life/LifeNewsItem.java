/*
 * Base helper for news feed items shown in an Activity: it holds the inflater, account, padding
 * and source that item views share. It reports item clicks, keeps a local record of cached items
 * for ten days and formats relative times. The constructor reads the package version code and then
 * purges old records at most once a day. isRecentlyCached and cacheItem read and write the same
 * records under the "ZiXunItem" type.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.event.ReadSource;
import cn.ralvitor.ecalendar.event.LifeRefreshEvent;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import java.util.Hashtable;
import java.util.Map;

public class LifeNewsItem {

	protected Activity activity;
	protected LayoutInflater inflater;

	protected SyncSettings userAccount;
	protected int padding;

	protected String source = ReadSource.SOURCE_DEFAULT;

	protected int itemType;

	protected TextView titleView;

	protected LinearLayout container;

	protected boolean loading = false;

	protected String versionName;

	public LifeNewsItem (Activity mActivity) {
		activity = mActivity;
		inflater = LayoutInflater.from(activity);

		userAccount = SyncSettings.getInstance(activity);
		// 4dp converted to pixels for this device.
		padding = UiUtils.dipToPx(activity, 4.0F);

		try {
			// Stores the package versionCode as text; if the lookup throws, versionName stays null
			// and the purge is skipped.
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "";

			purgeExpiredCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release () {

	}

	public void setSource (String source) {
		this.source = source;
	}

	public void setLoading (boolean loading) {
		this.loading = loading;
	}

	/**
	 * Posts a ReadSource event carrying itemType, the item id and source, then sends the item id
	 * to the dislike endpoint on a new thread; the response is ignored and failures are only
	 * printed.
	 */
	protected void trackItemClick (final int itemId) {
		StatisticsHelper.trackFeedInfinite(activity, "tag", "damnClick");
		ReadSource event = new ReadSource();
		event.position = itemType;
		event.type = itemId;
		event.url = source;
		EventBus.getDefault().post(event);

		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					Hashtable<String, String> parms = new Hashtable<>();
					parms.put("app_key", "YOUR_APP_KEY");
					parms.put("app_ts", System.currentTimeMillis() + "");

					parms.put("uid", userAccount.getAccount());
					parms.put("acctk", userAccount.getPassword());
					parms.put("up", "android");
					parms.put("auth_token", UiUtils.getAuthToken());
					parms.put("device", userAccount.getDeviceId());

					parms.put("item_id", itemId + "");
					parms.put("local_svc_version", versionName);

					HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
					parms.put("app_sign", UiUtils.buildSign(parms));

					HttpRequestManager.getInstance().requestGet(ApiUrls.itemDislikeUrl, parms);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	public boolean isRecentlyCached (String itemId) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = HistoryCacheManager.getInstance(activity).queryCloseAd(itemId, "ZiXunItem");
			if (cursor != null && cursor.moveToNext()) {
				// Column 3 holds the save time in milliseconds; a record counts for 10 days, which
				// is 864,000,000 ms and still fits in an int.
				long time = cursor.getLong(3);
				if (System.currentTimeMillis() <=  time + 10 * 24 * 3600 * 1000) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	public void purgeExpiredCache () {
		CalendarPreferences setting = CalendarPreferences.getInstance(activity);
		long now = System.currentTimeMillis();

		// Runs at most once per day, based on the stored last-purge time, and deletes records
		// older than 10 days.
		if (now > setting.getDeleteMoreCacheFromCloseAd() + 1 * 24 * 3600 * 1000) {
			HistoryCacheManager.getInstance(activity).deleteCloseAdBefore(now - 10 * 24 * 3600 * 1000, "ZiXunItem");
			setting.setDeleteMoreCacheFromCloseAd(now);
		}
	}

	public void cacheItem (String source) {
		HistoryCacheManager.getInstance(activity).saveCloseAd("" + source, "ZiXunItem", System.currentTimeMillis());
	}

	public void postRefreshEvent () {
		LifeRefreshEvent event = new LifeRefreshEvent();
		EventBus.getDefault().post(event);
	}

	/**
	 * Examples: 30 s ago gives the default "just now" text, 90 s gives "1分钟前", and 5400 s gives
	 * "1小时前". A future time, or one a day or more old, keeps the default.
	 */
	public String formatTimeAgo (long time) {
		String timeago = "刚刚";

		try {
			long distance = (System.currentTimeMillis() - time) / 1000;
			if (distance >= 0 && distance < 60) {
				timeago = "刚刚";
			} else if (distance / 60 > 0 && distance / 60 < 60) {
				timeago = distance / 60 + "分钟前";
			} else if (distance / 3600 > 0 && distance / 3600 < 24) {
				timeago = distance / 3600 + "小时前";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeago;
	}
}
