/*
 * Encodes a key, an int type, a value and an extra string at tags 0 to 3. Every tag is written and
 * every tag is required on read.
 */
package com.tencent.beacon.settings;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

public final class KeyValue extends JceStruct {
    private String extra = "";
    private String key = "";
    private int type = 0;
    private String value = "";

    @Override
    public final void writeTo(JceOutputStream output) {
        // No field is null-checked, so writeTo needs all three strings to be set; they start as
        // empty strings.
        output.write(this.key, 0);
        output.write(this.type, 1);
        output.write(this.value, 2);
        output.write(this.extra, 3);
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        // All four tags are required, so input missing any of them is reported by the stream
        // rather than falling back to a default.
        this.key = readStream.readString(0, true);
        this.type = readStream.read(this.type, 1, true);
        this.value = readStream.readString(2, true);
        this.extra = readStream.readString(3, true);
    }
}
