/*
 * OkHttp interceptor that lets the tracing injector add trace headers to each outgoing request
 * before passing it down the chain.
 */
package cn.ralvitor.ecalendar.tools.trace;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import jallalor.trace.context.recorder.TraceInjector;
import jallalor.trace.request.SpanNameResolver;
import jallalor.trace.request.carrier.HttpTraceCarrier;

public class OkHttpRequestInterceptor implements Interceptor {

	private final TraceInjector injector;
	private final SpanNameResolver nameResolver;

	public OkHttpRequestInterceptor(final TraceInjector injector, final SpanNameResolver nameResolver) {
		this.injector = injector;
		this.nameResolver = nameResolver;
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request original = chain.request();

		OkHttpRequestAdapter requestInfo = new OkHttpRequestAdapter(original);
		HttpTraceCarrier carrier = new HttpTraceCarrier(requestInfo, this.nameResolver);
		this.injector.inject(carrier);

		// The adapter's request is sent rather than original, because setHeader builds a new
		// request and original lacks the injected headers.
		return chain.proceed(requestInfo.getRequest());
	}
}
