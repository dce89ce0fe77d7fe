/*
 * Plugs OkHttp into Volley. HurlStack still handles requests and responses, but every
 * HttpURLConnection it uses is opened by an OkUrlFactory over the given client, so that client's
 * timeouts and interceptors apply.
 */
package cn.ralvitor.ecalendar.common.http;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpStack extends HurlStack {
    private final OkUrlFactory factory;

    public OkHttpStack() {
        this(new OkHttpClient());
    }

    public OkHttpStack(OkHttpClient client) {
        if (client == null) { throw new NullPointerException("Client must not be null."); }
        this.factory = new OkUrlFactory(client);
    }

    @Override protected HttpURLConnection createConnection(URL url) throws IOException {
        return factory.open(url);
    }
}
