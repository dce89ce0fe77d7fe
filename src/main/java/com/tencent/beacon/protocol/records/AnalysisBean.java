package com.tencent.beacon.protocol.records;

public final class AnalysisBean extends com.tencent.beacon.e.c implements Cloneable {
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
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.appName, 0);
        output.a(this.appVersion, 1);
        output.a(this.packageName, 2);
        output.a(this.firstTime, 3);
        output.a(this.lastTime, 4);
        output.a(this.eventCount, 5);
        output.a(this.uploadBytes, 6);
        output.a(this.downloadBytes, 7);
        if (this.userId != null) {
            output.a(this.userId, 8);
        }
        if (this.deviceId != null) {
            output.a(this.deviceId, 9);
        }
        output.a(this.sequence, 10);
        output.a(this.flags, 11);
        output.a(this.status, 12);
        if (this.payload != null) {
            output.a(this.payload, 13);
        }
        if (this.extraInfo != null) {
            output.a(this.extraInfo, 14);
        }
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        this.appName = readStream.b(0, true);
        this.appVersion = readStream.b(1, true);
        this.packageName = readStream.b(2, true);
        this.firstTime = readStream.a(this.firstTime, 3, true);
        this.lastTime = readStream.a(this.lastTime, 4, true);
        this.eventCount = readStream.a(this.eventCount, 5, true);
        this.uploadBytes = readStream.a(this.uploadBytes, 6, true);
        this.downloadBytes = readStream.a(this.downloadBytes, 7, true);
        this.userId = readStream.b(8, false);
        this.deviceId = readStream.b(9, false);
        this.sequence = readStream.a(this.sequence, 10, true);
        this.flags = readStream.a(this.flags, 11, false);
        this.status = readStream.a(this.status, 12, false);
        if (placeholderBytes == null) {
            placeholderBytes = new byte[1];
            byte[] template = placeholderBytes;
            template[0] = 0;
        }
        byte[] payloadTemplate = placeholderBytes;
        this.payload = readStream.c(13, false);
        this.extraInfo = readStream.b(14, false);
    }
}
