package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.tools.life.bean.LifeDetailBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeExtraBean;

/**
 * Plain holder; detail and extra stay null until the caller sets them.
 */
public class AdItem {
    public int type = 0;
    public String title = "";
    public String content = "";
    public String action = "";
    public LifeDetailBean detail = null;
    public LifeExtraBean extra = null;
    // An entry of the life circle's post list that is an ad: its id, the ad SDKs that may fill
    // it (first and the rest, comma separated) and the data its click report sends; or the post
    // that stands in its place.
    public int id;
    public String sdkType = "";
    public String extraSdkTypes = "";
    /** All the ad SDKs of the entry, comma separated. */
    public String sdkTypes = "";
    public String callbackData = "";
    public cn.ralvitor.ecalendar.tools.life.bean.PostBean post;
}
