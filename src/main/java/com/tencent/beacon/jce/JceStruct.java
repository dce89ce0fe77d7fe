package com.tencent.beacon.jce;

import java.io.Serializable;

/**
 * A record of the beacon wire protocol (JCE): every field is written under its numeric tag, and a
 * reader skips the tags it does not know.
 */
public abstract class JceStruct implements Serializable {
    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    public byte[] toByteArray() {
        JceOutputStream out = new JceOutputStream();
        writeTo(out);
        return out.toByteArray();
    }
}
