/*
 * Turns the extras of a tapped push notification into an Intent for the right screen and records
 * the click. handleNotificationClick reads the extras stored under the key constants, reports the
 * click when a uuid is present, and passes the jump types to buildPushIntent, which picks the
 * first screen by firstJumpType and keeps backJumpType for later. setIntentTarget maps a jump type
 * to an activity and tells whether that activity is the main screen; launchBackTarget uses it to
 * open the back target directly.
 */
package cn.ralvitor.ecalendar.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.UserInfoCenterActivity;
import cn.ralvitor.ecalendar.sign.TodayTaskActivity;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.LifeListActivity;
import cn.ralvitor.ecalendar.tools.life.message.LifeMessageActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;
import cn.psea.sdk.PeacockManager;

import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentHelper {

	/**
	 * Extra names shared by PushHelper.showNotification, which writes them, and
	 * handleNotificationClick, which reads them.
	 */
	public static String messageIdKey = "messageid";
	public static String taskIdKey = "taskid";
	public static String firstJumpTypeKey = "firstJumpType";
	public static String backJumpTypeKey = "backJumpType";
	public static String webUrlKey = "web_url";
	public static String webTitleKey = "web_title";
	public static String tIdKey = "t_id";
	/**
	 * Set on every intent that buildPushIntent builds, and by launchBackTarget only for targets
	 * other than the main screen.
	 */
	public static String isIntentFromPushKey = "isIntentFromPush";
	public static String uuidKey = "uuid";
	public static String cmKey = "c_m";
	public static String tagKey = "tag";

	/**
	 * 根据不同的条目跳转到对应的页面
	 * @param firstJumpType 跳转类型
	 * @param backJumpType 后退跳转类型
	 * @param webTitle 网页的标题
	 * @param webUrl 网页的连接
	 * @param tId 条目的id
	 * @param isStartNow 为true时直接按后退跳转类型设置目标页面
	 * @param isStartActivity 是否立即打开页面
	 */
	public static Intent buildPushIntent(Context context, int firstJumpType
			, int backJumpType, String webTitle, String webUrl, String tId, boolean isStartNow, String adItemId, boolean isStartActivity) {
		Intent intent = new Intent();
		intent.putExtra(isIntentFromPushKey, true);
		// Type 6, like an explicit isStartNow, skips the first screen and goes straight to the
		// back target.
		if (isStartNow || firstJumpType == 6) {
			setIntentTarget(context, intent, backJumpType, tId);
		} else {
			intent.putExtra(backJumpTypeKey, backJumpType);
			if (1 == firstJumpType) {
				if (!TextUtils.isEmpty(webUrl)) {
				    //判断跳转页面
					if (UiUtils.handleUrl(context, webUrl)) {
						return null;
					}else{
						intent.setClass(context, WebViewActivity.class);
						intent.putExtra("webTitle", webTitle);
						intent.putExtra("webUrl", webUrl);
					}
				    intent.putExtra("fromLoadingView", true);
				    try {
				    	// adItemId is attached only when it parses as an int; any other value,
				    	// null included, is silently dropped.
				    	int item_id = Integer.parseInt(adItemId);
				    	intent.putExtra("ad_item_id", item_id);
				    } catch (Exception e) {
					}
				} else {
					intent.setClass(context, MainActivity.class);
				}
			} else if (3 == firstJumpType) {
				if (!TextUtils.isEmpty(tId)) {
					intent.setClass(context, LifeDetailsActivity.class);
					intent.putExtra("tid", tId);
					try {
				    	int item_id = Integer.parseInt(adItemId);
				    	intent.putExtra("ad_item_id", item_id);
				    } catch (Exception e) {
					}
				} else {
					intent.setClass(context, MainActivity.class);
				}
			} else if (-1 == firstJumpType) {
				// Type -1, the default when the extra is missing, routes the same way as the back
				// target.
				setIntentTarget(context, intent, backJumpType, tId);
			}else if(11 == firstJumpType){//公告
			    intent.setClass(context, PublicNoticeDetailActivity.class);
			    try {
			    	intent.putExtra("fromLoadingView", true);
			    	// A tId that does not parse as a long falls back to the notice list, with
			    	// fromLoadingView still set.
			    	long notice_id = Long.parseLong(tId);
			    	intent.putExtra("id", notice_id);
				} catch (Exception e) {
					intent.setClass(context, PublicNoticeMainActivity.class);
				} 
			}else {
				// Any other first jump type opens the main screen.
				intent.setClass(context, MainActivity.class);
			}
		}
		// Callers that pass true get the started intent back as well.
		if (isStartActivity) {
			context.startActivity(intent);
		}
		return intent;
	}

	/**
	 * 设置意图的目标地址
	 * @param intent 要设置的意图
	 * @param jumpType 地址的类型（目标地址）
	 * @return 目标是否为主页面
	 */
	public static boolean setIntentTarget(Context context, Intent intent, int jumpType
	        , String tId) {

		// Types -1, 1 and 4 and any unknown value open MainActivity and return true; type 4 also
		// selects tab position 2.
		boolean isMain = true;
		switch (jumpType) {
		case -1:
		case 1:
			intent.setClass(context, MainActivity.class);
			break;
		case 2:
			intent.setClass(context, LifeListActivity.class);
			isMain = false;
			break;
		case 3://签到
			intent.setClass(context, TodayTaskActivity.class);
			isMain = false;
			break;
		case 4:
			intent.putExtra("currentTabPosition", 2);
			intent.setClass(context, MainActivity.class);
			break;
        case 6://我的页面
            // Type 6 opens the user center when logged in and the login screen otherwise.
            if(LoginStateChecker.isLoggedIn(context)){
                intent.setClass(context, UserInfoCenterActivity.class);
            }else{
                intent.setClass(context, RegistAndLoginActivity.class);
            }
            isMain = false;
            break;
		case 7://消息中心
			intent.setClass(context, LifeMessageActivity.class);
			isMain = false;
			break;
		default:
			intent.setClass(context, MainActivity.class);
			break;
		}
		return isMain;
	}

	/**
	 *  处理通知栏点击跳转
	 * @param baseContext 上下文
	 * @param intent 开启app时的意图
	 * @param isStart 是否直接开启
	 */
	public static Intent handleNotificationClick(Context baseContext, Intent intent, boolean isStart) {
		// A missing intent or missing extras give null and record nothing.
		if (intent == null) {
			return null;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return null;
		}
		String messageId = getStringExtra(bundle, messageIdKey, "");
		String taskId = getStringExtra(bundle, taskIdKey, "");
		MLog.d("push消息点击 msg_id :" + messageId + "---task_id :" + taskId);

		// 统计点击
		String uuidStr = getStringExtra(bundle, uuidKey, "");
		// Click feedback and the click event are sent only for messages with a uuid; the launch
		// statistics below are recorded for every tap that has extras.
		if (!TextUtils.isEmpty(uuidStr)) {// 开启点击统计
			PushManager.getInstance().sendFeedbackMessage(ApplicationManager.appContext, taskId, messageId, 90004);
			JSONObject attr = new JSONObject();
			try {
				attr.put("msg_id", uuidStr);
				attr.put("c_m", getStringExtra(bundle, cmKey, ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PeacockManager.getInstance(ApplicationManager.appContext, AppPaths.EXIT_PAGE_DIR)
			.onEvent(ApplicationManager.appContext, "push-message-click", attr, 1);
		}

		// 提取意图需要的参数
		int firstJumpType = bundle.getInt(PushIntentHelper.firstJumpTypeKey, -1);
		// Absent jump types default to -1, which leads through setIntentTarget to MainActivity.
		int backJumpType = bundle.getInt(PushIntentHelper.backJumpTypeKey, -1);
		String webUrl = getStringExtra(bundle, PushIntentHelper.webUrlKey, "");
		String webTitle = getStringExtra(bundle, PushIntentHelper.webTitleKey, "");
		String tId = getStringExtra(bundle, PushIntentHelper.tIdKey, "");

		// The intent is built once; the build starts the activity when isStart is true.
		// The message id is passed as adItemId, so it becomes ad_item_id only when it is numeric.
		Intent pushIntent = buildPushIntent(baseContext, firstJumpType, backJumpType, webTitle, webUrl, tId, false, messageId, isStart);

		// These statistics are recorded after the intent is built, so after any activity it
		// started.
		StatisticsHelper.trackLaunch(ApplicationManager.appContext, "notification", "post");
		PeacockManager.getInstance(ApplicationManager.appContext, AppPaths.EXIT_PAGE_DIR)
		.onEvent(ApplicationManager.appContext, "app-start", StatisticsHelper.buildStartJson("push_post"));

		// 返回一个意图，使用户进入程序时到达正确的页面
		return isStart ? null
				: pushIntent;
	}

	/**
	 * 直接跳转到推送设置的页面
	 */
	public static void launchBackTarget(Context baseContext, Intent data) {
		// Without data or extras nothing is opened.
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (bundle == null) {
			return;
		}
		// A missing backJumpType reads as -1, which opens MainActivity.
		int backJumpType = bundle.getInt(backJumpTypeKey, -1);
		Intent intent = new Intent();
		// For non-main targets the flag is put on the intent being started.
		if (!setIntentTarget(baseContext, intent, backJumpType, "")) {
			intent.putExtra(isIntentFromPushKey, true);
		}
		baseContext.startActivity(intent);
	}

	/**
	 * 获取推送过来的消息内容
	 */
 	public static String getStringExtra(Bundle bundle,String key,String value){
        // Returns the given default when the key is absent or holds null.
        String result = bundle.getString(key);
        return result != null? result:value;
    }
}
