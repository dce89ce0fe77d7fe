package cn.ralvitor.ecalendar.ads.kuaima;

/** One ad of the Kuaima ad network: its picture, and the reports of its display and click. */
public class LotteryDrawRecord {
    public String imageUrl = "";
    public long clickTime;
    public float downX, downY, upX, upY;
    public boolean shown;
    public boolean clicked;

    /** Marks the ad displayed. */
    public void onShow() {
        shown = true;
    }

    /** Where and when the user touched the ad, for the click report. */
    public void setClickInfo(long time, float downX, float downY, float upX, float upY) {
        this.clickTime = time;
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }

    /** Marks the ad clicked; fromSplash tells the splash screen was the place. */
    public void handleClick(boolean fromSplash) {
        clicked = true;
    }

    /** The ad's texts and id, and its type: 2 clickable, 1 not. */
    public String id = "", title = "", subtitle = "", priceText = "";
    public int type;

    /** A click counted times times (the feed reports repeat clicks). */
    public void onClick(boolean fromSplash, int times) {
        clicked = true;
    }
}
