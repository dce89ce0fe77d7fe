package cn.ralvitor.ecalendar.bean;

/** A double hour as the almanac's hour list shows it; luckType 1 is lucky. */
public class TimeYiJiBean {
    public String time = "";
    public String nongTime = "";
    public int luckType;
    public String chong = "";
    public String zhushen = "";
    public String yi = "";
    public String ji = "";
}
