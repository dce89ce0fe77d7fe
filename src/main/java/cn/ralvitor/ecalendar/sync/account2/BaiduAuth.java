/*
 * Runs the Baidu OAuth 2.0 authorization-code flow and keeps the resulting tokens and user profile
 * in the private SharedPreferences file named by prefsName. A caller builds the login page address
 * with getAuthorizeUrl, then passes the returned code to exchangeCode, which posts to the token
 * endpoint and hands the JSON body to saveTokenResponse. That method fetches the logged-in user,
 * writes tokens and profile, then calls fetchUser, which requests the profile again and rewrites
 * it through saveUserInfo. refreshAccessToken later reads the refresh token and app credentials
 * back from the same file, and getStoredTokens, getUserName and clear read or wipe that file.
 */
package cn.ralvitor.ecalendar.sync.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.net.http.HttpRequester;

/**
 * @ClassName: BaiduAuth
 * @Package cn.ralvitor.ecalendar.sync.account2
 * @Description: 百度鉴权开放api
 */
public class BaiduAuth {

    /**
     * Opened once per constructor and shared by the instance methods; several methods also open
     * their own handle on the same file, so both see the same stored values.
     */
    private SharedPreferences prefs;
    private Editor editor;
    /**
     * Created lazily by getInstance through the context-only constructor, so on the singleton
     * clientId and clientSecret stay "".
     */
    public  static BaiduAuth instance;
    public  String           clientId     = "";
    public  String           clientSecret = "";
    /**
     * Static although the constructor assigns it through this, so the last four-argument
     * construction sets it for every instance, the singleton included.
     */
    public static String     redirectUri  = "";
    
    public static String      prefsName        = "BaiduTonken";

    /**
     * Copies of the last parsed token response; saveTokenResponse fills them before writing them
     * under the "Baidu_" keys.
     */
    String                    refreshToken     = "";
    String                    accessToken      = "";
    String                    expiresIn        = "";
    String                    sessionKey       = "";
    String                    sessionSecret    = "";
    String                    uid              = "";
    /**
     * Set by saveTokenResponse or saveUserInfo; when a profile request fails they keep whatever
     * this instance held before, which may be "".
     */
    String                    uname            = "";
    String                    portrait         = "";
    String                    portraitUrl      = "";
    

    Context                   context;
    /**
     * Raw body of the latest token request; userInfo holds the latest profile body.
     */
    String                    response;
    String                    userInfo;

    /**
     * @param clientId     app key issued by Baidu
     * @param clientSecret app secret issued by Baidu
     * @param redirectUri  redirect uri
     * @param context      Context
     */
    public BaiduAuth(String clientId,String clientSecret,String redirectUri, Context context) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.context = context;
        // Both constructors open the same file name, so an instance built with credentials and the
        // singleton read and write the same stored tokens.
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    
    public BaiduAuth(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    /**
     * Returns the shared instance bound to the application context.
     */
    public static BaiduAuth getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored. The application
        // context is kept so the singleton does not hold on to an Activity.
        if (null == instance) {
            instance = new BaiduAuth(context.getApplicationContext());
        }
        return instance;
    }
    
    /** 
     * Exchanges an authorization code for tokens and stores them.
    */
    public boolean exchangeCode(String code,boolean needCheckSecondAccount) {
        
        // The returned requester is discarded; the request below goes through the static
        // HttpRequester.fetch.
        HttpRequester.getInstance(context);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("grant_type", "authorization_code");
        params.put("client_id", clientId);
        params.put("redirect_uri", redirectUri);
        params.put("client_secret", clientSecret);
        params.put("code", code);
        try {
            response = HttpRequester.fetch("https://openapi.baidu.com/oauth/2.0/token", params);
            // A body containing the substring "error" anywhere fails without parsing, e.g.
            // {"error":"invalid_grant"} returns false.
            if(!TextUtils.isEmpty(response)&&!response.contains("error")){
                saveTokenResponse(response,needCheckSecondAccount);
                return true;
            }else{
                return false;
            }
           
        } catch (Exception e) {
            // This also catches the RuntimeException that saveTokenResponse throws on a body
            // lacking a token field, so such a response returns false instead of propagating.
            e.printStackTrace();
            return false;
        }
    }
    
