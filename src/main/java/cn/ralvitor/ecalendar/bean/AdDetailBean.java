package cn.ralvitor.ecalendar.bean;

/** Details of an ad item (AdDex24Bean.detailBean); nothing reads it yet. */
public class AdDetailBean {
}
