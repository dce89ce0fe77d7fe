/*
 * Reconciles the account profile in AccountPreferences with the UserProfile parsed from the stored
 * huangli string, field by field. A set account value wins and is copied into the local profile.
 * When the account value is empty and the local one is set, the local value is copied into the
 * account and sent to the server. A merge starts directly through refresh, or once both pending
 * flags have been raised through setPendingSync and requestRefresh in either order. Server changes
 * reach AccountPreferences only on success; local changes are saved at once and announced on the
 * main thread.
 */
package cn.ralvitor.ecalendar.settings;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.UserInfo;
import cn.ralvitor.ecalendar.event.FlagState;
import cn.ralvitor.ecalendar.event.UserInfoSyncedEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.almanac.UserProfile;
import cn.ralvitor.ecalendar.weather.FortuneQuery;

public class UserInfoSync {

	private static UserInfoSync instance = null;
	/**
	 * Bound to the main looper, so post-save notifications run on the UI thread even when the
	 * merge runs elsewhere.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Both gates must be positive before syncIfReady merges; reset clears both, so every later
	 * merge needs both signals again.
	 */
	private int pendingSync = 0;
	private int pendingRefresh = 0;

	private UserInfoSync() {

	}

	public static UserInfoSync getInstance() {
		synchronized (UserInfoSync.class) {
			if (instance == null) {
				instance = new UserInfoSync();
			}
		}
		return instance;
	}

	public void setPendingSync(int flag) {
		this.pendingSync = flag;
		syncIfReady();
	}

	/**
	 * While logged out the flag is not recorded, so a later setPendingSync cannot complete this
	 * request.
	 */
	public void requestRefresh(int flag) {
		// check if logged in
		if (LoginStateChecker.isLoggedIn(ApplicationManager.appContext)) {
			this.pendingRefresh = flag;
			syncIfReady();
		}
	}

	public void reset() {
		pendingSync = 0;
		pendingRefresh = 0;
	}

	/**
	 * Synchronized so that two threads raising the last flag together cannot both see both gates
	 * open. reset runs before refresh, so a flag raised during the merge waits for its partner.
	 */
	private synchronized void syncIfReady() {
		if ((pendingSync > 0) && (pendingRefresh > 0)) {
			reset();
			refresh(ApplicationManager.appContext, false);
		}
	}

