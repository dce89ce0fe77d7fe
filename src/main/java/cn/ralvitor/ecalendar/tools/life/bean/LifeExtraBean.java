package cn.ralvitor.ecalendar.tools.life.bean;

/** The extra data an ad entry may carry (AdItem.extra); nothing reads it yet. */
public class LifeExtraBean {
}
