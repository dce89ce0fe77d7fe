/*
 * Sends the app's HTTP requests through a singleton that prefers one shared OkHttp client carrying
 * tracing interceptors. It falls back to the inner ApacheHttpClientHolder when the OkHttp setup
 * threw during construction. The public request methods check connectivity first and fold a
 * Hashtable of parameters into a RequestParams string. They then route either to the private
 * OkHttp helpers or to the holder's matching methods. The form and GET methods catch exceptions
 * and return "" or -1, while the two upload methods rethrow. A shared user-agent string, a stored
 * preference followed by buildUserAgent's common form, is rebuilt lazily whenever it is empty.
 * Static helpers report network state and fill in common or signed request parameters.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.ChannelUtil;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.trace.DeviceInfoProvider;
import cn.ralvitor.ecalendar.tools.trace.NetworkInfoProvider;
import cn.ralvitor.ecalendar.tools.trace.RequestInterceptor;
import cn.ralvitor.ecalendar.tools.trace.OkHttpRequestInterceptor;
import cn.ralvitor.ecalendar.tools.trace.ResponseInterceptor;
import cn.ralvitor.ecalendar.tools.trace.OkHttpResponseInterceptor;

import com.tencent.msdk.dns.Logger;
import com.tencent.msdk.dns.MSDKDnsResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import jallalor.trace.context.recorder.TraceFinisher;
import jallalor.trace.context.recorder.TraceInjector;
import jallalor.trace.context.recorder.TraceRecorder;
import jallalor.trace.request.DefaultSpanNameResolver;

/**
 * Reached through getInstance. The constructor reads ApplicationManager.appContext, so that
 * context has to be set before the first getInstance call.
 */
