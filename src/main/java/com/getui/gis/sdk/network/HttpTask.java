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

/**
 * Runs one request built from the callback's url, body and headers; a null body means GET,
 * otherwise POST.
 */
public class HttpTask implements Runnable {
  /**
   * Shared by get2/post and cleared by disconnect, so one task must not run two requests at once.
   */
  private HttpURLConnection connection;
  public RequestCallback callback;

  public HttpTask(RequestCallback callback) {
    this.callback = callback;
  }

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
   * Returns the body only on HTTP 200 and copies response headers into map; any other code or an
   * exception reports through the callback and returns null.
   */
  private byte[] get2(String s, Map<String, List<String>> map) {
    InputStream inStream;
    ByteArrayOutputStream gOutputStream;
    inStream = null;
    gOutputStream = null;
    try {
      connection = (HttpURLConnection) new URL(s).openConnection();
      connection.setConnectTimeout(20000);
      connection.setReadTimeout(20000);
      connection.setDoInput(true);
      connection.setRequestMethod("GET");
      connection.setUseCaches(false);
      connection.setInstanceFollowRedirects(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // The input stream is opened before the status check, so error statuses usually throw here
      // and reach onException rather than onHttpError.
      inStream = connection.getInputStream();
      gOutputStream = new ByteArrayOutputStream();
      if (connection.getResponseCode() == 200) {
        if (connection.getHeaderFields() != null) {
          map.putAll(connection.getHeaderFields());
        }
        // Reads in 1024-byte chunks until end of stream.
        byte[] abyte0 = new byte['\u0400'];
        int i;
        while ((i = inStream.read(abyte0)) != -1)
          gOutputStream.write(abyte0, 0, i);
        byte[] abyte1 = gOutputStream.toByteArray();
        return abyte1;
      }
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
      // Runs on every path, including the early return of the body, so the connection is always
      // released.
      disconnect();
    }
    return null;
  }

  /**
   * Sends data as the POST body with the extra request headers from map; response headers go into
   * map1. A null data throws and is reported through onException.
   */
  private byte[] post(String s, byte[] data, Map<String, String> map,
                      Map<String, List<String>> map1) {
    InputStream inStream;
    ByteArrayOutputStream gOutputStream;
    DataOutputStream outStream;
    outStream = null;
    inStream = null;
    gOutputStream = null;
    try {
      connection = (HttpURLConnection) new URL(s).openConnection();
      connection.setConnectTimeout(20000);
      connection.setReadTimeout(20000);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setUseCaches(false);
      connection.setInstanceFollowRedirects(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      if (map != null) {
        Iterator<String> iterator = map.keySet().iterator();
        do {
          if (!iterator.hasNext())
            break;
          String s1 = iterator.next();
          connection.setRequestProperty(s1, map.get(s1));
        } while (true);
      }
      outStream = new DataOutputStream(connection.getOutputStream());
      outStream.write(data, 0, data.length);
      outStream.flush();
      // Status is checked before the input stream is read, so non-200 replies reach onHttpError
      // here.
      if (connection.getResponseCode() != 200) {
        if (callback != null) {
          callback.onHttpError(connection.getResponseCode());
        }
        return null;
      }
      Map map2 = connection.getHeaderFields();
      if (map2 != null) {
        map1.putAll(connection.getHeaderFields());
      }
      inStream = connection.getInputStream();
      gOutputStream = new ByteArrayOutputStream();
      byte buffer[] = new byte['\u0400'];
      int i;
      while ((i = inStream.read(buffer)) != -1)
        gOutputStream.write(buffer, 0, i);
      // Unlike the null checks above, this reads callback directly; a null callback throws here
      // and is reported nowhere, since onException is skipped.
      if (callback.decodeEnabled) {
        // A failed decode yields null, which run treats the same as a failed request.
        byte data2[] = decodeResponse(gOutputStream.toByteArray(), map1);
        return data2;
      }
      byte data1[] = gOutputStream.toByteArray();
      return data1;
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
   * aborts the copy and leaves map only partly filled.
   */
  private byte[] decodeResponse(byte[] data, Map<String, List<String>> map1) {
    Map<String, String> map = null;
    try {
      map = new HashMap<>();
      for (String key : map1.keySet()) {
        // Fails with an exception on an empty list, which the catch below logs.
        map.put(key, map1.get(key).get(0));
      }
    } catch (Exception e) {
      LogUtils.logError(e);
    }
    try {
      byte[] bytes = RequestManager.getInstance().cipherManager.getDecryptor("0").decrypt(data,
          map);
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
      // Priority 10 is Android's background level, per the comment above.
      android.os.Process.setThreadPriority(10);
      if (callback == null || callback.url == null) {
        return;
      }
      byte[] bytes = null;
      HashMap<String, List<String>> header = new HashMap<>();
      // GET or POST is chosen only by whether a body was set.
      if (callback.body == null) {
        bytes = get2(callback.url, header);
      } else {
        bytes = post(callback.url, callback.body, callback.getHeaders(), header);
      }
      // onResponse is skipped entirely when the request failed, so success keeps its prior value.
      if (bytes != null) {
        try {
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
