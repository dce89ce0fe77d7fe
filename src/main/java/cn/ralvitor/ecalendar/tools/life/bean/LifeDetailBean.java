package cn.ralvitor.ecalendar.tools.life.bean;

/** The detail page an ad entry may carry (AdItem.detail); nothing reads it yet. */
public class LifeDetailBean {
}
