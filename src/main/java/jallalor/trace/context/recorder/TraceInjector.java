/*
 * Starts a span for an outgoing request through TraceRecorder and writes its trace headers onto
 * the carrier.
 */
package jallalor.trace.context.recorder;

import jallalor.trace.model.SpanContext;

public class TraceInjector {
    private final TraceRecorder recorder;

    public TraceInjector(TraceRecorder recorder) {
        this.recorder = recorder;
    }

    public void inject(TraceCarrier carrier) {
        SpanContext spanContext = recorder.startSpan(carrier);

        // A null context means sampling declined, so the request goes out with no trace headers.
        if (spanContext != null) {
            carrier.writeHeaders(spanContext);
        }
    }
}
