package com.tencent.beacon.protocol.records;

public final class DetailBean extends com.tencent.beacon.e.c implements Cloneable {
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
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.name, 0);
        output.a(this.type, 1);
        output.a(this.value, 2);
        output.a(this.createdTime, 3);
        output.a(this.updatedTime, 4);
        output.a(this.sizeA, 5);
        output.a(this.sizeB, 6);
        output.a(this.elapsed, 7);
        if (this.source != null) {
            output.a(this.source, 8);
        }
        if (this.origin != null) {
            output.a(this.origin, 9);
        }
        output.a(this.lifetime, 10);
        output.a(this.kind, 11);
        output.a(this.mode, 12);
        if (this.blob != null) {
            output.a(this.blob, 13);
        }
        if (this.title != null) {
            output.a(this.title, 14);
        }
        if (this.description != null) {
            output.a(this.description, 15);
        }
        output.a(this.code, 16);
        if (this.message != null) {
            output.a(this.message, 17);
        }
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        this.name = readStream.b(0, true);
        this.type = readStream.b(1, true);
        this.value = readStream.b(2, true);
        this.createdTime = readStream.a(this.createdTime, 3, true);
        this.updatedTime = readStream.a(this.updatedTime, 4, true);
        this.sizeA = readStream.a(this.sizeA, 5, true);
        this.sizeB = readStream.a(this.sizeB, 6, true);
        this.elapsed = readStream.a(this.elapsed, 7, true);
        this.source = readStream.b(8, false);
        this.origin = readStream.b(9, false);
        this.lifetime = readStream.a(this.lifetime, 10, true);
        this.kind = readStream.a(this.kind, 11, false);
        this.mode = readStream.a(this.mode, 12, false);
        if (placeholderBytes == null) {
            placeholderBytes = new byte[1];
            byte[] template = placeholderBytes;
            template[0] = 0;
        }
        byte[] blobTemplate = placeholderBytes;
        this.blob = readStream.c(13, false);
        this.title = readStream.b(14, false);
        this.description = readStream.b(15, false);
        this.code = readStream.a(this.code, 16, false);
        this.message = readStream.b(17, false);
    }
}
