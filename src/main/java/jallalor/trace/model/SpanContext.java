/*
 * Holds a snapshot of a span's ids that a carrier uses to build outgoing headers, plus a counter
 * that numbers child spans. The no-argument constructor gives all-empty ids, and the other copies
 * them from a TraceSpan. Both set withinContext to false and no member of the class changes it, so
 * isWithinContext returns false for every instance.
 */
package jallalor.trace.model;

import java.util.concurrent.atomic.AtomicInteger;

public final class SpanContext {

    private String traceId;
    private String id;
    private String parentId;
    private String deviceId;
    private String uid;
    private boolean withinContext; //用来存放context是否存在的标志位

    /**
     * Starts at 1 and is atomic, so concurrent nextChildId calls on one context get distinct
     * numbers.
     */
    private final AtomicInteger childCount = new AtomicInteger(1);

    public SpanContext() {
        traceId = "";
        id = "";
        parentId = "";
        deviceId = "";
        uid = "";
        withinContext = false; //标志位假 表示我们自定义的无效context
    }

    public SpanContext(TraceSpan span) {
        this.traceId = span.getTraceId();
        this.id = span.getId();
        this.parentId = span.getParentId();
        this.deviceId = span.getDeviceId();
        this.uid = span.getUid();
        withinContext = false; //标志位假 表示我们自定义的无效context
    }

    public String getTraceId() {
        return traceId;
    }

    public String getSpanId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUid() {
        return uid;
    }

    public String getParentSpanId() {
        // Returns this span's own id. HttpTraceCarrier sends it as the parent id, making this span
        // the parent of the downstream one.
        return id;
    }


    public String nextChildId() {
        // getAndIncrement returns the old count, so for id "1" the first call gives "1.1" and the
        // second gives "1.2".
        return id + "." + childCount.getAndIncrement();
    }

    @Override
    public String toString() {
        return "SpanCoreProperty{"
                + "childrenCount=" + childCount
                + ", traceId='" + traceId + '\''
                + ", id='" + id + '\''
                + ", parentId='" + parentId + '\''
                + ", deviceId='" + deviceId + '\''
                + ", uid='" + uid + '\''
                + ", withinContext=" + withinContext
                + '}';
    }

    public boolean isWithinContext() {
        return withinContext;
    }

}
