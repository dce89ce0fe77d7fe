package cn.ralvitor.ecalendar.event;

/**
 * Pairs an int id with a title, both set by the constructor.
 */
public class TitledItem {
    public int id;
    public String title;
    
    public TitledItem(int i, String str) {
        this.id = i;
        this.title = str;
    }
}
