/*
 * Response body for one circle's info: the base response fields plus a data block created up
 * front, so data and its image list stay non-null unless replaced.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import cn.ralvitor.ecalendar.common.net.BaseResponseBean;

import java.util.ArrayList;

public class LifeCircleInfoBean extends BaseResponseBean {

    public Data data = new Data();

    public static class Image {
        public String image;
    }

    public static class Data {
        public int id;
        public String name;
        public int count;
        public ArrayList<Image> images = new ArrayList<>();
    }

}
