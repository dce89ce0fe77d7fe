package cn.ralvitor.ecalendar.bean;

/** Ads related to an ad item (AdDex24Bean.relatedBean); nothing reads it yet. */
public class AdRelatedBean {
}