public class HttpRequestManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HttpRequestManager instance = null;

    /**
     * The stored preference string followed by the common user agent. Each request path checks it
     * for emptiness and rebuilds it before use, so an empty value is repaired on the next request
     * rather than sent.
     */
    private String userAgent = "";

    /**
     * Set by the constructor when building the OkHttp client, its interceptors or the trusted host
     * list threw. Once true, every public request method that checks it goes to
     * ApacheHttpClientHolder instead.
     */
    private boolean fallbackMode = false;

    /**
     * Used by the private postJson when a non-empty body is given. FORM_TYPE is used for the
     * encoded parameter string when there is no body, and by postForStatusCode.
     */
    public static final com.squareup.okhttp.MediaType JSON_TYPE = com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");
    public static final com.squareup.okhttp.MediaType FORM_TYPE = com.squareup.okhttp.MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Shared by all OkHttp calls. Its connect, read and write timeouts are set once in the
     * constructor, and the tracing interceptors are added to it before any request is made.
     */
    private com.squareup.okhttp.OkHttpClient okHttpClient = null;

    /**
     * Stays null unless the app channel is "own". getWithHostFallback consults it to decide which
     * hosts are resolved to an IP address before a GET.
     */
    private ArrayList<String> trustedHosts;

    /**
     * Created lazily by whichever method first needs the Apache path. The holder keeps no client
     * of its own, so reusing it does not reuse connections.
     */
    private ApacheHttpClientHolder apacheClient = null;

    public static HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    /**
     * Each call returns a newly built Apache client from createHttpClient; only the holder is
     * cached. The caller owns the returned client and its connection manager.
     */
    public HttpClient getHttpClient() {
        if (apacheClient == null) {
            apacheClient = new ApacheHttpClientHolder();
        }
        return apacheClient.createHttpClient();
    }

    /**
     * The user agent is built before the OkHttp client so it is set even if the client setup
     * fails. Catching Error as well as Exception means a linkage failure in the OkHttp or tracing
     * classes also switches to fallback mode instead of failing singleton creation.
     */
    private HttpRequestManager() {
        userAgent = readPreferenceString(ApplicationManager.appContext) + buildUserAgent(ApplicationManager.appContext, false, true);
        try {
            okHttpClient = new com.squareup.okhttp.OkHttpClient();
            okHttpClient.setConnectTimeout(60L, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(180L, TimeUnit.SECONDS);
            okHttpClient.setWriteTimeout(120L, TimeUnit.SECONDS);
            initInterceptors();
            // Runs after initInterceptors, so a throw there leaves trustedHosts null as well as
            // setting fallbackMode.
            initTrustedHosts();
        } catch (Error e) {
            fallbackMode = true;
        } catch (Exception e) {
            fallbackMode = true;
            e.printStackTrace();
        }
    }

    private void initTrustedHosts() {
        // The host list is filled for one channel value only; for any other channel no host
        // rewriting happens in getWithHostFallback.
        if ("own".equals(AppInfo.getChannel(ApplicationManager.appContext))) {
            trustedHosts = new ArrayList<String>();
            trustedHosts.add("api.calendar.example");
            trustedHosts.add("static.calendar.example");
            trustedHosts.add("marketing.calendar.example");
        }
    }

    /**
     * devid is the MD5 of IMEI, MAC address and IMSI concatenated, the same formula
     * addCommonParams and addSignedParams use for their devid parameter. One TraceRecorder is
     * shared by both interceptors, so the span the request side opens is the one the response side
     * closes.
     */
    private void initInterceptors() {
        CalendarSettings calendarSettings = CalendarSettings.getInstance(ApplicationManager.appContext);
        String devid = UiUtils.md5((calendarSettings.getImei() + calendarSettings.getMacAddress() + calendarSettings.getImsi()).getBytes());
        SyncSettings syncSettings = SyncSettings.getInstance(ApplicationManager.appContext);
        TraceRecorder recorder = new TraceRecorder(syncSettings.getAccount(), devid,new DeviceInfoProvider(ApplicationManager.appContext),new NetworkInfoProvider());
        // Added through interceptors(), OkHttp's application-level chain, so they run once per
        // call rather than once per network hop or redirect.
        okHttpClient.interceptors().add(new OkHttpRequestInterceptor(new TraceInjector(recorder), new DefaultSpanNameResolver()));
        okHttpClient.interceptors().add(new OkHttpResponseInterceptor(new TraceFinisher(recorder)));
    }


    /**
     * Uploads a local file as a multipart POST to a fixed upload host, with urlstr as a single
     * path segment followed by a slash. A fresh DefaultHttpClient is created per call and shut
     * down in the finally block. The body is returned whatever the status code, and I/O failures
     * reach the caller.
     */
    public String postJson(String urlstr, String policyJson, String signature, String file, MultipartBody.UploadProgressListener progressListener) throws IOException {
        InputStream readStream = null;
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            String url = "http://v0.api.upyun.com/" + urlstr + "/";
            HttpPost httpPost = new HttpPost(url);
            UiUtils.log("url=" + url);
            // MultipartBody is given the listener so upload progress can be reported while the
            // entity is written.
            MultipartBody multipartEntity = new MultipartBody(progressListener);
            File f = new File(file);
            multipartEntity.addPart("file", new FileBody(f));
            multipartEntity.addPart("policy", new StringBody(policyJson));
            multipartEntity.addPart("signature", new StringBody(signature));
            httpPost.setEntity(multipartEntity);
            // "http.connection.timeout" is the key HttpConnectionParams uses for the connect
            // timeout in milliseconds, so 90000 means 90 seconds. Socket read time is left at the
            // client default.
            client.getParams().setParameter("http.connection.timeout", 90000);
            // The logged time covers only execute, that is sending the multipart body and
            // receiving the response headers, not reading the body.
            long beginTime = System.currentTimeMillis();
            HttpResponse response = client.execute(httpPost);
            UiUtils.log("步骤2:上传资源 response time：" + (System.currentTimeMillis() - beginTime));
            readStream = response.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(readStream, "utf-8"));
            String line;
            // readLine drops line terminators, so a multi-line response comes back as one string
            // with its lines joined and no separators.
            while (null != (line = reader.readLine())) {
                buffer.append(line);
            }
        } catch (ClientProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                }
            }
            if (readStream != null) {
                try {
                    readStream.close();
                    readStream = null;
                } catch (Exception e) {
                }
            }
            if (client != null) {
                try {
                    client.getConnectionManager().shutdown();
                    client = null;
                } catch (Exception e) {
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Same flow as the public postJson, but it posts to ApiUrls.fileUploadUrl with the file as the
     * only part and no explicit timeout. It also installs a proxy-aware route planner on the
     * client.
     */
    public String uploadFile(String file, MultipartBody.UploadProgressListener progressListener) throws IOException {
        InputStream readStream = null;
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            // Android's DefaultHttpClient routes by the system's proxy; this library's one is told to.
            ((DefaultHttpClient) client).setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null));
            String url = ApiUrls.fileUploadUrl;
            HttpPost httpPost = new HttpPost(url);
            UiUtils.log("url=" + url);
            MultipartBody multipartEntity = new MultipartBody(progressListener);
            File f = new File(file);
            multipartEntity.addPart("file", new FileBody(f));
            httpPost.setEntity(multipartEntity);
            HttpResponse response = client.execute(httpPost);
            readStream = response.getEntity().getContent();
            reader = new BufferedReader(new InputStreamReader(readStream, "utf-8"));
            String line;
            while (null != (line = reader.readLine())) {
                buffer.append(line);
            }
        } catch (ClientProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (Exception e) {
                }
            }
            if (readStream != null) {
                try {
                    readStream.close();
                    readStream = null;
                } catch (Exception e) {
                }
            }
            if (client != null) {
                try {
                    client.getConnectionManager().shutdown();
                    client = null;
                } catch (Exception e) {
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Passes an empty body to requestPost, so the request goes out as a POST with params encoded
     * as its form body.
     */
    public String requestGet(String url, Hashtable<String, String> params) {
        return requestPost(url, params, "");
    }

    /**
     * Returns "" at once when no network is active. On the OkHttp path the private postJson
     * decides the body type from whether body is empty. Because the return sits in finally, the
     * caller gets a string in every case: the response body, or "" when the call threw before
     * anything was appended.
     */
    public String requestPost(String url, Hashtable<String, String> params, String body) {
        if (!isNetworkConnected(ApplicationManager.appContext)) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        try {
            if (!fallbackMode && okHttpClient != null) {
                RequestParams encodedParams = new RequestParams();
                // Hashtable enumeration order is unspecified, so the order of parameters in the
                // built string can differ from the order they were put in.
                if (params != null) {
                    String key;
                    Enumeration<String> keys = params.keys();
                    while (keys.hasMoreElements()) {
                        key = keys.nextElement();
                        encodedParams.addParam(key, params.get(key));
                    }
                }
                String json = postJson(url, encodedParams.build(), body);
                result.append(json);
            } else {
                if (apacheClient == null) {
                    apacheClient = new ApacheHttpClientHolder();
                }
                // On this path a non-empty body replaces the form entity inside postForm, and a
                // non-200 status yields "".
                String json = apacheClient.postForm(url, params, body);
                result.append(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result.toString();
        }
    }

    /**
     * Returns the HTTP status code, or -1 when offline or when the request threw. The response
     * body is not returned.
     */
    public int postForStatusCode(String url, Hashtable<String, String> params) {
        if (!isNetworkConnected(ApplicationManager.appContext)) {
            return -1;
        }
        int result = -1;
        try {
            if (!fallbackMode && okHttpClient != null) {
                RequestParams encodedParams = new RequestParams();
                if (params != null) {
                    String key;
                    Enumeration<String> keys = params.keys();
                    while (keys.hasMoreElements()) {
                        key = keys.nextElement();
                        encodedParams.addParam(key, params.get(key));
                    }
                }
                // The parameters are always sent as a form body here; unlike requestPost there is
                // no JSON variant.
                com.squareup.okhttp.RequestBody body = com.squareup.okhttp.RequestBody.create(FORM_TYPE, encodedParams.build());
                if (TextUtils.isEmpty(userAgent)) {
                    userAgent = readPreferenceString(ApplicationManager.appContext) + buildUserAgent(ApplicationManager.appContext, false, true);
                }
                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url(url).post(body).addHeader("User-Agent", userAgent).build();
                com.squareup.okhttp.Response response = okHttpClient.newCall(request).execute();
                result = response.code();
                // Closing the body releases the connection back to OkHttp's pool. The code was
                // already read, so nothing is lost.
                response.body().close();
            } else {
                if (apacheClient == null) {
                    apacheClient = new ApacheHttpClientHolder();
                }
                result = apacheClient.postFormForStatus(url, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null RequestParams makes getWithParams use the URL unchanged.
     */
    public String getString(String url) {
        return getWithParams(url, (RequestParams) null);
    }

    // The forms the callers use: GETs with the parameters in the query, form POSTs, and POSTs
    // that carry a JSON body.


    public String getWithParamMap(String url, Hashtable<String, String> params) {
        // A null map yields an empty RequestParams, which getWithParams treats the same as having
        // no parameters.
        RequestParams encodedParams = new RequestParams();
        if (params != null) {
            String key;
            Enumeration<String> keys = params.keys();
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                encodedParams.addParam(key, params.get(key));
            }
        }
        return getWithParams(url, encodedParams);
    }

    /**
     * Appends the encoded parameters as a query string and fetches the body. Offline gives "", and
     * any exception gives "" because the return sits in finally.
     */
    public String getWithParams(String url, RequestParams params) {
        if (!isNetworkConnected(ApplicationManager.appContext)) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        try {
            if (params != null && !TextUtils.isEmpty(params.build())) {
                String param = params.build();
                // A URL that already has a query gets the parameters after "&", otherwise after
                // "?". For example, "path?x=1" with "y=2" becomes "path?x=1&y=2".
                if (url.contains("?")) {
                    url = url + "&" + param;
                } else {
                    url = url + "?" + param;
                }
            }
            if (!fallbackMode && okHttpClient != null) {
                // The OkHttp path may swap a trusted host for its resolved IP. The Apache path in
                // getBody returns "" for any status other than 200.
                String json = getWithHostFallback(url);
                result.append(json);
            } else {
                if (apacheClient == null) {
                    apacheClient = new ApacheHttpClientHolder();
                }
                String json = apacheClient.getBody(url);
                result.append(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result.toString();
        }
    }

    /**
     * Returns the status of a GET, or -1 when offline or when the request threw.
     */
    public int getStatusCode2(String url) {
        if (!isNetworkConnected(ApplicationManager.appContext)) {
            return -1;
        }
        int result = -1;
        try {
            if (!fallbackMode && okHttpClient != null) {
                result = getStatusCodeDirect(url);
            } else {
                if (apacheClient == null) {
                    apacheClient = new ApacheHttpClientHolder();
                }
                result = apacheClient.getStatusCode3(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Two modes. With an empty body, data becomes a form-encoded body. Otherwise data moves into
     * the query and body is sent as JSON; for example data "a=1" with body "{}" posts "{}" to
     * url?a=1. The body string is returned for any status code, and string() reads the body to the
     * end and closes it.
     */
    private String postJson(final String url, String data, String body) throws IOException {
        UiUtils.log("url=" + url + "\ndata=" + data);
        UiUtils.log("body=" + body);
        com.squareup.okhttp.RequestBody wbody;
        String theUrl = url;
        if (TextUtils.isEmpty(body)) {
            wbody = com.squareup.okhttp.RequestBody.create(FORM_TYPE, data);
        } else {
            if (!TextUtils.isEmpty(data)) {
                if (theUrl.contains("?")) {
                    theUrl = theUrl + "&" + data;
                } else {
                    theUrl = theUrl + "?" + data;
                }
            }
            wbody = com.squareup.okhttp.RequestBody.create(JSON_TYPE, body);
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = readPreferenceString(ApplicationManager.appContext) + buildUserAgent(ApplicationManager.appContext, false, true);
        }
        com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url(theUrl).post(wbody).addHeader("User-Agent", userAgent).build();
        com.squareup.okhttp.Response response = okHttpClient.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Asks MSDKDnsResolver for the host's addresses and keeps the part before the first ";", so
     * "A;B" gives "A". A result without ";", including null, is returned unchanged.
     */
    public static String resolveHostIp(String host) {
        MSDKDnsResolver msdkDnsResolver = MSDKDnsResolver.getInstance();
        String ips = msdkDnsResolver.getAddrByName(host);
        Logger.i("Final to user ips are:" + ips);
        if (ips != null && ips.contains(";")) {
            int end = ips.indexOf(";");
            return ips.substring(0, end);
        }
        return ips;
    }

    /**
     * For hosts in trustedHosts, replaces the host in the URL with a resolved IP and sends the
     * original name in the Host header. That way the server still sees the domain name while the
     * connection goes to the IP. Hosts not in the list, or an empty lookup result, leave the URL
     * untouched.
     */
    private String getWithHostFallback(String url) throws IOException {
        UiUtils.log("url=" + url);
        com.squareup.okhttp.Request request = null;
        String host = Uri.parse(url).getHost();
        String ip = "";
        String theUrl = url;
        if (trustedHosts != null && trustedHosts.contains(host)) {
            long t1 = System.currentTimeMillis();
            ip = resolveHostIp(host);
            long t2 = System.currentTimeMillis();
            UiUtils.log("getIpsByHost cost time:" + (t2 - t1));
            if (!TextUtils.isEmpty(ip)) {
                // replaceFirst changes just the first match, which in a normal URL is the
                // authority part. The path and query keep any later occurrences of the host name.
                theUrl = url.replaceFirst(host, ip);
            }
            UiUtils.log("getIpsByHost newUrl=" + theUrl);
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = readPreferenceString(ApplicationManager.appContext) + buildUserAgent(ApplicationManager.appContext, false, true);
        }
        if (!TextUtils.isEmpty(ip)) {
            // The Host header is added only when an IP was substituted; without substitution
            // OkHttp derives it from the URL itself.
            request = new com.squareup.okhttp.Request.Builder().addHeader("User-Agent", userAgent).addHeader("Host", host).url(theUrl).build();
        } else {
            request = new com.squareup.okhttp.Request.Builder().addHeader("User-Agent", userAgent).url(theUrl).build();
        }
        com.squareup.okhttp.Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            // retry with the original URL when the resolved IP does not answer 200
            if(response.code() != 200 && !TextUtils.isEmpty(ip)){
                // The first body is closed before the retry so its connection is released rather
                // than leaked.
                response.body().close();
                request = new com.squareup.okhttp.Request.Builder().addHeader("User-Agent", userAgent).url(url).build();
                response = okHttpClient.newCall(request).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            request = new com.squareup.okhttp.Request.Builder().addHeader("User-Agent", userAgent).url(url).build();
            response = okHttpClient.newCall(request).execute();
        }
        // Returns the body of whichever response was obtained last, whatever its status code.
        return response == null ? "" : response.body().string();
    }


    /**
     * Closes the body unread, which frees the connection, and returns only the code. Exceptions go
     * up to getStatusCode2, which maps them to -1.
     */
    private int getStatusCodeDirect(String url) throws IOException {
        UiUtils.log("url=" + url);
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = readPreferenceString(ApplicationManager.appContext) + buildUserAgent(ApplicationManager.appContext, false, true);
        }
        com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().addHeader("User-Agent", userAgent).url(url).build();
        com.squareup.okhttp.Response response = okHttpClient.newCall(request).execute();
        response.body().close();
        return response.code();
    }


    /**
     * Hands both checks to the platform's default X509 trust manager, so certificates are accepted
     * exactly when the system's trusted authorities accept them. Its constructor throws if the
     * platform offers no X509 manager, and TlsSocketFactory catches that.
     */
    class DefaultTrustManager implements X509TrustManager {

        X509TrustManager defaultTrustManager = null;

        public DefaultTrustManager() throws Exception {
            TrustManagerFactory factory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // a null key store selects the system's trusted certificate authorities
            factory.init((KeyStore) null);
            TrustManager managers[] = factory.getTrustManagers();
            // The first X509TrustManager in the factory's list is kept, and the loop returns as
            // soon as one is found.
            for (int i = 0; i < managers.length; i++) {
                if (managers[i] instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) managers[i];
                    return;
                }
            }
            throw new Exception("Couldn't initialize");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

    /**
     * A non-static inner class, so it reads and fills the outer userAgent. Each method builds a
     * fresh client with createHttpClient and shuts its connection manager down in finally, so
     * nothing is reused between calls.
     */
    private class ApacheHttpClientHolder {

        /**
         * POSTs params as a UTF-8 form, or a non-empty body in place of that form. It returns the
         * body only for status 200, gunzipping it when the response says gzip. Other statuses and
         * any failure return whatever was read, normally "".
         */
        public String postForm(String url, Hashtable<String, String> params, String body) {
            InputStream readStream = null;
            BufferedReader reader = null;
            StringBuffer buffer = new StringBuffer();
            HttpClient client = createHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (params != null) {
                Enumeration<String> enu = params.keys();
                while (enu.hasMoreElements()) {
                    String name = enu.nextElement();
                    String value = params.get(name);
                    nameValuePairs.add(new BasicNameValuePair(name, value));
                }
            }

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                if (!TextUtils.isEmpty(body)) {
                    // setEntity replaces the form entity set just before, so when body is
                    // non-empty the params are not part of the request.
                    httpPost.setEntity(new StringEntity(body, "UTF-8"));
                }
                HttpResponse response = client.execute(httpPost);
                // When several Content-Encoding headers are present, the last non-empty one
                // decides whether the body is gunzipped.
                Header[] headers = response.getHeaders("Content-Encoding");
                String contentEncoding = null;
                if (headers != null) {
                    for (Header header : headers) {
                        if (header.getValue() != null && !header.getValue().equals("")) {
                            contentEncoding = header.getValue();
                        }
                    }
                }
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {

                    // A failure while opening or wrapping the stream is logged and leaves
                    // readStream as it was. A null stream skips reading and returns "".
                    try {
                        readStream = response.getEntity().getContent();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    try {
                        if (contentEncoding != null && contentEncoding.equals("gzip")) {
                            readStream = new GZIPInputStream(readStream);
                        }
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    if (readStream != null) {
                        try {
                            // No charset is given, so the platform default charset is used, unlike
                            // the explicit UTF-8 of the upload methods.
                            reader = new BufferedReader(new InputStreamReader(readStream));
                            String line;
                            while (null != (line = reader.readLine())) {
                                buffer.append(line);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (Exception e) {
                    }
                }
                if (readStream != null) {
                    try {
                        readStream.close();
                        readStream = null;
                    } catch (Exception e) {
                    }
                }
                client.getConnectionManager().shutdown();
            }
            return buffer.toString();
        }


        /**
         * Requests gzip and follows the same rules as postForm: the body is returned just for
         * status 200, and it is decoded when the last non-empty Content-Encoding is "gzip". A
         * failure part way through returns the lines read so far.
         */
        private String getBody(String finalGetString) {

            InputStream readStream = null;
            BufferedReader reader = null;
            StringBuffer buffer = new StringBuffer();

            HttpClient client = createHttpClient();
            HttpGet httpGet = null;
            try {
                httpGet = new HttpGet(finalGetString);// 请求访问的GET地址
                httpGet.addHeader("Accept-Encoding", "gzip");
                HttpResponse response = client.execute(httpGet);
                Header[] headers = response.getHeaders("Content-Encoding");
                String contentEncoding = null;
                if (headers != null) {
                    for (Header header : headers) {
                        if (header.getValue() != null && !header.getValue().equals("")) {
                            contentEncoding = header.getValue();
                        }
                    }
                }
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    readStream = response.getEntity().getContent();

                    if (contentEncoding != null && contentEncoding.equals("gzip")) {
                        readStream = new GZIPInputStream(readStream);
                    }

                    if (readStream != null) {
                        reader = new BufferedReader(new InputStreamReader(readStream));
                        String line;
                        while (null != (line = reader.readLine())) {
                            buffer.append(line);
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (readStream != null) {
                        readStream.close();
                    }
                } catch (Exception e) {
                }
                client.getConnectionManager().shutdown();
            }
            return buffer.toString();
        }

        /**
         * Only the status is read. The entity is never consumed; the client is shut down afterwards.
         */
        private int getStatusCode3(String finalGetString) {
            // Stays -1 when building or executing the request throws, so a failure looks the same
            // to callers as being offline.
            int result = -1;
            HttpClient client = createHttpClient();
            HttpGet httpGet = null;
            try {
                httpGet = new HttpGet(finalGetString);// 请求访问的GET地址
                httpGet.addHeader("Accept-Encoding", "gzip");
                HttpResponse response = client.execute(httpGet);
                result = response.getStatusLine().getStatusCode();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return result;
        }

        /**
         * Sends the same UTF-8 form encoding as postForm and returns the status code, or -1 if the
         * request threw. The response entity is left unread before the connection manager is shut
         * down.
         */
        private int postFormForStatus(String url, Hashtable<String, String> params) {
            HttpClient client = createHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader("Accept-Encoding", "gzip");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (params != null) {
                Enumeration<String> enu = params.keys();
                while (enu.hasMoreElements()) {
                    String name = enu.nextElement();
                    String value = params.get(name);
                    nameValuePairs.add(new BasicNameValuePair(name, value));
                }
            }
            int statusCode = -1;
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = client.execute(httpPost);
                statusCode = response.getStatusLine().getStatusCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return statusCode;
        }


        /**
         * 自定义安全协议
         */
        public class TlsSocketFactory extends SSLSocketFactory {
            /**
             * Both overridden createSocket methods build their sockets from this context, not from
             * the truststore passed to super.
             */
            SSLContext sslContext = SSLContext.getInstance("TLS");

            public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
                    KeyManagementException, KeyStoreException,
                    UnrecoverableKeyException {
                super(truststore);

                try {
                    // No key managers means no client certificate is offered, and a null
                    // SecureRandom lets the provider pick its default source.
                    TrustManager[] trustManagers = {new DefaultTrustManager()};

                    sslContext.init(null, trustManagers, null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            /**
             * Used when a TLS layer is put on an already open plain socket; autoClose decides
             * whether closing the TLS socket also closes the underlying one.
             */
            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                    throws IOException, UnknownHostException {
                return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            }

            @Override
            public Socket createSocket() throws IOException {
                return sslContext.getSocketFactory().createSocket();
            }

        }


        /**
         * Builds a new client on each call, since httpClient is a local variable. The timeouts are
         * 2 s to obtain a pooled connection, 10 s to connect and 20 s per socket read. If any step
         * throws, a plain DefaultHttpClient with library defaults is returned instead, still
         * carrying the tracing interceptors but without this user agent or these timeouts.
         */
        private synchronized HttpClient createHttpClient() {
            DefaultHttpClient httpClient = null;
            if (httpClient == null) {
                try {
                    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with null arguments creates an empty key store, which has to happen
                    // before the store can be used.
                    trustStore.load(null, null);

                    SSLSocketFactory sf = new TlsSocketFactory(trustStore);
                    sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                    HttpParams params = new BasicHttpParams();
                    ConnManagerParams.setTimeout(params, 2000);
                    // 设置连接超时和 Socket 超时
                    HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
                    HttpConnectionParams.setSoTimeout(params, 20 * 1000);
                    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                    HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                    // Fills the outer shared userAgent when it is empty, so later OkHttp calls see
                    // the rebuilt value too.
                    if (TextUtils.isEmpty(userAgent)) {
                        userAgent = readPreferenceString(ApplicationManager.appContext)
                                + buildUserAgent(ApplicationManager.appContext, false, true);
                    }

                    HttpProtocolParams.setUserAgent(params, userAgent);
                    HttpClientParams.setRedirecting(params, true);
                    HttpConnectionParams.setTcpNoDelay(params, true);

                    SchemeRegistry schReg = new SchemeRegistry();
                    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));// http的端口
                    // HTTPS on port 443 goes through TlsSocketFactory, while plain HTTP on port 80
                    // uses the library's default socket factory.
                    schReg.register(new Scheme("https", sf, 443));

                    ClientConnectionManager conManager = new ThreadSafeClientConnManager(params,
                            schReg);

                    httpClient = new DefaultHttpClient(conManager, params);
                    installInterceptors(httpClient);
                } catch (Exception e) {
                    httpClient = new DefaultHttpClient();
                    installInterceptors(httpClient);
                }
            }
            return httpClient;
        }

        /**
         * Builds the tracing recorder with the same account and devid formula as initInterceptors.
         * A new recorder is made for each client, and the request and response interceptors share
         * it.
         */
        private void installInterceptors(HttpClient client) {
            CalendarSettings calendarSettings = CalendarSettings.getInstance(ApplicationManager.appContext);
            String devid = UiUtils.md5((calendarSettings.getImei() + calendarSettings.getMacAddress() + calendarSettings.getImsi()).getBytes());
            SyncSettings syncSettings = SyncSettings.getInstance(ApplicationManager.appContext);
            TraceRecorder recorder = new TraceRecorder(syncSettings.getAccount(), devid, new DeviceInfoProvider(ApplicationManager.appContext), new NetworkInfoProvider());
            ((DefaultHttpClient) client).addRequestInterceptor(new RequestInterceptor(new TraceInjector(recorder),new DefaultSpanNameResolver()));
            ((DefaultHttpClient) client).addResponseInterceptor(new ResponseInterceptor(new TraceFinisher(recorder)));
        }
    }

    /**
     * Returns true when the active network's type name is "WIFI". It does not check whether that
     * network is connected yet.
     */
    public static boolean isWifiConnected(Context paramContext) {
        ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
                .getSystemService(paramContext.CONNECTIVITY_SERVICE);
        if (localConnectivityManager != null) {
            NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
            if ((localNetworkInfo != null)
                    && (localNetworkInfo.getTypeName().equals("WIFI")))
                return true;
        }
        return false;
    }

    /**
     * Counts a network that is still connecting as connected, so callers may go ahead before a
     * connection is usable.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }


    /**
     * Passes isCommon as false, so the result includes the network type, the "libertyad" and
     * ebrowser markers and the suid.
     */
    public static String buildUserAgent(Context context, boolean isFirst) {
        return buildUserAgent(context, isFirst, false);
    }

    /**
     * 万年历用户附带信息
     *
     * @param isFirst true 时附带 ebrowser 标识
     * @param isCommon true 时只附带版本、渠道和城市信息
     */
    public static String buildUserAgent(Context context, boolean isFirst, boolean isCommon) {
        // The common form reads " ssy={ECalendar;V<versionName>;<channel>;<cityKey2>;}"; the
        // leading space separates it from the preference prefix it is appended to. If a lookup
        // throws part way, the pieces already appended are kept and the closing brace is still
        // added.
        StringBuilder builder = new StringBuilder();
        builder.append(" ssy={ECalendar;");
        try {
            AppInfo appInfo = new AppInfo(context);
            builder.append("V" + appInfo.getVersionName() + ";");
            builder.append(AppInfo.getChannel(context) + ";");
            CalendarSettings calendarSettings = CalendarSettings.getInstance(context);
            builder.append(calendarSettings.getLocationJson().optString("cityKey2", "") + ";");
            if (!isCommon) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info != null) {
                        builder.append(info.getTypeName() + ";");
                    }
                }
                builder.append("libertyad;");
                // With isFirst false, only the ";" separator is appended, so the field stays
                // present but empty.
                builder.append(isFirst ? "ebrowser;" : ";");
                builder.append("suid=" + SyncSettings.getInstance(context).getCid()).append(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * Adds each common parameter just when its key is missing, so values the caller already set
     * win. devid hashes IMEI, MAC address and IMSI, while device_id hashes IMEI and MAC address
     * without IMSI. A null map is ignored.
     */
    public static void addCommonParams(Context context, Map<String, String> params) {
        if (null == params) {
            return;
        }
        CalendarSettings calendarSettings = CalendarSettings.getInstance(context);

        if (!params.containsKey("app_key")) {
            params.put("app_key", "YOUR_APP_KEY");
        }
        if (!params.containsKey("app_ts")) {
            // The timestamp is in milliseconds since the epoch, taken when this method runs.
            params.put("app_ts", "" + System.currentTimeMillis());
        }
        SyncSettings syncSettings = SyncSettings.getInstance(context);
        if (!params.containsKey("uid")) {
            params.put("uid", syncSettings.getAccount());
        }
        if (!params.containsKey("auth_token")) {
            params.put("auth_token", UiUtils.getAuthToken());
        }
        if (!params.containsKey("devid")) {
            params.put("devid", UiUtils.md5((calendarSettings.getImei() + calendarSettings.getMacAddress() + calendarSettings.getImsi()).getBytes()));
        }
        if (!params.containsKey("device_id")) {
            params.put("device_id", UiUtils.md5((calendarSettings.getImei() + calendarSettings.getMacAddress()).getBytes()));
        }
        AppInfo appInfo = new AppInfo(context);
        if (!params.containsKey("ver_code")) {
            params.put("ver_code", "" + appInfo.getVersionCode());
        }
        if (!params.containsKey("ver_name")) {
            params.put("ver_name", "" + appInfo.getVersionName());
        }
        if (!params.containsKey("channel")) {
            params.put("channel", "" + (AppInfo.getChannel(context)));
        }
        if (!params.containsKey("city_key")) {
            params.put("city_key", calendarSettings.getLocationJson().optString("cityKey1", ""));
        }
        if (!params.containsKey("os_version")) {
            params.put("os_version", "" + UiUtils.getOsVersion());
        }
    }

    /**
     * Fills any missing identity, channel, key, timestamp and token parameters, then computes
     * app_sign last so the signature sees all of them. An app_sign the caller already set is kept
     * and not recomputed, and a null map is ignored.
     */
    public static void addSignedParams(Context context, Hashtable<String, String> map) {
        if (null == map) {
            return;
        }

        CalendarSettings calendarSettings = CalendarSettings.getInstance(context);
        SyncSettings syncSettings = SyncSettings.getInstance(context);
        if (!map.containsKey("uid")) {
            map.put("uid", syncSettings.getAccount());
        }
        if (!map.containsKey("devid")) {
            map.put("devid", UiUtils.md5(
                    (calendarSettings.getImei() +
                            calendarSettings.getMacAddress()
                            + calendarSettings.getImsi()).getBytes()));
        }
        if (!map.containsKey("channel")) {
            // Channel here comes from ChannelUtil, while addCommonParams and buildUserAgent use
            // AppInfo.getChannel.
            map.put("channel", ChannelUtil.getChannel(context));
        }
        if (!map.containsKey("app_key")) {
            map.put("app_key", "YOUR_APP_KEY");
        }
        if (!map.containsKey("app_ts")) {
            map.put("app_ts", "" + System.currentTimeMillis());
        }
        if (!map.containsKey("auth_token")) {
            map.put("auth_token", UiUtils.getAuthToken());
        }
        if (!map.containsKey("app_sign")) {
            String sign = UiUtils.buildSign(map);
            map.put("app_sign", sign);
        }
    }

    /**
     * Returns the stored user-agent preference, or "" when reading it throws.
     */
    private String readPreferenceString(Context context) {
        String userAgent = "";
        try {
            userAgent = CalendarPreferences.getInstance(context).getUserAgent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAgent;
    }

    /**
     * Rebuilds the shared user agent at once instead of waiting for it to be empty. Requests made
     * after this call use the new preference and location values.
     */
    public void refreshUserAgent() {
        userAgent = readPreferenceString(ApplicationManager.appContext) + buildUserAgent(ApplicationManager.appContext, false, true);
    }
}
