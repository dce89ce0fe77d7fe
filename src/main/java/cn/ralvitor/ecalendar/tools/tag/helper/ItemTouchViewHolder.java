/*
 * Lets a view holder react when ItemTouchCallback picks it up for dragging and when it is
 * released.
 */
package cn.ralvitor.ecalendar.tools.tag.helper;

public interface ItemTouchViewHolder {
    void onItemSelected();
    void onItemClear();
}
