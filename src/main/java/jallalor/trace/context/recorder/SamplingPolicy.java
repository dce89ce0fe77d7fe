/*
 * Decides for a request URI whether TraceRecorder starts a span. False means no span and no trace
 * headers.
 */
package jallalor.trace.context.recorder;

public interface SamplingPolicy {
    boolean shouldSample(String identify);
}
