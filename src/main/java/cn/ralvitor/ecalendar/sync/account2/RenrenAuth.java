/*
 * Runs the Renren OAuth 2.0 authorization-code flow and keeps tokens and user profile in the
 * private preferences file named by prefsName. buildAuthorizeUrl gives the login page address; the
 * code it returns goes to authorize, which posts to the token endpoint and passes the body to
 * saveTokenResponse. The token JSON itself carries the user's id, name and avatar list, so no
 * second request is needed. refreshAccessToken repeats the token post with the refresh token and
 * app credentials from an earlier save, and getStoredParams, getUserName and clear read or wipe
 * the same file.
 */
package cn.ralvitor.ecalendar.sync.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.net.http.HttpRequester;

/**
 * @ClassName: RenrenAuth
 * @Package cn.ralvitor.ecalendar.sync.account2
 * @Description: 人人鉴权开放api
 */
public class RenrenAuth {

    private SharedPreferences prefs;
    private Editor editor;
    /**
     * Created lazily by getInstance through the context-only constructor, so on the singleton
     * clientId and clientSecret stay "".
     */
    public static RenrenAuth  instance;

    public String             clientId          = "";
    public String             clientSecret      = "";

    /**
     * Static, so the four-argument constructor sets it for every instance, the singleton included.
     */
    public static String      redirectUri       = "";

    public static String      prefsName         = "RenRenToken";

    String                    response;

    /**
     * Copies of the last parsed token response, written to the "Ren_" keys by saveTokenResponse.
     */
    String                    accessToken       = "";
    String                    expiresIn         = "";
    String                    refreshToken      = "";
    String                    scope             = "";
    String                    userId            = "";
    String                    userName          = "";

    private Context           context;

