/*
 * Callback that receives the newly selected tab index from a tab host.
 */
package cn.ralvitor.ecalendar.tools.notice;

public interface TabSelectListener {
    void onTabSelected(int tab);
}
