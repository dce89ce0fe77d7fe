/*
 * Holds one request's url, body and extra headers for HttpTask and receives its results; the error
 * hooks do nothing unless overridden.
 */
package com.getui.gis.sdk.network;

import java.util.List;
import java.util.Map;

public abstract class RequestCallback {
  String url;
  byte[] body;
  public boolean success;
  private Map<String, String> headers = null;
  public boolean decodeEnabled = false;

  public Map<String, String> getHeaders() {
    return headers;
  }

  public void onHttpError(int responseCode) {
  }

  public void onException(Exception e) {
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setHeaders(Map<String, String> headers) {
    this.headers = headers;
  }

  public void onResponse(Map<String, List<String>> map, byte[] body) {
    success = false;
    if (body != null) {
      // success needs at least 7 bytes with set values at indexes 5 and 6; a 6-byte body leaves it
      // false.
      boolean flag = body.length >= 7 && body[5] == 111 && body[6] == 107;
      success = flag;
    }
  }

  public void setBody(byte[] body) {
    this.body = body;

  }

}
