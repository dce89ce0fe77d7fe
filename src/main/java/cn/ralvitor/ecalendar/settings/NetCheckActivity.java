/*
 * Runs a step-by-step network diagnosis on screen. A background thread reports the device model,
 * whether a network is connected and the connection type. It then checks whether two public home
 * pages and two app APIs return any content. Each step is posted as a message to the shared
 * handler, and handlerMessage on the main thread turns it into text: code 2 replaces the status
 * line, code 1 appends a result line, and code 3 ends the run and hides the animated dot. The
 * check starts once, from onCreate, after the views it writes to have been looked up.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;

public class NetCheckActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {

    /**
     * Single status line, overwritten with the step currently in progress.
     */
    private TextView contentText;
    /**
     * Accumulating log: each result message adds one line, so it grows over the whole run.
     */
    private TextView resultText;
    private ImageView pointImage;

    /**
     * Built with this activity as its listener, so messages sent from the worker thread come back
     * into handlerMessage.
     */
    HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netcheck_activity);
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetCheckActivity.this.finish();
            }
        });
        // These fields must be set before startCheck runs, since every message it sends is written
        // into one of them.
        contentText = findViewById(R.id.tv_content);
        resultText = findViewById(R.id.tv_result);
        pointImage = findViewById(R.id.iv_point);
        // The dot's background is expected to be a frame animation. If it is something else, the
        // cast throws and a static dot is shown instead, so the screen still opens.
        try {
            AnimationDrawable pointDrawable = (AnimationDrawable) pointImage.getBackground();
            pointDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
            pointImage.setBackgroundResource(R.drawable.ssy_ic_dot_3);
        }

        startCheck();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * All checks run on a new thread because the HTTP calls block. Views are never touched here,
     * only through messages to the handler.
     */
    private void startCheck() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                //1.输出当前手机型号
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = "当前手机型号：" + Build.MODEL;
                handler.sendMessage(message);

                //2.判断网络是否可用
                boolean netConnect = HttpRequestManager.isNetworkConnected(getApplicationContext());
                message = handler.obtainMessage();
                message.what = 1;
                message.obj = "当前网络是否可用：" + netConnect;
                handler.sendMessage(message);

                //3.网络类型
                String netType = getNetworkType();
                // An empty type means no connected network, a connection that is neither Wi-Fi nor
                // mobile, or an unrecognised mobile subtype; in that case no type line is logged
                // at all.
                if (!TextUtils.isEmpty(netType)) {
                    message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = "当前网络网络类型：" + netType;
                    handler.sendMessage(message);
                }

                //4.测试外网
                message = handler.obtainMessage();
                message.what = 2;
                message.obj = "正在检测百度首页";
                handler.sendMessage(message);
                // Reachability is judged only by whether the returned string is empty; the content
                // itself is not inspected.
                String baiduResult = HttpRequestManager.getInstance().getString("https://www.baidu.com");
                message = handler.obtainMessage();
                message.what = 1;
                if (TextUtils.isEmpty(baiduResult)) {
                    message.obj = "百度首页：不可访问";
                } else {
                    message.obj = "百度首页：可访问";
                }
                // The result is held back a second and the thread then sleeps a second. The
                // "checking" status therefore stays visible for about that long, and the result
                // and the next step's status appear at roughly the same moment.
                handler.sendMessageDelayed(message, 1000);
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                message = handler.obtainMessage();
                message.what = 2;
                message.obj = "正在检测腾讯首页";
                handler.sendMessage(message);
                String tencentResult = HttpRequestManager.getInstance().getString("https://www.tencent.com/zh-cn/index.html");
                message = handler.obtainMessage();
                message.what = 1;
                if (TextUtils.isEmpty(tencentResult)) {
                    message.obj = "腾讯首页：不可访问";
                } else {
                    message.obj = "腾讯首页：可访问";
                }
                handler.sendMessageDelayed(message, 1000);

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //5.测试接口
                //天气接口
                message = handler.obtainMessage();
                message.what = 2;
                message.obj = "正在检测天气接口";
                handler.sendMessage(message);
                // The same empty-or-not test is applied to the weather API; only reachability is
                // reported and the JSON is not parsed.
                String jsonString = HttpRequestManager.getInstance().getString("http://weather-api.example/Ecalender/api/v2/weather?date=20170522&citykey=101010300&app_key=YOUR_APP_KEY");
                message = handler.obtainMessage();
                message.what = 1;
                if (TextUtils.isEmpty(jsonString)) {
                    message.obj = "天气接口：不可访问";
                } else {
                    message.obj = "天气接口：可访问";
                }
                handler.sendMessageDelayed(message, 1000);

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //头条接口
                message = handler.obtainMessage();
                message.what = 2;
                message.obj = "正在检测头条接口";
                handler.sendMessage(message);
                // jsonString is reused for the headline API and judged the same way.
                jsonString = HttpRequestManager.getInstance().getString("http://news-api.example/lizhi/api/zhwnl/v1/headline?&city_key=101010300&device=YOUR_DEVICE&app_ts=1495767124725&ver_code=707&devid=YOUR_DEVID&acctk=&app_sign=YOUR_APP_SIGN&auth_token=YOUR_AUTH_TOKEN&nc=1%2C4&platform=android&app_key=YOUR_APP_KEY&device_id=YOUR_DEVICE_ID&timeline_version=v3&tab_id=1&local_svc_version=707&ver_name=6.9.0&uid=&os_version=60&cal=half&channel=test&page=1&up=android&is_all_tab=0");
                message = handler.obtainMessage();
                message.what = 1;
                if (TextUtils.isEmpty(jsonString)) {
                    message.obj = "头条接口：不可访问";
                } else {
                    message.obj = "头条接口：可访问";
                }
                handler.sendMessageDelayed(message, 1000);

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Sent after the last sleep, so it arrives around the time the final delayed
                // result is shown, and marks the run as finished.
                handler.sendEmptyMessage(3);
            }

        }.start();
    }

    /**
     * Maps the active network to a label. It returns "" when nothing is connected, "WIFI" for
     * Wi-Fi, or "2G", "3G" or "4G" for mobile by subtype number. For example, subtype 13 gives
     * "4G" and subtype 8 gives "3G".
     */
    public String getNetworkType() {
        String netType = "";
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return netType;
        }


        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }


        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Kept for the default branch, where the numeric subtype is not in the table.
            String gprs = info.getSubtypeName();
            switch (info.getSubtype()) {

                case 1:// TelephonyManager.NETWORK_TYPE_GPRS:
                case 2:// TelephonyManager.NETWORK_TYPE_EDGE:
                case 4:// TelephonyManager.NETWORK_TYPE_CDMA:
                case 7:// TelephonyManager.NETWORK_TYPE_1xRTT:
                case 11:// TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";

                case 3: // TelephonyManager.NETWORK_TYPE_UMTS:
                case 10: // TelephonyManager.NETWORK_TYPE_HSPA:
                case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0:
                case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A:
                case 8: // TelephonyManager.NETWORK_TYPE_HSDPA:
                case 9: // TelephonyManager.NETWORK_TYPE_HSUPA:
                case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B:
                case 14: // TelephonyManager.NETWORK_TYPE_EHRPD:
                case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";

                case 13: // TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                // Unlisted subtypes fall back to the subtype name. One of the three names below
                // counts as 3G; anything else leaves the switch and returns "".
                default:
                    // 中国移动 联通 电信 三种3G制式
                    if (gprs.equalsIgnoreCase("TD-SCDMA") || gprs.equalsIgnoreCase("WCDMA") || gprs.equalsIgnoreCase("CDMA2000")) {
                        return "3G";
                    }
            }

        }
        return netType;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages can still arrive after the activity starts finishing, because the worker thread
        // and the delayed results outlive it. They are dropped so views are not updated then.
        if (!isFinishing()) {
            switch (msg.what) {
                case 1:
                    String resultString = (String) msg.obj;
                    resultText.append(resultString + "\n");
                    break;
                case 2:
                    String content = (String) msg.obj;
                    contentText.setText(content);
                    break;
                // Final message: the status line reads as complete and the dot is removed from the
                // layout.
                case 3:
                    contentText.setText("检测完毕");
                    pointImage.clearAnimation();
                    pointImage.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
