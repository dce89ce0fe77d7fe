/*
 * Exposes an OkHttp request to the tracing library. Because each header change produces a new
 * request, callers must read the result back through getRequest after injection.
 */
package cn.ralvitor.ecalendar.tools.trace;

import com.squareup.okhttp.Request;

import java.net.URI;

import jallalor.trace.request.carrier.MutableRequestInfo;

public class OkHttpRequestAdapter implements MutableRequestInfo {

	private Request request;

	public OkHttpRequestAdapter(final Request request) {
		this.request = request;
	}

	@Override
	public void setHeader(String key, String value) {
		// requests are immutable, so a rebuilt copy replaces the current one
		this.request = this.request.newBuilder().addHeader(key, value).build();
	}

	public Request getRequest() {
		return this.request;
	}

	@Override
	public URI getUri() {
		try {
			String url = this.request.uri().toString();
			if(url.contains("?")){
				// The query is cut off, so a path '/p?x=1' becomes '/p'. Any failure while
				// building the URI is rethrown as an unchecked exception.
				return new URI(url.substring(0, url.indexOf("?")));
			}else{
				return this.request.uri();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getName() {
		return this.request.method();
	}
}
