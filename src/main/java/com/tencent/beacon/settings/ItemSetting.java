package com.tencent.beacon.settings;

public final class ItemSetting extends com.tencent.beacon.e.c {
    private String name = "";
    private int kind = 0;
    private int limit = 0;
    private boolean active = true;

    @Override
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.name, 0);
        output.a(this.kind, 1);
        output.a(this.limit, 2);
        output.a(this.active, 3);
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        this.name = readStream.b(0, true);
        this.kind = readStream.a(this.kind, 1, true);
        this.limit = readStream.a(this.limit, 2, false);
        this.active = readStream.a(3, false);
    }
}
