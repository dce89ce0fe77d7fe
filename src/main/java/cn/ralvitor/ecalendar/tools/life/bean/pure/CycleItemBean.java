/*
 * Data holder for one circle entry. Its flags are kept as ints, and its image wrapper's url starts
 * empty.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import java.util.ArrayList;

/**
 * 描述：生活圈
 */
public class CycleItemBean {
    public String id;

    public String name;

    public String desc;

    public int is_new;

    public int is_hot;

    public int is_default;

    public ImageBean image;

    public ArrayList<String> contents;

    /**
     * Declared as Object, so a reader must check and cast its runtime type.
     */
    public Object content_model;

    public int is_city_circle;

    public int post_count;

    public static class ImageBean {
        public String url = "";
    }
}
