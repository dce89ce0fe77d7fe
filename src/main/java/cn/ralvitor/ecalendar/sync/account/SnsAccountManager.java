package cn.ralvitor.ecalendar.sync.account;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.sync.account2.BaiduAuth;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;
import cn.ralvitor.ecalendar.sync.account2.SinaAccount;
import cn.ralvitor.ecalendar.sync.account2.WeChatAccount;

import java.io.File;
import java.util.HashMap;

/**
 * Reads the tokens the sign-in services left in their preference files; a key names the service
 * by its preference file.
 */
public class SnsAccountManager {
    public static final String SINA_TOKEN_KEY = SinaAccount.prefsName;
    public static final String RENREN_TOKEN_KEY = RenrenAuth.prefsName;
    public static final String BAIDU_TOKEN_KEY = BaiduAuth.prefsName;
    public static final String WX_TOKEN_KEY = WeChatAccount.prefsName;

    private final Context context;

    public SnsAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The service's stored values under the names the service saved them, or null when it holds
     * no access token (never signed in there, or cleared).
     */
    public HashMap<String, String> loadTokens(String key) {
        HashMap<String, String> tokens = null;
        String accessToken = null;
        if (SINA_TOKEN_KEY.equals(key)) {
            tokens = SinaAccount.getInstance(context).getTokenMap();
            accessToken = tokens.get("Sina_access_token");
        } else if (RENREN_TOKEN_KEY.equals(key)) {
            tokens = RenrenAuth.getInstance(context).getStoredParams();
            accessToken = tokens.get("Ren_access_token");
        } else if (BAIDU_TOKEN_KEY.equals(key)) {
            tokens = BaiduAuth.getInstance(context).getStoredTokens();
            accessToken = tokens.get("Baidu_access_token");
        } else if (WX_TOKEN_KEY.equals(key)) {
            tokens = WeChatAccount.getInstance(context).getTokenMap();
            accessToken = tokens.get("access_token");
        }
        return TextUtils.isEmpty(accessToken) ? null : tokens;
    }

    public boolean isAuthorized(String key) {
        return loadTokens(key) != null;
    }

    /**
     * Removes the avatar picture kept for the account in the icon folder; loginName is the login
     * name (a phone, or "100" + the sign-in type) the file may also be named after.
     */
    public void deleteAvatarFile(String loginName, String account) {
        for (String name : new String[] {account, loginName}) {
            if (!TextUtils.isEmpty(name)) {
                File file = new File(AppPaths.ICON_DIR, name);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