    public RenrenAuth(String clientId, String clientSecret, String redirectUri, Context context) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        this.context = context;
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    
    public RenrenAuth(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    /**
     * @param context
     * @return RenrenAuth
     */
    public static RenrenAuth getInstance(Context context) {
        // Only the first caller's context is used, converted to the application context.
        if (null == instance) {
            instance = new RenrenAuth(context.getApplicationContext());
        }
        return instance;
    }
    
    public String buildAuthorizeUrl() {
        final StringBuffer urlBuffer = new StringBuffer("https://graph.renren.com/oauth/authorize");
        // clientId and redirectUri go in unencoded; the "+" signs between scopes decode as spaces,
        // so four scopes are requested.
        urlBuffer.append('?').append("client_id=").append(clientId)
                .append("&").append("response_type=code").append('&')
                .append("redirect_uri=").append(redirectUri)
                .append('&').append("display=mobile")
                .append("&")
                .append("scope=read_user_album+read_user_feed+publish_share+photo_upload");
        return urlBuffer.toString();
    }

    /**
     * Network errors from httpPost propagate to the caller; an empty body or one saveTokenResponse
     * cannot parse gives false.
     */
    public boolean authorize(String code,boolean needCheckSecondAccount) throws Exception {
        HttpRequester requester = HttpRequester.getInstance(context);
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("grant_type", "authorization_code");
        params.put("redirect_uri", redirectUri);
        params.put("code", code);
        response = requester.httpPost("https://graph.renren.com/oauth/token", params);
        boolean isSuc = false;
        // A non-empty body counts as success only when saveTokenResponse can parse all its fields.
        if (!TextUtils.isEmpty(response)) {
            try {
                saveTokenResponse(response,needCheckSecondAccount);
                isSuc = true;
            } catch (IllegalStateException e) {
                isSuc = false;
            }
        }
        return isSuc;
    }

    /**
     * Parses a token response and stores the tokens and user profile.
     */
    private void saveTokenResponse(String response,boolean needCheckSecondAccount) {
        try {
            org.json.JSONObject json = new org.json.JSONObject(response);
            // Each getString throws JSONException on a missing key, which is turned into
            // IllegalStateException below.
            accessToken = json.getString("access_token");
            expiresIn = json.getString("expires_in");
            refreshToken = json.getString("refresh_token");
            scope = json.getString("scope");
            org.json.JSONObject user = json.getJSONObject("user");
            userId = user.getString("id");
            userName = user.getString("name");
            JSONArray avatar = user.getJSONArray("avatar");
            String icon = "";
            // The first avatar whose type is "large" wins, e.g.
            // [{type:"tiny"},{type:"large",url:u}] gives u; with none, icon stays "".
            for (int i = 0; i < avatar.length(); i++) {
                JSONObject o = avatar.getJSONObject(i);
                // get throws when an entry lacks "type", failing the whole save.
                if (o.get("type").equals("large")) {
                    icon = o.getString("url");
                    break;
                }
            }
            // Second-account branch: when asked and a primary user id is stored, only the new id
            // is saved as Ren_user_id_second and the primary tokens stay. It runs after the full
            // parse, so a malformed body still fails first.
            if (needCheckSecondAccount&&!TextUtils.isEmpty(getStoredParams().get("Ren_user_id"))) {
                //判断是绑定多个账号
                editor.putString("Ren_user_id_second", userId);
                editor.commit();
                return;
            }
            // Stored in seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
            editor.putString("RenTokenTime", String.valueOf(System.currentTimeMillis() / 1000L));
            // Credentials are written only when all three are non-empty, so the singleton, built
            // with "", keeps the stored ones that refreshAccessToken reads.
            if(!clientId.equals("")&&!clientSecret.equals("")&&!redirectUri.equals("")){
                editor.putString("RenAppKey", clientId);
                editor.putString("RenAppSecret", clientSecret);
                editor.putString("REDIRECT_URI", redirectUri);
            }
            editor.putString("Ren_access_token", accessToken);
            editor.putString("Ren_expires_in", expiresIn);
            editor.putString("Ren_refresh_token", refreshToken);
            editor.putString("Ren_user_id", userId);
            editor.putString("Ren_user_name", userName);
            editor.putString("Ren_scope", scope);
            editor.putString("Ren_user_logo", icon);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            // authorize catches exactly this type to report failure.
            throw new IllegalStateException(e);
        }
    }
    
    public void refreshAccessToken() {
        // get tokens
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Each of these reads null when the key is absent.
        String refreshToken = prefs.getString("Ren_refresh_token", null);
        String RenrenAppKey = prefs.getString("RenAppKey", null);
        String RenrenAppSecret = prefs.getString("RenAppSecret", null);

        HttpRequester requester = HttpRequester.getInstance(context);
        Hashtable<String, String> params = new Hashtable<String, String>();
        try {
            // A null value makes Hashtable.put throw NullPointerException, so with a key missing
            // no request is sent and the generic catch logs it.
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", refreshToken);
            params.put("client_id", RenrenAppKey);
            params.put("client_secret", RenrenAppSecret);
            response = requester.httpPost("https://graph.renren.com/oauth/token", params);
            if(!TextUtils.isEmpty(response)){
                // The false flag makes a refresh always overwrite the primary account.
                saveTokenResponse(response,false);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Also catches the IllegalStateException from saveTokenResponse, so a refresh with a
            // bad body is only logged.
            e.printStackTrace();
        }
    }
    
    /**
     * Absent keys come back as ""; map keys match the stored keys, and the stored logo is not
     * included.
     */
    public HashMap<String, String> getStoredParams() {
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        String appKey = prefs.getString("RenAppKey", "");
        String appSecret = prefs.getString("RenAppSecret", "");
        String accessToken = prefs.getString("Ren_access_token", "");
        String expiresIn = prefs.getString("Ren_expires_in", "");
        String refreshToken = prefs.getString("Ren_refresh_token", "");
        String userId = prefs.getString("Ren_user_id", "");
        String userIdSecond = prefs.getString("Ren_user_id_second", "");
        String userName = prefs.getString("Ren_user_name", "");
        String scope = prefs.getString("Ren_scope", "");
        String tokenTime = prefs.getString("RenTokenTime", "");
        String redirectUri = prefs.getString("REDIRECT_URI", "");
        HashMap<String, String> tokens = new HashMap<String, String>();
        tokens.put("RenAppKey", appKey);
        tokens.put("RenAppSecret", appSecret);
        tokens.put("Ren_access_token", accessToken);
        tokens.put("Ren_expires_in", expiresIn);
        tokens.put("Ren_refresh_token", refreshToken);
        tokens.put("Ren_user_id", userId);
        tokens.put("Ren_user_id_second", userIdSecond);
        tokens.put("Ren_user_name", userName);
        tokens.put("Ren_scope", scope);
        tokens.put("RenTokenTime", tokenTime);
        tokens.put("REDIRECT_URI", redirectUri);

        return tokens;
    }
    
    public String getUserName() {
        // Reads through the prefs handle opened in the constructor.
        return prefs.getString("Ren_user_name", "");
    }

    public void clear() {
        // Removes every key in the file, including the stored app credentials that
        // refreshAccessToken needs.
        editor.clear();
        editor.commit();
    }
}
