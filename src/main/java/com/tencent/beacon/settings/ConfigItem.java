package com.tencent.beacon.settings;

public final class ConfigItem extends com.tencent.beacon.e.c {
    private boolean enabled = true;
    private boolean visible = true;
    private String key = "";
    private int type = 0;

    @Override
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.key, 0);
        output.a(this.type, 1);
        output.a(this.enabled, 2);
        output.a(this.visible, 3);
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        this.key = readStream.b(0, true);
        this.type = readStream.a(this.type, 1, false);
        this.enabled = readStream.a(2, false);
        this.visible = readStream.a(3, false);
    }
}
