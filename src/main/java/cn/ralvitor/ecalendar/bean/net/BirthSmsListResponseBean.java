package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

import java.util.ArrayList;

public class BirthSmsListResponseBean extends BaseResponseBean {
    // Members the screens and loaders read and write on this bean.
    public String desc = "";
    /**
     * Starts empty, so callers can iterate even when the response carries no templates.
     */
    public ArrayList<SmsTemplate> data = new ArrayList<>();

    public static class SmsTemplate {
        public int id = 0;
        public String content = "";
    }
}
