/*
 * Screen that backs up calendar data and restores it from one of several backup formats.
 * loadBackupVersions looks for backup files under AppPaths.ROOT_DIR and queries CalendarDbReader
 * for older tables, and fills backupVersions with one entry per format it finds. That list decides
 * what the recovery row does: nothing, open BackUpDetailsActivity directly, or offer a choice.
 * Backup runs on a worker thread that reports through handler messages (1 start, 2 success, 5
 * failure); the handler shows and dismisses progressDialog on the main thread and reloads the list
 * after success. Tapping linearLayout5 repeatedly, with less than 3 seconds between taps, starts
 * FileCryptUtils.backupOldFiles on another thread.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.FileCryptUtils;
import cn.ralvitor.ecalendar.common.LocalCalendarFiles;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDbReader;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.ShareIconHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.File;
import java.util.ArrayList;

public class BackupAndRecoveryActivity extends EFragmentActivity implements View.OnClickListener {
	private LinearLayout rootLayout, easterEggLayout;
	private ETIconButtonTextView backButton;
	private LinearLayout backupLayout, recoveryLayout;
	private ProgressDialog progressDialog;
	private CalendarSettings themeHelper;
	private LocalCalendarFiles backupManager;

	private TextView recoveryText;

	private boolean isAlive2 = false;
	private boolean hasBackup = false;
	/**
	 * Restorable formats in the order they are probed (600, 340, 330, 300, 212), so the recovery
	 * chooser lists them in that order and its row index maps straight back to an entry here.
	 */
	private ArrayList<BackupAndRecoveryActivity.VersionItem> backupVersions = new ArrayList<BackupAndRecoveryActivity.VersionItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_and_recovery_activity);
		isAlive2 = true;

		themeHelper = CalendarSettings.getInstance(this);
		backupManager = new LocalCalendarFiles(this);

		rootLayout = (LinearLayout) findViewById(R.id.linearLayout_root);

		easterEggLayout = findViewById(R.id.linearLayout5);
		easterEggLayout.setOnClickListener(this);

		backupLayout = (LinearLayout) findViewById(R.id.linearLayout_backupAndRecovery_backup);
		recoveryText = findViewById(R.id.tv_recovery);
		recoveryLayout = findViewById(R.id.ll_recovery);
		backupLayout.setOnClickListener(this);
		recoveryLayout.setOnClickListener(this);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_backupAndRecovery_back);
		backButton.setOnClickListener(this);

		setTheme(rootLayout);
		// A missing SD card only produces a toast; the screen still loads and lists whatever
		// backups it can find.
		if (!ShareIconHelper.isSdCardMounted()) {
			UiUtils.showToast(this, "SD卡不可用");
		}
		loadBackupVersions();
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
	}

	@Override
	public boolean isNeedUserInputPsw() {
		return true;
	}

	/**
	 * Rebuilds the list of restorable versions on every call; it runs at creation and again after
	 * a successful backup.
	 */
	private void loadBackupVersions() {
		// Cleared first so the reload after a successful backup does not add a second entry for
		// each format.
		backupVersions.clear();
		CalendarDbReader calendarDbReader = CalendarDbReader.getInstance(this);
		// The 600 format counts as present if either its table-data file or its note-group file
		// exists; the file names come from LocalCalendarFiles.
		File versionFile = new File(AppPaths.ROOT_DIR + LocalCalendarFiles.tableDataFileName);
		File groupFile = new File(AppPaths.ROOT_DIR + LocalCalendarFiles.noteGroupFileName);
		if (versionFile.exists() || groupFile.exists()) {
			BackupAndRecoveryActivity.VersionItem item = new BackupAndRecoveryActivity.VersionItem();
			item.title = getString(R.string.v_600);
			item.version = 600;
			backupVersions.add(item);
			hasBackup = true;
		}

		versionFile = new File(AppPaths.ROOT_DIR + "ecalendarTableData340.txt");
		groupFile = new File(AppPaths.ROOT_DIR + "ecalendarNoteGroup340.txt");
		if (versionFile.exists() || groupFile.exists()) {
			BackupAndRecoveryActivity.VersionItem item = new BackupAndRecoveryActivity.VersionItem();
			item.title = getString(R.string.v_340);
			item.version = 340;
			backupVersions.add(item);
			hasBackup = true;
		}

		File festivalFile = new File(AppPaths.ROOT_DIR + "ecalendarFestival.txt");
		File taskFile = new File(AppPaths.ROOT_DIR + "ecalendarTask.txt");
		// For the 330 and 300 formats a file on disk or any non-null cursor is enough, even an
		// empty one. The cursors are opened only for this presence test and are closed as soon as
		// the entry is added.
		Cursor cursor1 = calendarDbReader.queryEcalendarFestivals();
		Cursor cursor2 = calendarDbReader.queryEcalendarTasks();
		if (festivalFile.exists() || taskFile.exists() || cursor1 != null || cursor2 != null) {
			BackupAndRecoveryActivity.VersionItem item = new BackupAndRecoveryActivity.VersionItem();
			item.title = getString(R.string.v_330);
			item.version = 330;
			backupVersions.add(item);
			hasBackup = true;

			if (cursor1 != null) {
				cursor1.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
		}

		Cursor cursor3 = calendarDbReader.queryMyFestivals();
		Cursor cursor4 = calendarDbReader.queryNotes();
		festivalFile = new File(AppPaths.ROOT_DIR + "festivalAndTask.txt");
		File noteFile = new File(AppPaths.ROOT_DIR + "noteContent.txt");
		if (festivalFile.exists() || noteFile.exists() || cursor3 != null || cursor4 != null) {
			BackupAndRecoveryActivity.VersionItem item = new BackupAndRecoveryActivity.VersionItem();
			item.title = getString(R.string.v_300);
			item.version = 300;
			backupVersions.add(item);
			hasBackup = true;

			if (cursor3 != null) {
				cursor3.close();
			}
			if (cursor4 != null) {
				cursor4.close();
			}
		}

		// The 212 format is detected from database cursors alone, with no file check.
		Cursor cursor5 = calendarDbReader.queryFestivals();
		Cursor cursor6 = calendarDbReader.queryNoteGroups();

		if (cursor5 != null || cursor6 != null) {
			BackupAndRecoveryActivity.VersionItem item = new BackupAndRecoveryActivity.VersionItem();
			item.title = getString(R.string.v_212);
			item.version = 212;
			backupVersions.add(item);
			hasBackup = true;

			if (cursor5 != null) {
				cursor5.close();
			}
			if (cursor6 != null) {
				cursor6.close();
			}
		}

		recoveryText.setText(hasBackup ? getString(R.string.settings_backupAndRecovery_recovery)
				: getString(R.string.noBackUp));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_backupAndRecovery_back: {
				finish();
				break;
			}
			case R.id.linearLayout_backupAndRecovery_backup: {
				// Backup needs confirmation first; only the dialog's positive button starts it.
				NoticeDialog mDialog = new NoticeDialog(this);
				mDialog.setTitle(R.string.notice);
				mDialog.setMessageRes(R.string.settings_backupAndRecovery_backup_notice);
				mDialog.setPositiveButtonRes(R.string.btn_ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startBackup(getApplicationContext());
					}
				});
				mDialog.setNegativeButtonRes(R.string.btn_cancel, null);
				mDialog.show();
				break;
			}
			case R.id.linearLayout5: {
				// Click count check. The counter must already be 5 when the tap arrives, so the
				// sixth tap in a row is the one that runs backupOldFiles and resets the count to
				// 0.
				if (easterEggClicks == 5) {
					easterEggClicks = 0;
					UiUtils.showToast(this, "触发了万年历彩蛋O(∩_∩)O");
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileCryptUtils.backupOldFiles(BackupAndRecoveryActivity.this);
						}
					}).start();
				} else {
					easterEggClicks++;
				}
				// Each tap cancels the pending reset and schedules a new one 3000 ms later. The
				// count therefore survives only while taps keep coming less than 3 seconds apart.
				handler.removeCallbacks(resetClickCount);
				handler.postDelayed(resetClickCount, 3000);
				break;
			}
			case R.id.ll_recovery: {
				// With no backups found, the row does nothing.
				if (backupVersions.size() == 0) {
					return;
				}
				// With exactly one backup format, the chooser is skipped and its version is passed
				// directly as the "version" extra.
				if (backupVersions.size() == 1) {
					BackupAndRecoveryActivity.VersionItem item = backupVersions.get(0);
					Intent intent = new Intent(this, BackUpDetailsActivity.class);
					intent.putExtra("version", item.version);
					startActivity(intent);
					break;
				}
				// Titles are copied in list order, so the dialog's which argument indexes the same
				// VersionItem in backupVersions.
				String[] versionTitles = new String[backupVersions.size()];
				for (int i = 0; i < versionTitles.length; i++) {
					versionTitles[i] = backupVersions.get(i).title;
				}

				AlertDialog dialog = new AlertDialog.Builder(this).setItems(versionTitles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BackupAndRecoveryActivity.VersionItem item = backupVersions.get(which);

						Intent intent = new Intent(BackupAndRecoveryActivity.this, BackUpDetailsActivity.class);
						intent.putExtra("version", item.version);
						startActivity(intent);
					}
				}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Starts a new thread that calls writeLocalFiles(true). Its result is reported as message 2 on
	 * success or 5 on failure, after message 1 has opened the progress dialog. All UI work stays
	 * in handler, on the main thread.
	 */
	public void startBackup(final Context context) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(1);
				LocalCalendarFiles backupManager = new LocalCalendarFiles(BackupAndRecoveryActivity.this);
				if (backupManager.writeLocalFiles(true))
					handler.sendEmptyMessage(2);
				else
					handler.sendEmptyMessage(5);
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread. This is what lets the worker thread's messages safely touch dialogs and toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has started finishing are dropped, so no
			// dialog is shown on a closing window.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 1: // backup
					// Each start message creates a new ProgressDialog; the success and failure
					// cases dismiss whichever one was created most recently.
					progressDialog = new ProgressDialog(BackupAndRecoveryActivity.this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("正在备份数据...");
					progressDialog.show();
					break;
				case 2: // success
					progressDialog.dismiss();
					UiUtils.showToast(BackupAndRecoveryActivity.this, "备份完成");
					// Reloads the version list so that a newly written backup appears and the
					// recovery label updates.
					loadBackupVersions();
					break;
				case 3: // restore
					progressDialog = new ProgressDialog(BackupAndRecoveryActivity.this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage("正在恢复数据...");
					progressDialog.show();
					break;
				case 4: // success
					progressDialog.dismiss();
					// Only a positive arg1 calls RefreshManager.notifyAllChanged and clears
					// backupManager.hasSpecialCategory; otherwise the toast alone is shown.
					if (msg.arg1 > 0) {
						RefreshManager.getInstance(BackupAndRecoveryActivity.this).notifyAllChanged();

						if (backupManager.hasSpecialCategory) {
							backupManager.hasSpecialCategory = false;
						}
					}
					UiUtils.showToast(BackupAndRecoveryActivity.this, "恢复完成");
					break;
				case 5: //error
					progressDialog.dismiss();
					UiUtils.showToast(BackupAndRecoveryActivity.this, "备份失败，请重试");
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a progress dialog that is still showing from outliving its
		// activity window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		isAlive2 = false;
		super.onDestroy();
	}

	/**
	 * One restorable backup format. version is the code sent to BackUpDetailsActivity as the
	 * "version" extra, and title is the label shown in the chooser.
	 */
	class VersionItem {
		public int version;
		public String title;
	}

	/**
	 * Consecutive linearLayout5 taps; cleared by resetClickCount or when the action fires.
	 */
	private int easterEggClicks = 0;

	/**
	 * Posted 3 seconds after the latest tap to restart the tap count.
	 */
	private Runnable resetClickCount = new Runnable() {
		@Override
		public void run() {
			easterEggClicks = 0;
		}
	};
}
