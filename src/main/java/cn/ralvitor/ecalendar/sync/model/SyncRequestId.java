package cn.ralvitor.ecalendar.sync.model;

/** Posted on the event bus to tell which account request finished; value says which one. */
public class SyncRequestId {
    public int value;

    public SyncRequestId(int value) {
        this.value = value;
    }
}
