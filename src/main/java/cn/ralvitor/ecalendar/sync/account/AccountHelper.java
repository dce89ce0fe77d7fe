/*
 * Handles account work: lookups that run AccountLoginTask, TokenLoginTask and RegisterTask and
 * return their LoginResult, a profile update and a token login that call the user-info endpoint on
 * a new thread and report through LoginCallback, and the local steps after login and at logout.
 * Login state comes from SyncSettings through LoginStateChecker, so onLoginSuccess sends its login
 * broadcasts only if an account is already stored, and logout does nothing unless one is. Profile
 * fields are stored in AccountPreferences. Both login and logout post EventBus events so other
 * screens can refresh, and logout clears settings, preferences, database tables and history caches
 * in a single pass.
 */
package cn.ralvitor.ecalendar.sync.account;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.LoginResult;
import cn.ralvitor.ecalendar.bean.UserInfo;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarEventHelper;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.event.CounterHolder;
import cn.ralvitor.ecalendar.event.IndexPair;
import cn.ralvitor.ecalendar.event.LinkItem;
import cn.ralvitor.ecalendar.event.NewMessageClearedEvent;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.event.LoginSucceededEvent;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.settings.ConfigSyncManager;
import cn.ralvitor.ecalendar.settings.UserInfoSync;
import cn.ralvitor.ecalendar.sign.SignManager;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.SyncDialogActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.account.login.AccountLoginTask;
import cn.ralvitor.ecalendar.sync.account.login.RegisterTask;
import cn.ralvitor.ecalendar.sync.account.login.TokenLoginTask;
import cn.ralvitor.ecalendar.sync.account2.BaiduAuth;
import cn.ralvitor.ecalendar.sync.account2.QqAuth;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;
import cn.ralvitor.ecalendar.sync.account2.SinaAccount;
import cn.ralvitor.ecalendar.sync.account2.WeChatAccount;
import cn.ralvitor.ecalendar.sync.account2.XiaoMiAccount;
import cn.ralvitor.ecalendar.sync.model.SyncRequestId;
import cn.ralvitor.ecalendar.tools.copper.TBDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.comment.UserCommentFragment;
import cn.ralvitor.ecalendar.tools.pubnotice.control.NoticeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号业务逻辑
 */
public class AccountHelper {

    /**
     * 账号登录
     */
    public static LoginResult fetchAccountByName(String userName, String userPassword, String region, Context context) {
        // Calls execute() on the task and hands its LoginResult straight back to the caller, so
        // the caller gets the outcome as the return value rather than through a callback.
        return new AccountLoginTask(userName, userPassword, region, context).execute();
    }

    /**
     * 根据第三方登录token获取用户信息
     */
    public static LoginResult fetchAccountByType(int userLoginType, String uid, String deviceId, Context context) {
        // Works like fetchAccountByName, but the task is built from a login type, a uid and the
        // device id instead of a name and password.
        return new TokenLoginTask(userLoginType, uid, deviceId, context).execute();
    }

    /**
     * 获取远程account ID（从本地token重新获取）
     */
    public static int getRemoteUserId(Context context) {
        // -1 is the result whenever no remote id is found: the stored value is empty or one of the
        // listed codes, the lookup returns null, or the returned uid is blank.
        int accId = -1;
        SyncSettings settings = SyncSettings.getInstance(context);
        // The current account is copied into the sync key before any check, so this happens even
        // when -1 is returned.
        settings.setSyncKey(settings.getAccount());
        // loginType and token are both read from getToken(), so the string compared with the codes
        // below is the same string that is sent as the token.
        String loginType = settings.getToken();
        String token = settings.getToken();
        String session = settings.getSession();
        // Only values outside 1001 to 1006 lead to a lookup. For example, a stored "1003" returns
        // -1 without a request, while any other non-empty value calls fetchAccountInfo.
        if (!TextUtils.isEmpty(loginType) && !loginType.equals("1001") && !loginType.equals("1002")
            && !loginType.equals("1003") && !loginType.equals("1004") && !loginType.equals("1005")
            && !loginType.equals("1006")) {
            // The stored session is passed as fetchAccountInfo's third_type argument.
            LoginResult result = AccountHelper.fetchAccountInfo(token, session, context);
            if (result != null && !TextUtils.isEmpty(result.uid.trim())) {
                // The uid is trimmed before parsing; for example " 42 " becomes 42. A uid that is
                // not numeric makes Integer.valueOf throw NumberFormatException.
                accId = Integer.valueOf(result.uid.trim());
            }
        }
        return accId;
    }

