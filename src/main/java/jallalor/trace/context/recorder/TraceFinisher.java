/*
 * Closes the span started on the calling thread. It stamps the response time, copies status and
 * result code from the ResultProvider and submits the span, then clears the thread's span.
 */
package jallalor.trace.context.recorder;

import jallalor.trace.context.TraceContext;
import jallalor.trace.model.SpanContext;
import jallalor.trace.model.TraceResult;

public class TraceFinisher {
    private final TraceRecorder recorder;

    public TraceFinisher(TraceRecorder recorder) {
        this.recorder = recorder;
    }

    public void finish(ResultProvider resultProvider) {

        SpanContext context = TraceContext.getSpanContext();
        if (!recorder.isInContext(context)) { //当前无有效context

            if (recorder.canStart()) { //并且存在和这次有关的span
                recorder.markResponseTime(System.currentTimeMillis());
                TraceResult result = resultProvider.getResult();
                recorder.applyResult(result); //写入http状态和业务结果码
                recorder.submit(); //提交span
            }
            // Clearing runs whether or not a span was sampled, so the next request on this thread
            // starts from an empty span.
            recorder.clearContext();
        }
    }
}
