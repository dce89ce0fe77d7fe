/*
 * Keeps one TraceSpan and one SpanContext per thread in ThreadLocals, so the recorder calls that
 * start and finish a span must run on the same thread. Each holder builds an empty object on its
 * first read on a thread, so getSpan and getSpanContext start out non-null.
 */
package jallalor.trace.context;

import jallalor.trace.model.SpanContext;
import jallalor.trace.model.TraceSpan;

public class TraceContext {
    private static final ThreadLocal<TraceSpan> spanHolder = new ThreadLocal<TraceSpan>() {
        @Override
        protected TraceSpan initialValue() {
            return create();
        }

        protected TraceSpan create() {
            return new TraceSpan();
        }
    };

    private static final ThreadLocal<SpanContext> spanContextHolder = new ThreadLocal<SpanContext>() {
        @Override
        protected SpanContext initialValue() {
            return create();
        }

        protected SpanContext create() {
            return new SpanContext();
        }
    };

    public static TraceSpan getSpan() {
        return spanHolder.get();
    }

    public static void setSpan(TraceSpan span) {
        if (span == null) {
            // Removing instead of storing null means the next getSpan on this thread returns a
            // fresh empty span.
            spanHolder.remove();
        } else {
            spanHolder.set(span);
        }
    }

    public static SpanContext getSpanContext() {
        return spanContextHolder.get();
    }

    /**
     * Only the span is removed, and the span context stays. The next getSpan yields an empty span
     * with a blank trace id, which TraceRecorder.canStart reads as nothing to finish.
     */
    public static void clear() {
        spanHolder.remove();
    }
}