	/**
	 * 补齐个人资料中的生日时间与地址，或者补充运势中的（头像 昵称 性别 出生日期）
	 */
	public void refresh(final Context context, boolean isSync) {
		// check if logged in
		if (LoginStateChecker.isLoggedIn(context)) {
			// True starts a new thread; false merges on the caller's thread, which is how
			// syncIfReady calls it.
			if (isSync) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mergeUserInfo(context);
					}
				}).start();
			} else {
				mergeUserInfo(context);
			}
		}
	}

	private void mergeUserInfo(final Context context) {
		try {
			boolean saveLocal = false;
			boolean updateServer = false;
			final UserInfo userInfo = new UserInfo();
			final AccountPreferences accountPrefs = AccountPreferences.getInstance(context);
			userInfo.uid = accountPrefs.getUserUid();
			userInfo.token = accountPrefs.getUserAccessToken();
			userInfo.avatar = accountPrefs.getUserLogo();
			userInfo.realName = accountPrefs.getUserName();
			userInfo.sex = accountPrefs.getUserSex();
			userInfo.isNormal = accountPrefs.getUserNormal();
			userInfo.birth = accountPrefs.getUserBirth();
			userInfo.birthTime = accountPrefs.getBirthTime();
			userInfo.address = accountPrefs.getNewUserAddress();
			userInfo.birthAddress = accountPrefs.getBirthAddress();
			UserProfile userProfile = new UserProfile();
			userProfile.fromJson(CalendarPreferences.getInstance(context).getHuangLiFeedInfoNew());
			// Every field follows one rule. A non-empty account value overwrites a differing local
			// value and sets saveLocal. An empty account value beside a non-empty local one takes
			// the local value, sets updateServer and marks the matching has flag. Example: with
			// the account name empty and a local name set, realName becomes the local name and
			// hasRealName is true.
			if (!TextUtils.isEmpty(userInfo.avatar)) {
				if (!TextUtils.equals(userInfo.avatar, userProfile.avatar)) {
					saveLocal = true;
					userProfile.avatar = userInfo.avatar;
				}

			} else if (!TextUtils.isEmpty(userProfile.avatar)) {
				updateServer = true;
				userInfo.avatar = userProfile.avatar;
				userInfo.hasAvatar = true;
			}

			if (!TextUtils.isEmpty(userInfo.realName)) {
				if (!TextUtils.equals(userInfo.realName, userProfile.name)) {
					saveLocal = true;
					userProfile.name = userInfo.realName;
				}

			} else if (!TextUtils.isEmpty(userProfile.name)) {
				updateServer = true;
				userInfo.realName = userProfile.name;
				userInfo.hasRealName = true;
			}

			// -1 marks an unset value for the numeric fields, as the empty string does for text
			// fields.
			if (userInfo.sex != -1) {
				if (userInfo.sex != userProfile.sex) {
					saveLocal = true;
					userProfile.sex = userInfo.sex;
				}

			} else if (userProfile.sex != -1) {
				updateServer = true;
				userInfo.sex = userProfile.sex;
				userInfo.hasSex = true;
			}

			if (userInfo.isNormal != -1) {
				if (userInfo.isNormal != userProfile.normalFlag) {
					saveLocal = true;
					userProfile.normalFlag = userInfo.isNormal;
				}

			} else if (userProfile.normalFlag != -1) {
				updateServer = true;
				userInfo.isNormal = userProfile.normalFlag;
				// normalFlag has no flag of its own and raises hasBirth.
				userInfo.hasBirth = true;
			}

			if (!TextUtils.isEmpty(userInfo.birth)) {
				// Account births use yyyy-MM-dd and local dates yyyyMMdd, so dashes are stripped
				// before comparing and storing.
				if (!TextUtils.equals(userInfo.birth.replace("-", ""), userProfile.birthDate)) {
					saveLocal = true;
					userProfile.birthDate = userInfo.birth.replace("-", "");
				}

			} else if (!TextUtils.isEmpty(userProfile.birthDate)) {
				updateServer = true;
				// Assumes the local date has at least eight digits; a shorter value throws and is
				// logged below, abandoning the merge.
				userInfo.birth = userProfile.birthDate.substring(0, 4) + "-" + userProfile.birthDate.substring(4, 6) + "-"
						+ userProfile.birthDate.substring(6, 8);
				userInfo.hasBirth = true;
			}

			if (!TextUtils.isEmpty(userInfo.birthTime)) {
				if (!TextUtils.equals(userInfo.birthTime, userProfile.birthTime)) {
					saveLocal = true;
					userProfile.birthTime = userInfo.birthTime;
				}

			} else if (!TextUtils.isEmpty(userProfile.birthTime)) {
				updateServer = true;
				userInfo.birthTime = userProfile.birthTime;
				userInfo.hasBirth = true;
			}

			if (!TextUtils.isEmpty(userInfo.address)) {
				if (!TextUtils.equals(userInfo.address, userProfile.address)) {
					saveLocal = true;
					userProfile.address = userInfo.address;
				}

			} else if (!TextUtils.isEmpty(userProfile.address)) {
				updateServer = true;
				userInfo.address = userProfile.address;
				userInfo.hasAddress = true;
			}

			if (!TextUtils.isEmpty(userInfo.birthAddress)) {
				if (!TextUtils.equals(userInfo.birthAddress, userProfile.birthAddress)) {
					saveLocal = true;
					userProfile.birthAddress = userInfo.birthAddress;
				}

			} else if (!TextUtils.isEmpty(userProfile.birthAddress)) {
				updateServer = true;
				userInfo.birthAddress = userProfile.birthAddress;
				// The birth address shares hasAddress with the current address.
				userInfo.hasAddress = true;
			}

			// On success all eight fields are written back to AccountPreferences, including those
			// that came from the account, and then listeners are told. onError stores nothing, so
			// the next merge will find the same gaps.
			if (updateServer) {
				AccountHelper.updateUserInfo(userInfo, new AccountHelper.LoginCallback() {

					@Override
					public void onSuccess() {
						accountPrefs.setUserLogo(userInfo.avatar);
						accountPrefs.setUserName(userInfo.realName);
						accountPrefs.setUserSex(userInfo.sex);
						accountPrefs.setUserNormal(userInfo.isNormal);
						accountPrefs.setUserBirth(userInfo.birth);
						accountPrefs.setBirthTime(userInfo.birthTime);
						accountPrefs.setNewUserAddress(userInfo.address);
						accountPrefs.setBirthAddress(userInfo.birthAddress);
						EventBus.getDefault().post(new UserInfoSyncedEvent());
						context.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_USERINFO_CHANGED"));
						MLog.e("运势资料成功补充到个人资料");
					}

					@Override
					public void onError(String msg) {

					}

				}, context);
			}

			// The JSON is written before the main-thread notification is queued, so anything
			// reading the preference afterwards sees the merged profile.
			if (saveLocal) {
				final String huangliInfo = userProfile.toJson();
				CalendarPreferences.getInstance(context).setHuangLiFeedInfoNew(huangliInfo);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// FortuneQuery.loading is set before the FlagState event and the broadcast
						// are sent.
						FortuneQuery.loading = true;
						FlagState item = new FlagState();
						item.active = true;
						EventBus.getDefault().post(item);
						context.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification"));
					}
				});
				MLog.e("个人资料覆盖了运势资料");
			}
		} catch (Exception e) {
			// Any exception, such as a short local birth date, skips the remaining steps; a server
			// update or local save already made is kept.
			MLog.e("mergeUserInfo failed: " + e);
			e.printStackTrace();
		}

	}
}
