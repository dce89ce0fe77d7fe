package cn.ralvitor.ecalendar.ads.kuaima;

import java.util.List;

/** Result of a KuaimaLoader request, on the main thread. */
public interface KuaimaCallback {
    void onLoaded(List<LotteryDrawRecord> list);

    void onError();
}
