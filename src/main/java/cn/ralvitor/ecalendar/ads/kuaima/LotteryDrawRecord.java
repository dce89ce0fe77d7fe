package cn.ralvitor.ecalendar.ads.kuaima;

/**
 * 一条kuaima广告
 */
public class LotteryDrawRecord {

    public String imageUrl = "";
    public String clickUrl = "";
    private boolean shown = false;
    private long clickTime;
    private float downX, downY, upX, upY;

    /**
     * 广告已展示
     */
    public void onShow() {
        shown = true;
    }

    /**
     * 记录点击的时间和按下、抬起的位置
     */
    public void setClickInfo(long time, float downX, float downY, float upX, float upY) {
        this.clickTime = time;
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }

    /**
     * 处理点击
     *
     * @param fromSplash 是否来自开屏
     * @return 是否有落地页可打开
     */
    public boolean handleClick(boolean fromSplash) {
        return shown && clickUrl != null && clickUrl.length() > 0;
    }
}
