/*
 * Pairs an id with a name, both set by the one constructor.
 */
package cn.ralvitor.ecalendar.bean;

public class DreamItem {
    public int id = -1;
    public String name = "";

    public DreamItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
