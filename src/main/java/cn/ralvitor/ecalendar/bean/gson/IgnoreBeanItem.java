/*
 * Holds one nick name, starting as an empty string rather than null.
 */
package cn.ralvitor.ecalendar.bean.gson;

public class IgnoreBeanItem {
    public String nick_name;

    public IgnoreBeanItem() {
        nick_name = "";
    }
}
