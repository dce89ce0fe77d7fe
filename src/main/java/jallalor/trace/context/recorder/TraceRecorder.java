/*
 * Creates, fills and submits one TraceSpan per request, keeping it in TraceContext's per-thread
 * holder between calls. startSpan samples by URI and stores a new root span. markResponseTime,
 * applyResult and submit then act on the span stored for the calling thread, so they must run on
 * the thread that called startSpan. canStart tells a finisher whether that thread holds a sampled
 * span, and clearContext drops it.
 */
package jallalor.trace.context.recorder;

import java.util.UUID;

import jallalor.trace.context.TraceContext;
import jallalor.trace.model.SpanContext;
import jallalor.trace.model.TraceResult;
import jallalor.trace.model.TraceSpan;

public class TraceRecorder {
    private SamplingPolicy samplingPolicy;
    private SpanSubmitter spanSubmitter;
    private String uid;
    private String deviceId;

    /**
     * Policy and submitter are required and throw IllegalArgumentException when null. A null uid
     * or device id becomes "", and other values are trimmed, e.g. " 42 " becomes "42".
     */
    public TraceRecorder(String uid, String deviceId, SamplingPolicy samplingPolicy, SpanSubmitter spanSubmitter) {
        if (null == samplingPolicy) {
            throw new IllegalArgumentException("sampling can't be null");
        }

        this.samplingPolicy = samplingPolicy;

        if (spanSubmitter == null) {
            throw new IllegalArgumentException("submitter can't be null");
        }

        this.spanSubmitter = spanSubmitter;

        //去空格
        if (uid == null) {
            this.uid = "";
        } else {
            this.uid = uid.trim();
        }

        if (deviceId == null) {
            this.deviceId = "";
        } else {
            this.deviceId = deviceId.trim();
        }
    }

    public SpanContext startSpan(TraceCarrier carrier) {
        SpanContext context = TraceContext.getSpanContext();
        if (!isInContext(context)) { //当前无有效context
            String identify = carrier.getUri();
            if (samplingPolicy.shouldSample(identify)) { //取样成功继续

                //创建这次trace的span
                TraceSpan span = new TraceSpan();
                // Each sampled request begins a new trace: a random UUID trace id, an empty parent
                // id and span id "1", so its children are numbered "1.1", "1.2" and so on.
                span.setTraceId(UUID.randomUUID().toString());
                span.setParentId("");
                span.setId("1");
                span.setUid(uid);
                span.setDeviceId(deviceId);
                // The device id doubles as the node id for spans started here.
                span.setNodeId(deviceId);
                span.setUrl(identify);
                span.setRequestTime(System.currentTimeMillis());
                span.setName(carrier.getName());
                span.setNodeType(carrier.getNodeType());
                span.setProtocol(carrier.getProtocol());

                //将创建的span添加进去
                TraceContext.setSpan(span);
                // The returned context copies the span's ids, and its child counter supplies the
                // next-span header values.
                context = new SpanContext(span);

            } else {
                // A declined sample drops any span left on this thread and returns null, so the
                // injector writes no headers.
                clearContext();
                context = null;
            }


        }
        // When the thread already held a valid context, that context is returned unchanged and no
        // new span is made.
        return context;
    }

    public void markResponseTime(long time) {
        // getSpan is not null here. On a thread with no stored span, it writes into a newly
        // created empty span.
        TraceContext.getSpan().setResponseTime(time);
    }

    public void applyResult(TraceResult result) {
        setHttpStatus(result.getHttpStatus());
        setResultCode(result.getResultCode());
    }

    private void setHttpStatus(int httpStatus) {
        TraceContext.getSpan().setHttpStatus(httpStatus);
    }

    private void setResultCode(int resultCode) {
        TraceContext.getSpan().setResultCode(resultCode);
    }

    public void submit() {
        // The submitter's boolean result is discarded.
        spanSubmitter.submit(TraceContext.getSpan());
    }

    public void clearContext() {
        TraceContext.clear();
    }

    public boolean isInContext(SpanContext context) {
        // A null context counts as not in context.
        return context == null ? false : context.isWithinContext();
    }

    public boolean canStart() {

        SpanContext context = TraceContext.getSpanContext();

        boolean sampling = false;

        if (!isInContext(context)) { //当前无有效context
            TraceSpan span = TraceContext.getSpan();

            // A blank trace id marks the empty default span, e.g. the one getSpan returns after
            // clear, so there is nothing to submit.
            if (span != null && span.getTraceId() != null && !"".equals(span.getTraceId().trim())) {
                sampling = true; //取样成功继续 且id不为空
            }
        }
        return sampling;
    }
}
