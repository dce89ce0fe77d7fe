/*
 * Shows the account and data settings screen, with rows for schedule lock, birthday import and
 * cleanup, backup and SNS binding. The lock row requires a signed-in account. Logging in returns
 * with request 1050, which leads to gesture creation under request 3, and success there sets
 * needsRefresh and posts a ReminderItem on the default EventBus. Birthday import comes from
 * contacts or from the RenrenAuth-based source, and the second source asks for authorization
 * (request 2) when no token is stored. Duplicate birthday cleanup runs on a worker thread and
 * reports back to the main thread through handler with message 9 (none found) or 10 (count
 * removed).
 */
package cn.ralvitor.ecalendar.settings;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.ExtraInfoBean;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.sync.account2.RenrenAuth;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;

import java.util.ArrayList;

public class AccountAndDataActivity extends EFragmentActivity implements View.OnClickListener {

	private LinearLayout rootLayout, noteBookLayout, birthdayLayout, backupLayout, bindSnsLayout;
	private ETIconButtonTextView backButton;
	private SyncSettings syncAccount;
	private ListDialog importDialog;
	private TextView deleteNowText;
	/**
	 * Created on the main thread, this Handler runs handleMessage there, so the worker thread in
	 * deleteDuplicateBirthdays can touch views through it. Both cases hide the "deleting" text
	 * that was shown when the user confirmed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9:
				deleteNowText.setVisibility(View.GONE);
				Toast.makeText(AccountAndDataActivity.this, getResources().getString(R.string.settings_nosamedata), Toast.LENGTH_LONG).show();
				break;
			case 10:

				deleteNowText.setVisibility(View.GONE);
				// arg1 carries the number of entries removed. For example, 3 is formatted into the
				// settings_samedata text.
				String sameDataStr = String.format(getResources().getString(R.string.settings_samedata), msg.arg1);
				Toast.makeText(AccountAndDataActivity.this, sameDataStr, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_data);
		// syncAccount is needed by the import menu, which checks its token before fetching account
		// data.
		syncAccount = SyncSettings.getInstance(this);
		initViews();
	}

	/**
	 * This method binds the views, applies the theme and registers the click
	 * listeners.
	 */
	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		noteBookLayout = (LinearLayout) findViewById(R.id.linearLayout_settings_noteBook);
		birthdayLayout = (LinearLayout) findViewById(R.id.linearLayout_import_birthday);
		backupLayout = (LinearLayout) findViewById(R.id.linearLayout_settings_backupAndRecovery);
		bindSnsLayout = (LinearLayout) findViewById(R.id.linearLayout_settings_bindSns);
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		deleteNowText = (TextView) findViewById(R.id.textView_deletenow);
		setTheme(rootLayout);
		noteBookLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		backupLayout.setOnClickListener(this);
		bindSnsLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		UiUtils.applyTitleTheme(backButton, this);
		UiUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Without an account, the dialog offers login as request 1050, and onActivityResult then
		// continues to gesture creation. With an account, an existing lock opens its settings
		// screen, and otherwise a new gesture is set up as request 3.
		case R.id.linearLayout_settings_noteBook:
			
