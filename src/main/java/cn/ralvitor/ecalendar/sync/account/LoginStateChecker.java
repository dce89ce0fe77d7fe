/*
 * Treats the user as logged in exactly when SyncSettings holds a non-empty account; logout clears
 * that account to end the session.
 */
package cn.ralvitor.ecalendar.sync.account;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.sync.SyncSettings;

/**
 * 用户登录状态检查工具
 */
public class LoginStateChecker {

    /**
     * 检查用户是否已登录
     */
    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(SyncSettings.getInstance(context).getAccount());
    }
}
