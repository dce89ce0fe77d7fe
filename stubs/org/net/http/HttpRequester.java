// Stand-in for org.net.http.HttpRequester, the small HTTP helper the third-party sign-in code
// (Baidu, Renren, Sina, QQ) uses, which no registry serves: form POSTs and GETs with
// HttpURLConnection that return the response body as text.
package org.net.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequester {
    private static final int TIMEOUT_MS = 15000;
    private static HttpRequester instance;

    public static synchronized HttpRequester getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    /** POSTs params as a form and returns the body, of an error answer too. */
    public static String fetch(String url, Map<String, String> params) throws IOException {
        return send("POST", url, params);
    }

    public String httpPost(String url, Map<String, String> params) throws IOException {
        return send("POST", url, params);
    }

    /** GETs url with params added to its query. */
    public String httpGet(String url, Map<String, String> params) throws IOException {
        return send("GET", url, params);
    }

    private static String send(String method, String url, Map<String, String> params) throws IOException {
        String form = encode(params);
        boolean post = "POST".equals(method);
        if (!post && form.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(form.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
