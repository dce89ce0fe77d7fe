/*
 * Converts one network session record to and from the tagged JCE binary form, using tags 0 to 12
 * for its thirteen fields. Tags 0 to 5 are read as required and tags 6 to 12 as optional. Both
 * methods go through the tags in the same order, and that order fixes the wire layout other
 * decoders expect.
 */
package com.tencent.beacon.protocol.records;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

public final class NetBean extends JceStruct implements Cloneable {
    /**
     * A shared one-byte array built on the first readFrom. It only tells the reader that tag 11 is
     * a byte array.
     */
    private static byte[] placeholderBytes;
    public String tag = "";
    public String sessionId = "";
    public String sessionKey = "";
    private long jitter = 0;
    private long timeout = 0;
    private long latency = 0;
    private byte[] data = null;
    public long startTime = 0;
    public long endTime = 0;
    private int level = 0;
    private int priority = 0;
    public String sessionName = "";
    public int retryCount = 0;

    @Override
    public final void writeTo(JceOutputStream output) {
        // Tag order here follows the wire layout, not the field declarations. For example,
        // sessionId comes first at tag 0 although tag, at 12, is declared before it.
        output.write(this.sessionId, 0);
        output.write(this.sessionName, 1);
        output.write(this.sessionKey, 2);
        output.write(this.retryCount, 3);
        output.write(this.startTime, 4);
        output.write(this.endTime, 5);
        // latency, jitter and timeout are written every time but read as optional. Their current
        // values act as defaults when the tags are absent.
        output.write(this.latency, 6);
        output.write(this.jitter, 7);
        output.write(this.timeout, 8);
        output.write(this.priority, 9);
        output.write(this.level, 10);
        // data and tag are the only nullable fields guarded here; a null skips tag 11 or 12
        // entirely.
        if (this.data != null) {
            output.write(this.data, 11);
        }
        if (this.tag != null) {
            output.write(this.tag, 12);
        }
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        this.sessionId = readStream.readString(0, true);
        this.sessionName = readStream.readString(1, true);
        this.sessionKey = readStream.readString(2, true);
        this.retryCount = readStream.read(this.retryCount, 3, true);
        this.startTime = readStream.read(this.startTime, 4, true);
        this.endTime = readStream.read(this.endTime, 5, true);
        // Tags 6 to 10 are optional, so decoding input that holds only tags 0 to 5 leaves these
        // five fields at 0.
        this.latency = readStream.read(this.latency, 6, false);
        this.jitter = readStream.read(this.jitter, 7, false);
        this.timeout = readStream.read(this.timeout, 8, false);
        this.priority = readStream.read(this.priority, 9, false);
        this.level = readStream.read(this.level, 10, false);
        if (placeholderBytes == null) {
            placeholderBytes = new byte[1];
            byte[] template = placeholderBytes;
            template[0] = 0;
        }
        byte[] dataTemplate = placeholderBytes;
        this.data = readStream.read(dataTemplate, 11, false);
        this.tag = readStream.readString(12, false);
    }
}
