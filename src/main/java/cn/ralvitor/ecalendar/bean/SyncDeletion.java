package cn.ralvitor.ecalendar.bean;

/**
 * All four fields are strings and start empty, never null.
 */
public class SyncDeletion extends BaseBean {
    // Members the screens and loaders read and write on this bean.
    public String sid = "";
    public String status = "";
    public String name = "";
    public String value = "";
    public String valueType = "";
    public String extra = "";
}
