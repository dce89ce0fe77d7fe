/*
 * Receives a finished span from TraceRecorder.submit. The returned boolean is discarded there.
 */
package jallalor.trace.context.recorder;

import jallalor.trace.model.TraceSpan;

public interface SpanSubmitter {
    boolean submit(TraceSpan span);
}
