/*
 * Apache HttpClient response interceptor that wraps each received response and passes it to the
 * tracing finisher to complete the trace.
 */
package cn.ralvitor.ecalendar.tools.trace;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

import jallalor.trace.context.recorder.TraceFinisher;
import jallalor.trace.request.carrier.HttpResultProvider;

public class ResponseInterceptor implements HttpResponseInterceptor {

	private final TraceFinisher finisher;

	public ResponseInterceptor(final TraceFinisher finisher) {
		this.finisher = finisher;
	}

	@Override
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		// Runs only once a response is received, so a request that fails without a response never
		// reaches this point.
		HttpResultProvider resultProvider = new HttpResultProvider(new HttpResponseAdapter(response));
		this.finisher.finish(resultProvider);
	}

}
