/*
 * Exposes an Apache HttpClient request to the tracing library, so that it can add headers and read
 * the request's method and its URI without the query.
 */
package cn.ralvitor.ecalendar.tools.trace;

import java.net.URI;

import org.apache.http.HttpRequest;
import org.apache.http.impl.client.RequestWrapper;

import jallalor.trace.request.carrier.MutableRequestInfo;

public class HttpRequestAdapter implements MutableRequestInfo {
	private final HttpRequest request;

	public HttpRequestAdapter(final HttpRequest request) {
		this.request = request;
	}

	@Override
	public void setHeader(String key, String value) {
		// addHeader appends, so setting the same key twice sends both values.
		this.request.addHeader(key, value);
	}

	@Override
	public URI getUri() {
		// URI of the original request, without its query string
		String full = ((RequestWrapper)request).getOriginal().getRequestLine().getUri();
		if(full.contains("?")){
			return URI.create(full.substring(0, full.indexOf("?")));
		}
		return URI.create(full);
	}

	@Override
	public String getName() {
		return request.getRequestLine().getMethod();
	}

}
