/*
 * OkHttp interceptor that lets the request complete, then hands the response to the tracing
 * finisher to close the trace.
 */
package cn.ralvitor.ecalendar.tools.trace;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

import jallalor.trace.context.recorder.TraceFinisher;
import jallalor.trace.request.carrier.HttpResultProvider;

public class OkHttpResponseInterceptor implements Interceptor {

	private final TraceFinisher finisher;

	public OkHttpResponseInterceptor(final TraceFinisher finisher) {
		this.finisher = finisher;
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		// The call runs first. If it throws, the exception propagates and finish is never called
		// for this request.
		Response result = chain.proceed(chain.request());

		HttpResultProvider resultProvider = new HttpResultProvider(new OkHttpResponseAdapter(result));
		this.finisher.finish(resultProvider);

		return result;
	}
}
