package cn.ralvitor.ecalendar.bean;

/** A notebook group as the server sends it in a sync. */
public class CategoryBean {
    public String catId = "";
    public String catName = "";
    public String imageUrl = "";
    public String uuid = "";
}
