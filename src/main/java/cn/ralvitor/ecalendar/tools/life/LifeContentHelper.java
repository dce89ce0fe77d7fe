/*
 * Builds and sends signed GET requests for community posts and comments (replying, liking,
 * deleting, reporting, fetching detail), and splits message text into lists of plain and clickable
 * pieces for display. Each request method reads account and device data from SyncSettings and
 * CalendarSettings and turns it into an encoded auth token and an MD5 device id. It then fills a
 * Hashtable of parameters, adds the shared parameters, signs the table last and returns the
 * server's response string. The text methods cut a message at #topic# and URL matches, replacing
 * each URL with a short link label; buildRichText chains the topic pass and the URL pass.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LifeContentHelper {

	/**
	 * Shared instance, created by getInstance on its first call and returned unchanged on every
	 * later call.
	 */
	private static LifeContentHelper instance = null;

	public static LifeContentHelper getInstance () {
		if (null == instance) {
			instance = new LifeContentHelper();
		}

		return instance;
	}

	public String sendComment (Context mContext, String content, String itemId, String commentId, String baseId, String tag)
	{
		// Reply without image or location: imgs, lon, address, display address and city key are
		// empty, and lat is a single space; the other arguments pass straight through.
		return sendCommentWithLocation(mContext, content, itemId, commentId, "", " ", "", "", "", "", baseId, tag);
	}

	public String sendCommentWithLocation (Context mContext, String content, String itemId, String commentId,
										   String imgs, String lat, String lon, String address, String displayed, String cityKey,
										   String baseId, String tag) {

		SyncSettings userAccount = SyncSettings.getInstance(mContext);
		CalendarSettings userData = CalendarSettings.getInstance(mContext);

		String result = "";
		try {
			JSONObject object = new JSONObject();
			object.put("acctk", userAccount.getPassword());
			object.put("up", "ANDROID");
			object.put("device", userAccount.getDeviceId());

			// The token is the CryptoUtil encoding of a JSON object holding the stored password,
			// the fixed platform "ANDROID" and the device id; every request method here except
			// fetchCommentDetail builds it the same way.
			String authToken = CryptoUtil.encode(object.toString().getBytes());

			// MD5 of IMEI, MAC address and IMSI joined in that order; changing the order changes
			// the id the server receives.
			String devId = UiUtils.md5((userData.getImei() + userData.getMacAddress() + userData.getImsi()).getBytes());

			PackageManager manager = mContext.getPackageManager();
			// getPackageInfo can throw NameNotFoundException, in which case the catch below
			// returns "" without sending anything.
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String versionCode = info.versionCode + "";

			// Hashtable rejects null values with NullPointerException, so a null argument put here
			// aborts the request through the catch and the method returns "".
			Hashtable<String, String> parms = new Hashtable<>();
			parms.put("app_key", "YOUR_APP_KEY");
			parms.put("app_ts", System.currentTimeMillis() + "");
			parms.put("devid", devId);
			parms.put("local_svc_version", versionCode);

			parms.put("auth_token", authToken);
			parms.put("uid", userAccount.getAccount());
			parms.put("post_id", itemId);
			parms.put("comment_id", commentId);
			parms.put("content", content);
			parms.put("base_comment_id", baseId);

			parms.put("imgs", imgs);

			parms.put("lat", lat);
			parms.put("lon", lon);
			parms.put("cityKey", cityKey);
			parms.put("address", address);
			parms.put("display_address", displayed);

			parms.put("is_anonymous", "0");

			parms.put("locale", "zh_CN");

			// A null or empty tag becomes an empty item_id, so the key is always present and a
			// missing tag cannot trigger the Hashtable null rejection.
			if (TextUtils.isEmpty(tag)) {
				parms.put("item_id", "");
			} else {
				parms.put("item_id", tag);
			}

			// Shared parameters are added before signing, and app_sign is computed after every
			// other put, so each key sent is covered by the signature; a key put after this line
			// would not be.
			HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
			parms.put("app_sign", UiUtils.buildSign(parms));

			// The raw response text is logged and returned unparsed.
			result = HttpRequestManager.getInstance().requestGet(ApiUrls.commentReplyUrl, parms);
			UiUtils.log("devuser--->result:" + result);
		} catch (Exception e) {
			// On any failure result stays "", which callers cannot tell apart from an empty server
			// reply.
			e.printStackTrace();
		}

		return result;
	}

	public String togglePostFavorite (Context mContext, String itemId, boolean like, int tag) {
		String result = "";

		SyncSettings userAccount = SyncSettings.getInstance(mContext);
		CalendarSettings userData = CalendarSettings.getInstance(mContext);

		try {
			JSONObject object = new JSONObject();
			object.put("acctk", userAccount.getPassword());
			object.put("up", "ANDROID");
			object.put("device", userAccount.getDeviceId());

			String authToken = CryptoUtil.encode(object.toString().getBytes());

			String devId = UiUtils.md5((userData.getImei() + userData.getMacAddress() + userData.getImsi()).getBytes());

			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String versionCode = info.versionCode + "";

			Hashtable<String, String> parms = new Hashtable<>();
			parms.put("app_key", "YOUR_APP_KEY");
			parms.put("app_ts", System.currentTimeMillis() + "");
			parms.put("devid", devId);

			parms.put("local_svc_version", versionCode);

			parms.put("auth_token", authToken);
			parms.put("uid", userAccount.getAccount());
			parms.put("post_id", itemId);

			parms.put("locale", "zh_CN");

			// A tag of 0 is sent as an empty item_id; any other value, including a negative one,
			// is sent as its decimal text.
			if (0 != tag) {
				parms.put("item_id", tag + "");
			} else {
				parms.put("item_id", "");
			}

			HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
			parms.put("app_sign", UiUtils.buildSign(parms));

			// The same signed parameters go to either endpoint: like=true adds the favorite, false
			// cancels it.
			if (like) {
				result = HttpRequestManager.getInstance().requestGet(ApiUrls.postPraiseUrl, parms);
			} else {
				result = HttpRequestManager.getInstance().requestGet(ApiUrls.postPraiseCancelUrl, parms);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Deletes the user's own post (isPost) or comment; returns the server's JSON, "" on any
	 * exception.
	 */
	public String deleteThread (Context mContext, String itemId, boolean isPost) {
		String result = "";
		SyncSettings userAccount = SyncSettings.getInstance(mContext);
		CalendarSettings userData = CalendarSettings.getInstance(mContext);
		try {
			JSONObject object = new JSONObject();
			object.put("acctk", userAccount.getPassword());
			object.put("up", "ANDROID");
			object.put("device", userAccount.getDeviceId());
			String authToken = CryptoUtil.encode(object.toString().getBytes());
			String devId = UiUtils.md5((userData.getImei() + userData.getMacAddress() + userData.getImsi()).getBytes());
			Hashtable<String, String> parms = new Hashtable<>();
			parms.put("app_key", "YOUR_APP_KEY");
			parms.put("app_ts", System.currentTimeMillis() + "");
			parms.put("devid", devId);
			parms.put("uid", userAccount.getAccount());
			parms.put("auth_token", authToken);
			// Posts are keyed by post_id and comments by comments_id; the endpoint below is chosen
			// by the same flag, so the two choices must stay in step.
			parms.put(isPost ? "post_id" : "comments_id", itemId);
			parms.put("locale", "zh_CN");
			HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
			parms.put("app_sign", UiUtils.buildSign(parms));
			result = HttpRequestManager.getInstance().requestGet(isPost ? ApiUrls.postDeleteUrl : ApiUrls.commentDeleteUrl, parms);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reports a post with a numeric reason code sent as decimal text; unlike the reply and like
	 * requests it sends no local_svc_version.
	 */
	public String reportPost (Context mContext, String itemId, int reason) {
		String result = "";

		SyncSettings userAccount = SyncSettings.getInstance(mContext);
		CalendarSettings userData = CalendarSettings.getInstance(mContext);

		try {
			JSONObject object = new JSONObject();
			object.put("acctk", userAccount.getPassword());
			object.put("up", "ANDROID");
			object.put("device", userAccount.getDeviceId());

			String authToken = CryptoUtil.encode(object.toString().getBytes());

			String devId = UiUtils.md5((userData.getImei() + userData.getMacAddress() + userData.getImsi()).getBytes());

			Hashtable<String, String> parms = new Hashtable<>();
			parms.put("app_key", "YOUR_APP_KEY");
			parms.put("app_ts", System.currentTimeMillis() + "");
			parms.put("devid", devId);
			parms.put("uid", userAccount.getAccount());
			parms.put("auth_token", authToken);

			parms.put("post_id", itemId);

			parms.put("report_reason", reason + "");

			parms.put("locale", "zh_CN");

			HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
			parms.put("app_sign", UiUtils.buildSign(parms));

			result =  HttpRequestManager.getInstance().requestGet(ApiUrls.reportPostUrl, parms);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the post detail response as raw text, or "" if building or sending the request
	 * throws.
	 */
	public String fetchPostDetail (Context mContext, String itemId, boolean cache) {
		String result = "";

		SyncSettings userAccount = SyncSettings.getInstance(mContext);
		CalendarSettings userData = CalendarSettings.getInstance(mContext);

		try {
			JSONObject object = new JSONObject();
			object.put("acctk", userAccount.getPassword());
			object.put("up", "ANDROID");
			object.put("device", userAccount.getDeviceId());

			String authToken = CryptoUtil.encode(object.toString().getBytes());

			String devId = UiUtils.md5((userData.getImei() + userData.getMacAddress() + userData.getImsi()).getBytes());

			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String versionCode = info.versionCode + "";

			Hashtable<String, String> parms = new Hashtable<>();
			parms.put("app_key", "YOUR_APP_KEY");
			parms.put("app_ts", System.currentTimeMillis() + "");
			parms.put("devid", devId);
			parms.put("auth_token", authToken);
			parms.put("uid", userAccount.getAccount());
			parms.put("post_id", itemId);

			parms.put("locale", "zh_CN");

			parms.put("local_svc_version", versionCode);

			HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
			parms.put("app_sign", UiUtils.buildSign(parms));

			result = HttpRequestManager.getInstance().requestGet(ApiUrls.postDetailUrl, parms);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public String toggleCommentLike (Context mContext, String commentId, boolean like) {
		String result = "";

		SyncSettings userAccount = SyncSettings.getInstance(mContext);
		CalendarSettings userData = CalendarSettings.getInstance(mContext);

		try {
			JSONObject object = new JSONObject();
			object.put("acctk", userAccount.getPassword());
			object.put("up", "ANDROID");
			object.put("device", userAccount.getDeviceId());

			String authToken = CryptoUtil.encode(object.toString().getBytes());

			String devId = UiUtils.md5((userData.getImei() + userData.getMacAddress() + userData.getImsi()).getBytes());

			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			String versionCode = info.versionCode + "";

			Hashtable<String, String> parms = new Hashtable<>();
			parms.put("app_key", "YOUR_APP_KEY");
			parms.put("app_ts", System.currentTimeMillis() + "");
			parms.put("devid", devId);

			parms.put("local_svc_version", versionCode);

			parms.put("auth_token", authToken);
			parms.put("uid", userAccount.getAccount());
			parms.put("comments_id", commentId);

			parms.put("locale", "zh_CN");

			HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
			parms.put("app_sign", UiUtils.buildSign(parms));

			// like=true sends to the comment praise endpoint, false to its cancel endpoint, with
			// identical parameters.
			if (like) {
				result =  HttpRequestManager.getInstance().requestGet(ApiUrls.commentPraiseUrl, parms);
			} else {
				result =  HttpRequestManager.getInstance().requestGet(ApiUrls.commentPraiseCancelUrl, parms);
			}

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reports a comment by comments_id with a numeric reason code; the flow matches reportPost.
	 */
	public String reportComment (Context mContext, String commentId, int reason) {
		String result = "";

		SyncSettings userAccount = SyncSettings.getInstance(mContext);
		CalendarSettings userData = CalendarSettings.getInstance(mContext);

		try {
			JSONObject object = new JSONObject();
			object.put("acctk", userAccount.getPassword());
			object.put("up", "ANDROID");
			object.put("device", userAccount.getDeviceId());

			String authToken = CryptoUtil.encode(object.toString().getBytes());

			String devId = UiUtils.md5((userData.getImei() + userData.getMacAddress() + userData.getImsi()).getBytes());

			Hashtable<String, String> parms = new Hashtable<>();
			parms.put("app_key", "YOUR_APP_KEY");
			parms.put("app_ts", System.currentTimeMillis() + "");
			parms.put("devid", devId);
			parms.put("uid", userAccount.getAccount());
			parms.put("auth_token", authToken);

			parms.put("comments_id", commentId);

			parms.put("report_reason", reason + "");

			parms.put("locale", "zh_CN");

			HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
			parms.put("app_sign", UiUtils.buildSign(parms));

			result = HttpRequestManager.getInstance().requestGet(ApiUrls.reportCommentUrl, parms);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Unlike the other requests this sends no auth_token, only the uid, and apart from the package
	 * lookup it has no catch, so exceptions from building or sending the request reach the caller.
	 */
	public String fetchCommentDetail (Context mContext, String commentId) {
		String result = "";

		// Settings are looked up through the application context rather than the passed context.
		SyncSettings userAccount = SyncSettings.getInstance(mContext.getApplicationContext());
		CalendarSettings userData = CalendarSettings.getInstance(mContext.getApplicationContext());

		String devId = UiUtils.md5((userData.getImei() + userData.getMacAddress() + userData.getImsi()).getBytes());

		PackageManager manager = mContext.getPackageManager();

		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Hashtable<String, String> parms = new Hashtable<>();
		parms.put("app_key", "YOUR_APP_KEY");
		parms.put("app_ts", System.currentTimeMillis() + "");
		parms.put("devid", devId);
		parms.put("uid", userAccount.getAccount());

		parms.put("locale", "zh_CN");

		parms.put("local_svc_version", info.versionCode + "");

		parms.put("comments_id", commentId);

		HttpRequestManager.addCommonParams(ApplicationManager.appContext, parms);
		parms.put("app_sign", UiUtils.buildSign(parms));

		result = HttpRequestManager.getInstance().requestGet(ApiUrls.commentMoreUrl, parms);
		return result;
	}

	public ArrayList<CharSequence> linkifyUrls (Context mContext, String msg, String address) {
		ArrayList<CharSequence> spans = new ArrayList<>();

		String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";  //根据正则表达式得到url
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(msg);

		CharSequence preSpan;
		CharSequence curSpan;

		int startPos = 0;
		int endPos = 0;

		while (matcher.find()) {
			String url = matcher.group();

			// The visible label is the fixed Chinese text for "web link" plus one extra character,
			// and the WebLinkSpan covers the whole label.
			curSpan = new SpannableString("网页链接\ue9cb");

			((SpannableString) curSpan).setSpan(new WebLinkSpan(mContext, url), 0, curSpan.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			// startPos holds the end of the previous match, so each plain piece runs from there to
			// this match's start; it is empty when two URLs touch or the message starts with one.
			endPos = matcher.start();

			preSpan = msg.substring(startPos, endPos);

			startPos = matcher.end();
			spans.add(preSpan);
			spans.add(" ");
			spans.add(curSpan);
		}

		// Adds the text after the last URL, or the whole message when nothing matched; nothing is
		// added when the message ends in a URL.
		if (startPos < msg.length()) {
			String suffix = msg.substring(startPos, msg.length());
			spans.add(suffix);
		}

		// This closing link is added even when the message contained no URL.
		if (!TextUtils.isEmpty(address)) {
			curSpan = new SpannableString("网页链接\ue9cb");

			((SpannableString) curSpan).setSpan(new WebLinkSpan(mContext, address), 0, curSpan.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			spans.add(" ");
			spans.add(curSpan);
		}

		return spans;
	}

	/**
	 * Passes an empty title, so the closing link appears only for a non-empty address.
	 */
	public ArrayList<CharSequence> linkifyUrlsWithDefaultLabel (Context mContext, String msg, String address, String label) {
		return linkifyUrlsWithLabel(mContext, msg, address, "", label);
	}

	/**
	 * Same splitting as linkifyUrls, but every link shows the given label, and the closing link is
	 * added when either address or title is non-empty and carries both.
	 */
	public ArrayList<CharSequence> linkifyUrlsWithLabel (Context mContext, String msg, String address, String title, String label) {
		ArrayList<CharSequence> spans = new ArrayList<>();

		String regex = "(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";  //根据正则表达式得到url
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(msg);

		CharSequence preSpan;
		CharSequence curSpan;

		int startPos = 0;
		int endPos = 0;

		while (matcher.find()) {
			String url = matcher.group();

			curSpan = new SpannableString(label + "\ue9cb");

			((SpannableString) curSpan).setSpan(new WebLinkSpan(mContext, url), 0, curSpan.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			endPos = matcher.start();

			preSpan = msg.substring(startPos, endPos);

			startPos = matcher.end();
			spans.add(preSpan);
			spans.add(" ");
			spans.add(curSpan);
		}

		if (startPos < msg.length()) {
			String suffix = msg.substring(startPos, msg.length());
			spans.add(suffix);
		}

		if (!TextUtils.isEmpty(address) || !TextUtils.isEmpty(title)) {
			curSpan = new SpannableString(label + "\ue9cb");

			((SpannableString) curSpan).setSpan(new WebLinkSpan(mContext, address, title), 0, curSpan.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			spans.add(" ");
			spans.add(curSpan);
		}

		return spans;
	}

	//construct topic spans
	public static ArrayList<CharSequence> buildTopicSpans (Context mContext, String msg, Map<String, String> images, String default_topic, String address, boolean onClick) {

		ArrayList<CharSequence> spans = new ArrayList<>();

		// Lazy match from one # to the next, so "#a# x #b#" yields "#a#" and "#b#" rather than a
		// single match covering both; a lone # stays plain text.
		String regex = "#.*?#";

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(msg);

		CharSequence preSpan;
		CharSequence curSpan;

		boolean contain = false;

		int startPos = 0;
		int endPos = 0;

		while (matcher.find()) {
			String label = matcher.group();

			if (!TextUtils.isEmpty(label)) {
				contain = true;

				try {
					curSpan = new SpannableString(label);
					// onClick picks a clickable TopicLinkSpan, given images and address as passed
					// (buildRichText passes null images), or else only the primary text color.
					if (onClick) {
						((SpannableString) curSpan).setSpan(new TopicLinkSpan(mContext, label, images, address), 0, curSpan.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						((SpannableString) curSpan).setSpan(new ForegroundColorSpan(AppPaths.COLOR_PRIMARY), 0, curSpan.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					endPos = matcher.start();
					preSpan = msg.substring(startPos, endPos);

					startPos = matcher.end();
					spans.add(preSpan);
					spans.add(curSpan);

					// A topic that ends the message gets a trailing space piece after it.
					if (startPos == msg.length()) {
						spans.add(" ");
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Adds the text after the last topic, or the whole message when there was none.
		if (startPos < msg.length()) {
			String suffix = msg.substring(startPos, msg.length());
			spans.add(suffix);
		}

		// Only when the message had no topic: each comma-separated default topic is wrapped in #
		// and inserted at index 0, so they appear in reverse order before the text. Example: "a,b"
		// gives "#b#", "#a#", then the message pieces.
		if (!contain && !TextUtils.isEmpty(default_topic)) {
			String[] topics = default_topic.split(",");

			for (int i = 0; i < topics.length; i++) {
				String topic = "#" + topics[i] + "#";
				curSpan = new SpannableString(topic);
				if (onClick) {
					((SpannableString) curSpan).setSpan(new TopicLinkSpan(mContext, topic, images, address), 0, curSpan.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					((SpannableString) curSpan).setSpan(new ForegroundColorSpan(AppPaths.COLOR_PRIMARY), 0, curSpan.toString().length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				spans.add(0, curSpan);
			}
		}

		return spans;
	}

	/**
	 * Topic pieces are SpannableString in both onClick modes and are kept as they are; every other
	 * piece goes through linkifyUrls, so a URL inside a #topic# is not turned into a link.
	 */
	public static ArrayList<CharSequence> buildRichText (String msg, String address, boolean onClick) {
		//文本中加入链接
		ArrayList<CharSequence> textList = new ArrayList<>();
		ArrayList<CharSequence> topicText = buildTopicSpans(ApplicationManager.appContext, msg, null, "", "", onClick);
		if (null != topicText && topicText.size() > 0) {
			String cItem;
			for (CharSequence item : topicText){

				if (item instanceof SpannableString) {
					textList.add(item);
				} else {
					cItem = item.toString();
					textList.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, cItem, address));
				}
			}
		} else {
			// Reached only for an empty message, since the topic pass returns at least one piece
			// for any non-empty message.
			textList.addAll(LifeContentHelper.getInstance().linkifyUrls(ApplicationManager.appContext, msg, address));
		}

		return textList;
	}
}
