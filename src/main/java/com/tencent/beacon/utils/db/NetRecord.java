package com.tencent.beacon.utils.db;

import java.io.Serializable;

/**
 * A network use record, kept serialized in the record table (type 6 pending, 7 reported).
 */
public class NetRecord implements Serializable {
    private long id = -1;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
