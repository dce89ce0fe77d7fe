/*
 * Talks to the feedback service: it submits a new post, fetches a page of posts, and fetches the
 * list of feedback topics. Submitting runs on the caller's thread and returns the raw response
 * text. Both loaders start their own worker thread and pass results back through listener
 * interfaces posted on the main looper. Each request builds a Hashtable of parameters with a
 * device hash and an encoded auth token, adds the shared common parameters, and then signs the
 * map. parseFeedbackList turns post responses into FeedbackItem objects and also records the
 * paging fields in the shared instance state.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifeContentHelper;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackManager {
	/**
	 * Created eagerly, so getInstance normally returns this object; the null check only recreates
	 * it if the field has been cleared.
	 */
	private static FeedbackManager instance = new FeedbackManager();
	private String feedbackListKey = "feedBackList";
	/**
	 * Bound to the main looper, so every listener callback posted from the worker threads runs on
	 * the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written by parseFeedbackList on a worker thread. Two list loads running at once can
	 * therefore overwrite each other's values.
	 */
	private int currentPage = 0;
	/**
	 * Falls back to 1 when the response has no total field.
	 */
	private int totalPages = 0;

	public static FeedbackManager getInstance() {
		if (instance == null) {
			instance = new FeedbackManager();
		}
		return instance;
	}

	/**
	 * 提交反馈
	 */
	public String submitFeedback(Context context, String content, String cover, String coverWidth,
			String coverHeight, String attachmentAddress, String callbackUrl, int feedbackType, String contact) {
		String result = "";
		SyncSettings settings = SyncSettings.getInstance(context.getApplicationContext());
		CalendarSettings extendSettings = CalendarSettings.getInstance(context.getApplicationContext());
		// The device hash is the MD5 of IMEI, MAC address and IMSI joined in that order, so the
		// same three values always give the same devid.
		String source = extendSettings.getImei() + extendSettings.getMacAddress() + extendSettings.getImsi();
		String devid = UiUtils.md5(source.getBytes());
		PackageManager manager = context.getPackageManager();
		PackageInfo pi = null;
		// If the package lookup fails, the stack trace is printed and pi stays null.
		try {
			pi = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			JSONObject jo = new JSONObject();
			jo.put("acctk", settings.getPassword());
			jo.put("up", "ANDROID");
			jo.put("device", settings.getDeviceId());
			// The auth token is the encoded JSON of the account token, the platform name and the
			// device id; its exact form depends on CryptoUtil.encode.
			String auth_token = CryptoUtil.encode(jo.toString().getBytes());
			// Hashtable rejects null values with NullPointerException, and only JSONException is
			// caught here, so content, cover, attachmentAddress and the account must not be null.
			// coverWidth and coverHeight can be null because "" + null yields the text "null".
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("app_key", "YOUR_APP_KEY");
			params.put("app_ts", "" + System.currentTimeMillis());
			params.put("devid", devid);
			params.put("auth_token", auth_token);
			params.put("uid", settings.getAccount());
			params.put("content", content);
			params.put("cover", cover);
			params.put("cover_width", "" + coverWidth);
			params.put("cover_height", "" + coverHeight);
			params.put("attachment_address", attachmentAddress);
			params.put("locale", "zh_CN");
			params.put("local_svc_version", "" + pi.versionCode);
			// Optional fields are added only when non-empty, which also keeps null out of the
			// Hashtable.
			if(!TextUtils.isEmpty(callbackUrl)) {
				params.put("log_url", callbackUrl);
			}
			params.put("client_info", UiUtils.getClientInfo(ApplicationManager.appContext));
			if (!TextUtils.isEmpty(contact)) {
				params.put("contact", contact);
			}
			params.put("feedback_type", String.valueOf(feedbackType));
			// Common parameters go in before signing so the signature covers them; app_sign is
			// computed over the map as it stands and then inserted.
			HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);
			params.put("app_sign", UiUtils.buildSign(params));
			// The logged signature is recomputed after app_sign is already in the map, so it is
			// built from one more entry than the value that is sent.
			UiUtils.logSign(UiUtils.buildSign(params));
			// Runs on the caller's thread, so this call blocks until requestGet returns; a JSON
			// error leaves the empty string as the result.
			result = HttpRequestManager.getInstance()
					.requestGet(ApiUrls.feedbackPublishUrl, params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 加载反馈列表
	 */
	public void loadFeedbackList(final int requestId, final Context context, final int page, 
			final FeedbackListListener listener, final boolean forceRefresh) {
		// Each call starts a new thread. requestId is passed back unchanged so the caller can tell
		// which load a callback belongs to when several overlap.
		new Thread() {
			public void run() {
				try {
					SyncSettings settings = SyncSettings.getInstance(context.getApplicationContext());
					CalendarSettings syncSettings = CalendarSettings.getInstance(context.getApplicationContext());
					String source = syncSettings.getImei() + syncSettings.getMacAddress() + syncSettings.getImsi();
					String devid = UiUtils.md5(source.getBytes());
					PackageManager manager = context.getPackageManager();
					// Unlike submitFeedback, a failed package lookup here throws into the catch
					// below and ends in onError with -1.
					PackageInfo pi = manager.getPackageInfo(context.getPackageName(), 0);

					JSONObject jo = new JSONObject();
					jo.put("acctk", settings.getPassword());
					jo.put("up", "ANDROID");
					jo.put("device", settings.getDeviceId());
					String auth_token = CryptoUtil.encode(jo.toString().getBytes());
					Hashtable<String, String> params = new Hashtable<String, String>();
					params.put("app_key", "YOUR_APP_KEY");
					params.put("app_ts", "" + System.currentTimeMillis());
					params.put("devid", devid);
					params.put("auth_token", auth_token);
					params.put("uid", settings.getAccount());
					params.put("page", "" + page);
					params.put("locale", "zh_CN");
					params.put("local_svc_version", "" + pi.versionCode);

					HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);
					params.put("app_sign", UiUtils.buildSign(params));
					
					String json = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.feedbackListUrl, params);
					JSONObject obj = new JSONObject(json);
					// A missing status reads as 0. Only 1000 counts as success; any other value is
					// passed to onError as the error code.
					final int status = obj.optInt("status", 0);
					if (status == 1000) {
						// The JSON is parsed a second time here; the paging values posted below
						// are read from this response alone.
						final ArrayList<FeedbackItem> feedbackList = parseFeedbackList(json);
						// Example: a response with page 3 and no total field reports loadedPage 3
						// and loadedTotal 1.
						final int loadedPage = obj.optInt("page", 1);
						final int loadedTotal = obj.optInt("total", 1);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onLoaded(requestId, feedbackList, loadedPage, loadedTotal);
							}
						});
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onError(requestId, status);
							}
						});
					}
				} catch (Exception e) {
					// Any failure, including network, JSON or package lookup errors, is reported
					// as error code -1.
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(requestId, -1);
						}
					});

				}
			}

		}.start();
	}

	/**
	 * Builds items only when status is 1000; otherwise it returns an empty list, though the paging
	 * fields are updated first. The try wraps the whole loop, so an exception on one entry ends
	 * parsing and returns the items built so far. For example, if the third entry's
	 * attachment_address is malformed JSON, only the first two are returned.
	 */
	private ArrayList<FeedbackItem> parseFeedbackList(String json) {
		ArrayList<FeedbackItem> itemList = new ArrayList<FeedbackItem>();
		try {
			JSONObject obj = new JSONObject(json);
			currentPage = obj.optInt("page", 1);
			totalPages = obj.optInt("total", 1);
			int stat = obj.optInt("status");
			if (stat != 1000) {
				return itemList;
			}
			JSONArray array = obj.optJSONArray("data");
			int size = 0;
			size = (array != null ? array.length() : 0);
			for (int i = 0; i < size; i++) {
				JSONObject o = array.getJSONObject(i);
				FeedbackItem tmpItem = new FeedbackItem();
				String type = o.optString("type", "");
				FeedbackItem item = tmpItem;
				item.id = o.optInt("id", 0);
				item.type = type;
				// RTEXT entries take their text from summary and PHOTO entries from content; any
				// other type is skipped and never reaches the list.
				if (item.type.equals("RTEXT")) {
					item.content = o.optString("summary", "");
				} else if(item.type.equals("PHOTO")){
					item.content = o.optString("content", "");
				} else {
					continue;
				}

				JSONObject user = o.optJSONObject("user");
				if (user != null) {
					item.nickname = user.optString("nick", "");
					item.avatarUrl = user.optString("avatar", "");
					item.lastUserNick = user.optString("last_user_nick", "");
					item.lastUserAvatar = user.optString("last_user_avatar", "");
					item.lastUserTag = user.optString("last_user_tag", "");
				}

				JSONObject cover = o.optJSONObject("cover");
				if (cover != null) {
					item.coverUrl = cover.optString("url", "");
				}

				// attachment_address holds a JSON document as a string, which is parsed again to
				// read its img array of URLs.
				String attachments = o.optString("attachment_address", "");
				if (!TextUtils.isEmpty(attachments)) {
					JSONObject obj1 = new JSONObject(attachments);
					JSONArray imgsArray = obj1.optJSONArray("img");
					int imgsSize = 0;
					imgsSize = (imgsArray != null ? imgsArray.length() : 0);
					for (int j = 0; j < imgsSize; j++) {
						String imgUrl = imgsArray.getString(j);
						item.images.add(imgUrl);
					}
				}
				item.shareLink = o.optString("share_link", "");
				item.goOutUrl = o.optString("go_out", "");
				item.createTime = o.optString("create_time", "");
				// Runs after content and goOutUrl are set, because the linked text is built from
				// both.
				item.richParts = LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, item.content, item.goOutUrl);
				
				JSONObject stats = o.optJSONObject("stats");
				if (stats != null) {
					item.commentCount = stats.optInt("comments", 0);
				}
				item.isMine = o.optInt("is_my_post", 0);
				item.gdtDisplay = o.optInt("gdt_display", 0);
				item.callbackData = o.optString("callbackData", "");
				
				// Fall back to the cover when there are no attached images
				if(item.images.size() == 0 && !TextUtils.isEmpty(item.coverUrl)) {
					item.images.add(item.coverUrl);
				}
				// Keeps the whole source object, so fields not copied above can still be read from
				// the item later.
				item.rawJson = o;
				itemList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemList;
	}

	/**
	 * 加载反馈类型列表
	 */
	public void loadFeedbackTypes(final Context context, final FeedbackTopicListener listener) {
		// Fetches topics with only the common parameters and no signature. Every outcome other
		// than a non-empty list, errors included, ends in onEmpty.
		new Thread() {
			public void run() {
				super.run();
				try {
					Hashtable<String, String> params = new Hashtable<String, String>();
					HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);
					String json = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.feedbackTypeListUrl, params);
					JSONObject obj = new JSONObject(json);
					int status = obj.optInt("status", 0);
					if (status == 1000) {
						// data is read with optString and parsed again, which accepts it either as
						// a nested object or as a JSON-encoded string. A missing list leaves array
						// null, which throws inside the try and ends in onEmpty.
						obj = new JSONObject(obj.optString("data"));
						JSONArray array = obj.optJSONArray("list");
						final ArrayList<FeedbackTopic> types = new ArrayList<FeedbackTopic>();
						for (int i = 0; i < array.length(); i++) {
							FeedbackTopic type = new FeedbackTopic();
							// Each entry is serialized back to text and parsed by the topic
							// itself.
							type.parseFromJson(array.get(i).toString());
							types.add(type);
						}
						if (types != null && types.size() > 0) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onLoaded(types);
								}
							});
						} else {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onEmpty();
								}
							});
						}
					} else {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onEmpty();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onEmpty();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * One feedback post as shown in the list. String fields default to empty rather than null, so
	 * they can be displayed without checks.
	 */
	public static class FeedbackItem {
		public int id = 0;
		public String avatarUrl = "";
		public String nickname = "";
		public String lastUserNick = "";
		public String lastUserAvatar = "";
		public String lastUserTag = "";
		public String coverUrl = "";
		public String content = "";
		/**
		 * Stays null until parseFeedbackList fills it from the content text.
		 */
		public ArrayList<CharSequence> richParts = null;
		public String shareLink = "";
		public String goOutUrl = "";
		public String createTime = "";
		/**
		 * Holds the attachment image URLs, or only the cover URL when there are none.
		 */
		public ArrayList<String> images = new ArrayList<String>();
		public int commentCount = 0;
		public int isMine = 0; //反馈（帖子）是否为我的
		public int gdtDisplay = 0; //广点通
		public String type = "PHOTO";
		public String callbackData = "";
		protected JSONObject rawJson;
	}
	public interface FeedbackListListener{
		void onLoaded(int requestId, ArrayList<FeedbackItem> items, int currentPage, int totalPages);

		void onError(int requestId, int errorCode);
	}

	public interface FeedbackTopicListener {
		void onLoaded(ArrayList<FeedbackTopic> types);

		void onEmpty();
	}

	/**
	 * Declared as an inner class, so each topic needs an enclosing FeedbackManager;
	 * loadFeedbackTypes creates topics inside the manager's own thread code, which supplies it.
	 */
	public class FeedbackTopic {
		public int id = -1;
		public String name = "";
		public boolean selected = false;

		/**
		 * 解析JSON
		 */
		public void parseFromJson(String jsonStr) {
			// A missing id parses as 0 and a missing name as empty. Malformed input throws before
			// either assignment, leaving the defaults -1 and empty. selected is never set here.
			try {
				JSONObject json = new JSONObject(jsonStr);
				id = json.optInt("id");
				name = json.optString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
