/*
 * Keeps one Weibo OAuth2 login in the private SharedPreferences file named by prefsName, and
 * serves it back to the rest of the app. A token arrives by one of two routes: getAuthorizeUrl
 * then requestAccessToken to exchange the returned code, or an SDK token passed to saveOAuthToken.
 * Either route fills the accessToken, expiresIn and uid fields and writes them under fixed keys.
 * When isSecond is set and a first uid is already stored, only Sina_uid_second is written and no
 * profile is fetched. Otherwise fetchUserInfo uses those fields to store the screen name and
 * avatar, which getUserName and getTokenMap read back.
 */
package cn.ralvitor.ecalendar.sync.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.net.http.HttpRequester;

public class SinaAccount {
	//授权页面的回调页
	public static String redirectUri = "";
	//集中获取Token
	public static String prefsName = "SinaToken";
	/**
	 * Raw body of the last token request, set by requestAccessToken.
	 */
	String response;
	private SharedPreferences prefs;
	/**
	 * One editor is created per instance and reused by every write; each write ends in commit,
	 * which saves synchronously.
	 */
	private SharedPreferences.Editor editor;
	Context context;
	
	//SinaToken包含以下内容
	public String appKey = "";
	public String appSecret = "";
    String accessToken = "";
    String expiresIn = "";
    String uid = "";
    
	/**
	 * Set only by getInstance; the four-argument constructor never fills it, so the cached
	 * instance keeps empty appKey and appSecret unless they are assigned.
	 */
	public static SinaAccount sInstance;
	
