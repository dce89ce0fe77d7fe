package com.tencent.beacon.protocol.records;

public final class NetBean extends com.tencent.beacon.e.c implements Cloneable {
    private static byte[] placeholderBytes;
    public String tag = "";
    public String sessionId = "";
    public String sessionKey = "";
    private long jitter = 0;
    private long timeout = 0;
    private long latency = 0;
    private byte[] data = null;
    public long startTime = 0;
    public long endTime = 0;
    private int level = 0;
    private int priority = 0;
    public String sessionName = "";
    public int retryCount = 0;

    @Override
    public final void a(com.tencent.beacon.e.b_2 output) {
        output.a(this.sessionId, 0);
        output.a(this.sessionName, 1);
        output.a(this.sessionKey, 2);
        output.a(this.retryCount, 3);
        output.a(this.startTime, 4);
        output.a(this.endTime, 5);
        output.a(this.latency, 6);
        output.a(this.jitter, 7);
        output.a(this.timeout, 8);
        output.a(this.priority, 9);
        output.a(this.level, 10);
        if (this.data != null) {
            output.a(this.data, 11);
        }
        if (this.tag != null) {
            output.a(this.tag, 12);
        }
    }

    @Override
    public final void a(com.tencent.beacon.e.a_2 readStream) {
        this.sessionId = readStream.b(0, true);
        this.sessionName = readStream.b(1, true);
        this.sessionKey = readStream.b(2, true);
        this.retryCount = readStream.a(this.retryCount, 3, true);
        this.startTime = readStream.a(this.startTime, 4, true);
        this.endTime = readStream.a(this.endTime, 5, true);
        this.latency = readStream.a(this.latency, 6, false);
        this.jitter = readStream.a(this.jitter, 7, false);
        this.timeout = readStream.a(this.timeout, 8, false);
        this.priority = readStream.a(this.priority, 9, false);
        this.level = readStream.a(this.level, 10, false);
        if (placeholderBytes == null) {
            placeholderBytes = new byte[1];
            byte[] template = placeholderBytes;
            template[0] = 0;
        }
        byte[] dataTemplate = placeholderBytes;
        this.data = readStream.c(11, false);
        this.tag = readStream.b(12, false);
    }
}
