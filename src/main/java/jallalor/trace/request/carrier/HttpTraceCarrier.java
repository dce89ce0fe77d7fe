/*
 * Adapts a mutable HTTP request to TraceCarrier. The span name comes from the resolver, the
 * identity is the URI string, the node type is "client" and the protocol is "http". writeHeaders
 * copies the span context's trace id, parent id, next child id, uid and device id onto the request
 * as trace headers, which is the only change made to the request.
 */
package jallalor.trace.request.carrier;

import jallalor.trace.context.NodeType;
import jallalor.trace.context.ProtocolType;
import jallalor.trace.context.recorder.TraceCarrier;
import jallalor.trace.model.SpanContext;
import jallalor.trace.request.SpanNameResolver;
import jallalor.trace.request.TraceHeader;

public class HttpTraceCarrier implements TraceCarrier {
    private final MutableRequestInfo request;
    private final SpanNameResolver nameResolver;

    public HttpTraceCarrier(MutableRequestInfo request, SpanNameResolver nameResolver) {
        this.request = request;
        this.nameResolver = nameResolver;
    }

    @Override
    public String getName() {
        return nameResolver.resolve(request);
    }

    @Override
    public void writeHeaders(SpanContext spanContext) {
        // A missing context or a blank span id leaves the request untouched.
        if (null == spanContext || spanContext.getSpanId() == null || "".equals(spanContext.getSpanId().trim())) {
            return;
        }
        request.setHeader(TraceHeader.TraceId.getHeaderName(), spanContext.getTraceId());
        request.setHeader(TraceHeader.ParentId.getHeaderName(), spanContext.getParentSpanId());
        // Each call claims a new child number, e.g. span "1" sends "1.1", and then "1.2" if
        // headers are written again from the same context.
        request.setHeader(TraceHeader.NextSpanId.getHeaderName(), spanContext.nextChildId());
        request.setHeader(TraceHeader.Uid.getHeaderName(), spanContext.getUid());
        request.setHeader(TraceHeader.DeviceId.getHeaderName(), spanContext.getDeviceId());
    }

    @Override
    public String getUri() {
        // This string is both the sampling key and the span's url.
        return request.getUri().toString();
    }

    @Override
    public String getNodeType() {
        return NodeType.AppClient.getValue();
    }

    @Override
    public String getProtocol() {
        return ProtocolType.HTTP.getValue();
    }
}
