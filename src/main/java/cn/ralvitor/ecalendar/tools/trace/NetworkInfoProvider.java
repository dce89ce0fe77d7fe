/*
 * Forwards finished trace spans to the shared TraceReporter.
 */
package cn.ralvitor.ecalendar.tools.trace;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import jallalor.trace.context.recorder.SpanSubmitter;
import jallalor.trace.model.TraceSpan;

public class NetworkInfoProvider implements SpanSubmitter {
	
	private TraceReporter reporter;

	public NetworkInfoProvider() {
		reporter = TraceReporter.getInstance(ApplicationManager.appContext);
	}

	@Override
	public boolean submit(TraceSpan span) {
		// report only queues the upload on a background thread, so true means the span was
		// accepted, not that it was delivered.
		reporter.report(span);
		return true;
	}

}
