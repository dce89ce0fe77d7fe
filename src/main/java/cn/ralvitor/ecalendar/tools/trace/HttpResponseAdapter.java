/*
 * Exposes an Apache HttpClient response's status code and headers to the tracing library.
 */
package cn.ralvitor.ecalendar.tools.trace;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import jallalor.trace.request.ResponseInfo;

public class HttpResponseAdapter implements ResponseInfo {
	private final HttpResponse response;

	public HttpResponseAdapter(final HttpResponse response) {
		this.response = response;
	}

	@Override
	public int getStatusCode() {
		return this.response.getStatusLine().getStatusCode();
	}

	@Override
	public String getHeader(final String name) {
		// Only the first header with this name is read, and an absent header gives an empty string
		// rather than null.
		Header header = this.response.getFirstHeader(name);
		if(header != null){
			return header.getValue();
		}else{
			return "";
		}
	}

}