			//日程锁定
			if(TextUtils.isEmpty(SyncSettings.getInstance(this).getAccount())){
				NoticeDialog noticeDialog = new NoticeDialog(AccountAndDataActivity.this);
				noticeDialog.setTitle(R.string.notice2);
				noticeDialog.setMessageText(getString(R.string.dialog_login_locked));
				noticeDialog.setPositiveButton(getString(R.string.notice_loginNow), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AccountAndDataActivity.this, RegistAndLoginActivity.class);
						intent.putExtra("isFromPwdLogin", true);
						startActivityForResult(intent, 1050);
					}
				});
				noticeDialog.setNegativeButton(getString(R.string.dialog_login_cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				noticeDialog.show();
			}else{
				if(!ApplicationManager.getInstance().getLockedManager().isLockEnabled()){
					// resetLock runs before CreateGesturePasswordActivity starts, so the new
					// gesture begins from a cleared lock state.
					ApplicationManager.getInstance().getLockedManager().resetLock();
					startActivityForResult(new Intent(this, CreateGesturePasswordActivity.class), 3);
				}else{
					Intent intent = new Intent(AccountAndDataActivity.this,NoteBookLockedActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.linearLayout_import_birthday:
			final String[] item;
			item = new String[] { getString(R.string.import_from_contact), getString(R.string.import_from_renren), getString(R.string.settings_deletebirthday) };
			importDialog = new ListDialog(this, item, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					switch (position) {
					case 0:
						// Build.VERSION.SDK is a string, so it is parsed before the API level 5
						// comparison. Older devices get an error toast instead of the contacts
						// import.
						if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
							startActivityForResult(new Intent(AccountAndDataActivity.this, ImportBirthdayActivity.class), 1010);
						} else {
							Toast.makeText(getApplicationContext(), R.string.import_error, Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						// The token and user id come from the RenrenAuth preferences, and each
						// defaults to an empty string when it was never saved.
						SharedPreferences prefs = getSharedPreferences(RenrenAuth.prefsName, 0);
						String access_token = prefs.getString("Ren_access_token", "");
						String user_id = prefs.getString("Ren_user_id", "");
						// When a token is stored, account data is fetched in the background only
						// if sync has no token. The import screen opens at once without waiting
						// for that thread. Without a token, authorization starts as request 2 with
						// oauthType 3, the same type later passed to importRenrenBirthday.
						if (prefs != null && !TextUtils.isEmpty(access_token)) {
							if (TextUtils.isEmpty(syncAccount.getToken())) {
								importRenrenBirthday(3, access_token, user_id);
							}
							startActivity(new Intent(AccountAndDataActivity.this, ImportRenrenBirthActivity.class));
						} else {
							// 人人授权
							Intent intent = new Intent(AccountAndDataActivity.this, OauthManagerActivity.class);
							intent.putExtra("oauthType", 3);
							intent.putExtra("importBirth", true);
							startActivityForResult(intent, 2);
						}
						break;
					case 2:
						final NoticeDialog deleteDialog = new NoticeDialog(AccountAndDataActivity.this);
						deleteDialog.setTitle(R.string.notice);
						deleteDialog.setMessageRes(R.string.settings_isdeletesamedata);
						deleteDialog.setPositiveButtonRes(R.string.btn_ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The progress text is shown before the worker thread starts, and
								// handler hides it when the result arrives.
								deleteNowText.setVisibility(View.VISIBLE);
								deleteDuplicateBirthdays();
							}
						});
						deleteDialog.setNegativeButtonRes(R.string.btn_cancel, null);
						deleteDialog.show();
						break;
					}
				}
			});
			importDialog.show();

			break;

		case R.id.linearLayout_settings_backupAndRecovery:
			Intent intent2 = new Intent(AccountAndDataActivity.this, BackupAndRecoveryActivity.class);
			startActivity(intent2);
			break;
		case R.id.linearLayout_settings_bindSns:
			Intent intent3 = new Intent(AccountAndDataActivity.this, BindSNSActivity.class);
			startActivity(intent3);
			break;
		}
	}

	private void importRenrenBirthday(final int type, final String access_token, final String unid) {
		// AccountHelper.fetchAccountByType runs off the main thread, and nothing here waits for it
		// or reads its result.
		Thread thread = new Thread() {
			@Override
			public void run() {
				AccountHelper.fetchAccountByType(type, access_token, unid, AccountAndDataActivity.this);
			}
		};
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After authorization returns with request 2, this repeats the stored-token path of the
		// import menu using the freshly saved preferences.
		if (resultCode == RESULT_OK && requestCode == 2) {
			if (TextUtils.isEmpty(SyncSettings.getInstance(getApplicationContext()).getToken())) {
				SharedPreferences prefs = getSharedPreferences(RenrenAuth.prefsName, 0);
				importRenrenBirthday(3, prefs.getString("Ren_access_token", ""), prefs.getString("Ren_user_id", ""));
			}
			startActivity(new Intent(AccountAndDataActivity.this, ImportRenrenBirthActivity.class));
		}else if(resultCode == RESULT_OK && requestCode == 1010){
			
			//导入生日成功后，调转到日历页面
			finish();
			// After a successful contact import, this screen finishes and MainActivity opens with
			// showImportedBirth set.
			Intent intent = new Intent(this,MainActivity.class);
			intent.putExtra("showImportedBirth", true);
			startActivity(intent);
		}else if(RESULT_OK == resultCode && 1050 == requestCode){
			// After login succeeds (request 1050), the lock is reset and gesture creation follows,
			// as on the lock row for a signed-in user.
			ApplicationManager.getInstance().getLockedManager().resetLock();
			startActivityForResult(new Intent(AccountAndDataActivity.this,CreateGesturePasswordActivity.class), 3);
		}else if(resultCode == RESULT_OK && requestCode == 3){
			// After a gesture is created (request 3), needsRefresh is set on appManager and a
			// ReminderItem with value 2 is posted for EventBus subscribers.
			appManager.needsRefresh = true;
			EventBus.getDefault().post(new ReminderItem(2));
		}

	}

	/**
	 * This method removes duplicate birthdays (festival type -4) on a background
	 * thread and reports the count through the handler.
	 */
	private void deleteDuplicateBirthdays() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				ArrayList<ExtraInfoBean> list = new ArrayList<>();
				CalendarDatabase db = CalendarDatabase.getInstance(AccountAndDataActivity.this);
				Cursor cursor;
				int count = 0;

				// Columns are read by index (0, 1, 2, 6, 7, 8, 9), so this code depends on the
				// column order returned by queryFestivalsByType for type -4.
				cursor = db.queryFestivalsByType(-4);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						ExtraInfoBean extrInfoBean = new ExtraInfoBean();
						extrInfoBean.id = cursor.getInt(0);
						extrInfoBean.sid = cursor.getString(1);
						extrInfoBean.title = cursor.getString(2);
						extrInfoBean.isNormal = cursor.getInt(6);
						extrInfoBean.syear = cursor.getInt(7);
						extrInfoBean.smonth = cursor.getInt(8);
						extrInfoBean.sdate = cursor.getInt(9);

						list.add(extrInfoBean);

					} while (cursor.moveToNext());
				}
				if (cursor != null) {
					cursor.close();
				}

				// mark every later entry with the same title and date as deleted
				if (list.size() > 1) {
					for (int i = 0; i < list.size(); i++) {

						ExtraInfoBean preInfoBean = list.get(i);
						for (int j = i + 1; j < list.size(); j++) {
							ExtraInfoBean itemInfoBean = list.get(j);
							// Two entries match when title, isNormal, year, month and day are
							// equal and neither is already flagged 7. For example, three entries
							// for the same title on the same day at indices 0, 1 and 2: i=0 marks
							// 1 and 2, giving count 2, and i=1 and i=2 are then skipped as already
							// flagged. The first entry of each group is kept, and each duplicate
							// is counted once.
							if (preInfoBean.flag != 7 && itemInfoBean.flag != 7 && preInfoBean.title.equals(itemInfoBean.title) && preInfoBean.isNormal == itemInfoBean.isNormal && preInfoBean.syear == itemInfoBean.syear && preInfoBean.smonth == itemInfoBean.smonth && preInfoBean.sdate == itemInfoBean.sdate) {
								// A duplicate with an empty sid is deleted from the database
								// outright. One with a sid stays as a row, updated with flag 7 and
								// sync value 0.
								if (TextUtils.isEmpty(itemInfoBean.sid)) {
									itemInfoBean.flag = 7;
									db.deleteEvent(list.get(j).id);
								} else {
									itemInfoBean.flag = 7;
									db.updateEventFlagSyncById(list.get(j).id, 7, 0);
								}
								count++;
							}
						}
					}
				}

				// A non-zero count sends message 10 with the count in arg1 and then calls
				// SynService.startIfNeeded. A count of zero sends message 9 only.
				if (count > 0) {
					Message m = handler.obtainMessage();
					m.what = 10;
					m.arg1 = count;
					handler.sendMessage(m);
					// 同步
					SynService.startIfNeeded(AccountAndDataActivity.this);
				} else {
					handler.sendEmptyMessage(9);
				}

			}
		};
		thread.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		PeacockEventLogger.logEvent("page_view", -405, 15, 0, "", "");
	}
}