	/**
	 * Lazily builds a single instance from the application context; the check and assignment are
	 * not synchronized.
	 */
	public static SinaAccount getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SinaAccount(context.getApplicationContext());
        }
        return sInstance;
    }
	
	public SinaAccount(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * 传递了需要个人微博授权所必要的信息的构造函数
	 */
	public SinaAccount(String appKey,String appSecret,String redirectUri,Context context){
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.context = context;
		// redirectUri is static, so this changes it for every instance, the cached one included.
		this.redirectUri = redirectUri;
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	
    /**
     * 生成要跳转的授权地址
     *
     * @return 返回授权地址
     */
    public String getAuthorizeUrl() {
        // Builds an authorization-code request; appKey and redirectUri are appended as they are,
        // without URL encoding.
        StringBuffer url = new StringBuffer("https://api.weibo.com/oauth2/authorize");
        url.append('?').append("client_id=").append(appKey);
        url.append("&").append("response_type=code");
        url.append('&').append("redirect_uri=").append(redirectUri);
        url.append('&').append("display=mobile");
        return url.toString();
    }
    
    /**
     * 获取accessToken（登录后获取token使用的方法）
     */
    public void requestAccessToken(String code,boolean isSecond) throws Exception{
    	// Exceptions from httpPost reach the caller, while JSON errors are caught inside
    	// parseTokenResponse.
    	HttpRequester requester = HttpRequester.getInstance(context);
    	Hashtable<String, String> params = new Hashtable<String, String>();
    	params.put("client_id", appKey);
    	params.put("client_secret", appSecret);
    	params.put("grant_type", "authorization_code");
    	params.put("redirect_uri", redirectUri);
    	params.put("code", code);
    	
    	String url="https://api.weibo.com/oauth2/access_token";
    	response = requester.httpPost(url, params);
    	
    	parseTokenResponse(response,isSecond);
    }
    
    /**
     * 解析从服务器端返回的Token响应内容
     */
    private void parseTokenResponse(String response,boolean isSecond){
    	try {
			JSONObject jsonObject = new JSONObject(response);
			// getString throws when a key is missing, so a reply without uid skips all saving.
			accessToken = jsonObject.getString("access_token");
			expiresIn = jsonObject.getString("expires_in");
			uid = jsonObject.getString("uid");
			// The second-account branch returns before the main keys are touched; that account's
			// token and expiry stay only in the fields.
			if (isSecond && !TextUtils.isEmpty(getTokenMap().get("Sina_uid"))) {
				editor.putString("Sina_uid_second", uid);
				editor.commit();
				return;
			}
		} catch (JSONException e) {
			// On a parse error the fields keep whatever was parsed so far (possibly empty or
			// stale), and nothing is saved.
			System.out.println("Json parse error");
			e.printStackTrace();
			return;
		}
		// Save time in whole seconds, e.g. 1234567 ms is stored as "1234".
		editor.putString("SinaTokenTime", String.valueOf(System.currentTimeMillis()/1000));
    	editor.putString("SinaAppKey", appKey);
		editor.putString("SinaAppSecret", appSecret);
        
        editor.putString("Sina_access_token", accessToken);
		editor.putString("Sina_expires_in", expiresIn);
		editor.putString("Sina_uid", uid);
		editor.putString("REDIRECT_URI", redirectUri);
		
		editor.commit();
        // Runs on the calling thread here, unlike saveOAuthToken, which starts a thread for it.
        fetchUserInfo();
    }

    /**
     * 使用sdk获取到Oauth2AccessToken对象，保存授权信息
     */
    public void saveOAuthToken(Oauth2AccessToken accessToken, boolean isSecond){

    	// These accessors come from the SDK's Oauth2AccessToken; the values are stored exactly
    	// as returned.
    	this.accessToken = accessToken.getToken();
    	// Stored as whatever getExpiresTime returns, turned into a string by concatenation.
    	this.expiresIn = "" + accessToken.getExpiresTime();
    	this.uid = accessToken.getUid();
    	
    	// Same second-account rule as parseTokenResponse: only the extra uid is saved.
    	if (isSecond && !TextUtils.isEmpty(getTokenMap().get("Sina_uid"))) {
			editor.putString("Sina_uid_second", uid);
			editor.commit();
		}else {
			editor.putString("SinaTokenTime", String.valueOf(System.currentTimeMillis()/1000));
	    	editor.putString("SinaAppKey", appKey);
			editor.putString("SinaAppSecret", appSecret);
			
			editor.putString("Sina_access_token", this.accessToken);
	    	editor.putString("Sina_expires_in", expiresIn);
	    	editor.putString("Sina_uid", uid);
	    	editor.putString("REDIRECT_URI", redirectUri);
	    	editor.commit();
	    	//开新线程请求服务端
	        new Thread(new Runnable() {
				@Override
				public void run() {
					fetchUserInfo();
				}
			}).start();
		}
    }
    
    /**
     * 获取登陆的个人微博账户储存的信息
     */
    public HashMap<String, String> getTokenMap(){
    	// Reads the file fresh on every call; a missing key maps to "", never null, so callers can
    	// test with TextUtils.isEmpty.
    	HashMap<String, String> keyMap = new HashMap<String, String>();
    	SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    	
    	String SinaTokenTime = prefs.getString("SinaTokenTime","");
		String SinaAppKey = prefs.getString("SinaAppKey","");
		String SinaAppSecret = prefs.getString("SinaAppSecret","");
		String Sina_access_token = prefs.getString("Sina_access_token", "");
		String Sina_expires_in = prefs.getString("Sina_expires_in", "");
		String Sina_uid = prefs.getString("Sina_uid","");
		String Sina_uid_second = prefs.getString("Sina_uid_second", "");
		String REDIRECT_URI = prefs.getString("REDIRECT_URI", "");
		
		keyMap.put("SinaTokenTime", SinaTokenTime);
		keyMap.put("SinaAppKey", SinaAppKey);
		keyMap.put("SinaAppSecret", SinaAppSecret);
		keyMap.put("Sina_access_token", Sina_access_token);
		keyMap.put("Sina_expires_in", Sina_expires_in);
		keyMap.put("Sina_uid", Sina_uid);
		keyMap.put("Sina_uid_second", Sina_uid_second);
		keyMap.put("REDIRECT_URI", REDIRECT_URI);
		
		return keyMap;
    }
    
	/**
     * 获取用户信息
     * 
     * https://api.weibo.com/2/users/show.json
     */
    public void fetchUserInfo(){
    	// Uses the in-memory accessToken and uid, not the stored ones, so a fresh instance sends
    	// empty values. Any failure is only printed, and the stored name and logo stay as they
    	// were.
    	HttpRequester requester = HttpRequester.getInstance(context);
    	Hashtable<String, String> params = new Hashtable<String, String>();
    	params.put("access_token", accessToken);
    	params.put("uid", uid);
    	String url="https://api.weibo.com/2/users/show.json";
    	String response;
		try {
			response = requester.httpGet(url, params);
			JSONObject jsonObject = new JSONObject(response);
    		String userName = jsonObject.getString("screen_name");
    		String userLogo = jsonObject.getString("avatar_hd");
    		
    		// Writes through a local editor to the same file as the field editor.
    		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("SinaUserName", userName);
    		editor.putString("SinaUserLogo", userLogo);
    		editor.commit();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public String getUserName(){
    	String userName = "";
    	
    	// Returns "" until a profile fetch has succeeded.
    	userName = prefs.getString("SinaUserName", "");
    	
    	return userName;
    }

    public void clear() {
        // Wipes every key in the file, including the second uid and profile, but leaves the
        // in-memory fields as they are.
        editor.clear();
        editor.commit();
    }
}
