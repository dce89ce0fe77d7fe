/*
 * Supplies the outcome of a finished call, which TraceFinisher reads and copies onto the span
 * before it is submitted.
 */
package jallalor.trace.context.recorder;

import jallalor.trace.model.TraceResult;

public interface ResultProvider {
    TraceResult getResult();
}
