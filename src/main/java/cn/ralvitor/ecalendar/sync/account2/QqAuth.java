/*
 * Stores Tencent QQ login results in the private preferences file named by prefsName, with one
 * setter per key that commits immediately and getters or getStoredParams to read them back. The
 * open id and access token come from callers through setOpenId and setAccessToken. fetchUserInfo
 * calls the QQ get_user_info endpoint on a background thread and, only while no user name is
 * stored, records nickname, avatar, token time and the fixed app key and secret. clear empties the
 * whole file.
 */
package cn.ralvitor.ecalendar.sync.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.net.http.HttpRequester;

/**
 * @ClassName: QqAuth
 * @Package cn.ralvitor.ecalendar.sync.account2
 * @Description: 腾讯鉴权开放api
 */
public class QqAuth {

    private String                prefsName = "QQTonken";

    private SharedPreferences     prefs;

    private Editor                editor;

    private Context               context;

    /**
     * Created lazily on the first getInstance call and bound to the application context.
     */
    public static QqAuth          instance;

    public QqAuth(Context context) {

        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static QqAuth getInstance(Context context) {
        if (null == instance) {
            instance = new QqAuth(context.getApplicationContext());
        }
        return instance;
    }

    public void setOpenId(String openid) {
        // Each setter commits synchronously on its own, so calling several in a row writes the
        // file several times.
        editor.putString("QQ_openid", openid);
        editor.commit();
    }

    public String getOpenId() {
        return prefs.getString("QQ_openid", "");
    }

    public void setOpenIdSecond(String openidsecond) {
        // Kept under its own key so a second bound account does not replace QQ_openid.
        editor.putString("QQ_openid_second", openidsecond);
        editor.commit();
    }

    public String getOpenIdSecond() {
        return prefs.getString("QQ_openid_second", "");
    }

    public void setAccessToken(String accesstoken) {
        editor.putString("QQ_access_token", accesstoken);
        editor.commit();
    }

    public String getAccessToken() {
        return prefs.getString("QQ_access_token", "");
    }

    public void setUserName(String username) {
        editor.putString("QQUserName", username);
        editor.commit();
    }

    public String getUserName() {
        return prefs.getString("QQUserName", "");
    }

    public void setExpiresIn(String expiresIn) {
        editor.putString("QQ_expires_in", expiresIn);
        editor.commit();
    }

    public void setIcon(String icon) {
        editor.putString("QQ_Icon", icon);
        editor.commit();
    }

    public void setTokenTime(String tokenTime) {
        editor.putString("QQTokenTime", tokenTime);
        editor.commit();
    }

    public void saveAppKey() {
        // Writes a constant string rather than a caller's value; saveAppSecret does the same for
        // the secret.
        editor.putString("QQAppKey", "YOUR_QQ_APP_ID");
        editor.commit();
    }

    public void saveAppSecret() {
        editor.putString("QQAppSecret", "YOUR_QQ_APP_SECRET");
        editor.commit();
    }

    /**
     * Absent keys come back as "". The map leaves out the user name, icon and second open id.
     */
    public HashMap<String, String> getStoredParams() {
        String tokenTime = prefs.getString("QQTokenTime", "");
        String qq_appKey = prefs.getString("QQAppKey", "");
        String qq_appSecret = prefs.getString("QQAppSecret", "");
        String accessToken = prefs.getString("QQ_access_token", "");
        String expiresIn = prefs.getString("QQ_expires_in", "");
        String openId = prefs.getString("QQ_openid", "");
        String clientId = prefs.getString("QQ_client_id", "");
        String redirectUri = prefs.getString("REDIRECT_URI", "");

        HashMap<String, String> tokens = new HashMap<String, String>();
        tokens.put("QQTokenTime", tokenTime);
        tokens.put("QQAppKey", qq_appKey);
        tokens.put("QQAppSecret", qq_appSecret);
        tokens.put("QQ_access_token", accessToken);
        tokens.put("QQ_expires_in", expiresIn);
        tokens.put("QQ_openid", openId);
        tokens.put("QQ_client_id", clientId);
        tokens.put("REDIRECT_URI", redirectUri);
        return tokens;
    }

    /**
     * Returns at once; the request runs on a new thread with no callback, so results are only
     * visible through the stored keys once it finishes.
     */
    public void fetchUserInfo(final String access_token, final String openid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The token and open id are concatenated into the query without URL encoding.
                String url = "https://graph.qq.com/user/get_user_info?" + "access_token="
                        + access_token + "&oauth_consumer_key=" + "YOUR_QQ_APP_ID" + "&openid="
                        + openid;
                HttpRequester request = HttpRequester.getInstance(context);
                try {
                    // All parameters travel in the URL, so the map passed is empty.
                    String userInfo = request.httpGet(url, new HashMap());
                    if (!TextUtils.isEmpty(userInfo)) {
                        JSONObject jsonObject = new JSONObject(userInfo);
                        // optString yields "" for a missing field instead of throwing.
                        String userName = jsonObject.optString("nickname");
                        String icon = jsonObject.optString("figureurl_qq_2");
                        // Only the first account's profile is stored; while a user name exists,
                        // later calls leave the stored profile, token time and keys untouched.
                        if (TextUtils.isEmpty(getUserName())) {
                            setUserName(userName);
                            setIcon(icon);
                            // Seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
                            setTokenTime(String.valueOf(System.currentTimeMillis() / 1000L));
                            saveAppKey();
                            saveAppSecret();
                        }
                    }
                } catch (Exception e) {
                    // Network or JSON errors are only logged, and nothing is stored.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void clear() {
        // Removes every key in the file, the second open id included.
        editor.clear();
        editor.commit();
    }

}
