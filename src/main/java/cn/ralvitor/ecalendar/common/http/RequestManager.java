/*
 * Owns the application's single Volley RequestQueue. The constructor first tries an OkHttp-backed
 * stack with long timeouts and tracing interceptors. If building that stack throws any Error or
 * Exception, or returns null, it falls back to an HttpClientStack from HttpRequestManager. Either
 * stack goes to newRequestQueue, which builds and starts a disk-cached queue; getInstance hands
 * out the shared manager, and getRequestQueue returns its queue.
 */
package cn.ralvitor.ecalendar.common.http;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.trace.DeviceInfoProvider;
import cn.ralvitor.ecalendar.tools.trace.NetworkInfoProvider;
import cn.ralvitor.ecalendar.tools.trace.OkHttpRequestInterceptor;
import cn.ralvitor.ecalendar.tools.trace.OkHttpResponseInterceptor;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jallalor.trace.context.recorder.TraceFinisher;
import jallalor.trace.context.recorder.TraceInjector;
import jallalor.trace.context.recorder.TraceRecorder;
import jallalor.trace.request.DefaultSpanNameResolver;

public class RequestManager {
	
	private static RequestManager sInstance = null;
	/**
	 * The queue is static, so it is shared, and getInstance rebuilds the manager whenever it is
	 * null.
	 */
	private static RequestQueue requestQueue = null;
	
	private RequestManager(Context context) {
		HttpStack stack = null;
		boolean init_failed = false;
		try {
			stack = getOkHttpStack();
		} catch (Error e) {
			init_failed = true;
			stack = null;
		} catch (Exception e) {
			e.printStackTrace();
			init_failed = true;
			stack = null;
		}
		
		if(init_failed || stack == null){
			requestQueue = newRequestQueue(context , new HttpClientStack(HttpRequestManager.getInstance().getHttpClient()));
		}else{
			requestQueue = newRequestQueue(context, stack);
		}
	}
	
	
	private HttpStack getOkHttpStack() {
		HttpStack ret = null;
		{
			OkHttpClient client = new OkHttpClient();
			client.setConnectTimeout(60L, TimeUnit.SECONDS);
			client.setReadTimeout(180L, TimeUnit.SECONDS);
			client.setWriteTimeout(120L, TimeUnit.SECONDS);
			CalendarSettings settings = CalendarSettings.getInstance(ApplicationManager.appContext);
			// The trace key is the digest of the IMEI, MAC address and IMSI joined in that
			// order.
			String traceKey = UiUtils.md5((settings.getImei() + settings.getMacAddress() + settings.getImsi()).getBytes());
			// The recorder ties traced requests to the synced account and the trace key, and adds
			// device and network details from the two providers.
			TraceRecorder recorder = new TraceRecorder(SyncSettings.getInstance(ApplicationManager.appContext).getAccount(), traceKey,
					new DeviceInfoProvider(ApplicationManager.appContext), new NetworkInfoProvider());
			// attach the tracing interceptors to the client
			client.interceptors().add(new OkHttpRequestInterceptor(new TraceInjector(recorder), new DefaultSpanNameResolver()));
			client.interceptors().add(new OkHttpResponseInterceptor(new TraceFinisher(recorder)));
			ret = new OkHttpStack(client);
		}
		return ret;
	}
	
	public static RequestManager getInstance(Context context) {
		// Creation is double-checked under the class lock. The application context is used so the
		// queue never holds an Activity.
		if(sInstance == null || requestQueue == null) {
			synchronized(RequestManager.class) {
				if(sInstance == null || requestQueue == null) {
					sInstance = new RequestManager(context.getApplicationContext());
				}
			}
		}
		
		return sInstance;
	}
	
	/**
	 * Each call builds and starts a new queue, with a disk cache under the app cache directory and
	 * six network dispatcher threads. Callers share one queue by going through getInstance.
	 */
	public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), AppPaths.TEMP_DIR);

        	BasicNetwork network = new BasicNetwork(stack);
        

        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 6);
        queue.start();

        return queue;
    }
	
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

}
