/*
 * Pushes single settings to the server and pulls the full settings set back, each on a new
 * background thread. Both requests build a Hashtable of platform, device id and the sync password.
 * Common parameters are added, and a signature over everything added so far goes in last. A
 * fetched config updates the week start, the huangli string that UserInfoSync later parses as a
 * UserProfile, and the cycle data. It then raises UserInfoSync's refresh flag and broadcasts two
 * update intents.
 */
package cn.ralvitor.ecalendar.settings;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.event.MenstrualCycleChangedEvent;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.mc.MenstrualCycleManager;

import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSyncManager {

	private static ConfigSyncManager instance = null;
	Handler handler = new Handler();

	/**
	 * Creates the single instance on the first call and returns that same object on later calls.
	 */
	public static ConfigSyncManager getInstance() {
		if (instance == null) {
			instance = new ConfigSyncManager();
		}
		return instance;
	}

	/**
	 * 将配置同步给服务端
	 * 
	 * @param key
	 *            要同步的key
	 * @param value
	 *            要同步的值
	 */
	public void uploadConfig(final String key, final String value) {
		// The request runs off the caller's thread. The value returned by requestGet is not read,
		// so the caller learns nothing about success or failure.
		new Thread() {
			@Override
			public void run() {
				super.run();
				SyncSettings syncSettings = SyncSettings.getInstance(ApplicationManager.appContext);
				Hashtable<String, String> ht = new Hashtable<String, String>();
				ht.put("up", "ANDROID");
				ht.put("device", syncSettings.getDeviceId());
				ht.put("acctk", syncSettings.getPassword());
				ht.put("key", key);
				ht.put("configValue", value);
				HttpRequestManager.addCommonParams(ApplicationManager.appContext, ht);
				// The sign covers every parameter already in the table, so it must follow
				// addCommonParams; anything put afterwards would not be covered by it.
				ht.put("app_sign", UiUtils.buildSign(ht));
				HttpRequestManager.getInstance().requestGet(ApiUrls.clientConfigSetKeyUrl, ht);
			}
		}.start();
	}

	/**
	 * 从网络获取所有的config
	 */
	public void fetchConfig() {
		new Thread() {
			@Override
			public void run() {
				super.run();

				CalendarPreferences calendarPreferences = CalendarPreferences.getInstance(ApplicationManager.appContext);
				SyncSettings syncSettings = SyncSettings.getInstance(ApplicationManager.appContext);
				CalendarSettings calendarSettings = CalendarSettings.getInstance(ApplicationManager.appContext);
				try {
					Hashtable<String, String> ht = new Hashtable<String, String>();
					ht.put("up", "ANDROID");
					ht.put("device", syncSettings.getDeviceId());
					ht.put("acctk", syncSettings.getPassword());
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, ht);
					ht.put("app_sign", UiUtils.buildSign(ht));
					String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.clientConfigGetUrl, ht);
					// An empty or null response skips all local updates, the refresh flag and the
					// broadcasts.
					if (!TextUtils.isEmpty(result)) {
						JSONObject root = new JSONObject(result);
						int realStatus = root.optInt("status");
						// Only status 1000 counts as success; any other status, or a missing data
						// or config object, leaves local settings untouched.
						if (realStatus == 1000) {
							JSONObject jsonData = root.optJSONObject("data");
							if (jsonData != null) {
								JSONObject jsonConfig = jsonData.optJSONObject("config");
								if (jsonConfig != null) {

									// The has() checks keep the local value of any key the
									// response omits; a present but non-numeric value falls back
									// to 0.
									if (jsonConfig.has("calendar_week_first")) {
										calendarSettings.setTimeMode(jsonConfig.optInt("calendar_week_first", 0));
									}

									if (jsonConfig.has("huangli")) {
										String huangli = jsonConfig.optString("huangli");
										// An empty server value is not saved, so it cannot clear
										// the local huangli profile.
										if (!TextUtils.isEmpty(huangli)) {
											calendarPreferences.setHuangLiFeedInfoNew(huangli);
										}
									}

									if (jsonConfig.has("period")) {

										JSONObject period = jsonConfig.optJSONObject("period");
										if ((period != null) && (!TextUtils.isEmpty(period.optString("ldate")))) {
											// If parseDate returns null or fewer than three parts,
											// the whole period block is dropped.
											int[] date = UiUtils.parseDate(period.optString("ldate"));
											if ((date != null) && (date.length >= 3)) {
												JSONObject data = new JSONObject();
												// values are clamped to their range and stored relative to the minimum
												int circle = period.optInt("circle", MenstrualCycleManager.DEFAULT_CYCLE_LENGTH);
												if (circle > MenstrualCycleManager.MAX_CYCLE_LENGTH)
													circle = MenstrualCycleManager.MAX_CYCLE_LENGTH;
												else if (circle < MenstrualCycleManager.CYCLE_PADDING)
													circle = MenstrualCycleManager.CYCLE_PADDING;
												data.put("cycle", circle - MenstrualCycleManager.CYCLE_PADDING);
												// A missing ldays defaults to OVULATION_MARK_LENGTH
												// and is then held between PERIOD_PADDING and
												// OVULATION_OFFSET.
												int ldays = period.optInt("ldays", MenstrualCycleManager.OVULATION_MARK_LENGTH);
												if (ldays > MenstrualCycleManager.OVULATION_OFFSET)
													ldays = MenstrualCycleManager.OVULATION_OFFSET;
												else if (ldays < MenstrualCycleManager.PERIOD_PADDING)
													ldays = MenstrualCycleManager.PERIOD_PADDING;
												data.put("period", ldays - MenstrualCycleManager.PERIOD_PADDING);
												Calendar calendar = Calendar.getInstance();
												// date holds year, 1-based month and day, while
												// Calendar months start at 0: year Y, month 3, day 5
												// becomes set(Y, 2, 5). The hour, minute and second
												// keep their values from getInstance.
												calendar.set(date[0], date[1] - 1, date[2]);
												data.put("lastDate", calendar.getTimeInMillis());
												// The event is posted only when the serialized JSON
												// differs from what is stored.
												if (!calendarSettings.getAvatarUrl().equals(data.toString())) {
													calendarSettings.setAvatarUrl(data.toString());
													EventBus.getDefault().post(new MenstrualCycleChangedEvent());
												}
											}
										}
									}

									// This is only one of two gates: the merge runs once
									// setPendingSync has also received a positive flag, and only
									// while logged in.
									UserInfoSync.getInstance().requestRefresh(1);

									// Both broadcasts go out whenever a config object is present,
									// even if no value changed.
									ApplicationManager.appContext.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE"));
									ApplicationManager.appContext.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification"));
								}
							}
						}
					}
				} catch (JSONException e) {
					// Only JSONException is caught here; it is printed and the thread ends, and
					// values already stored stay stored.
					e.printStackTrace();
				}
			}
		}.start();

	}
}
