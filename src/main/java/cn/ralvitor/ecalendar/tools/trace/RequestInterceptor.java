/*
 * Apache HttpClient request interceptor that lets the tracing injector add trace headers to each
 * request before it is sent.
 */
package cn.ralvitor.ecalendar.tools.trace;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

import jallalor.trace.context.recorder.TraceInjector;
import jallalor.trace.request.SpanNameResolver;
import jallalor.trace.request.carrier.HttpTraceCarrier;
import jallalor.trace.request.carrier.MutableRequestInfo;

public class RequestInterceptor implements HttpRequestInterceptor {

	private final TraceInjector injector;
	private final SpanNameResolver nameResolver;

	public RequestInterceptor(final TraceInjector injector, final SpanNameResolver nameResolver) {
		this.injector = injector;
		this.nameResolver = nameResolver;
	}

	@Override
	public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
		// The adapter adds headers to this request object in place, so nothing needs to be
		// returned. Its getUri expects the request to be a RequestWrapper.
		MutableRequestInfo requestInfo = new HttpRequestAdapter(request);
		HttpTraceCarrier carrier = new HttpTraceCarrier(requestInfo, nameResolver);
		this.injector.inject(carrier);
	}

}
