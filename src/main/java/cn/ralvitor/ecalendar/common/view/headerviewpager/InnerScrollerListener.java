/*
 * Lets an inner scroller be handed the HeaderPagerCallback it reports to.
 */
package cn.ralvitor.ecalendar.common.view.headerviewpager;

public interface InnerScrollerListener {
	void attachCallback(HeaderPagerCallback callback);
}
