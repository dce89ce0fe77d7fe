/*
 * Converts one analysis record to and from the tagged JCE binary form, giving each of its fifteen
 * fields a fixed tag from 0 to 14. writeTo emits the tags in ascending order and readFrom reads
 * them back in the same order. The tag numbers, not the order the fields are declared in, define
 * the wire layout. Changing a tag number or a field type would break decoding of data written with
 * the old layout.
 */
package com.tencent.beacon.protocol.records;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

public final class AnalysisBean extends JceStruct implements Cloneable {
    /**
     * A one-byte array that is created lazily on the first readFrom and shared by all instances.
     * It only tells the reader that tag 13 holds a byte array.
     */
    private static byte[] placeholderBytes;
    public long downloadBytes = 0;
    public long eventCount = 0;
    public long firstTime = 0;
    private int flags = 0;
    public long lastTime = 0;
    public String appName = "";
    public String packageName = "";
    public long sequence = 0;
    public String userId = "";
    public String deviceId = "";
    private byte[] payload = null;
    public String extraInfo = "";
    public String appVersion = "";
    public long uploadBytes = 0;
    private int status = 0;

    @Override
    public final void writeTo(JceOutputStream output) {
        output.write(this.appName, 0);
        output.write(this.appVersion, 1);
        output.write(this.packageName, 2);
        output.write(this.firstTime, 3);
        output.write(this.lastTime, 4);
        output.write(this.eventCount, 5);
        output.write(this.uploadBytes, 6);
        output.write(this.downloadBytes, 7);
        // A null userId or deviceId is skipped, so tag 8 or 9 is left out of the output. The
        // strings at tags 0 to 2 have no such check and need a value.
        if (this.userId != null) {
            output.write(this.userId, 8);
        }
        if (this.deviceId != null) {
            output.write(this.deviceId, 9);
        }
        output.write(this.sequence, 10);
        output.write(this.flags, 11);
        output.write(this.status, 12);
        if (this.payload != null) {
            output.write(this.payload, 13);
        }
        if (this.extraInfo != null) {
            output.write(this.extraInfo, 14);
        }
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        this.appName = readStream.readString(0, true);
        this.appVersion = readStream.readString(1, true);
        this.packageName = readStream.readString(2, true);
        this.firstTime = readStream.read(this.firstTime, 3, true);
        this.lastTime = readStream.read(this.lastTime, 4, true);
        this.eventCount = readStream.read(this.eventCount, 5, true);
        this.uploadBytes = readStream.read(this.uploadBytes, 6, true);
        this.downloadBytes = readStream.read(this.downloadBytes, 7, true);
        // Tags 8 and 9 are read as optional, in line with the null checks in writeTo.
        this.userId = readStream.readString(8, false);
        this.deviceId = readStream.readString(9, false);
        this.sequence = readStream.read(this.sequence, 10, true);
        // The current value is passed in as the default for an optional tag. If the tag is absent,
        // flags and status keep their values, which are 0 on a fresh object.
        this.flags = readStream.read(this.flags, 11, false);
        this.status = readStream.read(this.status, 12, false);
        if (placeholderBytes == null) {
            placeholderBytes = new byte[1];
            byte[] template = placeholderBytes;
            template[0] = 0;
        }
        byte[] payloadTemplate = placeholderBytes;
        // The template's content is never stored; the field receives whatever the reader decodes
        // for tag 13.
        this.payload = readStream.read(payloadTemplate, 13, false);
        this.extraInfo = readStream.readString(14, false);
    }
}
