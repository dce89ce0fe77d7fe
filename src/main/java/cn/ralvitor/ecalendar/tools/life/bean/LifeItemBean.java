package cn.ralvitor.ecalendar.tools.life.bean;

/** An entry of a related-reading list (RelatedReadBean.items): a feed item. */
public class LifeItemBean extends FeedItem {
}
