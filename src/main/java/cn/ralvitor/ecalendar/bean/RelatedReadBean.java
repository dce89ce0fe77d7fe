package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

/**
 * items starts empty and expanded false; id defaults to 0.
 */
public class RelatedReadBean {
    // The reading list's kind (mold) and whether the server has more of it.
    public String moldId = "";
    public String moldName = "";
    public boolean hasMore;
    public String title = "";
    public int id;
    public boolean expanded = false;
    public ArrayList<LifeItemBean> items = new ArrayList<LifeItemBean>();
}
