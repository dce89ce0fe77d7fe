/*
 * Runs one shared client for the public-notice feature. Each public method queues a Runnable on a
 * cached thread pool. The Runnable builds a Hashtable of query parameters, completes and signs it
 * through addCommonParams, calls an ApiUrls endpoint through HttpRequestManager and parses the
 * JSON reply into data objects for a callback. A reply counts as success only when it is
 * non-empty, parses and has status 1000; in most methods a finally block reports failure when that
 * did not happen. Methods that change subscriptions also update CalendarDatabase, cancel alarms,
 * broadcast a DB-change intent and post LinkItem and ReminderItem on EventBus. Callbacks run on
 * the pool thread.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.control;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.event.LinkItem;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarEventHelper;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivityLists;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeAd;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeInfo;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeSection;
import cn.ralvitor.ecalendar.tools.pubnotice.data.PointInfo;
import cn.ralvitor.ecalendar.tools.pubnotice.data.RankUser;
import cn.ralvitor.ecalendar.tools.pubnotice.data.RemindSetting;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicNoticeManager {
	/**
	 * Key under which getCards stores the last successful daily data object in
	 * HistoryCacheManager; the next getCards call reads it back before going to the network.
	 */
	public final String cacheKey = "PublicNoticeDailyCache";
	private Context context;
	private CalendarSettings settings;
	/**
	 * Created once by getInstance and then shared by every caller, so all requests go through one
	 * executor and one set of version fields.
	 */
	private static PublicNoticeManager instance;
	/**
	 * A cached pool reuses an idle thread or starts a new one for each task, so several requests
	 * can run at once and their callbacks can arrive in any order.
	 */
	private ExecutorService executor;
	private SyncSettings userAccount;
	/**
	 * These three default to empty strings, so if AppInfo fails they are still sent as "" rather
	 * than null, which a Hashtable would reject.
	 */
	private String versionCode = "";
	private String channel = "";
	private String versionName = "";
	private CalendarPreferences configManager;

	private PublicNoticeManager(Context context) {
		// Any exception while reading app info is swallowed here, so construction always completes
		// and only the version and channel values are lost.
		try {
			AppInfo appInfo = new AppInfo(context);
			versionCode = appInfo.getVersionCode() + "";
			versionName = appInfo.getVersionName();
			channel = AppInfo.getChannel(context);
		} catch (Exception e) {
		}
		this.context = context;
		this.settings = CalendarSettings.getInstance(context);
		userAccount = SyncSettings.getInstance(context);
		configManager = CalendarPreferences.getInstance(context);
		// The pool is never shut down; it lives as long as the singleton.
		executor = Executors.newCachedThreadPool();
	}

	/**
	 * Wraps the application context rather than the caller's, so the long-lived singleton does not
	 * hold on to an Activity.
	 */
	public static PublicNoticeManager getInstance(Context context) {
		if (instance == null)
			instance = new PublicNoticeManager(context.getApplicationContext());
		return instance;
	}

	/**
	 * In the logged-in paths true means the server answered status 1000; in the not-logged-in
	 * paths of subscribeNotice and removeNotice it reflects only the local database work.
	 */
	public interface ResultCallback {
		void onResult(boolean result);
	}

	/**
	 * type is 0 for cards read from the cache, 1 for freshly downloaded cards and 3 for the
	 * closing call, which always has null cards.
	 */
	public interface CardListCallback {
		void onCards(boolean result, ArrayList<NoticeSection> cards, int type);
	}

	/**
	 * hasMore comes from has_more and is 0 when absent; page echoes the requested page, or 0 on
	 * failure.
	 */
	public interface CategoryCallback {
		void onCategories(boolean result, ArrayList<NoticeAd> cards, int hasMore, int page);
	}

	/**
	 * On failure the page argument is 1, not 0 as in CategoryCallback.
	 */
	public interface ReminderCallback {
		void onReminders(boolean result, ArrayList<NoticeActivity> noticeInfos, int hasMore, int page);
	}

	public interface ReminderListCallback {
		void onReminderLists(boolean result, NoticeActivityLists lists);
	}

	public interface DetailCallback {
		void onDetail(boolean result, NoticeInfo notice);
	}

	/**
	 * pageSize and totalCount come from page_size and total_count in the reply and are 0 when
	 * absent.
	 */
	public interface RankListCallback {
		void onRanks(boolean result, int page, int pageSize, int totalCount, ArrayList<RankUser> ranks);
	}

	/**
	 * page is the value the server returns, not the one requested.
	 */
	public interface PostListCallback {
		void onPosts(boolean result, int page, int totalCount, ArrayList<Comment> posts);
	}

	/**
	 * code is the server's status, or 1007 when no status could be read.
	 */
	public interface ChallengeCallback {
		void onChallenge(boolean result, PointInfo info, int code);
	}

	// Adds the device, account and app parameters and finally the request signature.
	private void addCommonParams(Hashtable<String, String> hashtable) {
		try {
			// devid is the MD5 of IMEI, MAC address and IMSI joined together; string concatenation
			// turns a null part into the text "null" instead of failing.
			String deviceId = UiUtils.md5((settings.getImei() + settings.getMacAddress() + settings.getImsi()).getBytes());
			// The auth token is the account password, platform and stored device id packed into
			// JSON and encoded with CryptoUtil.
			JSONObject jobj = new JSONObject();
			jobj.put("acctk", userAccount.getPassword());
			jobj.put("up", "ANDROID");
			jobj.put("device", userAccount.getDeviceId());
			String auth_token = CryptoUtil.encode(jobj.toString().getBytes());
			hashtable.put("app_key", "YOUR_APP_KEY");
			hashtable.put("app_ts", System.currentTimeMillis() + "");
			// Hashtable rejects null values with NullPointerException, which the JSONException
			// handler below does not catch.
			hashtable.put("uid", userAccount.getAccount());
			hashtable.put("devid", deviceId);
			hashtable.put("auth_token", auth_token);
			hashtable.put("ver_code", versionCode);
			hashtable.put("ver_name", versionName);
			hashtable.put("channel", channel);
			hashtable.put("city_key", CalendarSettings.getInstance(context).getLocationJson().optString("cityKey1", ""));
			// The shared HTTP parameters are added before signing, so the sign is computed over
			// the same table that is sent.
			HttpRequestManager.addCommonParams(ApplicationManager.appContext, hashtable);
			// buildSign receives the finished table, which is why every caller puts its own
			// parameters before calling addCommonParams rather than after.
			hashtable.put("app_sign", UiUtils.buildSign(hashtable));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getCards(CardListCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				// Column 1 of each local public-notice row is a notice id; the list lets
				// NoticeSection.parseJson tell which cards the user already has.
				ArrayList<Long> otherIds = new ArrayList<Long>();
				Cursor otherCursor = CalendarDatabase.getInstance(context).queryPublicNoticeCount();
				// The count check is required because the do-while reads a row before testing
				// moveToNext.
				if (otherCursor != null && otherCursor.getCount() > 0) {
					otherCursor.moveToFirst();
					do {
						otherIds.add(otherCursor.getLong(1));
					} while (otherCursor.moveToNext());
				}
				if (otherCursor != null) {
					otherCursor.close();
				}
				ArrayList<NoticeSection> oldCards = new ArrayList<NoticeSection>();
				ArrayList<NoticeSection> newCards = new ArrayList<NoticeSection>();
				HistoryCacheManager historyManager = HistoryCacheManager.getInstance(context);
				// The cached copy is parsed and delivered first with type 0, so the screen can
				// fill in before the network call returns.
				Cursor cursor = historyManager.queryHistory(cacheKey);
				if (cursor != null && cursor.moveToFirst()) {
					// Column 2 of the history row holds the stored JSON text.
					String json = cursor.getString(2);
					try {
						JSONObject obj = new JSONObject(json);
						JSONArray cards = obj.optJSONArray("cards");
						if (cards != null && cards.length() > 0) {
							for (int i = 0; i < cards.length(); i++) {
								NoticeSection section = new NoticeSection();
								section.parseJson(cards.optJSONObject(i), otherIds);
								oldCards.add(section);
							}
							if (null != callback) {
								callback.onCards(true, oldCards, 0);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (cursor != null)
					cursor.close();
				Hashtable<String, String> hashtable = new Hashtable<>();
				hashtable.put("platform", "ANDROID");
				hashtable.put("lon", settings.getLocationJson().optString("lon", ""));
				hashtable.put("lat", settings.getLocationJson().optString("lat", ""));
				hashtable.put("os_version", UiUtils.getOsVersion() + "");
				addCommonParams(hashtable);
				String responseStr = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.reminderDailyUrl, hashtable);
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							JSONObject dataObj = responseObj.optJSONObject("data");
							// The whole data object replaces the cache on every status-1000 reply,
							// even one with no cards.
							historyManager.saveHistory(cacheKey, dataObj + "", System.currentTimeMillis());
							JSONArray cards = dataObj.optJSONArray("cards");
							if (cards != null && cards.length() > 0) {
								for (int i = 0; i < cards.length(); i++) {
									NoticeSection section = new NoticeSection();
									section.parseJson(cards.optJSONObject(i), otherIds);
									newCards.add(section);
									// suc becomes true only if at least one card was parsed from
									// the fresh reply.
									suc = true;
								}
								if (null != callback) {
									callback.onCards(true, newCards, 1);
								}
							}
						}

					}
				} catch (Exception e) {

				} finally {
					// This closing call fires on every path, including success. Example: with 2
					// cached cards and 3 fresh ones the callback sees onCards(true, 2 items, 0),
					// then onCards(true, 3 items, 1), then onCards(true, null, 3). With no cache
					// and a failed request only onCards(false, null, 3) arrives.
					if (callback != null)
						callback.onCards(suc, null, 3);
				}

			}
		});
	}

	public void getCategories(final int page, CategoryCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				boolean suc = false;
				ArrayList<NoticeAd> catgs = new ArrayList<NoticeAd>();
				Hashtable<String, String> hashtable = new Hashtable<>();
				hashtable.put("page", page + "");
				addCommonParams(hashtable);
				String responseStr = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.reminderCatgsUrl, hashtable);
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							JSONObject dataObj = responseObj.optJSONObject("data");
							if (dataObj != null) {
								int hasMore = dataObj.optInt("has_more", 0);
								JSONArray cArray = dataObj.optJSONArray("catgs");
								if (cArray != null && cArray.length() > 0) {
									for (int i = 0; i < cArray.length(); i++) {
										NoticeAd ad = new NoticeAd();
										ad.parseJson(cArray.optJSONObject(i));
										catgs.add(ad);
									}
								}
								// Success is set before the callback and needs only a data object,
								// so an empty catgs array still yields onCategories(true, empty
								// list, hasMore, page).
								suc = true;
								if (null != callback) {
									callback.onCategories(true, catgs, hasMore, page);
								}
							}

						}

					}
				} catch (Exception e) {

				} finally {
					// Because suc is already true, an exception thrown inside the callback does
					// not produce a second, failing call.
					if (!suc && callback != null)
						callback.onCategories(false, null, 0, 0);

				}

			}
		});
	}

	public void getReminders(final long catgId, final int page, ReminderCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				boolean suc = false;
				ArrayList<Long> local_ids = new ArrayList<>();
				// Same local-id lookup as getCards, repeated on every page request so each page
				// reflects the current local subscriptions.
				Cursor noticeCursor = CalendarDatabase.getInstance(context).queryPublicNoticeCount();
				if (noticeCursor != null && noticeCursor.getCount() > 0) {
					noticeCursor.moveToFirst();
					do {
						long localId = noticeCursor.getLong(1);
						local_ids.add(localId);
					} while (noticeCursor.moveToNext());
				}
				if (noticeCursor != null)
					noticeCursor.close();
				ArrayList<NoticeActivity> noticeInfos = new ArrayList<>();
				Hashtable<String, String> hashtable = new Hashtable<>();
				hashtable.put("page", page + "");
				addCommonParams(hashtable);
				// The category id is formatted into the URL path; only the page goes in the query
				// parameters.
				String responseStr = HttpRequestManager.getInstance().getWithParamMap(String.format(ApiUrls.reminderCatgRemindersUrl, catgId + ""), hashtable);
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							JSONObject dataObj = responseObj.optJSONObject("data");
							if (dataObj != null) {
								int hasMore = dataObj.optInt("has_more", 0);
								JSONArray cArray = dataObj.optJSONArray("reminders");
								if (cArray != null && cArray.length() > 0) {
									for (int i = 0; i < cArray.length(); i++) {
										NoticeActivity notice = new NoticeActivity();
										notice.parseJson(cArray.optJSONObject(i));
										// Already subscribed locally: mark it and count this user in
										if(local_ids.size()>0&&local_ids.contains(notice.id)){
											notice.state = 1;
											notice.ptcpCount++;
										}
										noticeInfos.add(notice);
									}
								}
								suc = true;
								if (null != callback) {
									callback.onReminders(true, noticeInfos, hasMore, page);
								}
							}

						}

					}
				} catch (Exception e) {

				} finally {
					if (!suc && callback != null)
						callback.onReminders(false, null, 0, 1);
				}

			}
		});
	}

	public void getMyReminders(final ReminderListCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				NoticeActivityLists lists = new NoticeActivityLists();
				Hashtable<String, String> hashtable = new Hashtable<>();
				addCommonParams(hashtable);
				// The account is part of the URL path, so this request targets the logged-in
				// user's own list.
				String responseStr = HttpRequestManager.getInstance().getWithParamMap(String.format(ApiUrls.reminderUserRemindersUrl, userAccount.getAccount()), hashtable);
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							JSONObject dataObj = responseObj.optJSONObject("data");
							if (dataObj != null) {
								// In-progress reminders go to activities and finished ones to
								// finishedActivities; a missing array just leaves that list empty.
								JSONArray doingArray = dataObj.optJSONArray("doing_reminders");
								if (doingArray != null && doingArray.length() > 0) {
									for (int i = 0; i < doingArray.length(); i++) {
										NoticeActivity notice = new NoticeActivity();
										notice.parseJson(doingArray.optJSONObject(i));
										lists.activities.add(notice);
									}
								}
								JSONArray finishedArray = dataObj.optJSONArray("done_reminders");
								if (finishedArray != null && finishedArray.length() > 0) {
									for (int i = 0; i < finishedArray.length(); i++) {
										NoticeActivity notice = new NoticeActivity();
										notice.parseJson(finishedArray.optJSONObject(i));
										lists.finishedActivities.add(notice);
									}
								}
								suc = true;
								if (null != callback) {
									callback.onReminderLists(true, lists);
								}
							}
						}

					}
				} catch (Exception e) {

				} finally {
					if (!suc && callback != null)
						callback.onReminderLists(false, null);
				}

			}
		});
	}

	public void getReminderDetail(final long reminderId, final DetailCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				Hashtable<String, String> hashtable = new Hashtable<>();
				addCommonParams(hashtable);
				String responseStr = HttpRequestManager.getInstance().getWithParamMap(String.format(ApiUrls.reminderDetailUrl, reminderId + ""), hashtable);
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							JSONObject dataObj = responseObj.optJSONObject("data");
							if (dataObj != null) {
								NoticeInfo noticeInfo = new NoticeInfo();
								// The notice is built from the nested detail object, not from data
								// itself.
								noticeInfo.parseJson(dataObj.optJSONObject("detail"));
								if (null != callback) {
									callback.onDetail(true, noticeInfo);
								}
								// suc is set after the callback here, so if the callback throws,
								// the catch swallows it and the finally block then calls
								// onDetail(false, null) as well.
								suc = true;
							}

						}

					}
				} catch (Exception e) {

				} finally {
					if (!suc && callback != null)
						callback.onDetail(false, null);
				}
			}
		});
	}

	public void getRanks(final long reminderId, final int page, final int orderType, RankListCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				ArrayList<RankUser> ranks = new ArrayList<>();
				Hashtable<String, String> hashtable = new Hashtable<>();
				hashtable.put("page", page + "");
				// The caller's orderType is sent under the parameter name type.
				hashtable.put("type", orderType + "");
				addCommonParams(hashtable);
				String responseStr = HttpRequestManager.getInstance().getWithParamMap(String.format(ApiUrls.reminderPunchRanksUrl, reminderId + ""), hashtable);
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							JSONObject dataObj = responseObj.optJSONObject("data");
							if (dataObj != null) {
								JSONArray cArray = dataObj.optJSONArray("ranks");
								if (cArray != null && cArray.length() > 0) {
									for (int i = 0; i < cArray.length(); i++) {
										RankUser rank = new RankUser();
										rank.parseJson(cArray.optJSONObject(i));
										ranks.add(rank);
									}
								}
								int pageSize = dataObj.optInt("page_size");
								int totalCount = dataObj.optInt("total_count");
								if (null != callback) {
									callback.onRanks(true, page, pageSize, totalCount, ranks);
								}
								// As in getReminderDetail, suc follows the callback, so a throwing
								// callback leads to a further failure call.
								suc = true;
							}

						}

					}
				} catch (Exception e) {

				} finally {
					if (!suc && callback != null)
						callback.onRanks(false, 0, 0, 0, null);
				}

			}
		});
	}

	public void getPosts(final long actId, final int page, final int orderType, PostListCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				ArrayList<Comment> posts = new ArrayList<>();
				Hashtable<String, String> hashtable = new Hashtable<>();
				// The post id and the version code go in as query parameters. vercode is sent in
				// addition to the ver_code that addCommonParams adds.
				hashtable.put("post_id", actId + "");
				hashtable.put("page", page + "");
				hashtable.put("vercode", versionCode);
				hashtable.put("order_type", orderType + "");
				addCommonParams(hashtable);
				String responseStr = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.commentListUrl, hashtable);
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							// Unlike the other endpoints, total, page and the data array sit at
							// the top level of the reply rather than inside a data object.
							int totalCount = responseObj.optInt("total");
							int p = responseObj.optInt("page");
							JSONArray cArray = responseObj.optJSONArray("data");
							if (cArray != null && cArray.length() > 0) {
								for (int i = 0; i < cArray.length(); i++) {
									Comment post = new Comment();
									post.parseJson(cArray.optJSONObject(i));
									posts.add(post);
								}
							}
							if (null != callback) {
								callback.onPosts(true, p, totalCount, posts);
							}
							suc = true;

						}

					}
				} catch (Exception e) {
				} finally {
					if (!suc &&null!= callback)
						callback.onPosts(false, 0,0, null);
				}

			}
		});
	}

	public void submitData(final JSONObject obj, ResultCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				Hashtable<String, String> hashtable = new Hashtable<>();
				addCommonParams(hashtable);
				// The JSON object is sent as the POST body as its string form, to the batch-add
				// URL for the current account.
				String responseStr = HttpRequestManager.getInstance().requestPost(String.format(ApiUrls.reminderBatchAddUrl, userAccount.getAccount()), hashtable, obj + "");
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							suc = true;
							if (null != callback) {
								callback.onResult(true);
							}

						}

					}
				} catch (Exception e) {

				} finally {
					if (!suc &null!= callback)
						callback.onResult(false);
				}

			}
		});
	}

	/**
	 * Fire-and-forget: there is no callback, and the server reply is only logged.
	 */
	public void addNoticeNoLogin(final String id) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Hashtable<String, String> hashtable = new Hashtable<>();
				addCommonParams(hashtable);
				String responseStr = HttpRequestManager.getInstance().requestGet(String.format(ApiUrls.reminderDeviceAddUrl, userAccount.getDeviceId(), id), hashtable);
				UiUtils.log("addNoticeNoLogin result->" + responseStr);

			}
		});
	}

	public void subscribeNotice(final NoticeActivity activity, final Activity act, ResultCallback callback) {
		// An empty account selects the offline path: save locally first, then tell the server
		// about the device subscription.
		if (TextUtils.isEmpty(userAccount.getAccount())) {
			// Not logged in: store the notice locally and register it for this device
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// A notice without reminder times is refused with onResult(false) and nothing
					// is saved or sent.
					if (activity.remind == null || activity.remind.remindTimes == null || activity.remind.remindTimes.length() == 0) {
						if (null != callback)
							callback.onResult(false);
						return;
					}
					// The start time is the moment of subscribing and the period is fixed at 21,
					// matching the value the logged-in path sets.
					activity.actionStartTime = System.currentTimeMillis();
					activity.period = 21;
					// The second argument is 0 on this path and 1 on the logged-in path.
					CalendarDatabase.getInstance(act).saveNotice(activity,0);
					// Success is reported before the network call, so the outcome of the device
					// registration below never reaches the caller.
					if (null != callback)
						callback.onResult(true);
					EventBus.getDefault().post(new LinkItem());
					Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
					act.sendBroadcast(intent);
					// ReminderItem is posted from the UI thread, whereas LinkItem above is posted
					// from the pool thread.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ReminderItem reminderItem = new ReminderItem(0);
							EventBus.getDefault().post(reminderItem);
						}
					});
					// The server registration comes after the local save; if it fails, the local
					// copy stays and the reply is only logged.
					Hashtable<String, String> hashtable = new Hashtable<>();
					addCommonParams(hashtable);
					// The device-add URL here uses the account's stored device id, the same one
					// addNoticeNoLogin uses.
					String responseStr = HttpRequestManager.getInstance().requestGet(String.format(ApiUrls.reminderDeviceAddUrl, userAccount.getDeviceId(), activity.id + ""), hashtable);
					UiUtils.log("PUBLIC_NOTICE_NOLOGIN_ADD result:" + responseStr);
				}
			});
		} else
			executor.execute(new Runnable() {
				@Override
				public void run() {
					boolean suc = false;
					Hashtable<String, String> hashtable = new Hashtable<>();
					addCommonParams(hashtable);
					// The logged-in path saves nothing locally until the server accepts the
					// subscription.
					String responseStr = HttpRequestManager.getInstance().requestGet(String.format(ApiUrls.reminderAddUrl, userAccount.getAccount(), activity.id + ""), hashtable);
					try {
						if (!TextUtils.isEmpty(responseStr)) {
							JSONObject responseObj = new JSONObject(responseStr);
							if (responseObj.optInt("status") == 1000) {
								JSONObject dataObj = responseObj.optJSONObject("data");
								if (dataObj != null) {
									long startTime = dataObj.optLong("action_start_time");
									String actText = dataObj.optString("act_text", "");
									// The callback gets true before the local save. Since suc is
									// set right after, a later failure in saving or broadcasting
									// does not trigger a failure call.
									if (null != callback) {
										callback.onResult(true);
									}
									EventBus.getDefault().post(new LinkItem());
									suc = true;
									try {
										// A time_setting from the server replaces the notice's
										// reminder settings; if it is missing or fails to parse,
										// the settings passed in by the caller are kept.
										String remindSetting = dataObj.optString("time_setting");
										if (!TextUtils.isEmpty(remindSetting)) {
											RemindSetting setting = new RemindSetting();
											setting.parseJson(new JSONObject(remindSetting));
											activity.remind = setting;
										}
									} catch (Exception e) {
									}
									// optLong yields 0 when the reply has no action_start_time.
									activity.actionStartTime = startTime;
									activity.actText = actText;
									activity.period = 21;
									CalendarDatabase.getInstance(act).saveNotice(activity,1);
									Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
									act.sendBroadcast(intent);
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ReminderItem reminderItem = new ReminderItem(0);
											EventBus.getDefault().post(reminderItem);
										}
									});
								}

							}

						}
					} catch (Exception e) {
					} finally {
						if (!suc && null!=callback)
							callback.onResult(false);
					}

				}
			});
	}

	public void removeNotice(final long id, final Activity act, ResultCallback callback) {
		// Without an account the notice is removed locally only, and the callback always gets
		// true.
		if (TextUtils.isEmpty(userAccount.getAccount())) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Pending alarms for the notice are cancelled before its row is deleted from
					// the database.
					CalendarEventHelper.cancelEventAlarms(act, id);
					CalendarDatabase.getInstance(act).deleteMoreTool(id);
					if (null != callback)
						callback.onResult(true);
					EventBus.getDefault().post(new LinkItem());
					Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
					act.sendBroadcast(intent);
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ReminderItem reminderItem = new ReminderItem(0);
							EventBus.getDefault().post(reminderItem);
						}
					});
				}
			});
		} else
			executor.execute(new Runnable() {
				@Override
				public void run() {
					boolean suc = false;
					Hashtable<String, String> hashtable = new Hashtable<>();
					addCommonParams(hashtable);
					// With an account, local alarms and data are removed only after the server
					// confirms the cancel with status 1000.
					String responseStr = HttpRequestManager.getInstance().requestGet(String.format(ApiUrls.reminderCancelUrl, userAccount.getAccount(), id + ""), hashtable);
					try {
						if (!TextUtils.isEmpty(responseStr)) {
							JSONObject responseObj = new JSONObject(responseStr);
							if (responseObj.optInt("status") == 1000) {
								if (null != callback) {
									callback.onResult(true);
								}
								suc = true;
								CalendarEventHelper.cancelEventAlarms(act, id);
								CalendarDatabase.getInstance(act).deleteMoreTool(id);
								Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
								act.sendBroadcast(intent);
								EventBus.getDefault().post(new LinkItem());
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ReminderItem reminderItem = new ReminderItem(0);
										EventBus.getDefault().post(reminderItem);
									}
								});

							}

						}
					} catch (Exception e) {
					} finally {
						if (!suc &&null!= callback)
							callback.onResult(false);
					}
				}
			});

	}

	public void updateNoticeSettings(final long id, final Activity act, final JSONObject timeObject, ResultCallback callback) {
		// No login check is made here; the URL is always formatted with getAccount(), whatever its
		// value.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				Hashtable<String, String> hashtable = new Hashtable<>();
				addCommonParams(hashtable);
				String responseStr = HttpRequestManager.getInstance().requestPost(String.format(ApiUrls.reminderSettingUrl, userAccount.getAccount(), id + ""), hashtable, timeObject + "");
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						if (responseObj.optInt("status") == 1000) {
							if (null != callback) {
								callback.onResult(true);
							}
							suc = true;
							// Existing alarms are cancelled before the new time settings are
							// written, so the old schedule does not stay active alongside the new
							// one.
							CalendarEventHelper.cancelEventAlarms(act, id);
							CalendarDatabase.getInstance(act).updateNoticeSetting(id, timeObject);
							Intent intent = new Intent("cn.ralvitor.ecalendar.play_ACTION_PUBLIC_NOTICE_DB_CHANGE");
							act.sendBroadcast(intent);
							EventBus.getDefault().post(new LinkItem());
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ReminderItem reminderItem = new ReminderItem(0);
									EventBus.getDefault().post(reminderItem);
								}
							});
						}

					}
				} catch (Exception e) {
				} finally {
					if (!suc && null!=callback)
						callback.onResult(false);
				}

			}
		});
	}

	public void fetchChallenge(final long id, final int newChallenge, ChallengeCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean suc = false;
				Hashtable<String, String> hashtable = new Hashtable<>();
				// The newChallenge parameter is sent only when the value is 1; any other value
				// leaves it out.
				if (newChallenge == 1) {
					hashtable.put("newChallenge", newChallenge + "");
				}
				addCommonParams(hashtable);
				String responseStr = HttpRequestManager.getInstance().requestGet(String.format(ApiUrls.reminderPunchUrl, userAccount.getAccount(), id + ""), hashtable);
				// 1007 stays as the reported code when the reply is empty or not valid JSON;
				// otherwise the server's status replaces it. Example: a reply of {"status":2001}
				// ends in onChallenge(false, null, 2001).
				int code = 1007;
				try {
					if (!TextUtils.isEmpty(responseStr)) {
						JSONObject responseObj = new JSONObject(responseStr);
						// optInt gives 0 when the reply has no status field, so the failure call
						// then reports code 0.
						code = responseObj.optInt("status");
						if (code == 1000) {
							JSONObject dataObj = responseObj.optJSONObject("data");
							if (dataObj != null) {
								PointInfo pointInfo = new PointInfo();
								pointInfo.parseJson(dataObj);
								suc = true;
								if (null != callback) {
									callback.onChallenge(suc, pointInfo, code);
								}
							}

						}

					}
				} catch (Exception e) {

				} finally {
					if (!suc && null!=callback)
						callback.onChallenge(false, null, code);
				}

			}
		});
	}

}
