/*
 * Builds a URL query string. Each addParam appends key=value, joined by "&", with the value UTF-8
 * URL-encoded and the key left as given: e.g. a="x y", then b="1", builds "a=x+y&b=1".
 */
package cn.ralvitor.ecalendar.manager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
    int paramCount = 0;
    private StringBuffer sb = new StringBuffer();

    public RequestParams() {

    }

    public void addParam(String key, String value) {
        if (paramCount != 0)
            sb.append("&");

        try {
            sb.append(key + "=" + URLEncoder.encode(value, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        paramCount++;
    }

    public String build() {
        return sb.toString();
    }

}
