package cn.ralvitor.ecalendar.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.common.http.GsonRequest;
import cn.ralvitor.ecalendar.common.http.RequestManager;
import cn.ralvitor.ecalendar.common.http.TextRequest;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class ApiRequest {
	/**
	 * Empty until the first call to getUserAgent fills it; after that it is never rebuilt.
	 */
	private static String userAgent = "";

	/**
	 * Sends a GET for plain text and returns nothing. Unlike the JSON methods, it does not check
	 * connectivity first.
	 */
	public static void requestString(final String tag, final Context context,
									 String url, HashMap<String, String> params,
									 final ApiCallback callback) {
		final Context appContext = context.getApplicationContext();

		url = withQueryStart(url);
		if (params == null)
			params = new HashMap<>();
		// The signature is computed over the other parameters before app_sign is added. This
		// changes the caller's map, and a caller-supplied app_sign is kept as it is.
		if (!params.containsKey("app_sign"))
			params.put("app_sign", UiUtils.buildSign(params));
		String fullUrl = url + buildQuery(params);
		if (UiUtils.isDebug) {
			MLog.d(fullUrl);
		}

		if (url.startsWith("test://") && UiUtils.isDebug) {
			Uri uri = Uri.parse(fullUrl);
			String path = uri.getHost();
			String page = uri.getQueryParameter("page");
			if (!TextUtils.isEmpty(page) && !page.equals("0") && !page.equals("1")) {
				path += page;
			}
			final String assetPath = path;

			// new Handler() binds to the calling thread's Looper, so the caller must be on a
			// Looper thread; success and failure are delivered there.
			final Handler handler = new Handler();
			new Thread() {
				@Override
				public void run() {
					super.run();
					SystemClock.sleep(300);
					try {
						final String str = loadAssetJson(appContext, assetPath);
						if (!TextUtils.isEmpty(str)) {
							if (callback != null) {
								// onCache runs on the worker thread itself, before onSuccess is
								// posted to the handler.
								callback.onCache(str);
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onSuccess(str);
									}
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onFailure(new VolleyError("失败"));
									}
								}
							});
						}
					} catch (Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onFailure(new VolleyError("失败"));
								}
							}
						});
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			HashMap<String, String> header = new HashMap<>();
			header.put("User-Agent", getUserAgent(appContext));
			// TextRequest's raw listener feeds onCache, and its normal listener feeds onSuccess.
			TextRequest request = new TextRequest(Request.Method.GET, header, fullUrl, null,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							if (callback != null) {
								callback.onSuccess(s);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onFailure(error);
							}
						}
					}, new TextRequest.TextListener() {
				@Override
				public void onRawResponse(String data) {
					if (callback != null) {
						callback.onCache(data);
					}
				}
			});
			// The tag lets callers cancel the request as a group; an empty tag leaves it untagged.
			if (!TextUtils.isEmpty(tag)) {
				request.setTag(tag);
			}
			request.setRetryPolicy(createRetryPolicy());
			RequestManager.getInstance(appContext).getRequestQueue().add(request);
		}
	}

	/**
	 * Defaults shouldCache to true.
	 */
	public static <T extends BaseResponseBean> Request<T> requestJson(final String tag, final Context context,
															   						 final String url, HashMap<String, String> params, Class<T> clazz,
															   						 final ObjectCallback<T> callback) {
		return requestJson(tag, context, url, params, true, clazz, callback);
	}

	public static <T extends BaseResponseBean> Request<T> requestJson(final String tag, final Context context,
														   						 String url, HashMap<String, String> params, boolean shouldCache,
														   						 Class<T> clazz, final ObjectCallback<T> callback) {
		final Context appContext = context.getApplicationContext();

		// With no network, onFailure is posted on the main Looper and null is returned, so nothing
		// is queued and the parameter map is not signed.
		if (!HttpRequestManager.isNetworkConnected(appContext)) {
			if (callback != null)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(new VolleyError("No NetWork"));
					}
				});
			return null;
		}

		GsonRequest<T> request;

		url = withQueryStart(url);
		if (params == null) {
			params = new HashMap<>();
		}
		if (!params.containsKey("app_sign")) {
			params.put("app_sign", UiUtils.buildSign(params));
		}
		String fullUrl = url + buildQuery(params);
		if (UiUtils.isDebug) {
			MLog.d(fullUrl);
		}

		if (url.startsWith("test://") && UiUtils.isDebug) {
			Uri uri = Uri.parse(fullUrl);
			String path = uri.getHost();
			String page = uri.getQueryParameter("page");
			if (!TextUtils.isEmpty(page) && !page.equals("0") && !page.equals("1")) {
				path += page;
			}
			final String assetPath = path;

			final Handler handler = new Handler();
			new Thread() {
				@Override
				public void run() {
					super.run();
					SystemClock.sleep(300);
					try {
						String jsonStr = loadAssetJson(appContext, assetPath);
						// An empty asset makes Gson return null, which takes the failure branch. A
						// missing asset throws IOException, which the catch block turns into the
						// same failure.
						final T t = new Gson().fromJson(jsonStr, clazz);
						if (t != null) {
							if (callback != null) {
								callback.onCache(t);
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onResponse(t);
									}
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onFailure(new VolleyError("失败"));
									}
								}
							});
						}
					} catch (Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onFailure(new VolleyError("失败"));
								}
							}
						});
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			HashMap<String, String> header = new HashMap<>();
			header.put("User-Agent", getUserAgent(appContext));
			// Turning caching off takes two steps: the no-cache header here and
			// setShouldCache(false) below.
			if (!shouldCache) {
				header.put("Cache-Control", "no-cache");
			}
			request = new GsonRequest<>(Request.Method.GET, header, fullUrl, clazz, new Response.Listener<T>() {
				@Override
				public void onResponse(T bean) {
					if (callback != null) {
						callback.onResponse(bean);
					}
				}
			},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onFailure(error);
							}
						}
					}, new GsonRequest.ResultListener<T>() {
				@Override
				public void onResult(T data) {
					if (callback != null) {
						callback.onCache(data);
					}
				}
			});
			if (!TextUtils.isEmpty(tag)) {
				request.setTag(tag);
			}
			request.setShouldCache(shouldCache);
			request.setJsonBody(false);
			request.setRetryPolicy(createRetryPolicy());
			RequestManager.getInstance(appContext).getRequestQueue().add(request);
			return request;
		}
		// The test branch also ends here, so debug asset requests return null and cannot be
		// cancelled through a returned Request.
		return null;
	}

	/**
	 * Caching is off; the overload below does not read shouldCache either, because it always calls
	 * setShouldCache(false).
	 */
	public static <T extends BaseResponseBean> Request<T> requestJsonPost(final String tag, final Context context,
																		  String url, HashMap<String, String> params, Class<T> clazz,
																		  final ObjectCallback<T> callback) {
		return requestJsonPost(tag, context, url, params, false, clazz, callback);
	}

	@Deprecated
	public static <T extends BaseResponseBean> Request<T> requestJsonPost(final String tag, final Context context,
																   						 String url, HashMap<String, String> params,
																   						 boolean shouldCache, Class<T> clazz,
																   						 final ObjectCallback<T> callback) {
		final Context appContext = context.getApplicationContext();

		if (!HttpRequestManager.isNetworkConnected(appContext)) {
			if (callback != null)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(new VolleyError("No NetWork"));
					}
				});
			return null;
		}

		GsonRequest<T> request;
		if (params == null) {
			params = new HashMap<>();
		}
		if (!params.containsKey("app_sign")) {
			params.put("app_sign", UiUtils.buildSign(params));
		}

		// This reassigns url itself, so in debug builds the POST target gains a trailing "?";
		// outside debug builds url is sent as given.
		if (UiUtils.isDebug) {
			if (!url.contains("?")) {
				url = url + "?";
			}
			MLog.d(url + buildQuery(params));
		}

		// The parameters are not appended to this URI, so the page value can only come from the
		// url the caller passed.
		if (url.startsWith("test://") && UiUtils.isDebug) {
			Uri uri = Uri.parse(url);
			String path = uri.getHost();
			String page = uri.getQueryParameter("page");
			if (!TextUtils.isEmpty(page) && !page.equals("0") && !page.equals("1")) {
				path += page;
			}
			final String assetPath = path;

			final Handler handler = new Handler();
			new Thread() {
				@Override
				public void run() {
					super.run();
					SystemClock.sleep(300);
					try {
						String jsonStr = loadAssetJson(appContext, assetPath);
						final T t = new Gson().fromJson(jsonStr, clazz);
						if (t != null) {
							if (callback != null) {
								callback.onCache(t);
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onResponse(t);
									}
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onFailure(new VolleyError("失败"));
									}
								}
							});
						}
					} catch (Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onFailure(new VolleyError("失败"));
								}
							}
						});
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			HashMap<String, String> header = new HashMap<>();
			header.put("User-Agent", getUserAgent(appContext));
			header.put("Cache-Control", "no-cache");
			// Here the parameters go to GsonRequest as the body instead of the query, with
			// setJsonBody(false).
			request = new GsonRequest<>(Request.Method.POST, header, url, clazz, params,
					new Response.Listener<T>() {
						@Override
						public void onResponse(T bean) {
							if (callback != null) {
								callback.onResponse(bean);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onFailure(error);
							}
						}
					}, new GsonRequest.ResultListener<T>() {
				@Override
				public void onResult(T data) {
					if (callback != null) {
						callback.onCache(data);
					}
				}
			});

			if (!TextUtils.isEmpty(tag)) {
				request.setTag(tag);
			}
			request.setJsonBody(false);
			request.setShouldCache(false);
			request.setRetryPolicy(createRetryPolicy());
			RequestManager.getInstance(appContext).getRequestQueue().add(request);
			return request;
		}
		return null;
	}

	/**
	 * Retry count and backoff stay at DefaultRetryPolicy's defaults, but each attempt's timeout is
	 * fixed at 60 s: 60 × 1000 = 60000 ms, whatever the backoff would have added.
	 */
	public static RetryPolicy createRetryPolicy() {
		return new DefaultRetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return (int) TimeUnit.SECONDS.toMillis(60);
			}
		};
	}

	/**
	 * The shared path for GET, POST, PUT and DELETE. GET and DELETE carry the parameters in the
	 * query, while POST and PUT pass them to GsonRequest with setJsonBody(true).
	 */
	public static <T extends BaseResponseBean> Request<T> requestWithMethod(final String tag, final Context context,
																 		int method, String url, HashMap<String, String> params,
																 		boolean shouldCache, Class<T> clazz, final ObjectCallback<T> callback) {
		final Context appContext = context.getApplicationContext();

		if (!HttpRequestManager.isNetworkConnected(appContext)) {
			if (callback != null)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(new VolleyError("No NetWork"));
					}
				});
			return null;
		}

		if (params == null) {
			params = new HashMap<>();
		}
		if (!params.containsKey("app_sign")) {
			params.put("app_sign", UiUtils.buildSign(params));
		}

		GsonRequest<T> request;
		String fullUrl;
		// For POST and PUT, fullUrl is the url with no query added; the built query string is used
		// only for logging.
		if (method == Request.Method.GET || method == Request.Method.DELETE) {
			url = withQueryStart(url);
			fullUrl = url + buildQuery(params);
			logRequest(method, fullUrl);
		} else {
			if (UiUtils.isDebug) {
				// This only checks the last character, so "a?x=1" becomes "a?x=1?". Because url is
				// reassigned, debug builds send the body to that address.
				if (url.lastIndexOf("?") != url.length() - 1) {
					url += "?";
				}
				logRequest(method, url + buildQuery(params));
			}
			fullUrl = url;
		}

		// Only GET keeps the caller's shouldCache; the other three always turn caching off. Any
		// other method throws RuntimeException, but only after app_sign has already been added to
		// params.
		switch (method) {
			case Request.Method.GET:
				break;
			case Request.Method.POST:
				shouldCache = false;
				break;
			case Request.Method.PUT:
				shouldCache = false;
				break;
			case Request.Method.DELETE:
				shouldCache = false;
				break;
			default:
				throw new RuntimeException("Http Method Error! ");
		}

		// Unlike requestJsonPost, this checks fullUrl. For GET and DELETE the page value can
		// therefore come from the signed parameters.
		if (fullUrl.startsWith("test://") && UiUtils.isDebug) {
			Uri uri = Uri.parse(fullUrl);
			String path = uri.getHost();
			String page = uri.getQueryParameter("page");
			if (!TextUtils.isEmpty(page) && !page.equals("0") && !page.equals("1")) {
				path += page;
			}
			final String assetPath = path;

			final Handler handler = new Handler();
			new Thread() {
				@Override
				public void run() {
					super.run();
					SystemClock.sleep(300);
					try {
						String jsonStr = loadAssetJson(appContext, assetPath);
						final T t = new Gson().fromJson(jsonStr, clazz);
						if (t != null) {
							if (callback != null) {
								callback.onCache(t);
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onResponse(t);
									}
								}
							});
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onFailure(new VolleyError("失败"));
									}
								}
							});
						}
					} catch (Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onFailure(new VolleyError("失败"));
								}
							}
						});
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			HashMap<String, String> header = new HashMap<>();
			header.put("User-Agent", getUserAgent(appContext));
			if (!shouldCache) {
				header.put("Cache-Control", "no-cache");
			}

			request = new GsonRequest<>(method, header, fullUrl, clazz, params,
					new Response.Listener<T>() {
						@Override
						public void onResponse(T bean) {
							if (callback != null) {
								callback.onResponse(bean);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback != null) {
								callback.onFailure(error);
							}
						}
					}, new GsonRequest.ResultListener<T>() {
				@Override
				public void onResult(T data) {
					if (callback != null) {
						callback.onCache(data);
					}
				}
			});

			if (!TextUtils.isEmpty(tag)) {
				request.setTag(tag);
			}
			// This is the only entry point that asks GsonRequest for a JSON body; requestJson and
			// requestJsonPost pass false.
			request.setJsonBody(true);
			request.setShouldCache(shouldCache);
			request.setRetryPolicy(createRetryPolicy());
			RequestManager.getInstance(appContext).getRequestQueue().add(request);
			return request;
		}
		return null;
	}

	/**
	 * A bare "?" is appended so the query string can be added straight after it; a URL that
	 * already has a query gets "&" before the new pairs.
	 */
	private static String withQueryStart(String url) {
		if (!url.contains("?"))
			return url + "?";
		if (!url.endsWith("?") && !url.endsWith("&"))
			return url + "&";
		return url;
	}

	/**
	 * Methods other than the four listed log nothing.
	 */
	private static void logRequest(int method, String fullUrl) {
		switch (method) {
			case Request.Method.GET:
				MLog.i("API GET request_url：" + fullUrl);
				break;
			case Request.Method.POST:
				MLog.i("API POST request_url：" + fullUrl);
				break;
			case Request.Method.PUT:
				MLog.i("API PUT request_url：" + fullUrl);
				break;
			case Request.Method.DELETE:
				MLog.i("API DEL request_url：" + fullUrl);
				break;
		}
	}

	/**
	 * Keys are written as they are, while values are URL-encoded as UTF-8. Every pair ends in "&",
	 * so {q="a b"} gives "q=a+b&" and an empty map gives "".
	 */
	public static String buildQuery(HashMap<String, String> params) {
		Iterator<String> keyIterator = params.keySet().iterator();
		StringBuffer urlParams = new StringBuffer();
		String key;
		try {
			while (keyIterator.hasNext()) {
				key = keyIterator.next();
				urlParams.append(key).append("=").append(URLEncoder.encode(params.get(key),"UTF-8")).append("&");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlParams.toString();
	}

	/**
	 * ".json" is always appended, so path is the bare name. A missing file throws IOException to
	 * the caller.
	 */
	public static String loadAssetJson(Context context, String path) throws IOException {
		InputStream inputStream = context.getAssets().open(path + ".json");
		return MLog.convertStreamToString(inputStream);
	}

	/**
	 * Returns true only for a non-null bean whose status equals 1004.
	 */
	public static <T extends BaseResponseBean> boolean isTokenInvalid(T bean) {
		if (bean != null && bean.status == 1004) {
			return true;
		}
		return false;
	}

	/**
	 * In the debug asset path, onCache runs on a worker thread while onSuccess and onFailure are
	 * posted to the caller's Looper. On the Volley path the listeners passed to TextRequest
	 * deliver the result.
	 */
	public abstract static class ApiCallback {
		/**
		 * 请求成功
		 */
		public abstract void onSuccess(String result);

		/**
		 * 请求失败
		 */
		public abstract void onFailure(VolleyError error);

		/**
		 * 获取缓存结果
		 */
		public abstract void onCache(String result);
	}

	/**
	 * The thread rules for delivery match ApiCallback, with onResponse taking the place of
	 * onSuccess.
	 */
	public abstract static class ObjectCallback<T extends BaseResponseBean> {
		/**
		 * 请求成功
		 */
		public void onResponse(T bean) {
			isTokenInvalid(bean);
		}

		/**
		 * 请求失败
		 */
		public abstract void onFailure(VolleyError error);

		/**
		 * 获取缓存结果
		 */
		public abstract void onCache(T bean);

	}

	/**
	 * The stored agent from preferences may be empty or throw; either way the built suffix is
	 * still added. Because that suffix always starts with " ssy={", the cached value is non-empty
	 * after the first call.
	 */
	private static String getUserAgent(Context context) {
		if (TextUtils.isEmpty(userAgent)) {
			String ua = "";
			try {
				ua = CalendarPreferences.getInstance(context).getUserAgent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The suffix is built from ApplicationManager.appContext, not from the context passed
			// in.
			userAgent = ua + buildUserAgent(ApplicationManager.appContext, false, true);
		}
		return userAgent;
	}

	/**
	 * The result looks like " ssy={ECalendar;V1.2;ch;key;}", where the last field is the
	 * location's cityKey2 or "". If any step throws, the fields so far are kept and the closing
	 * brace is still added.
	 */
	private static String buildUserAgent(Context ctx, boolean isNewEbrowser, boolean isOpenAd) {
		StringBuilder sb = new StringBuilder();
		sb.append(" ssy={ECalendar;");
		try {
			AppInfo appInfo = new AppInfo(ctx);
			sb.append("V" + appInfo.getVersionName() + ";");
			sb.append(AppInfo.getChannel(ctx) + ";");
			JSONObject locationJsonObject = CalendarSettings.getInstance(ctx).getLocationJson();
			sb.append(locationJsonObject.optString("cityKey2", "") + ";");
			// The only caller passes isOpenAd=true, so the network type, the fixed tags and the
			// suid field are left out.
			if (!isOpenAd) {
				ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (null != connectivityManager) {
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					if (null != networkInfo) {
						sb.append(networkInfo.getTypeName() + ";");
					}
				}
				sb.append("libertyad;");
				sb.append(isNewEbrowser ? "ebrowser;" : ";");
				sb.append("suid=" + SyncSettings.getInstance(ctx).getCid()).append(";");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("}");
		return sb.toString();
	}
}
