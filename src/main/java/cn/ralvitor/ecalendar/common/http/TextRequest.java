/*
 * A Volley request that returns the response body as a UTF-8 string. The optional TextListener
 * sees the raw text in parseNetworkResponse, before the Response.Listener receives it through
 * deliverResponse. The supplied headers replace Volley's defaults when present, and params are
 * sent with Volley's default form encoding.
 */
package cn.ralvitor.ecalendar.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class TextRequest extends
		Request<String> {
	
	private final Response.Listener<String> listener;
	private final TextListener rawListener;
	
	private final Map<String, String> headers;
    /**
     * Sent as the body content type for every request, matching the body form-encoded from the
     * params.
     */
    private static final String contentType = String.format("application/x-www-form-urlencoded; charset=%s", "utf-8");
	
	
	public interface TextListener{
		void onRawResponse(String text);
	}

    /**
     * May be null, in which case Volley sends no body.
     */
    private Map<String,String> params = null;

    public TextRequest(int method, Map<String,String> headers, String url, Map<String,String> params, Response.Listener<String> listener,
                       Response.ErrorListener errorListener, TextListener rawListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.headers = headers;
        this.params = params;
        this.rawListener = rawListener;
    }
	
    
    @Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String retText = null;
		Response<String> result = null;
		try {
			retText = new String(response.data, "UTF-8");
			if(rawListener != null) {
				rawListener.onRawResponse(retText);
			}
			result = Response.success(
						retText,
			            HttpHeaderParser.parseCacheHeaders(response)
			        );
		}catch (Exception e) {
			// Any failure, including an exception thrown by the raw listener, becomes a
			// ParseError, so the Response.Listener is not called.
			result = Response.error(new ParseError(e));
		}
		
        return result;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		if(headers != null){
			return headers;
		}
		return super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return contentType;
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

}
