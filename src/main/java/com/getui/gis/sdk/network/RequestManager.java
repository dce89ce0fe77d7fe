/*
 * Singleton that turns callers' data into HttpTask jobs on the shared TaskExecutor. Creating it
 * builds an encryptor registry, the decryptor registry that HttpTask reads for bind responses, and
 * both endpoint URLs from SdkConfig. bindUser encrypts a JSON envelope and POSTs it, with the
 * encryptor's params as headers and decoding enabled. upload sends nonce-encrypted text to the
 * base URL, and uploadFile queues a request to a given URL. If building the bind payload fails,
 * nothing is queued and the callback is never called.
 */
package com.getui.gis.sdk.network;

import android.text.TextUtils;

import com.getui.gis.sdk.info.report.UserInfo;
import com.getui.gis.sdk.info2.SdkConfig;
import com.getui.gis.sdk.crypto.CryptoRegistry;
import com.getui.gis.sdk.crypto.EncryptedPayload;
import com.getui.gis.sdk.crypto.Encryptor;
import com.getui.gis.sdk.crypto.RandomKeyEncryptor;
import com.getui.gis.sdk.info.JsonInfo;
import com.getui.gis.sdk.util.LogUtils;
import com.getui.gis.sdk.util.Md5Utils;

import java.io.File;

import org.json.JSONObject;

public class RequestManager {

  private static volatile RequestManager instance;
  private RandomKeyEncryptor cipherRegistry;
  public CryptoRegistry cipherManager;
  private String dataUrl;
  private String bindUrl;

  /**
   * Wraps the object as action = type and data = toJson(), then encrypts that string with
   * encryptor "0". An empty type, a failed toJson, a missing encryptor, or a payload lacking data
   * or params all give null.
   */
  private EncryptedPayload buildPayload(JsonInfo userInfo) {
    if (!TextUtils.isEmpty(userInfo.getType())) {
      JSONObject data = null;
      try {
        data = userInfo.toJson();
      } catch (Throwable e) {
        LogUtils.logError(e);
      }
      if (data != null) {
        JSONObject json = new JSONObject();
        String str = null;
        try {
        json.put("action", userInfo.getType());
        json.put("data",data);
        str = json.toString();
          LogUtils.logMessage("request bindUser data = " + str);
        } catch (Throwable t) {
          LogUtils.logError(t);
        }
        if (str != null) {
          Encryptor en = cipherRegistry.getEncryptor("0");
          if (en != null) {
            EncryptedPayload payload = null;
            try {
               payload = en.encrypt(str.getBytes());
            } catch (Throwable t) {
              LogUtils.logError(t);
            }
            if (payload != null && payload.getData() != null && payload.getParams() != null) {
              return payload;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Double-checked locking with volatile on instance; init runs inside the lock before the
   * instance is returned.
   */
  public static RequestManager getInstance() {
    if (instance == null) {
      synchronized (RequestManager.class) {
        if (instance == null) {
          RequestManager created = new RequestManager();
          // init runs before instance is published, so no thread can see a manager whose
          // registries or URLs are still null.
          created.init();
          instance = created;
        }
      }
    }
    return instance;
  }

  private void init() {
    cipherRegistry = RandomKeyEncryptor.create();
    cipherManager = CryptoRegistry.create();
    initUrls();
  }

  private void initUrls() {
    dataUrl = SdkConfig.getInstance().getApiUrl();
    // Both URLs are read once here, so a later change to the API URL in SdkConfig does not reach
    // this instance.
    bindUrl = SdkConfig.getInstance().getApiUrl() + "/uploadIdBinding";
  }

  public void bindUser(UserInfo userInfo, RequestCallback callback) {
    EncryptedPayload payload = buildPayload(userInfo);
    if (payload != null) {
      try {
      // decodeEnabled makes HttpTask.post pass the response through decodeResponse; the
      // encryptor's params become request headers and its data becomes the POST body.
      callback.decodeEnabled = true;
      callback.setUrl(bindUrl);
      callback.setHeaders(payload.getParams());
      callback.setBody(payload.getData());
      HttpTask task = new HttpTask(callback);
        TaskExecutor.getInstance().execute(task);
      } catch (Throwable t) {
        LogUtils.logError(t);
      }
    }
  }

  public void upload(String data, RequestCallback callback) {
    if (data != null) {
      byte[] body = null;
      try {
        // If encryption throws, body stays null and the request below is still queued, so HttpTask
        // sends it as a GET.
        body = Md5Utils.encryptWithNonce(data.getBytes());
      } catch (Exception e) {
        LogUtils.logError(e);
      }
      try {
        callback.setUrl(dataUrl);
        callback.setBody(body);
        HttpTask task = new HttpTask(callback);
        TaskExecutor.getInstance().execute(task);
      } catch (Throwable t) {
        LogUtils.logError(t);
      }
    }
  }

  public void uploadFile(String url,File file,RequestCallback callback) {
    // Only an existing regular file queues a request; the task carries just the url, so HttpTask
    // sends a GET unless the callback already holds a body.
    if (file != null && file.exists() && file.isFile()) {
      try {
        callback.setUrl(url);
        HttpTask task = new HttpTask(callback);
        TaskExecutor.getInstance().execute(task);
      } catch (Throwable t) {
        LogUtils.logError(t);
      }
    }
  }

}
