package cn.ralvitor.ecalendar.tools.life.bean;

import android.view.View;

/**
 * Base for items that bind themselves to a view and react to clicks; callers use it without
 * knowing the backing record type.
 */
public abstract class TouchableItem {
    public int state = 0;
    public int flag = 0;
    public long timeStamp = 0;
    public abstract void bindView(View v);
    public abstract String getTitle();
    public abstract String getSubtitle();
    public abstract String getImageUrl();
    public abstract String getPriceText();
    public abstract void handleClick(View v);
    public abstract boolean isEnabled();
    public abstract String getId();

    /** When the item was last reported as seen (ETADLayout counts one exposure per 10 s). */
    public long lastExposureTime = 0;

    /** Reports the item seen in v; items with no exposure report do nothing. */
    public void onExposure(View v) {
    }

    /** The ad network that filled the item; "" for the app's own. */
    public String getSdkType() {
        return "";
    }

    public String getDesc() {
        return getSubtitle();
    }

    /** Whether a click downloads an app. */
    public boolean isDownloadApp() {
        return false;
    }
}
