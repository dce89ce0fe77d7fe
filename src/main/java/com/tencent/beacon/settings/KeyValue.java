package com.tencent.beacon.settings;

public final class KeyValue extends com.tencent.beacon.e.c {
    private String extra = "";
    private String key = "";
    private int type = 0;
    private String value = "";

    @Override
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.key, 0);
        output.a(this.type, 1);
        output.a(this.value, 2);
        output.a(this.extra, 3);
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        this.key = readStream.b(0, true);
        this.type = readStream.a(this.type, 1, true);
        this.value = readStream.b(2, true);
        this.extra = readStream.b(3, true);
    }
}
