package com.tencent.beacon.protocol.packet;

/**
 * One upload to the beacon server: who sends (platform, product, app, device, SDK), the command,
 * how the body is compressed and encrypted, and the body.
 */
public class RequestPacket {
    public int platformId;
    public String productId;
    public String appKey;
    public String deviceId;
    public String appVersion;
    public String sdkId;
    public String sdkVersion;
    public String extra;
    public int commandId;
    public byte encryptType;
    public byte compressType;
    public byte[] body;
}
