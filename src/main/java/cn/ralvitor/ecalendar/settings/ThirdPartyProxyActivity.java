/*
 * Acts as a short-lived trampoline that launches another app's activity from intent extras, or a
 * web page when a fixed keyword is passed instead of a package name. onCreate only builds the
 * target intent. Once the window gains focus, the intent is started after a 50 ms delay and this
 * activity finishes.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.List;

public class ThirdPartyProxyActivity extends EFragmentActivity{

	/**
	 * Built in onCreate and started from onWindowFocusChanged. After an early return in onCreate
	 * it stays empty.
	 */
	final Intent proxyIntent = new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String packageName = intent.getStringExtra("packageName");
		String appActivityName = intent.getStringExtra("appActivityName");
		// A fixed keyword in place of a package name opens a browsable URL through ACTION_VIEW
		// instead of launching a component.
		if(packageName.equals("baidu")){
			Uri uri = Uri.parse("http://m.baidu.com?from="+getString(R.string.baiduTradeId));
			proxyIntent.setAction("android.intent.action.VIEW");
			proxyIntent.setData(uri);
			proxyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else{
			if (packageName.equals("") || appActivityName.equals("")) {
				return;
			}
			// A component is launched only if it is an exported launcher activity of that package;
			// otherwise nothing is set on the intent.
			if (!isLauncherActivity(packageName, appActivityName)) {
				return;
			}
			proxyIntent.setComponent(new ComponentName(packageName, appActivityName));
			proxyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			proxyIntent.setAction("android.intent.action.MAIN");
			proxyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The launch waits until the window has focus, plus 50 ms. Any exception from
			// startActivity, including one from an intent left empty, is logged, and finish still
			// runs.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						startActivity(proxyIntent);
					} catch (Exception e) {
						UiUtils.log("e","ThirdPartyProxyActivity",e.getMessage());
					}
					finish();
				}
			}, 50);
		}
	}
	@Override
	public boolean isUseGestureView() {
		return false;
	}

	/**
	 * Lists the package's MAIN/LAUNCHER activities and returns true only for an exported entry
	 * whose class name matches exactly; a null list gives false.
	 */
	private boolean isLauncherActivity(String packageName, String activityName) {
		Intent query = new Intent(Intent.ACTION_MAIN);
		query.addCategory(Intent.CATEGORY_LAUNCHER);
		query.setPackage(packageName);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(query, 0);
		if (list == null) {
			return false;
		}
		for (ResolveInfo info : list) {
			if (info.activityInfo != null && info.activityInfo.exported
					&& activityName.equals(info.activityInfo.name)) {
				return true;
			}
		}
		return false;
	}
}
