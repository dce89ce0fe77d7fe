/*
 * Exposes an OkHttp response's status code and headers to the tracing library.
 */
package cn.ralvitor.ecalendar.tools.trace;

import com.squareup.okhttp.Response;

import jallalor.trace.request.ResponseInfo;

public class OkHttpResponseAdapter implements ResponseInfo {

	private final Response response;

	public OkHttpResponseAdapter(final Response response) {
		this.response = response;
	}

	@Override
	public int getStatusCode() {
		return this.response.code();
	}

	@Override
	public String getHeader(final String name) {
		// A missing header yields an empty string, the same as the Apache adapter.
		return this.response.header(name, "");
	}

}
