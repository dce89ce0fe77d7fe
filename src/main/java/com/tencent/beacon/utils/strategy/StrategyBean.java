package com.tencent.beacon.utils.strategy;

/**
 * The server's strategy as stored in t_strategy: its key and raw bytes.
 */
public class StrategyBean {
    private long id = -1;
    private int key;
    private byte[] data;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
