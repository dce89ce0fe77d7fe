package cn.ralvitor.ecalendar.common.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页：统一的设置，页面通过window.etouch_client回传分享内容，可监听滚动
 */
public class ETWebView extends WebView {

    /**
     * 网页事件的监听，都在主线程调用
     */
    public interface ETWebViewListener {
        void onProgressChanged(int progress);

        /**
         * 页面回传的分享内容
         */
        void onGetShareContent(String title, String desc, String imgUrl, String channel);
    }

    /**
     * 滚动的监听
     */
    public interface WVOnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    /** 当前是否是上一页未加载完时又开始的跳转 */
    public boolean isRedirecting = false;

    private ETWebViewListener listener;
    private WVOnScrollChangedListener scrollListener;
    private boolean needReceive = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ETWebView(Context context) {
        super(context);
    }

    public ETWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param need 是否接收页面回传的内容（分享内容），在initWebView之前设置
     */
    public void setIsNeedReceive(boolean need) {
        needReceive = need;
    }

    /**
     * 设置网页
     *
     * @param activity 所在界面
     * @param javaScriptEnabled 是否允许脚本
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initWebView(Activity activity, boolean javaScriptEnabled) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }
        });
        if (needReceive && javaScriptEnabled) {
            addJavascriptInterface(new ClientBridge(), "etouch_client");
        }
    }

    public void setETWebViewListener(ETWebViewListener listener) {
        this.listener = listener;
    }

    public void setWVOnScrollChangedListener(WVOnScrollChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            isRedirecting = getUrl() != null && getProgress() < 100;
        }
        super.loadUrl(url);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 页面脚本可调用的对象
     */
    private class ClientBridge {
        @JavascriptInterface
        public void doGetShareContent(final String title, final String desc, final String img, final String link) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onGetShareContent(title, desc, img, link);
                    }
                }
            });
        }
    }
}
