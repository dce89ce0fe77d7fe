/*
 * Gets a dragged item's old and new adapter positions from ItemTouchCallback.onMove.
 */
package cn.ralvitor.ecalendar.tools.tag.helper;

public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
