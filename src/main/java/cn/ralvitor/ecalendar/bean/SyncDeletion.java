package cn.ralvitor.ecalendar.bean;

/**
 * All four fields are strings and start empty, never null.
 */
public class SyncDeletion extends BaseBean {
    public String name = "";
    public String value = "";
    public String valueType = "";
    public String extra = "";
}
