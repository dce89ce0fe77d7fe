/*
 * Lets a caller switch scrolling on or off for an implementing view.
 */
package cn.ralvitor.ecalendar;

public interface ScrollControl {
	public void setCanScroll(boolean canScroll);
}
