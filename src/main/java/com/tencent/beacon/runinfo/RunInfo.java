package com.tencent.beacon.runinfo;

import java.io.Serializable;

/**
 * The app's run record, kept serialized in the record table (type 8).
 */
public class RunInfo implements Serializable {
    private long id = -1;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
