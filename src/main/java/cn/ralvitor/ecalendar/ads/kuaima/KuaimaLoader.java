package cn.ralvitor.ecalendar.ads.kuaima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * kuaima广告的加载。该广告服务在本构建中不可用：load()总是回报没有广告(onError)。
 */
public class KuaimaLoader {

    private final KuaimaCallback callback;

    /**
     * @param context 上下文
     * @param slot 广告位
     * @param count 需要的条数
     * @param callback 结果
     */
    public KuaimaLoader(Context context, String slot, int count, KuaimaCallback callback) {
        this.callback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}
