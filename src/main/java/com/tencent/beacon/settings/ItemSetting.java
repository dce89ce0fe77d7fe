/*
 * Encodes one item setting as a name, an int kind, an int limit and an active flag at tags 0 to 3.
 * Name and kind are required on read; limit and active are optional.
 */
package com.tencent.beacon.settings;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

public final class ItemSetting extends JceStruct {
    private String name = "";
    private int kind = 0;
    private int limit = 0;
    /**
     * active defaults to true, and readFrom passes that value along, so input without tag 3 leaves
     * the item active.
     */
    private boolean active = true;

    @Override
    public final void writeTo(JceOutputStream output) {
        output.write(this.name, 0);
        output.write(this.kind, 1);
        output.write(this.limit, 2);
        output.write(this.active, 3);
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        this.name = readStream.readString(0, true);
        this.kind = readStream.read(this.kind, 1, true);
        // limit falls back to its current value, 0 on a fresh object, when tag 2 is missing.
        this.limit = readStream.read(this.limit, 2, false);
        this.active = readStream.read(this.active, 3, false);
    }
}
