package cn.ralvitor.ecalendar.ads.kuaima;

import java.util.List;

/**
 * kuaima广告加载的结果，主线程调用
 */
public interface KuaimaCallback {

    void onLoaded(List<LotteryDrawRecord> list);

    void onError();
}
