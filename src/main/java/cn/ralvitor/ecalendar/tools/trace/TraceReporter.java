/*
 * Uploads trace spans and maintains the trace filter rules. fetchTraceList downloads the rule
 * list, replaces the stored rules, reloads DeviceInfoProvider's cache, and then retries spans left
 * in the database. report copies a span and sends it on a background thread, storing it in the
 * database when three attempts fail. All network and database work runs on one thread pool owned
 * by the single instance.
 */
package cn.ralvitor.ecalendar.tools.trace;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import jallalor.trace.model.TraceSpan;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceReporter {

	private Context context;

	/**
	 * Created lazily under the class lock by getInstance. Later calls ignore their context
	 * argument.
	 */
	private static TraceReporter instance = null;

	private Executor executor;
	
	private final String traceListUrl = "https://trace.example/api/trace/list";
	
	private final String ackUrl = "https://log.example/track/api_ack";

	private TraceReporter(Context context) {
		// Keeps the application context so that this long-lived singleton does not hold on to a
		// caller's activity.
		this.context = context.getApplicationContext();
		// Cached pool: each submitted task gets an idle or a new thread, so uploads can run at the
		// same time.
		this.executor = Executors.newCachedThreadPool();
	}

	public static TraceReporter getInstance(Context context) {
		synchronized (TraceReporter.class) {
			if (instance == null) {
				instance = new TraceReporter(context);
			}
		}
		return instance;
	}

	public void fetchTraceList(){
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Hashtable<String, String> params = new Hashtable<String, String>();
				HttpRequestManager.addCommonParams(context, params);
				// The signature is built before app_sign is added, so it covers only the common
				// parameters.
				String sign = UiUtils.buildSign(params);
				params.put("app_sign", sign);
				String response = HttpRequestManager.getInstance().getWithParamMap(traceListUrl, params);
				if(!TextUtils.isEmpty(response)){
					try {
						JSONArray array = new JSONArray(response);
						// An empty array or an unreadable response leaves the stored rules
						// unchanged.
						if(array.length() > 0){
							// replace the stored rules and reload the in-memory copy
							CalendarDatabase db = CalendarDatabase.getInstance(context);
							db.deleteTraceFilters();
							for(int i = 0; i < array.length(); i++){
								JSONObject json = array.optJSONObject(i);
								TraceFilterRule rule = new TraceFilterRule();
								rule.parse(json);
								db.insertTraceFilter(rule);
							}
							// Clearing the static list makes loadRules query the database again
							// instead of returning early.
							DeviceInfoProvider.rules = null;
							DeviceInfoProvider.loadRules();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs whether or not the rule download succeeded, so stored spans get another
				// chance on every fetch.
				resendCached();
			}
		});
	}
	
	void report(final TraceSpan span) {
		// The copy is made on the caller's thread, so the background task works on its own object
		// built from the span's JSON form.
		final TraceSpan copy = cloneSpan(span);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// up to three attempts, then keep the span in the database for a later retry
				int sendAttempt = 0;
				int httpStatus = -1;
				do{
					httpStatus = send(copy);
					sendAttempt ++;
				}while(httpStatus != 200 && sendAttempt < 3);
				if(httpStatus != 200){
					cache(copy);
				}
			}
		});
	}
	
	private int send(TraceSpan span){
		// Stays -1 when the span is null or anything fails, which callers treat as not sent.
		int json = -1;
		if(span != null){
			try {
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("trace_id", span.getTraceId());
				params.put("device_id", span.getDeviceId());
				params.put("node_id", span.getNodeId());
				params.put("node_type", span.getNodeType());
				params.put("span_name", span.getName());
				params.put("span_id", span.getId());
				params.put("pspan_id", span.getParentId());
				params.put("request_time", span.getRequestTime() + "");
				params.put("response_time", span.getResponseTime() + "");
				// Only params is URL-encoded here; the other values are sent as they are.
				params.put("params", URLEncoder.encode(span.getParams(), "utf-8"));
				params.put("result_code", span.getResultCode() + "");
				params.put("http_status", span.getHttpStatus() + "");
				params.put("url", span.getUrl());
				SyncSettings settings = SyncSettings.getInstance(context);
				// The uid is read at send time, not at report time, so cached spans resent later
				// carry the account current at that moment.
				params.put("uid", settings.getAccount());
				params.put("protocol", span.getProtocol());
				json = HttpRequestManager.getInstance().postForStatusCode(ackUrl, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	
	private void cache(TraceSpan span){
		String json = toJson(span);
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        db.insertSpan(json);
	}
	
	private void resendCached() {
		CalendarDatabase db = CalendarDatabase.getInstance(context);
		ArrayList<CachedSpan> cachedSpans = new ArrayList<CachedSpan>();
		Cursor cursor = db.querySpanList();
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			do{
				CachedSpan cached = new CachedSpan();
				// Column 0 is read as the row id and column 1 as the span JSON.
				cached.id = cursor.getInt(0);
				cached.span = parseSpan(cursor.getString(1));
				int statusCode = send(cached.span);
				cached.sent = statusCode == 200;
				cachedSpans.add(cached);
			}while(cursor.moveToNext());
			// Spans are sent one by one while the cursor is open, and rows are deleted only after
			// that loop. Rows that failed stay for the next fetch.
			for(CachedSpan span : cachedSpans){
				if(span.sent){
					db.deleteSpan(span.id);
				}
			}
		}
		if(cursor != null){
			cursor.close();
		}
	}
	
	private String toJson(TraceSpan span){
		JSONObject json = new JSONObject();
		try {
			json.put("trace_id", span.getTraceId());
			json.put("device_id", span.getDeviceId());
			json.put("node_id", span.getNodeId());
			json.put("node_type", span.getNodeType());
			json.put("span_name", span.getName());
			json.put("span_id", span.getId());
			json.put("pspan_id", span.getParentId());
			json.put("request_time", span.getRequestTime());
			json.put("response_time", span.getResponseTime());
			json.put("params", span.getParams());
			json.put("result_code", span.getResultCode());
			json.put("http_status", span.getHttpStatus());
			json.put("url", span.getUrl());
			json.put("protocol", span.getProtocol());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Concatenation yields the object's JSON text. Any field that failed to be put is absent.
		return json + "";
	}
	
	private TraceSpan parseSpan(String json){
		TraceSpan span = new TraceSpan();
		// Empty input or bad JSON still returns a new span rather than null.
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject j = new JSONObject(json);
				span.setTraceId(j.optString("trace_id"));
				span.setDeviceId(j.optString("device_id"));
				span.setNodeId(j.optString("node_id"));
				span.setNodeType(j.optString("node_type"));
				span.setName(j.optString("span_name"));
				span.setId(j.optString("span_id"));
				span.setParentId(j.optString("pspan_id"));
				span.setRequestTime(j.optLong("request_time"));
				span.setResponseTime(j.optLong("response_time"));
				span.setParams(j.optString("params"));
				span.setResultCode(j.optInt("result_code"));
				span.setHttpStatus(j.optInt("http_status"));
				span.setUrl(j.optString("url"));
				span.setProtocol(j.optString("protocol"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return span;
	}

	/**
	 * Pairs a database row id with its parsed span and whether resending it got status 200.
	 */
	private class CachedSpan {
		int id;
		TraceSpan span;
		boolean sent = false;
	}
	
	// copies the span through its JSON form
	private TraceSpan cloneSpan(TraceSpan span){
		String json = toJson(span);
		return parseSpan(json);
	}
}
