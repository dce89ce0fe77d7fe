/*
 * Runs a throttled update check on a background thread. When the server reports a newer build, it
 * posts to a Handler that shows UpdateDialog on the Handler's thread. The check compares
 * versionCode first and, on a tie, the dot-stripped versionName as an integer. It records the
 * outcome in UpdatePrefs and clears the APK folder when the installed build is current.
 * showUpdateDialog offers to install an APK already downloaded for this version, or to enqueue its
 * download.
 */
package cn.ralvitor.ecalendar.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.AdManager;

import java.io.File;
import java.util.Date;

import jallalor.mobi.market.download.DownloadMarketService;

public class UpdateManager {
	private Activity activity;
	private UpdateInfo updateInfo;
	private PackageInfo pi;

	public void checkForUpdate(Activity activity) {
		this.activity = activity;
		new Thread() {
			public void run() {
				UpdatePrefs prefs = UpdatePrefs.getInstance(UpdateManager.this.activity);
				long nowTime = new Date().getTime();
				long prefTime = prefs.getUpdateTime();
				// Runs when the need-check flag is set or at least 3 hours (10,800,000 ms) have
				// passed; a stored time of 0 always passes. The time is saved before the request,
				// so a failed check also waits 3 hours.
				if (prefs.isNeedCheckUpdate() || nowTime - prefTime >= 3 * 60 * 60 * 1000L) {
					prefs.setUpdateTime(nowTime);
					try {
						PackageManager packageManager = UpdateManager.this.activity.getApplication()
								.getPackageManager();
						pi = packageManager.getPackageInfo(UpdateManager.this.activity.getApplication()
								.getPackageName(), 0);
						UpdateChecker checker = new UpdateChecker();
						checker.checkUpdate(UpdateManager.this.activity.getApplication(), pi.packageName);
						updateInfo = checker.getUpdateInfo();
						// Names are compared as integers with the dots removed, e.g. "1.2.3"
						// becomes 123; an empty or unparsable name counts as 0.
						int localVerValue = 0;
						try {
							if (!TextUtils.isEmpty(pi.versionName))
								localVerValue = Integer.parseInt(pi.versionName.trim().replaceAll("\\.", ""));
						} catch (Exception e) {
						}
						int serverVerValue = 0;
						try {
							if (!TextUtils.isEmpty(updateInfo.versionName))
								serverVerValue = Integer.parseInt(updateInfo.versionName.trim().replaceAll("\\.", ""));
						} catch (Exception e) {
						}
						// Newer means a higher server code, or equal codes with different names
						// and a larger stripped server name. Local 10 "1.2.3" against server 10
						// "1.2.4" gives 123 < 124, an update; server "1.3" gives 13, no update.
						if (updateInfo.versionCode > pi.versionCode
								|| (updateInfo.versionCode == pi.versionCode
										&& !TextUtils.equals(updateInfo.versionName, pi.versionName) && (localVerValue < serverVerValue))) {
							// forceUpdate 1 keeps the need-check flag set, so the next
							// checkForUpdate call checks again without the 3-hour wait.
							if (updateInfo.forceUpdate == 1)
								prefs.setNeedCheckUpdate(true);
							else
								prefs.setNeedCheckUpdate(false);
							prefs.setUpdateCode(updateInfo.versionName);
							handler.sendEmptyMessage(1);
						} else if (UpdateManager.this.updateInfo.versionCode != 0) {
							prefs.setNeedCheckUpdate(false);
							prefs.setUpdateCode("");
							deleteRecursively(new File(AppPaths.APK_DIR));
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}

	/**
	 * Bound to the looper of the thread that constructs UpdateManager, which must have one. The
	 * dialog is skipped while AdManager reports another dialog showing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!AdManager.getInstance().isShowingDialog()) {
					showUpdateDialog(UpdateManager.this.activity, updateInfo);
				}
				break;
			default:
				break;
			}
		}
	};

	public void showUpdateDialog(final Activity activity, final UpdateInfo info) {
		if (null != info) {
			try {
				UpdateDialog udialog = new UpdateDialog(activity);
				udialog.setUpdateInfo(info);
				udialog.setExitAppOnDismiss(info.forceUpdate == 1);
				udialog.setTitle(activity.getResources().getString(R.string.update_find));
				udialog.setMessage(info.description);
				udialog.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				// An APK already downloaded for this version turns the positive button into
				// install and turns off the download on dismiss.
				final boolean installed = isApkDownloaded(activity, info);
				udialog.setAutoDownload(installed ? false : true);
				udialog.setPositiveButton(installed ? activity.getResources().getString(R.string.update_install) : activity.getResources().getString(R.string.update_down), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (installed) {
							Uri uri = Uri.fromFile(new File(UpdatePrefs.getInstance(activity).getDownApkPath()));
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(uri,
									"application/vnd.android.package-archive");
							try {
								activity.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							DownloadMarketService.enqueueApkDownload(activity, activity.getResources().getString(R.string.app_name), info.downloadUrl, true, info.md5, false, info.versionCode, info.versionName, 0);
						}

					}
				});
				udialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when the stored APK exists and its recorded code is higher than info's, or equal with
	 * the same name. Otherwise an existing file counts as stale and the APK folder is deleted.
	 */
	public boolean isApkDownloaded(Activity activity, UpdateInfo info) {
		UpdatePrefs prefs = UpdatePrefs.getInstance(activity);
		File f = new File(prefs.getDownApkPath());
		if (f.exists()) {
			int localVerCode = prefs.getDownApkVersionCode();
			String localVerName = prefs.getDownApkVersionName();
			if (info.versionCode > localVerCode
					|| (info.versionCode == localVerCode && !TextUtils.equals(info.versionName, localVerName))) {
				deleteRecursively(new File(AppPaths.APK_DIR));
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Children are deleted before their directory, since a non-empty directory cannot be deleted;
	 * a path that is neither a file nor a directory is left alone.
	 */
	public static void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (null == files || files.length == 0)
				file.delete();
			else {
				for (int index = 0; index < files.length; index++)
					deleteRecursively(files[index]);
				file.delete();
			}
		}
	}
}
