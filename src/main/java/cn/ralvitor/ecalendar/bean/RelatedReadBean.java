package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

/**
 * items starts empty and expanded false; id defaults to 0.
 */
public class RelatedReadBean {
    public String title = "";
    public int id;
    public boolean expanded = false;
    public ArrayList<LifeItemBean> items = new ArrayList<LifeItemBean>();
}
