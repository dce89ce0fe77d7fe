package cn.ralvitor.ecalendar.bean;

/** One double hour of a day's almanac: its name, stems and branches, luck, clash and what it suits. */
public class ShiChenBean {
    public String shiChen = "";
    public String ganZhi = "";
    public int jiXiong;
    public String chongSha = "";
    public String shenSha = "";
    public String yi = "";
    public String ji = "";
}