    /** 
     * Refreshes the stored access token.
    */
    public void refreshAccessToken() {
        // get tokens
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            // Any of these three keys can be missing and read as null. The refresh is then
            // skipped, since Hashtable.put does not accept null values.
            String refreshToken = prefs.getString("Baidu_refresh_token", null);
            String BaiduAppKey = prefs.getString("BaiduAppKey", null);
            String BaiduAppSecret = prefs.getString("BaiduAppSecret", null);
            if (refreshToken == null || BaiduAppKey == null || BaiduAppSecret == null) {
                return;
            }

            HttpRequester.getInstance(context);
            Hashtable<String, String> params = new Hashtable<String, String>();
            // Uses the credentials written by an earlier saveTokenResponse, not this instance's
            // clientId and clientSecret, so it also works on the singleton.
            params.put("grant_type", "refresh_token");
            params.put("client_id", BaiduAppKey);
            params.put("client_secret", BaiduAppSecret);
            params.put("refresh_token", refreshToken);
            try {
                response = HttpRequester.fetch("https://openapi.baidu.com/oauth/2.0/token", params);
                if(!TextUtils.isEmpty(response)){
                    // No "error" check here: an error body fails inside saveTokenResponse and its
                    // RuntimeException is caught and logged below. The false flag makes a refresh
                    // always overwrite the primary account's tokens.
                    saveTokenResponse(response,false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /** 
     * Loads the logged-in user and stores the profile.
    */
    public void fetchUser() {
        HttpRequester requester = HttpRequester.getInstance(context);
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Sends the accessToken field, which only holds a real token after saveTokenResponse ran
        // on this same instance; otherwise "" is sent.
        params.put("access_token", accessToken);
        params.put("format","json");
        try {
            userInfo = requester
                    .httpPost("https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser",
                            params);
            // A profile body that does not parse is logged inside saveUserInfo and nothing is
            // written.
            saveUserInfo(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the authorize page URL for the code flow. Example: scopes null, forceLogin true,
     * confirmLogin false gives client_id, redirect_uri, response_type=code, display=mobile,
     * force_login=1 and scope=basic, in the order the Bundle's keySet yields.
     */
    public String getAuthorizeUrl(String[] scopes, boolean forceLogin, boolean confirmLogin) {
        Bundle params = new Bundle();
        params.putString("client_id", clientId);
        params.putString("redirect_uri", redirectUri);
        params.putString("response_type", "code");
        params.putString("display", "mobile");
        if (forceLogin) {
            params.putString("force_login", "1");
        }
        if (confirmLogin) {
            params.putString("confirm_login", "1");
        }
        if (scopes == null) {
            scopes = defaultScopes;
        }
        // An empty array sends no scope parameter at all, unlike null, which falls back to
        // defaultScopes.
        if (scopes != null && scopes.length > 0) {
            // Scopes are joined with spaces, which URLEncoder in buildQuery turns into "+", e.g.
            // {"a","b"} becomes scope=a+b.
            params.putString("scope", TextUtils.join(" ", scopes));
        }
        return "https://openapi.baidu.com/oauth/2.0/authorize?" + buildQuery(params);
    }
    private static final String[] defaultScopes = { "basic" };
    
    /**
     * Returns null for a null or empty Bundle; entries whose value is not a String come back null
     * from getString and are skipped. The first flag keeps a leading "&" off the result.
     */
    public static String buildQuery(Bundle params) {
        if (params == null || params.isEmpty()) {
            return null;
        }
        boolean first = true;
        StringBuilder query = new StringBuilder();
        try {
            for (String key : params.keySet()) {
                String value = params.getString(key);
                if (value != null) {
                    if (first)
                        first = false;
                    else
                        query.append("&");
                    // Only values are URL-encoded with UTF-8 (a space becomes "+", "/" becomes
                    // "%2F"); keys are appended as they are.
                    query.append(key).append("=").append(URLEncoder.encode(value, "utf-8"));
                }
            }
        } catch (Exception e) {
            // If encoding throws, the loop stops and the query built so far is returned.
            e.printStackTrace();
        }
        return query.toString();
    }
    
    /** 
     * Parses a token response, loads the user and stores both.
    */
    private void saveTokenResponse(String response,boolean needCheckSecondAccount) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(response);
            // getString throws when any of these five fields is missing. In that case nothing is
            // written and the JSONException is logged and rethrown unchecked.
            refreshToken = json.getString("refresh_token");
            accessToken = json.getString("access_token");
            expiresIn = json.getString("expires_in");
            sessionKey = json.getString("session_key");
            sessionSecret = json.getString("session_secret");

            // The profile is requested before anything is written, because the second-account
            // check below needs the new uid.
            HttpRequester requester = HttpRequester.getInstance(context);
            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("access_token", accessToken);
            params.put("format","json");
            try {
                userInfo = requester
                        .httpPost("https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser",
                                params);
                JSONObject result = new JSONObject(userInfo);
                uid = result.getString("uid");
                uname = result.getString("uname");
                portrait = result.getString("portrait");
                portraitUrl = "http://tb.himg.baidu.com/sys/portrait/item/"+portrait;
                // Second-account branch: when asked and a primary uid is already stored, only the
                // new uid is saved as Baidu_uid_second; its tokens are dropped and the primary
                // tokens stay.
                if (needCheckSecondAccount&&!TextUtils.isEmpty(getStoredTokens().get("Baidu_uid"))) {
                    //判断是绑定多个账号
                    editor.putString("Baidu_uid_second", uid);
                    editor.commit();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Same condition when the profile request fails: the method returns without
                // writing anything.
                if (needCheckSecondAccount&&!TextUtils.isEmpty(getStoredTokens().get("Baidu_uid"))) {
                    return;
                }
            }
            // Stored in seconds, e.g. 1700000000123 ms becomes "1700000000".
            editor.putString("BaiduTokenTime", String.valueOf(System.currentTimeMillis() / 1000L));
            // Credentials are written only when all three are non-empty, so the singleton, built
            // with "", never overwrites stored credentials that refreshAccessToken needs.
            if(!clientId.equals("")&&!clientSecret.equals("")&&!redirectUri.equals("")){
                editor.putString("BaiduAppKey", clientId);
                editor.putString("BaiduAppSecret", clientSecret);
                editor.putString("REDIRECT_URI", redirectUri);
            }
            editor.putString("Baidu_refresh_token", refreshToken);
            editor.putString("Baidu_access_token", accessToken);
            editor.putString("Baidu_expires_in", expiresIn);
            editor.putString("Baidu_session_key", sessionKey);
            editor.putString("Baidu_session_secret", sessionSecret);
            editor.putString("Baidu_Uid", uid);
            editor.putString("Baidu_Uname", uname);
            editor.putString("Baidu_Portrait", portraitUrl);
            editor.commit();
            // Repeats the profile request and rewrites the three profile keys through saveUserInfo
            // after the full commit.
            fetchUser();
        } catch (JSONException e) {
            System.out.println("Json parse error");
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses a profile body, updates uid, uname and portrait and writes the three profile keys
     * with its own editor. The local portraitUrl shadows the field, so the field is left unchanged
     * here.
     */
    public void saveUserInfo(String response) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        try {
            org.json.JSONObject json = new org.json.JSONObject(response);
            uid = json.getString("uid");
            uname = json.getString("uname");
            portrait = json.getString("portrait");
            String portraitUrl = "http://tb.himg.baidu.com/sys/portrait/item/" + portrait;

            editor.putString("Baidu_Uid", uid);
            editor.putString("Baidu_Uname", uname);
            editor.putString("Baidu_Portrait", portraitUrl);
            editor.commit();
        } catch (JSONException e) {
            // On a parse failure nothing is committed, but fields parsed before the missing one
            // are already changed, e.g. uid is updated when only uname is absent.
            System.out.println("Json parse error");
            e.printStackTrace();
        }
    }
    
    /**
     * Returns every key, with absent ones as "". Note that the stored keys Baidu_Uid and
     * Baidu_Uname appear in the map as Baidu_uid and Baidu_uname.
     */
    public HashMap<String, String> getStoredTokens() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        String accessToken = prefs.getString("Baidu_access_token", "");
        String refreshToken = prefs.getString("Baidu_refresh_token", "");
        String expiresIn = prefs.getString("Baidu_expires_in", "");
        String sessionKey = prefs.getString("Baidu_session_key", "");
        String sessionSecret = prefs.getString("Baidu_session_secret", "");
        String appKey = prefs.getString("BaiduAppKey", "");
        String appSecret = prefs.getString("BaiduAppSecret", "");
        String uid = prefs.getString("Baidu_Uid", "");
        String uid_second = prefs.getString("Baidu_uid_second", "");
        String uname = prefs.getString("Baidu_Uname", "");
        String portrait = prefs.getString("Baidu_Portrait", "");
        String tokenTime = prefs.getString("BaiduTokenTime", "");
        String redirectUri = prefs.getString("REDIRECT_URI", "");
        HashMap<String, String> tokens = new HashMap<String, String>();
        tokens.put("Baidu_access_token", accessToken);
        tokens.put("Baidu_refresh_token", refreshToken);
        tokens.put("Baidu_uid", uid);
        tokens.put("Baidu_uid_second", uid_second);
        tokens.put("Baidu_uname", uname);
        tokens.put("Baidu_expires_in", expiresIn);
        tokens.put("Baidu_session_key", sessionKey);
        tokens.put("Baidu_session_secret", sessionSecret);
        tokens.put("Baidu_Portrait", portrait);
        tokens.put("BaiduAppKey", appKey);
        tokens.put("BaiduAppSecret", appSecret);
        tokens.put("BaiduTokenTime", tokenTime);
        tokens.put("REDIRECT_URI", redirectUri);
        return tokens;
    }
    
    /**
     * Reads through the prefs handle opened in the constructor.
     */
    public String getUserName() {
        return prefs.getString("Baidu_Uname", "");
    }
    
    public void clear() {
        // Removes every key in the file, including the app credentials and the second uid, so
        // refreshAccessToken returns early afterwards.
        editor.clear();
        editor.commit();
    }
}
