/*
 * Holds one almanac ad entry: a title, an optional image URL, a fallback icon resource and the ad
 * bean that AlmanacAdapter opens when the row is clicked.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;

public class AlmanacAdItem {
    public String imageUrl, title;
    public int iconRes = R.drawable.ic_img_default;
    public AdDex24Bean adBean;

    public AlmanacAdItem(String title, String imageUrl, AdDex24Bean bean, int iconRes) {
        this.imageUrl = imageUrl;
        this.adBean = bean;
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * Builds an in-app entry with its own bean marked inner; imageUrl stays null, so the adapter
     * shows iconRes.
     */
    public AlmanacAdItem(String type, int imageRes, String title) {
        adBean = new AdDex24Bean();
        adBean.innerType = type;
        adBean.returnType = "inner";
        this.title = title;
        this.iconRes = imageRes;
    }
}
