/*
 * Template base for the share channels. A caller builds a subclass around a ShareState, optionally
 * sets a listener, and calls startWorker. The worker thread fires onStart, attaches the processor
 * to the request, and copies the request's fields into this object via bind. It then runs canShare
 * and doShare, or onFail(-1) when canShare returns false. Subclasses post UI work to the bound
 * handler or activity and, on success, call reportShare. reportShare sends a signed statistics
 * request on its own thread and stores a delayed-share record when the server answers with status
 * 1000.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CryptoUtil;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sign.ShareDelayDatabase;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.share.ShareState;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 分享流程模板
 */
public abstract class ShareProcessor {
    /**
     * 来源
     */
    public int sourceType = 0;
    /**
     * Set by the subclass constructors that touch it (to 1, 2 or 4); nothing in this class reads
     * it.
     */
    public int shareType = 0;

    public String contentId;
    public String contentTag;
    public String contentTitle;
    public String contentBody;    //分享内容正文
    public String contentUrl;

    //微博分享内容提示
    public String oneMsg;

    /**
     * activity, handler and the content fields stay null until bind runs inside startWorker, so
     * canShare and doShare should only be reached through the worker.
     */
    public Activity activity;
    public Handler handler;
    public ShareListener listener;

    public IWXAPI wxApi;
    /**
     * Package-private; subclasses read it for image paths, and reportShare reads its activity and
     * context.
     */
    ShareState request;

    public Tencent qqApi = null;

    //目标
    public int target;

    protected ShareProcessor(ShareState _request, int _source) {
        request = _request;
        sourceType = _source;
    }

    /**
     * Returns this so the call can be chained with startWorker.
     */
    public ShareProcessor setListener(ShareListener _listener) {
        listener = _listener;
        return this;
    }

    public abstract boolean canShare();

    public abstract void doShare();

    public abstract void onFail(int errCode);

    /**
     * The body is empty, so the event names passed by subclasses are not recorded here.
     */
    public void recordStat(String event_id) {
    }

    public void startWorker() {
        worker = new CancellableThread() {
            @Override
            public void run() {
                super.run();
                // Without a request or its activity, the worker exits silently, before onStart.
                if (request == null || request.activity == null) return;
                if (null != listener) {
                    listener.onStart();
                }
                request.attachProcessor(ShareProcessor.this);
                bind(request);

                // cancel is only observed at this point, after bind; cancelling later does not
                // stop canShare or doShare.
                if (worker.isStopped()) {
                    UiUtils.log("force stop share");
                } else {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    // canShare runs after bind because subclasses read bound fields such as wxApi
                    // or contentTitle in it.
                    if (!canShare()) {
                        onFail(-1);
                    } else {
                        doShare();
                    }
                }
            }
        };
        worker.start();
    }

    public void reportShare(final String channel) {

        //上报分享
        new Thread(new Runnable() {
            @Override
            public void run() {
                String act = "";
                if (null==contentUrl){
                    contentUrl="";
                }
                int length = contentUrl.lastIndexOf("/");
                if (contentUrl.length() >= length + 1) {
                    act = contentUrl.substring(length + 1);
                }
                if (request.activity != null) {
                    // The device id is the MD5 of the IMEI, MAC address and IMSI concatenated.
                    String devId = UiUtils.md5((CalendarSettings.getInstance(request.activity).getImei() +
                            CalendarSettings.getInstance(request.activity).getMacAddress() +
                            CalendarSettings.getInstance(request.activity).getImsi()).getBytes());
                    try {
                        PackageManager pm = request.activity.getPackageManager();
                        String version = String.valueOf(pm.getPackageInfo(request.activity.getPackageName(), 0).versionCode);
                        pm.getApplicationInfo(request.activity.getPackageName(),
                                PackageManager.GET_META_DATA);
                        Hashtable<String, String> mapParams = new Hashtable<String, String>();
                        mapParams.put("app_key", "YOUR_APP_KEY");
                        mapParams.put("app_ts", String.valueOf(System.currentTimeMillis()));
                        mapParams.put("devid", devId);
                        String loginID = SyncSettings.getInstance(request.activity).getAccount();
                        mapParams.put("uid", loginID);
                        mapParams.put("platform", "android");
                        mapParams.put("post_id", act);
                        JSONObject obj = new JSONObject();
                        obj.put("acctk", SyncSettings
                                .getInstance(request.activity).getPassword());
                        obj.put("up", "ANDROID");
                        obj.put("device", SyncSettings
                                .getInstance(request.activity).getDeviceId());
                        // auth_token is the JSON of account password, platform tag and device id,
                        // encoded by CryptoUtil.
                        mapParams.put("auth_token", CryptoUtil.encode(obj.toString().getBytes()));
                        mapParams.put("channel", channel);
                        mapParams.put("local_svc_version", version);
                        mapParams.put("locale", Locale.getDefault().getLanguage());

                        // Common parameters are added before signing, so app_sign covers every
                        // entry in the table.
                        HttpRequestManager.addCommonParams(ApplicationManager.appContext, mapParams);
                        mapParams.put("app_sign", UiUtils.buildSign(mapParams));

                        String json = HttpRequestManager.getInstance().requestGet(ApiUrls.statsShareUrl, mapParams);
                        JSONObject root = new JSONObject(json);
                        int code = root.optInt("status");
                        // Only status 1000 stores the full parameter set as a delayed-share record
                        // keyed by account and link, followed by a query for that account at the
                        // current time.
                        if (code == 1000) {

                            ShareDelayDatabase shareDb = ShareDelayDatabase.getInstance(request.context);

                            JSONObject param = new JSONObject();
                            Enumeration<String> keys = mapParams.keys();
                            while(keys.hasMoreElements()){
                                String key = keys.nextElement();
                                param.put(key,mapParams.get(key));
                            }
                            //插入延迟分享记录
                            shareDb.insertShareDelayed(loginID,contentUrl,param.toString(), System.currentTimeMillis());

                            shareDb.queryShareDelayed(loginID,System.currentTimeMillis());
                        }
                    } catch (Exception e) {
                        // Any failure, including a missing package or a non-JSON reply, is printed
                        // and dropped; the listener is not told.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public CancellableThread worker;

    /**
     * A thread with a synchronized stop flag, so a cancel from another thread is visible to
     * isStopped.
     */
    public class CancellableThread extends Thread {
        private boolean stopped = false;

        public synchronized void cancel() {
            stopped = true;
        }

        public synchronized boolean isStopped() {
            return stopped;
        }
    }

    private ShareProcessor bind(ShareState _payload) {

        wxApi = _payload.wxApi;
        activity = _payload.activity;
        contentBody = _payload.contentBody;
        contentId = _payload.contentId;
        contentUrl = _payload.contentUrl;
        contentTag = _payload.contentTag;
        // An empty title falls back to the app name string.
        if (TextUtils.isEmpty(_payload.contentTitle)) {
            contentTitle = activity.getResources().getString(R.string.app_name3);
        } else {
            contentTitle = _payload.contentTitle;
        }
        qqApi = _payload.qqApi;
        handler = _payload.handler;
        oneMsg = _payload.oneMsg;
        return this;
    }


    @Override
    public String toString() {
        return "ShareProcessorTemplate{" +
                "mContentId='" + contentId + '\'' +
                ", mContentBody='" + contentBody + '\'' +
                ", mContentUrl='" + contentUrl + '\'' +
                ", mContentTile='" + contentTitle + '\'' +
                ", oneMsg='" + oneMsg + '\'' +
                '}';
    }
}
