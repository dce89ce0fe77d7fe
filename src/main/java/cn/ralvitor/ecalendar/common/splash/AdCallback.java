package cn.ralvitor.ecalendar.common.splash;

/**
 * 开屏广告的结果，由开屏页实现
 */
public interface AdCallback {

    /**
     * 广告已显示
     */
    void onAdReady();

    /**
     * 广告展示结束（倒计时到或点了跳过），可以进入主界面
     */
    void onReadyToJump();

    /**
     * 没有广告可显示（加载失败）
     *
     * @param id 失败的说明
     */
    void onAdFinished(String id);
}
