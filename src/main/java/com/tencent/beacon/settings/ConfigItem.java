/*
 * Encodes a single configuration item with its key at tag 0, an int type at tag 1 and two booleans
 * at tags 2 and 3. On reading, only the key is required.
 */
package com.tencent.beacon.settings;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

public final class ConfigItem extends JceStruct {
    /**
     * Both booleans start as true, so a decoded item that lacks tag 2 or 3 keeps true because the
     * current value is passed as the default.
     */
    private boolean enabled = true;
    private boolean visible = true;
    private String key = "";
    private int type = 0;

    @Override
    public final void writeTo(JceOutputStream output) {
        output.write(this.key, 0);
        output.write(this.type, 1);
        output.write(this.enabled, 2);
        output.write(this.visible, 3);
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        // The key is the only required tag, so input with just tag 0 decodes to type 0 with both
        // flags set.
        this.key = readStream.readString(0, true);
        this.type = readStream.read(this.type, 1, false);
        this.enabled = readStream.read(this.enabled, 2, false);
        this.visible = readStream.read(this.visible, 3, false);
    }
}
