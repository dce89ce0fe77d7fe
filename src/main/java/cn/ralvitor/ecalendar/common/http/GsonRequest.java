/*
 * A Volley request that decodes a UTF-8 response body into an instance of the given class with
 * Gson. Parsing runs in parseNetworkResponse, where the optional ResultListener sees the parsed
 * object before Volley hands it to the Response.Listener through deliverResponse. Headers come
 * from the supplied map when one is given. The body is Volley's default form encoding of params,
 * unless setJsonBody(true) switches it to a JSON object with a JSON content type.
 */
package cn.ralvitor.ecalendar.common.http;

import cn.ralvitor.ecalendar.common.MLog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends
		Request<T> {
    private final Gson gson = new Gson();
    private final Class<T> clazz;
	private final Response.Listener<T> listener;
	private final ResultListener<T> parseListener;
	private final Map<String, String> headers;
	private final Map<String,String> params;
    private static final String contentType = String.format("application/json; charset=%s", "utf-8");
    /**
     * This flag is read when Volley builds the request, so it only takes effect if set before
     * that. It decides both the content type and the body.
     */
    private boolean jsonBody = false;

    /**
     * Called with the parsed object inside parseNetworkResponse, before that object is delivered
     * to the Response.Listener.
     */
    public interface ResultListener<T> {
		void onResult(T result);
	}

    public GsonRequest(int method, Map<String,String> headers, String url, Class<T> clazz, Map<String,String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, ResultListener<T> parseListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
        this.headers = headers;
        this.parseListener = parseListener;
    }

	public GsonRequest(int method, Map<String, String> headers, String url, Class<T> clazz, Response.Listener<T> listener,
					   Response.ErrorListener errorListener, ResultListener<T> parseListener) {
		// A convenience form without params, so there is no form body and a JSON body stays empty.
		this(method, headers, url, clazz, null, listener, errorListener, parseListener);
	}

	public void setJsonBody(boolean isJsonBody) {
		this.jsonBody = isJsonBody;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		if(headers != null) {
			return headers;
		}
		return super.getHeaders();
    }

	@Override
	public String getBodyContentType() {
		return jsonBody ? contentType : super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (!jsonBody) {
			return super.getBody();
		} else {
			byte[] body = null;
			Map<String, String> params = getParams();
			// With null or empty params the JSON body is null, so no body is sent.
			if (params != null && params.size() > 0) {
				body = encodeJson(params, getParamsEncoding());
			}
			return body;
		}
    }

	/**
	 * Each value is put as a JSON string, so a param a=1 becomes {"a":"1"}. Encoding or JSON
	 * failures are rethrown as unchecked exceptions.
	 */
	private byte[] encodeJson(Map<String, String> params, String paramsEncoding) {
		try {
			// Inflate the parameters as a JSON object
			final JSONObject jsonObject = new JSONObject();
			for (final Map.Entry<String, String> kvPair : params.entrySet()) {
				jsonObject.put(kvPair.getKey(), kvPair.getValue());
			}
			return jsonObject.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
		} catch (JSONException e) {
			throw new RuntimeException("JSON err: " + paramsEncoding, e);
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
    }

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
	
	
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
		String retText = null;
		try {
			retText = new String(response.data, "UTF-8");
			MLog.d(retText);
			T parseResult = gson.fromJson(retText, clazz);
			// Gson yields null when the text holds no JSON value, such as an empty body. This case
			// is reported as a ParseError, not a success.
			if(parseResult == null){
				result = Response.error(new ParseError(new Exception("Net Error")));
			}else{
				try {
					if(parseListener != null){
						parseListener.onResult(parseResult);
					}
				} catch (java.lang.IllegalArgumentException e) {
					e.printStackTrace();
				}
				// The response's cache headers decide how Volley caches this result.
				result = Response.success( parseResult ,HttpHeaderParser.parseCacheHeaders(response));
			}

        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		} catch (Exception e) {
			e.printStackTrace();
			result = Response.error(new ParseError(e));
		}

		return result;
	}

}
