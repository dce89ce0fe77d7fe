/*
 * Converts one detail record to and from the tagged JCE binary form, using tags 0 to 17 for its
 * eighteen fields. writeTo and readFrom walk the tags in the same ascending order. Tags 0 to 7 and
 * 10 are read as required and all the others as optional. Nullable fields on the optional side are
 * written only when set.
 */
package com.tencent.beacon.protocol.records;

import com.tencent.beacon.jce.JceInputStream;
import com.tencent.beacon.jce.JceOutputStream;
import com.tencent.beacon.jce.JceStruct;

public final class DetailBean extends JceStruct implements Cloneable {
    /**
     * A lazily created one-byte array shared by all instances. It serves only as the type template
     * for reading the byte array at tag 13.
     */
    private static byte[] placeholderBytes;
    public long createdTime = 0;
    public String description = "";
    public String type = "";
    public String name = "";
    private int mode = 0;
    public long sizeB = 0;
    public long updatedTime = 0;
    public long lifetime = 0;
    public String value = "";
    private byte[] blob = null;
    private int kind = 0;
    public int code = 0;
    public String message = "";
    public long elapsed = 0;
    public String title = "";
    public long sizeA = 0;
    public String source = "";
    private String origin = "";

    @Override
    public final void writeTo(JceOutputStream output) {
        // Each tag used here must match the one readFrom uses for the same field. The three
        // strings at tags 0 to 2 are written without a null check.
        output.write(this.name, 0);
        output.write(this.type, 1);
        output.write(this.value, 2);
        output.write(this.createdTime, 3);
        output.write(this.updatedTime, 4);
        output.write(this.sizeA, 5);
        output.write(this.sizeB, 6);
        output.write(this.elapsed, 7);
        if (this.source != null) {
            output.write(this.source, 8);
        }
        if (this.origin != null) {
            output.write(this.origin, 9);
        }
        output.write(this.lifetime, 10);
        // The ints kind and mode are written unconditionally, yet readFrom treats tags 11 and 12
        // as optional. Input that lacks them still decodes, and the fields keep their current
        // values.
        output.write(this.kind, 11);
        output.write(this.mode, 12);
        if (this.blob != null) {
            output.write(this.blob, 13);
        }
        if (this.title != null) {
            output.write(this.title, 14);
        }
        // The reference fields at tags 13 to 15 and 17 are written only when non-null. The
        // primitive code at tag 16 has no null state, so it is written every time.
        if (this.description != null) {
            output.write(this.description, 15);
        }
        output.write(this.code, 16);
        if (this.message != null) {
            output.write(this.message, 17);
        }
    }

    @Override
    public final void readFrom(JceInputStream readStream) {
        this.name = readStream.readString(0, true);
        this.type = readStream.readString(1, true);
        this.value = readStream.readString(2, true);
        this.createdTime = readStream.read(this.createdTime, 3, true);
        this.updatedTime = readStream.read(this.updatedTime, 4, true);
        this.sizeA = readStream.read(this.sizeA, 5, true);
        this.sizeB = readStream.read(this.sizeB, 6, true);
        this.elapsed = readStream.read(this.elapsed, 7, true);
        this.source = readStream.readString(8, false);
        this.origin = readStream.readString(9, false);
        // lifetime at tag 10 is required even though it comes after the optional tags 8 and 9;
        // being required depends on the tag, not on its position.
        this.lifetime = readStream.read(this.lifetime, 10, true);
        this.kind = readStream.read(this.kind, 11, false);
        this.mode = readStream.read(this.mode, 12, false);
        if (placeholderBytes == null) {
            placeholderBytes = new byte[1];
            byte[] template = placeholderBytes;
            template[0] = 0;
        }
        byte[] blobTemplate = placeholderBytes;
        this.blob = readStream.read(blobTemplate, 13, false);
        this.title = readStream.readString(14, false);
        this.description = readStream.readString(15, false);
        // code passes its current value as the default, so input without tag 16 leaves it at 0 on
        // a fresh object.
        this.code = readStream.read(this.code, 16, false);
        this.message = readStream.readString(17, false);
    }
}
