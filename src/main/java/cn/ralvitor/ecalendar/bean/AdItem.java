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
}
