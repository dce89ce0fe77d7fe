/*
 * Decides whether a request URL should be traced by matching it against filter rules kept in a
 * static list loaded from the local database. shouldSample loads the rules if needed, then gathers
 * the current account, a hashed device identifier and the app version code. It returns true on the
 * first rule that matches every field. loadRules fills the shared list once, and TraceReporter
 * clears it after downloading new rules so that it is reloaded.
 */
package cn.ralvitor.ecalendar.tools.trace;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;

import jallalor.trace.context.recorder.SamplingPolicy;

import java.util.ArrayList;

public class DeviceInfoProvider implements SamplingPolicy {

	private Context context;

	/**
	 * Shared by all instances. Null means not yet loaded, and TraceReporter sets it back to null
	 * to force a reload.
	 */
	public static ArrayList<TraceFilterRule> rules;

	public DeviceInfoProvider(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldSample(String url) {
		try {
			loadRules();
			Uri uri = Uri.parse(url);
			String reuestHost = uri.getHost();
			String path = uri.getPath();
			SyncSettings syncSettings = SyncSettings.getInstance(context);
			String uid = syncSettings.getAccount();
			CalendarSettings settings = CalendarSettings.getInstance(context);
			// The device identifier is the MD5 of the three settings values joined in this order,
			// so a rule's deviceId must hold the same hash to match.
			String deviceId = UiUtils.md5(
					(settings.getImei() + settings.getMacAddress() + settings.getImsi()).getBytes());
			AppInfo info = new AppInfo(context);
			int appId = info.getVersionCode();
			// sampled when a rule matches host, path, user, device, app, version range and time window
			for(TraceFilterRule rule : rules){
				// A '*' in path, uid, deviceId or appId acts as a wildcard, but host must match
				// exactly. Version bounds and the time window are inclusive: bounds 100 and 120
				// accept version codes 100 through 120.
				if(TextUtils.equals(rule.host, reuestHost) && 
						(TextUtils.equals(rule.path, path) || TextUtils.equals(rule.path, "*")) &&
						(TextUtils.equals(rule.uid, uid) || TextUtils.equals(rule.uid, "*")) &&
						(TextUtils.equals(rule.deviceId, deviceId) || TextUtils.equals(rule.deviceId, "*")) &&
						(TextUtils.equals(rule.appId, "YOUR_APP_ID") || TextUtils.equals(rule.appId, "*")) && 
						rule.aVersionLow <= appId && appId <= rule.aVersionUp &&
						rule.startTime <= System.currentTimeMillis() && System.currentTimeMillis() <= rule.endTime){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no rule matches, or when any step above throws, so a failure never causes
		// sampling.
		return false;
	}

	/**
	 * Static, synchronized, and built once until rules is set back to null.
	 */
	public static synchronized void loadRules() {
		if(rules == null){
			ArrayList<TraceFilterRule> loaded = new ArrayList<TraceFilterRule>();
			Cursor cursor = CalendarDatabase.getInstance(ApplicationManager.appContext).queryTraceFilters();
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				do{
					TraceFilterRule rule = new TraceFilterRule();
					// Columns are read by position starting at index 1, so their order must match
					// the cursor that queryTraceFilters returns.
					rule.id = cursor.getInt(1);
					rule.host = cursor.getString(2);
					rule.path = cursor.getString(3);
					rule.uid = cursor.getString(4);
					rule.deviceId = cursor.getString(5);
					rule.appId = cursor.getString(6);
					rule.iAppId = cursor.getString(7);
					rule.aVersionUp = cursor.getInt(8);
					rule.aVersionLow = cursor.getInt(9);
					rule.iVersionUp = cursor.getInt(10);
					rule.iVersionLow = cursor.getInt(11);
					rule.startTime = cursor.getLong(12);
					rule.endTime = cursor.getLong(13);
					loaded.add(rule);
				}while(cursor.moveToNext());
			}
			if(cursor != null)
				cursor.close();
			rules = loaded;
		}
	}

}
