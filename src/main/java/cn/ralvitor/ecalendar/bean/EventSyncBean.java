/*
 * Holds one record exchanged in sync: its type, id, category, tx number, action and action time,
 * content, uuid and extra data.
 */
package cn.ralvitor.ecalendar.bean;

public class EventSyncBean extends BaseBean {
    public String recordName = "";
    public String type = "";
    public String id = "";
    public String catId = "";
    public long tx;
    public String act = "";
    public String actTime = "";
    public String content = "";
    public String uuid = "";
    public String extend = "";
    public int formatVersionCode = 38;

    /**
     * Lists each field on its own line, ending with a dash rule; recordName is left out.
     */
    @Override
    public String toString() {
        return "type=" + type + "\n" +
                "id=" + id + "\n" +
                "catid=" + catId + "\n" +
                "tx=" + tx + "\n" +
                "act=" + act + "\n" +
                "actTime=" + actTime + "\n" +
                "content=" + content + "\n" +
                "extend=" + extend + "\n" +
                "uuid=" + uuid + "\n" +
                "formatVersionCode=" + formatVersionCode + "\n" +
                "------------------";
    }
}