    /**
     * 更新用户信息（异步，通过回调通知结果）
     */
    public static void updateUserInfo(UserInfo mUser, LoginCallback callback, Context context) {
        // Parameters are built on the calling thread. The user's JSON, uid and token identify
        // whose profile changes, and addCommonParams adds the shared fields before the thread
        // starts.
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("app_key", "99817750");
        params.put("up", "ANDROID");
        params.put("device", SyncSettings.getInstance(context).getDeviceId());
        params.put("info_json", mUser.toJson(mUser));
        params.put("uid", mUser.uid);
        params.put("acctk", mUser.token);
        HttpRequestManager.addCommonParams(ApplicationManager.appContext, params);

        // The request runs on a new thread, so every callback method is called off the caller's
        // thread. A callback that touches views has to post back to the Android main thread
        // itself.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Sends the parameters to the same authUserInfoUrl that loginWithToken uses, but
                // through requestGet.
                String result = HttpRequestManager.getInstance().requestGet(
                    ApiUrls.authUserInfoUrl, params);
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    if (!TextUtils.isEmpty(status)) {
                        // Status 1000 is success, 1005 means the email is already used, 1004 (passed on as "1004") asks
                        // the user to log in again; any other or missing status reports an empty
                        // message.
                        if ("1000".equals(status)) {
                            callback.onSuccess();
                        } else if ("1005".equals(status)) {
                            callback.onError(context.getString(R.string.email_repeat));
                        } else if ("1004".equals(status)) {
                            callback.onError("1004");
                        } else {
                            callback.onError("");
                        }
                    } else {
                        callback.onError("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the response cannot be parsed as JSON, the exception message goes to
                    // onError.
                    callback.onError(e.getMessage().toString());
                }
            }
        }.start();
    }

    /**
     * 根据token获取用户信息
     */
    public static void loginWithToken(final String uid, final String token, LoginCallback callback, Context context) {

        // The callback and context are copied into final locals so the anonymous thread below can
        // use them.
        final LoginCallback mCallback = callback;
        final Context mContext = context;
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("app_key", "99817750");
        params.put("up", "ANDROID");
        params.put("device", SyncSettings.getInstance(context).getDeviceId());
        params.put("uid", uid);
        params.put("acctk", token);
        HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map<String, String>) params);

        new Thread() {
            @Override
            public void run() {
                super.run();
                // An empty response skips parsing and reaches onError with an empty string.
                String response = HttpRequestManager.getInstance().getWithParamMap(
                    ApiUrls.authUserInfoUrl,
                    params);
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        String status = json.optString("status");
                        // Only status 1000 saves the profile; other statuses pass the raw status
                        // string to onError, and an empty response passes an empty string.
                        if (!TextUtils.isEmpty(status) && "1000".equals(status)) {
                            UserInfo mUser = new UserInfo();
                            // parseUser fills the UserInfo from the full response text together
                            // with the token passed in.
                            mUser.parseUser(response, token);
                            // Every profile field is written before onSuccess and the
                            // LoginSucceededEvent, so the callback and the event subscribers read
                            // the new values.
                            AccountPreferences prefs = AccountPreferences.getInstance(mContext);
                            prefs.setUserAccessToken(mUser.token);
                            prefs.setUserUid(mUser.uid);
                            prefs.setUserPhone(mUser.mobilePhone);
                            prefs.setMobilePhoneVerified(mUser.mobilePhoneVerified);
                            prefs.setUserLogo(mUser.avatar);
                            prefs.setUserEmail(mUser.email);
                            prefs.setUserNick(mUser.nickName);
                            prefs.setUserSex(mUser.sex);
                            prefs.setUserBirth(mUser.birth);
                            prefs.setUserAddress(mUser.addr);
                            prefs.setNewUserAddress(mUser.address);
                            prefs.setNickForbidden(mUser.isForbidenNick);

                            prefs.setUserName(mUser.realName);
                            prefs.setBirthTime(mUser.birthTime);
                            prefs.setBirthAddress(mUser.birthAddress);
                            prefs.setExpertStatus(mUser.expertStatus);
                            prefs.setVipStatus(mUser.vipStatus);
                            prefs.setVipExpireDate(mUser.vipExpireDate);
                            prefs.setCompany(mUser.company);
                            prefs.setProfession(mUser.profession);
                            prefs.setSubscribe(mUser.isSubscribe);

                            // The WeChat binding comes from openAccounts. A WEIXIN key sets the
                            // bind flag and stores its value as the name. No openAccounts, or no
                            // WEIXIN key, clears both, so a binding saved for an earlier account
                            // does not remain.
                            if (mUser.openAccounts != null) {
                                if (mUser.openAccounts.has("WEIXIN")) {
                                    prefs.setWxBind(true);
                                    prefs.setWxName(mUser.openAccounts.getString("WEIXIN"));
                                } else {
                                    prefs.setWxBind(false);
                                    prefs.setWxName("");
                                }
                            } else {
                                prefs.setWxBind(false);
                                prefs.setWxName("");
                            }

                            // The openId is stored in both AccountPreferences and SyncSettings.
                            prefs.setOpenId(mUser.openId);
                            SyncSettings.getInstance(mContext).setOpenId(mUser.openId);

                            if (mCallback != null) {
                                mCallback.onSuccess();
                            }
                            // The event is posted after the callback returns, and it is posted
                            // even when no callback was given.
                            EventBus.getDefault().post(new LoginSucceededEvent());

                        } else {
                            if (mCallback != null) {
                                // status can be an empty string here when the JSON has no status
                                // field.
                                mCallback.onError(status);
                            }
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onError("");
                        }
                    }
                } catch (JSONException e) {
                    if (mCallback != null) {
                        mCallback.onError(e.getMessage().toString());
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 登录成功后的业务处理（重置状态、发广播、启动同步等）
     */
    public static void onLoginSuccess(Activity activity, String login_name, String region) {
        //重置打卡任务完成状态
        SignManager.getInstance(activity).resetTaskRecords();
        //清空最后一次获取用户消息时间
        CalendarPreferences prefs = CalendarPreferences.getInstance(activity);
        // Messages and life threads cached for the previous account are deleted. The life-circle
        // update time is reset to 0 and the message stop time to empty.
        CalendarDatabase.getInstance(activity).deleteAllMyMessages();
        CalendarDatabase.getInstance(activity).deleteLifeThreads();
        prefs.setLifeCircleLastUpdateTime(0);
        prefs.setLastGetMsgStopTime("");
        prefs.setHaveNewMsg(false);

        // The per-account broadcast needs a non-empty name and region and a stored account. For
        // example, login_name "user1" and region "2" produce the action
        // "user1_2_zhwnl_login_succ".
        if (!TextUtils.isEmpty(login_name) && !TextUtils.isEmpty(region)
            && LoginStateChecker.isLoggedIn(activity)) {
            String name = login_name + "_" + region;
            Intent intent = new Intent(name + "_zhwnl_login_succ");
            activity.sendBroadcast(intent);
        }
        // The general login broadcast and SyncRequestId(0) go out only when SyncSettings already
        // holds an account, so the account must be saved before this method is called.
        if (LoginStateChecker.isLoggedIn(activity)) {
            Intent intent = new Intent("zhwnl_login_succ");
            activity.sendBroadcast(intent);
            EventBus.getDefault().post(new SyncRequestId(0));
        }

        //登录成功后启动云同步
        SynService.startIfNeeded(activity);

        // This step and the ones after it run whatever the login state is: the LinkItem event, the
        // upload of read notice ids, the config fetch and the saving of login info.
        EventBus.getDefault().post(new LinkItem());

        NoticeManager.getInstance().uploadReadIds(activity);

        ConfigSyncManager.getInstance().fetchConfig();

        // saveLoginInfo writes on its own thread, so this method can return before the file
        // exists.
        saveLoginInfo(activity);

        // Listeners receive a CounterHolder of 0 and an IndexPair whose second field is 0.
        EventBus.getDefault().post(new CounterHolder(0));
        IndexPair indexPair = new IndexPair();
        indexPair.second = 0;
        EventBus.getDefault().post(indexPair);
    }

    /**
     * Writes a JSON object holding loginType and nickName to login.txt under LOGIN_INFO_DIR on a
     * background thread. The region stored in SyncSettings chooses where the nickname comes from.
     */
    private static void saveLoginInfo(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                FileOutputStream fos = null;
                try {
                    // 保存登录类型和昵称到文件
                    SyncSettings settings = SyncSettings.getInstance(activity);
                    String region = settings.getRegion();
                    // Nothing is written when no region is stored.
                    if (!TextUtils.isEmpty(region)) {
                        // A region that is not numeric makes Integer.valueOf throw. The catch
                        // below ignores the exception, so no file is written.
                        int type = Integer.valueOf(region);
                        String nickName = "";
                        // Regions 1 to 6 read the name from the matching account object; for
                        // example, "5" uses WeChatAccount.getNickname(). Any other number uses the
                        // stored token string as the name.
                        switch (type) {
                            case 1: {
                                SinaAccount sina = SinaAccount.getInstance(activity);
                                nickName = sina.getUserName();
                            }
                            break;
                            case 2: {
                                QqAuth qqAuth = QqAuth.getInstance(activity);
                                nickName = qqAuth.getUserName();

                            }
                            break;
                            case 3: {
                                RenrenAuth renren = RenrenAuth.getInstance(activity);
                                nickName = renren.getUserName();
                            }
                            break;
                            case 4: {
                                BaiduAuth baiduAuth = BaiduAuth.getInstance(activity);
                                nickName = baiduAuth.getUserName();
                            }
                            break;
                            case 5: {
                                WeChatAccount wx = WeChatAccount.getInstance(activity);
                                nickName = wx.getNickname();
                            }
                            break;
                            case 6: {
                                XiaoMiAccount xiaoMi = XiaoMiAccount.getInstance(activity);
                                nickName = xiaoMi.getNickname();
                            }
                            break;
                            default: {
                                nickName = settings.getToken();
                            }
                        }

                        // An empty name from the chosen source falls back to the nick saved in
                        // AccountPreferences.
                        if (TextUtils.isEmpty(nickName)) {
                            AccountPreferences prefs = AccountPreferences.getInstance(activity);
                            nickName = prefs.getUserNick();
                        }

                        File savaFile = new File(AppPaths.LOGIN_INFO_DIR + "login.txt");
                        // The old file is deleted and a new one is created, so the content is
                        // replaced rather than appended.
                        if (savaFile.exists()) {
                            UiUtils.deleteFile(savaFile);
                        }
                        File dirFile = new File(AppPaths.LOGIN_INFO_DIR);
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        // If createNewFile returns false, nothing is written and no error is
                        // raised.
                        if (savaFile.createNewFile()) {
                            fos = new FileOutputStream(savaFile);
                            JSONObject object = new JSONObject();
                            object.put("loginType", type);
                            object.put("nickName", nickName);
                            // getBytes() encodes the JSON with the platform's default charset.
                            fos.write(object.toString().getBytes());
                        }

                    }

                } catch (Exception e) {
                } finally {
                    // The stream is closed even when the write throws. Any other exception in the
                    // block above is caught and ignored.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();

    }

    /**
     * 退出登录（清除本地账号信息、数据库、缓存等）
     */
    public static void logout(Context context) {
        // Every step below runs only while an account is stored; without one the method returns
        // without doing anything.
        Hashtable<String, String> params = new Hashtable<String, String>();
        SyncSettings settings = SyncSettings.getInstance(context);
        if (LoginStateChecker.isLoggedIn(context)) {
            // 同步服务器端密码退出
            params.put("acctk", settings.getPassword());
            params.put("app_key", "99817750");
            params.put("device", settings.getDeviceId());
            params.put("uid", settings.getAccount());
            params.put("up", "ANDROID");
            HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map<String, String>) params);
            HttpRequestManager.getInstance().requestGet(ApiUrls.logoutUrl, params);

            // Account data and the avatar file are removed while SyncSettings still holds the
            // account and token that identify them, which is why this comes before the resets
            // below.
            CalendarDatabase mDB = CalendarDatabase.getInstance(context);

            SyncSettings settings2 = SyncSettings.getInstance(context);
            UiUtils.clearAccountData(mDB, settings2.getAccount());
            SnsAccountManager snsAccountManager = new SnsAccountManager(context);
            snsAccountManager.deleteAvatarFile(settings2.getToken(), settings2.getAccount());

            // The old account and token are kept as the sync key and ticket before the credentials
            // are cleared. Clearing the account is what makes LoginStateChecker report the user as
            // logged out.
            settings2.setSyncKey(settings2.getAccount());
            settings2.setTicket(settings2.getToken());
            settings2.setAccount("");
            settings2.setPassword("");
            settings2.setToken("");
            settings2.setSession("");
            settings2.setSyncTime(0);
            settings2.setUploadTime(0);
            settings2.setYunNum("");
            settings2.setSyncEnabled(false);
            settings2.setCid("");
            settings2.setOpenId("");
            AccountPreferences.getInstance(context).clearAll();

            UiUtils.clearUserCache();
            UiUtils.clearUserFiles(context);
            CalendarEventHelper.rescheduleAlarms(context);

            CalendarSettings settingsManager = CalendarSettings.getInstance(context);
            if (!TextUtils.isEmpty(settingsManager.getUserCache())) {
                settingsManager.setUserCache("");
            }

            CalendarPreferences prefs = CalendarPreferences.getInstance(context);
            prefs.setLastSelectCatId(-1);

            // NewMessageClearedEvent is posted only when the new-message flag was set.
            if (prefs.hasNewMsg()) {
                prefs.setHaveNewMsg(false);
                EventBus.getDefault().post(new NewMessageClearedEvent());
            }

            prefs.setLifeCircleLastUpdateTime(0);
            prefs.setUserHuangDaXianQianId(-1);
            prefs.setUserHuangDaXianQianTime(0);

            // The notebook-group and sub-category-event deletes run inside a transaction that is
            // marked successful after those two. The other deletes follow before endTransaction.
            // An exception in any of them is printed and logout continues.
            mDB.beginTransaction();
            try {
                mDB.deleteAllNoteBookGroups();
                mDB.deleteSubCatEvents();
                mDB.setTransactionSuccessful();
                mDB.deleteAllMyMessages();
                mDB.deleteLifeThreads();
                mDB.deleteAllPublicNotices();
                mDB.deleteRecords();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mDB.endTransaction();
            }

            // Removes the cached history entries tied to the user. An exception stops the rest of
            // this block, but not the rest of logout.
            try {
                HistoryCacheManager hManager = HistoryCacheManager.getInstance(context);
                hManager.deleteHistory("msgList");
                hManager.deleteHistory(UserCommentFragment.cacheKey);
                hManager.deleteHistory("task_bean");
                hManager.deleteHistory("sign_bean");
                hManager.deleteHistory("record_bean");
                hManager.deleteHistory("UserInfoCenterActivity_Info");
                hManager.deleteHistory(TBDetailsActivity.EXTRA_DETAILS_BEAN);
                hManager.deleteHistory("tb_balance");
                hManager.deleteHistory("wish_banner_cache");
                hManager.clearRemindRequests();
            } catch (Exception e) {
                e.printStackTrace();
            }

            SignManager.getInstance(context).resetTaskRecords();
            prefs.setLastGetMsgStopTime("");

            ApplicationManager.getInstance().getLockedManager().resetLock();

            // ReminderItem(3) is posted, then SyncRequestId(1) where login sends 0, then zeroed
            // counters, so listeners refresh for the logged-out state.
            EventBus.getDefault().post(new ReminderItem(3));
            EventBus.getDefault().post(new SyncRequestId(1));
            EventBus.getDefault().post(new CounterHolder(0));
            IndexPair indexPair = new IndexPair();
            indexPair.second = 0;
            EventBus.getDefault().post(indexPair);
            UserInfoSync.getInstance().reset();
        }
    }

    // ======== 通用工具方法 ========

    /**
     * 通过第三方token获取账号信息
     */
    public static LoginResult fetchAccountInfo(String token, String third_type, Context context) {
        // Runs the task and returns its result to the caller. getRemoteUserId calls it with the
        // stored token and session.
        return new RegisterTask(token, third_type, context).execute();
    }

    /**
     * 显示重登录提示
     */
    public static void showReloginDialog(Context context) {
        // getToken() is read as the login type here. Values 1001 to 1004 select the oauth_expired
        // message and every other value selects relogin_notice.
        SyncSettings settings = SyncSettings.getInstance(context);
        AccountPreferences accountPrefs = AccountPreferences.getInstance(context);
        String loginType = settings.getToken();
        String strLogin = null;
        if (loginType.equals("1001") || loginType.equals("1002") || loginType.equals("1003") || loginType.equals("1004")) {
            strLogin = context.getString(R.string.oauth_expired);
        } else {
            strLogin = context.getString(R.string.relogin_notice);
        }
        Intent intentLogin = new Intent(context, SyncDialogActivity.class);
        // The dialog text is the saved nickname, a full-width comma, and then the chosen notice.
        String dlgString = accountPrefs.getUserNick() + "，" + strLogin;
        intentLogin.putExtra("message", dlgString);
        intentLogin.putExtra("type", 1);
        intentLogin.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // setFlags replaces any existing flags, and addFlags then adds FLAG_ACTIVITY_NEW_TASK,
        // which startActivity requires when the context is not an Activity.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentLogin);
    }

    // ======== 回调接口 ========

    public interface LoginCallback {
        /**
         * updateUserInfo and loginWithToken call this from their worker thread, not from the
         * thread that started the request.
         */
        void onSuccess();

        /**
         * errorMsg can be empty, a raw status such as "1004", a localized message or an exception
         * message.
         */
        void onError(String errorMsg);
    }
}
