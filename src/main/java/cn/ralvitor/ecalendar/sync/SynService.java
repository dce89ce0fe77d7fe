/*
 * Runs a two-way sync of calendar events and notes as an Android service. It collects locally
 * pending items, uploads their local media files and covers, posts item data to the server in
 * pages, and writes the returned records and deletions into the local database. Uploads and
 * database writes run on background threads. The Handler created with the service advances a
 * simulated progress value toward progressMax, reports progress and final counts to a bound client
 * through Messenger, and on finish resets the shared counters and stops the service. A "1004"
 * result triggers re-login attempts, and SyncTriggerReceiver resumes or ends a sync that is paused
 * on the upload dialog.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.bean.CategoryBean;
import cn.ralvitor.ecalendar.bean.EventSyncBean;
import cn.ralvitor.ecalendar.bean.SyncDeletion;
import cn.ralvitor.ecalendar.bean.SyncResult2;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.weather.SyncDataQuery;
import cn.ralvitor.ecalendar.refactoring.bean.EventDataBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.sync.account.AccountHelper;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynService extends Service {

	/**
	 * Set in onCreate and used for the network, WiFi and login checks made off the main thread.
	 */
	private Context appContext;
	/**
	 * Registered in onCreate for the dialog answer broadcast and unregistered in onDestroy.
	 */
	private SyncTriggerReceiver receiver;
	// 同步所需要的变量
	private boolean isSyncing = false;
	/**
	 * Each request carries at most 20 upload objects, so 45 pending objects go out as pages of 20,
	 * 20 and 5.
	 */
	private final int pageSize = 20;
	/**
	 * The progress budget adds up to progressMax: 1600 for collecting items, 400 for categories,
	 * 1600 for the first round and 6400 spread over items, so 1600+400+1600+6400 = 10000.
	 */
	private int progress = 0, progressMax = 10000;
	/**
	 * Ensures stepRatio is computed only on the first page of a sync; msgFinish clears it again.
	 */
	private boolean isFirstCall = false;
	private ArrayList<JSONObject> uploadArray = new ArrayList<JSONObject>();// 本次上传数据总和
	private ArrayList<CalendarEvent> itemsToUpload = new ArrayList<CalendarEvent>();// 待上传资源的条目
	private int picNum = 0, voiceNum = 0, attachmentNum = 0; // 图片个数，录音个数，附件个数
	private int progressPending = 0;// 还剩多少工作量，用于计算速度
	private int progressStep = 1;// 进度.step累计，progressPending除以progressStep等于本次进度加进progress
	/**
	 * Progress units given to one unit of work, which is 6400 divided by the total work count; for
	 * example, 32 records, items and media give 200 units each.
	 */
	private float stepRatio = (float) 1.0;
	/**
	 * Static and shared by the worker threads, the receiver and the handler; syncData treats only
	 * "1000" as success, and msgFinish resets the value to it.
	 */
	private static String resultCode = "1000";// 同步结果状态字
	private int uploadNum = 0;// 上传的条数（以数据条数为单位）
	private int downloadNum = 0;// 下载的条数（以数据条数为单位）
	/**
	 * Comma-separated ids of the NOTE records received in this sync; clearMediaActions reads it,
	 * and startSyncTask resets it.
	 */
	private StringBuffer noteIds = null;

	/**
	 * Internal message codes; a bound client sends -1 to start or -2 to detach, and it receives
	 * 1001 for progress and 1002 for the final result.
	 */
	private final int msgProgress = 1, msgFinish = 2, msgTick = 3, msgShowDialog = 41, msgRetryLogin = 51, msgLoginFail = 52, msgServerError = 53;
	private int dialogFlag = 0;
	/**
	 * Counts re-login attempts; startSync resets it only when no sync is running, so retries
	 * started through msgRetryLogin keep the count.
	 */
	private int retryCount;

	/**
	 * The replyTo of the client's -1 message; it is cleared by -2 and at finish, and every client
	 * send checks it for null.
	 */
	private Messenger clientMessenger = null;

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/**
	 * Starts the service only on WiFi with a logged-in account; an exception from startService is
	 * printed and dropped.
	 */
	public static void startIfNeeded(Context context) {
		boolean canSync = HttpRequestManager.isWifiConnected(context) && LoginStateChecker.isLoggedIn(context);

		if (canSync) {
			UiUtils.log("数据改变-->我要同步..................................begin");
			Intent intent = new Intent(context, SynService.class);
			try {
				context.startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgProgress:
				try {
					if (clientMessenger != null) {
						// arg1 carries the current progress and arg2 carries progressMax.
						Message clientMsg = Message.obtain(null, 1001, progress, progressMax);
						clientMessenger.send(clientMsg);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} finally {
					// Reaching progressMax is the normal route to finishing, since uploadResources
					// sets progress to progressMax before its last tick.
					if (progress >= progressMax) {
						sendEmptyMessage(msgFinish);
					}
				}
				break;
			case msgFinish:
				// For "1004", ticking stops and isSyncing is released so that a retry can start a
				// new task; once two retries have been made, the code becomes "2002" and the
				// service stops without sending 1002.
				if (resultCode.equals("1004")) {
					UiUtils.log(resultCode + "进入");
					removeMessages(msgTick);
					isSyncing = false;
					if (retryCount >= 2) {
						resultCode = "2002";
						SynService.this.stopSelf();
					} else {
						retryAccountLogin();
					}
				} else {
					UiUtils.log(resultCode + "不是1004");
					try {
						// Keeps a negative download count out of the reported result.
						if (downloadNum < 0) {
							downloadNum = 0;
						}
						if (clientMessenger != null) {
							Message clientMsg = Message.obtain(null, 1002, progress, progressMax);
							Bundle b = new Bundle();
							// "fail" is the number of items whose media or cover uploads did not
							// complete.
							b.putInt("fail", itemsToUpload.size());
							b.putInt("upload", uploadNum);
							b.putInt("download", downloadNum);
							b.putString("resultCode", resultCode);
							clientMsg.setData(b);
							clientMessenger.send(clientMsg);
						}
						// The completion broadcast and the saved upload time are made only after a
						// successful sync that moved at least one record.
						if (resultCode.equals("1000") && (uploadNum + downloadNum) > 0) {
							Intent finishedIntent = new Intent("cn.ralvitor.ecalendar.play_SynService_Complete");
							SyncSettings settings = SyncSettings.getInstance(getApplicationContext());
							long currentTime = System.currentTimeMillis();
							settings.setUploadTime(currentTime);
							finishedIntent.putExtra("upload", uploadNum);
							finishedIntent.putExtra("download", downloadNum);
							getApplicationContext().sendBroadcast(finishedIntent);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						// Resets the shared state so the next start begins from zero; the client
						// is detached even when sending fails.
						removeMessages(msgTick);
						isSyncing = false;
						clientMessenger = null;
						resultCode = "1000";
						isFirstCall = false;
						progressMax = 10000;
						progress = 0;
						progressPending = 0;
						progressStep = 1;
						stepRatio = (float) 1.0;
						uploadNum = 0;
						downloadNum = 0;
					}
					SynService.this.stopSelf();
				}
				break;
			case msgTick:
				// The step grows while much work remains: with progressPending 6400 and step 1,
				// stepsLeft is 6400, so the step becomes 30; next 6370/30=212 makes it 900.
				// Between 1 and 50 steps left, the step stays unchanged. When less than one step
				// remains, the step becomes a tenth of what is left, but at least 30. The last
				// ticks can leave progressPending at or below zero, which stops the ticking.
				if (progressPending > 0) {
					int stepsLeft = progressPending / progressStep;
					if (stepsLeft > 100) {
						progressStep *= 30;
					} else if (stepsLeft > 50) {
						progressStep *= 10;
					} else if (stepsLeft < 1) {
						progressStep = progressPending / 10;
						if (progressStep < 30) {
							progressStep = 30;
						}
					}

					progress += progressStep;
					progressPending -= progressStep;
				}
				// Each tick reports progress, and ticks repeat every 50 ms while work is pending.
				sendEmptyMessage(msgProgress);

				if (progressPending > 0) {
					sendEmptyMessageDelayed(msgTick, 50);
				}
				break;
			case msgShowDialog:
				// The dialog asks whether to upload over a non-WiFi network; the answer arrives at
				// SyncTriggerReceiver as a broadcast.
				dialogFlag = 0;

				int[] numbers = (int[]) msg.obj;

				// Builds the message from the picture, voice and attachment counts, and joins the
				// non-zero parts with "、"; for example, counts {2,0,1} list two parts.
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.youJustHave));
				if (numbers[0] != 0) {
					sb.append(getString(R.string.num_pic, numbers[0]));
				}
				if (numbers[1] != 0) {
					if (numbers[0] != 0) {
						sb.append("、");
					}
					sb.append(getString(R.string.num_voice, numbers[1]));
				}
				if (numbers[2] != 0) {
					if (numbers[0] != 0 || numbers[1] != 0) {
						sb.append("、");
					}
					sb.append(getString(R.string.num_attachment, numbers[2]));
				}
				sb.append(getString(R.string.youJustHave2));

				Intent dialogIntent = new Intent(SynService.this, SyncDialogActivity.class);
				dialogIntent.putExtra("message", sb.toString());
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
				// context.
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialogIntent);

				break;
			case msgRetryLogin:
				// Starts a new task directly, without the dialog, bypassing startSync so
				// retryCount is not reset.
				startSyncTask(false);
				break;
			case msgLoginFail:
				// 同步失败，提示重新登录
				resultCode = "2003";
				handler.sendEmptyMessage(msgFinish);
				AccountHelper.showReloginDialog(SynService.this);
				break;
			case msgServerError:
				UiUtils.showToast(getApplicationContext(), getString(R.string.server_err));
				break;
			case -1:
				clientMessenger = msg.replyTo;
				// Saves the client's reply Messenger before starting, so progress from this sync
				// reaches that client.
				startSync(true);
				break;
			case -2:
				clientMessenger = null;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private final Messenger messenger = new Messenger(handler);

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		receiver = new SyncTriggerReceiver();
		IntentFilter intentFilter = new IntentFilter("cn.ralvitor.ecalendar.sync.dialog");
		// The receiver listens only for the sync dialog action.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Syncs started through startService wait 500 ms and never show the upload dialog.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开始同步
				UiUtils.log("开始同步---hahahh--onStart");
				startSync(false);
			}
		}, 500);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startSync(boolean showDialog) {
		UiUtils.log("显示上传对话框:" + showDialog);

		// With no network, the client gets an immediate 1002 with "2001" and zero counts; if the
		// account is not logged in, nothing is sent and no sync starts.
		if (!HttpRequestManager.isNetworkConnected(appContext)) {
			if (clientMessenger != null) {
				Message clientMsg = Message.obtain(null, 1002, progress, progressMax);
				Bundle b = new Bundle();
				b.putInt("fail", 0);
				b.putInt("upload", 0);
				b.putInt("download", 0);
				b.putString("resultCode", "2001");// 没有网络状态
				clientMsg.setData(b);
				try {
					clientMessenger.send(clientMsg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			UiUtils.log("同步没有网络");
		} else if (LoginStateChecker.isLoggedIn(appContext)) {
			if (clientMessenger != null) {
				Message clientMsg = Message.obtain(null, 1001, progress, progressMax);
				try {
					clientMessenger.send(clientMsg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// A sync that is already running is not restarted, but the client still receives the
			// current progress.
			if (!isSyncing) {
				retryCount = 0;
				startSyncTask(showDialog);
			}
		}
	}

	private void startSyncTask(final boolean showDialog) {
		// Resets all per-sync state before the worker thread starts, so counters from an earlier
		// run do not leak in.
		isSyncing = true;
		uploadArray.clear();
		itemsToUpload.clear();
		picNum = 0;
		voiceNum = 0;
		attachmentNum = 0;
		noteIds = null;
		progressMax = 10000;
		progress = 0;
		progressPending = 0;
		progressStep = 1;
		stepRatio = (float) 1.0;
		uploadNum = 0;
		downloadNum = 0;

		UiUtils.log("同步startOneSynTask_step1");

		// 有待上传的资源且不在WiFi下时，先显示对话框
		new Thread() {
			@Override
			public void run() {
				// The worker thread prepares a Looper for itself before it calls into the data
				// manager.
				Looper.prepare();
				SyncDataManager dm = SyncDataManager.getInstance(SynService.this);
				// collectPendingItems fills both lists and returns the picture, voice and
				// attachment counts, and the missing entries are read as zero.
				final int numbers[] = dm.collectPendingItems(uploadArray, itemsToUpload);
				picNum = numbers.length > 0 ? numbers[0] : 0;
				voiceNum = numbers.length > 1 ? numbers[1] : 0;
				attachmentNum = numbers.length > 2 ? numbers[2] : 0;
				progressPending += 1600;

				// The work pauses for the dialog only when the caller asked for it, items have
				// media to upload, and WiFi is off; otherwise uploading starts at once.
				if (showDialog && itemsToUpload.size() > 0) {
					if (!HttpRequestManager.isWifiConnected(appContext)) {
						Message msg = new Message();
						msg.what = msgShowDialog;
						msg.obj = numbers;
						// UI线程接收数据更新UI
						handler.sendMessage(msg);
						UiUtils.log("显示对话框！");
					} else {
						UiUtils.log("startOneSynTask_step2");
						uploadResources();
					}
				} else {
					UiUtils.log("startOneSynTask_step2");
					uploadResources();
				}
			}
		}.start();

	}

	// 上传资源
	private void uploadResources(){
		// The order is: a first sync round (categories and download), then media for each pending
		// item, then upload of the remaining item data, then cleanup and forcing progress to the
		// maximum.
		try {
			CalendarDatabase cdb = CalendarDatabase.getInstance(this);
			// 同步开始
			syncData(this, true);

			if (itemsToUpload.size() > 0) {
				UiUtils.log("步骤2:上传资源"+itemsToUpload.size()+"条");
				// 先上传内容图
				ImageUploader uploader = new ImageUploader(appContext);
				// When an item is removed, i and length are both decremented, so the next item,
				// which slides into slot i, is not skipped.
				for (int i = 0, length = itemsToUpload.size(); i < length; i++) {
					CalendarEvent item = itemsToUpload.get(i);
					EventDataBean simple = (EventDataBean) item;
					boolean complete = uploadMedia(uploader, simple);
					// Saves the item's new media paths and cover at once, and for notes (itemType
					// 1) the rewritten content as well.
					if (simple.itemType == 1) {
						cdb.updateNoteData("" + simple.id, simple.dataStr, simple.content);
					} else {
						cdb.updateEventData("" + simple.id, simple.dataStr);
					}
					// Only items whose media fully completed are turned into upload JSON and
					// removed; the others stay in itemsToUpload and count as failures.
					if (complete) {
						try {
							SyncDataManager dm = SyncDataManager.getInstance(this);
							JSONObject json = dm.buildItemJson(item.id);
							if (json != null) {
								uploadArray.add(json);
							}

							itemsToUpload.remove(i);
							i--;
							length--;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// 上传数据
			if (uploadArray.size() > 0) {
				syncData(this, false);
			}

			clearMediaActions(getApplicationContext());
			SyncSettings settings = SyncSettings.getInstance(getApplicationContext());
			UiUtils.saveAccount(getApplication(), settings.getAccount());

			// Clears queued ticks and jumps progress to the maximum, so the next tick posts
			// msgFinish through msgProgress.
			handler.removeMessages(msgTick);
			progress = progressMax;
			progressPending = 0;
			handler.sendEmptyMessage(msgTick);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Keeps a specific code that syncData already set, and uses "2002" for any other
			// exception.
			if (resultCode.equals("1000")) {// 没赋值的话，赋值
				resultCode = "2002";
			}

			clearMediaActions(getApplicationContext());
			handler.sendEmptyMessage(msgFinish);
		}
	}

	// archiveDownload为true时首轮提交分类并请求全量数据，否则只提交本地待上传数据
	private void syncData(Context context, boolean archiveDownload) throws Exception {
		// With archiveDownload true, the first round sends categories and requests full data;
		// after that round, every page is upload-only.
		SyncResult2 syncResult = new SyncResult2();
		SyncSettings settings = SyncSettings.getInstance(context);

		boolean onlyUpload = !archiveDownload;
		JSONArray categories = null;
		if (!onlyUpload) {
			SyncDataManager dm = SyncDataManager.getInstance(this);
			categories = dm.buildUploadArray();
			// Each addition to progressPending reserves its share of the 10000-unit budget.
			progressPending += 400;
		}
		// 准备发送并解析
		long currentStartTx = 0;
		long stopTx;
		long maxTx = 0;
		// The saved sync time bounds the request, and it moves forward only after the loop.
		stopTx = settings.getSyncTime();

		if (!onlyUpload) {
			progressPending += 1600;
		}

		StringBuilder sbUpload = new StringBuilder();
		SyncDataQuery query = new SyncDataQuery(getApplicationContext());
		do {
			sbUpload.setLength(0);
			syncResult.records.clear();
			int count = 0;
			// A round that sends categories sends no item data; every other round sends up to
			// pageSize objects from the head of uploadArray.
			if (onlyUpload || categories == null || categories.length() <= 0) {
				JSONArray uploadSection = new JSONArray();
				for (int i = 0, l = uploadArray.size(); i < pageSize && i < l; i++) {
					uploadSection.put(uploadArray.get(i));
				}
				sbUpload.append(uploadSection.toString());
				count = uploadSection.length();
				uploadSection = null;
			}

			syncResult = postSyncRequest(query, onlyUpload, currentStartTx, stopTx, categories, sbUpload.toString());

			// After the category round, the pending lists are rebuilt from the database, and
			// categories is cleared so later rounds only upload.
			if (!onlyUpload) {
				if (categories != null && categories.length() != 0) {
					uploadArray.clear();
					itemsToUpload.clear();
					SyncDataManager sm = SyncDataManager.getInstance(this);
					sm.collectPendingItems(uploadArray, itemsToUpload);
				}
				onlyUpload = true;
				categories = null;// 只上传模式
			}

			// A non-"1000" result stores the server's code and aborts, and uploadResources then
			// finishes the sync with that code.
			if (!"1000".equals(syncResult.title)) {
				resultCode = syncResult.title;
				throw new Exception("sync Exception resultCode:" + resultCode);
			}

			// Notebook groups are replaced: all are marked unsynced, the ones received are saved,
			// and any still unsynced are deleted.
			if (syncResult.extras != null) {
				CalendarDatabase cdb = CalendarDatabase.getInstance(context);
				// 清除所有同步标识
				cdb.markNoteBookGroupsUnsynced();
				for (CategoryBean event : syncResult.extras) {
					cdb.saveNoteBookGroupFromServer(event);
				}
				cdb.deleteUnsyncedNoteBookGroups();
				syncResult.extras.clear();
				syncResult.extras = null;
			}

			// 准备更新索引
			long t;
			// maxTx keeps the highest transaction seen, and the next page starts from this page's
			// minimum transaction.
			t = syncResult.getMaxTx();
			if (t > maxTx) {
				maxTx = t;
			}

			currentStartTx = syncResult.getMinTx();

			// 服务器返回的记录写入数据库
			CalendarDatabase cdb = CalendarDatabase.getInstance(context);
			// Saved records and deletions commit together; an exception skips
			// setTransactionSuccessful, so endTransaction rolls them back.
			try {
				cdb.beginTransaction();
				for (EventSyncBean e : syncResult.records) {
					if (!e.id.equals("") && e.type.equals("NOTE")) {// 说明是笔记类型
						if (noteIds == null) {
							noteIds = new StringBuffer();
							noteIds.append(e.id);
						} else {
							noteIds.append("," + e.id);
						}
					}
					cdb.saveSyncedEvent(e);
				}
				if (syncResult.details != null) {
					for (SyncDeletion deletion : syncResult.details) {
						if (deletion.extra.equals("40")) {// 待删除的数据，sid不为空则根据sid删除
							if (!deletion.name.equals("")) {
								cdb.deleteEventBySid(deletion.name);
							}
						}
					}
					syncResult.details.clear();
					syncResult.details = null;
				}
				cdb.setTransactionSuccessful();
			} catch (Exception e) {
				throw e;
			} finally {
				cdb.endTransaction();
			}

			// 这个从0开始移除，不会越界
			for (int i = 0; i < count; i++) {
				uploadArray.remove(0);
			}

			handler.removeMessages(msgTick);
			if (!isFirstCall) {
				isFirstCall = true;
				// On the first page, stepRatio is 6400 divided by all known work; for example, 20
				// records plus 12 pending units give 200 units each.
				syncResult.count += syncResult.records.size();
				float t2 = syncResult.count + uploadArray.size() + itemsToUpload.size() + picNum + attachmentNum + voiceNum;
				if (t2 > 0) {
					stepRatio = 6400.f / t2;
				}
				handler.sendEmptyMessage(msgTick);
			}

			// Uploads count the objects sent, and downloads count the records beyond those; for
			// example, 20 sent and 25 returned add 5 downloads.
			uploadNum += sbUpload.length() > 0 ? (new JSONArray(sbUpload.toString()).length()) : 0;
			downloadNum += ((syncResult.records.size() - (sbUpload.length() > 0 ? (new JSONArray(sbUpload.toString()).length()) : 0)) > 0 ? (syncResult.records.size() - (sbUpload
					.length() > 0 ? (new JSONArray(sbUpload.toString()).length()) : 0))
					: 0);

			resultCode = syncResult.title;

			progressPending += (syncResult.records.size() * stepRatio);
			handler.sendEmptyMessage(msgTick);

			// A page that returns five or fewer records ends the loop.
			if (syncResult.records.size() <= 5) {
				break;
			}

		} while (true);

		// The sync time is only moved forward.
		if (maxTx > stopTx) {
			settings.setSyncTime(maxTx);
		}

	}

	/**
	 * Builds the sync request: "full" is "1" only on the category round, "start_tx" is empty on
	 * the first page, and "data" holds the page's JSON array.
	 */
	private SyncResult2 postSyncRequest(SyncDataQuery query, boolean onlyUpload, long startTx, long stopTx, JSONArray categories, String uploadJson) throws Exception {

		SyncSettings settings = SyncSettings.getInstance(appContext);
		Hashtable<String, String> reqParams = new Hashtable<String, String>();
		reqParams.put("app_key", "YOUR_APP_KEY");
		reqParams.put("uid", settings.getAccount());
		reqParams.put("acctk", settings.getPassword());
		reqParams.put("up", "ANDROID");
		reqParams.put("device", settings.getDeviceId());
		reqParams.put("full", onlyUpload ? "0" : "1");
		reqParams.put("category", categories == null ? "" : categories.toString());
		reqParams.put("start_tx", startTx == 0 ? "" : startTx + "");
		reqParams.put("stop_tx", stopTx + "");
		reqParams.put("requires", "NOTE,EVENT,FESTIVAL,TODO,ALERT,REC");
		reqParams.put("client", settings.getClientInfo());
		reqParams.put("data", uploadJson);

		SyncResult2 result = query.sync(reqParams);

		return result;
	}

	/**
	 * Returns true when every media file and the cover either uploaded or no longer exist on disk,
	 * and updates the item's paths, content and dataStr in place.
	 */
	private boolean uploadMedia(ImageUploader uploader, EventDataBean simple) {
		boolean complete = true;

		if (simple != null && simple.noteData != null && simple.noteData.medias != null) {
			complete = true;
			String path;
			for (MediaItem media : simple.noteData.medias) {
				path = media.path;// 路径应该本地的路径
				// Only non-empty paths that do not start with "http" are local files still waiting
				// for upload.
				if (!path.equals("") && !path.startsWith("http")) {// 不为空且非http开头的，说明有新图
					JSONObject json = null;
					try {
						if (media.type == 1) {// 图片
							json = uploader.uploadImage(path);
						} else if (media.type == 2) {// 录音
							json = uploader.uploadVoice(path);
						} else if (media.type == 3) {// 附件
							json = uploader.uploadAttachment(path);
						}

						if (json != null && json.has("status") && json.getString("status").equals("1000")) {
							// 上传成功，循环更新
							String url = json.getString("url");
							String mediaId = json.getString("media_id");
							if (simple.itemType == 1) {// 笔记
								String noteContent = simple.content;
								String w320 = "";
								if (media.type == 1) {
									w320 = "!w320.jpg";
								}
								noteContent = fillMediaTemplate(noteContent, "file://" + path, url + w320, mediaId, media.type, media.name, media.length);
								simple.content = noteContent;
							}

							media.media_id = mediaId;
							media.path = url;
						} else {
							// A failed upload still counts as complete when the local file is
							// gone, so a missing file does not block the item forever.
							complete = !(new File(path).exists());
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						complete = !(new File(path).exists());
					}

					// 更新进度
					if (media.type == 1) { // 图片
						picNum--;
					} else if (media.type == 2) { // 录音
						voiceNum--;
					} else if (media.type == 3) { // 附件
						attachmentNum--;
					}

					progressPending += stepRatio;
					if (!handler.hasMessages(msgTick)) {
						handler.sendEmptyMessage(msgTick);
					}
				}
			}
		}

		// 上传封面
		String coverPath = null;
		// The cover comes from categoryData for subType 5001, from subTypeData for itemType 2 with
		// subType 1003, and from typeData for any other itemType 2.
		if (simple != null) {
			int t = simple.subType;
			if (5001 == t) {
				if (simple.categoryData != null) {
					coverPath = simple.categoryData.cover;
				}
			} else if (2 == simple.itemType) {
				if (t == 1003) {
					if (simple.subTypeData != null) {
						coverPath = simple.subTypeData.cover;
					}
				} else if (simple.typeData != null) {
					coverPath = simple.typeData.cover;
				}
			}
		}
		if (!TextUtils.isEmpty(coverPath)) {
			String noteContent = null;
			try {
				JSONObject json = uploader.uploadImage(coverPath);
				if (json.has("status") && json.getString("status").equals("1000")) {
					noteContent = json.getString("url");
				} else {
					complete = !(new File(coverPath).exists());
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				complete = !(new File(coverPath).exists());
			}

			picNum--;
			progressPending += stepRatio;
			if (!handler.hasMessages(msgTick)) {
				handler.sendEmptyMessage(msgTick);
			}

			// A successful cover upload writes the URL back and regenerates dataStr; a cover that
			// fails or returns no URL leaves the item incomplete.
			if (!TextUtils.isEmpty(noteContent)) {
				if (simple.itemType == 2) {
					if (simple.subType == 1003) {
						if (simple.subTypeData != null) {
							simple.subTypeData.cover = noteContent;
							simple.dataStr = simple.subTypeData.getDataStr();
						}
					} else if (simple.typeData != null) {
						simple.typeData.cover = noteContent;
						simple.dataStr = simple.typeData.getDataStr();
					}
				} else if (5001 == simple.subType && simple.categoryData != null) {
					simple.categoryData.cover = noteContent;
					simple.dataStr = simple.categoryData.getDataStr();
				}
			} else {
				// 封面没有上传成功，本条不算完成
				complete = false;
			}

		} else if (simple != null && simple.noteData != null) {
			simple.dataStr = simple.noteData.getDataStr();
		}
		return complete;
	}

	public String fillMediaTemplate(String noteContent, String path, String url, String mediaId, int types, String mediaName, int mediaLenth) {
		if (types == 2) {// 录音
			String noteContent_temp = "<source src=\"" + url + "\" " + "media_id" + "=\"" + mediaId + "\" " + "media_name" + "=\"" + mediaName + "\" " + "length" + "=\"" + mediaLenth + "\" "
					+ "type" + "=\"video/mp3\"/>";
			noteContent = noteContent.replaceAll("<source\\ssrc=\"" + Pattern.quote(path) + "\".*?>", Matcher.quoteReplacement(noteContent_temp));
		} else if (types == 1) {// 图片
			String noteContent_temp = "<img src=\"" + url + "\" " + "media_id" + "=\"" + mediaId + "\"/>";
			noteContent = noteContent.replaceAll("<img\\ssrc=\"" + Pattern.quote(path) + "\".*?>", Matcher.quoteReplacement(noteContent_temp));
		} else if (types == 3) {// 附件
			String noteContent_temp = "< file src=\"" + url + "\" " + "media_id" + "=\"" + mediaId + "\"/>";
			noteContent = noteContent.replaceAll("<file\\ssrc=\"" + Pattern.quote(path) + "\".*?>", Matcher.quoteReplacement(noteContent_temp));
		}

		return noteContent;
	}

	// 去掉本次同步到的笔记中媒体的action字段
	private void clearMediaActions(Context context) {

		// Column 0 is the row id and column 1 is the JSON data; "action" is removed from every
		// media entry, and a row whose JSON fails to parse is skipped silently.
		if (noteIds != null && !noteIds.toString().equals("")) {
			CalendarDatabase cdb = CalendarDatabase.getInstance(context);
			Cursor noteCursor = cdb.queryEventDataById(noteIds.toString());
			if (noteCursor != null && noteCursor.moveToFirst()) {
				do {
					try {
						JSONObject json = new JSONObject(noteCursor.getString(1));
						JSONArray mediaArray = json.getJSONArray("medias");
						JSONObject mediaJson;
						for (int i = 0, length = mediaArray.length(); i < length; i++) {
							mediaJson = mediaArray.getJSONObject(i);
							if (mediaJson.has("action")) {
								mediaJson.remove("action");
							}
						}

						cdb.updateEventData("" + noteCursor.getInt(0), json.toString());
					} catch (Exception e) {
					}
				} while (noteCursor.moveToNext());
			}

			if (noteCursor != null) {
				noteCursor.close();
			}
		}
	}

	private void retryAccountLogin() {
		// The count is incremented before the thread runs, so msgFinish sees it on the next
		// "1004"; codes other than 1000, 1005 or -1 post nothing.
		retryCount += 1;
		new Thread() {
			public void run() {
				super.run();
				int resultCode = AccountHelper.getRemoteUserId(getApplicationContext());
				if (resultCode == 1000) {
					handler.sendEmptyMessage(msgRetryLogin);
				} else if (resultCode == 1005 || resultCode == -1) {
					handler.sendEmptyMessage(msgLoginFail);
				}
			}
		}.start();
	}

	/**
	 * Status 1 means the upload was accepted, and uploading resumes on a pool thread; any other
	 * status finishes the sync with "2003".
	 */
	class SyncTriggerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("status", 0);
			if (type == 1) {
				Executors.newCachedThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						uploadResources();
					}
				});
			} else {
				resultCode = "2003";
				handler.sendEmptyMessage(msgFinish);
			}
		}
	}
}
