/*
 * Runs one HTTP request on a worker thread, using the settings held in a RequestCallback, and
 * hands the outcome back to that callback. run picks GET when the callback has no body and POST
 * otherwise. Both methods open the shared connection and read the whole response into memory only
 * on status 200, and they close streams and disconnect in finally. Non-200 codes go to
 * onHttpError, exceptions go to onException, and a non-null body goes to onResponse with the
 * collected response headers. For POST with decodeEnabled set, the body first passes through a
 * decryptor from RequestManager's singleton, which gets each header reduced to its first value.
 */
package com.getui.gis.sdk.network;

import com.getui.gis.sdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpTask implements Runnable {
  /**
   * Shared by get/post and cleared by disconnect, so one task must not run two requests at once.
   */
  private HttpURLConnection connection;
  /**
   * run returns before any request when this or its url is null, so post can read decodeEnabled
   * without a null check.
   */
  public RequestCallback callback;

  public HttpTask(RequestCallback callback) {
    this.callback = callback;
  }

  /**
   * Nulls the field after disconnecting, so a second call does nothing; if disconnect throws, the
   * field stays set.
   */
  private void disconnect() {
    if (connection != null) {
      try {
        connection.disconnect();
        connection = null;
      } catch (Exception e) {
        return;
      }
    }
  }

  /**
   * Returns the body only on HTTP 200 and copies response headers into responseHeaders; any other code or an
   * exception reports through the callback and returns null.
   */
  private byte[] get(String url, Map<String, List<String>> responseHeaders) {
    InputStream inStream;
    ByteArrayOutputStream gOutputStream;
    inStream = null;
    gOutputStream = null;
    try {
      // Each call replaces the shared connection, and disconnect in finally clears it again.
      connection = (HttpURLConnection) new URL(url).openConnection();
      // Connect and read timeouts are 20000 ms each, so a stalled server ends in an exception
      // reported through onException.
      connection.setConnectTimeout(20000);
      connection.setReadTimeout(20000);
      connection.setDoInput(true);
      connection.setRequestMethod("GET");
      connection.setUseCaches(false);
      connection.setInstanceFollowRedirects(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      inStream = connection.getInputStream();
      gOutputStream = new ByteArrayOutputStream();
      if (connection.getResponseCode() == 200) {
        if (connection.getHeaderFields() != null) {
          // putAll keeps the full value lists; the map passed from run starts empty, so it holds
          // only this response's headers.
          responseHeaders.putAll(connection.getHeaderFields());
        }
        byte[] buffer = new byte['\u0400'];
        int i;
        while ((i = inStream.read(buffer)) != -1)
          gOutputStream.write(buffer, 0, i);
        byte[] body = gOutputStream.toByteArray();
        return body;
      }
      // Reached only for a non-200 code; the method then falls through to return null.
      if (callback != null)
        callback.onHttpError(connection.getResponseCode());
    } catch (Exception e) {
      if (callback != null)
        callback.onException(e);
    } finally {
      if (inStream != null) {
        try {
          inStream.close();
        } catch (Exception ex) {
        }
      }
      if (gOutputStream != null) {
        try {
          gOutputStream.close();
        } catch (Exception ex) {
        }
      }
      disconnect();
    }
    return null;
  }

  /**
   * Sends data as the POST body with the extra request headers from requestHeaders; response headers go into
   * responseHeaders. A null data throws and is reported through onException.
   */
  private byte[] post(String url, byte[] data, Map<String, String> requestHeaders,
                      Map<String, List<String>> responseHeaders) {
    InputStream inStream;
    ByteArrayOutputStream gOutputStream;
    DataOutputStream outStream;
    outStream = null;
    inStream = null;
    gOutputStream = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(20000);
      connection.setReadTimeout(20000);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setUseCaches(false);
      connection.setInstanceFollowRedirects(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // These are applied after the defaults, so a caller-supplied Content-Type replaces the
      // form-urlencoded one set above.
      if (requestHeaders != null) {
        Iterator<String> iterator = requestHeaders.keySet().iterator();
        do {
          if (!iterator.hasNext())
            break;
          String name = iterator.next();
          connection.setRequestProperty(name, requestHeaders.get(name));
        } while (true);
      }
      // The body is written and flushed before getResponseCode, since that call completes the
      // request.
      outStream = new DataOutputStream(connection.getOutputStream());
      outStream.write(data, 0, data.length);
      outStream.flush();
      // On a non-200 code the finally block still closes outStream and disconnects before null is
      // returned.
      if (connection.getResponseCode() != 200) {
        if (callback != null) {
          callback.onHttpError(connection.getResponseCode());
        }
        return null;
      }
      Map headerFields = connection.getHeaderFields();
      if (headerFields != null) {
        responseHeaders.putAll(connection.getHeaderFields());
      }
      inStream = connection.getInputStream();
      gOutputStream = new ByteArrayOutputStream();
      byte buffer[] = new byte['\u0400'];
      int i;
      while ((i = inStream.read(buffer)) != -1)
        gOutputStream.write(buffer, 0, i);
      // decodeEnabled is set by RequestManager.bindUser; if decoding yields null, post returns
      // null and run skips onResponse without any error callback.
      if (callback.decodeEnabled) {
        byte decoded[] = decodeResponse(gOutputStream.toByteArray(), responseHeaders);
        return decoded;
      }
      byte body[] = gOutputStream.toByteArray();
      return body;
    } catch (Exception e) {
      if (callback != null) {
        callback.onException(e);
      }
    } finally {
      if (outStream != null) {
        try {
          outStream.close();
        } catch (Exception ex) {
        }
      }
      if (inStream != null) {
        try {
          inStream.close();
        } catch (Exception ex) {
        }
      }
      if (gOutputStream != null) {
        try {
          gOutputStream.close();
        } catch (Exception ex) {
        }
      }
      disconnect();
    }
    return null;
  }

  /**
   * Flattens headers to their first value for the decryptor; a header with an empty value list
   * aborts the copy and leaves firstValues only partly filled.
   */
  private byte[] decodeResponse(byte[] data, Map<String, List<String>> responseHeaders) {
    Map<String, String> firstValues = null;
    try {
      firstValues = new HashMap<>();
      for (String key : responseHeaders.keySet()) {
        firstValues.put(key, responseHeaders.get(key).get(0));
      }
    } catch (Exception e) {
      LogUtils.logError(e);
    }
    try {
      // Decryption uses the raw bytes plus the flattened headers; any Throwable here is logged and
      // yields null.
      byte[] bytes = RequestManager.getInstance().cipherManager.getDecryptor("0").decrypt(data,
          firstValues);
      if (bytes != null) {
        return bytes;
      }
    } catch (Throwable t) {
      LogUtils.logError(t);
    }
    return null;
  }

  @Override
  public final void run() {
    // 以后台线程优先级运行
    try {
      android.os.Process.setThreadPriority(10);
      // A callback without a url ends the task silently, with no error callback.
      if (callback == null || callback.url == null) {
        return;
      }
      byte[] bytes = null;
      HashMap<String, List<String>> header = new HashMap<>();
      // The method depends only on body: null gives GET, and anything else, even an empty array,
      // gives POST.
      if (callback.body == null) {
        bytes = get(callback.url, header);
      } else {
        bytes = post(callback.url, callback.body, callback.getHeaders(), header);
      }
      // Null means an error already reported through the callback or a failed decode, so
      // onResponse only ever gets a body.
      if (bytes != null) {
        try {
          // Exceptions from the callback's own handling are caught so they don't escape into the
          // executor thread.
          callback.onResponse(header, bytes);
        } catch (Exception e) {
          LogUtils.logError(e);
        }
      }
    } catch (Throwable e) {
      LogUtils.logError(e);
    }
  }
}
