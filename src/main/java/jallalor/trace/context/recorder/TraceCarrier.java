/*
 * Describes an outgoing request: it gives the name, URI, node type and protocol for a new span,
 * and takes the trace headers to send.
 */
package jallalor.trace.context.recorder;

import jallalor.trace.model.SpanContext;

public interface TraceCarrier {
    String getName();

    void writeHeaders(SpanContext spanContext);

    String getUri();

    String getNodeType();

    String getProtocol();
}
