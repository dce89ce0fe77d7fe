/*
 * Shows one notebook entry per home-screen widget instance. onReceive routes by action string.
 * Deleting an instance drops its stored preference. The broad refresh actions send one UPDATE
 * broadcast per instance of this provider, and UPDATE calls updateWidget. updateWidget reads the
 * instance's "note"+id preference, fills a NoteContent through loadNote and builds a fresh
 * RemoteViews. When locking is enabled, it shows a placeholder instead of the note. A remote image
 * that finishes loading sends UPDATE again, so the widget is redrawn.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.settings.ConfigureNote2x2Activity;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetialsActivity;
import cn.ralvitor.eloader.image.ETNetImageView;

import com.analytics.agent.AnalyticsTracker;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Widget_Note2x2 extends AppWidgetProvider {
	/**
	 * Created lazily by whichever of onReceive or updateWidget runs first; both null-check it, so
	 * updateWidget can also be called directly.
	 */
	CalendarPreferences prefManager;
	/**
	 * Replaced at the start of every updateWidget call, so no view state carries over between
	 * redraws.
	 */
	private RemoteViews remoteViews = null;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each instance gets its own UPDATE broadcast instead of being drawn here, so all drawing
		// goes through the UPDATE branch of onReceive.
		for (int i = 0; i < appWidgetIds.length; i++) { // 遍历各个实例
			Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class still dispatches the standard widget actions, for example the system
		// update action to onUpdate, before the custom actions below are checked.
		super.onReceive(context, intent);
		String strAction = intent.getAction();

		if (prefManager == null) {
			prefManager = CalendarPreferences.getInstance(context);
		}

		if (strAction.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			// The id extra is read as a generic object and parsed from its string form. Removing
			// "note"+id discards the background and note choice stored for that instance.
			int appWidgetId = Integer.valueOf(intent.getExtras().get(AppWidgetManager.EXTRA_APPWIDGET_ID).toString());
			prefManager.removePreference("note" + appWidgetId);

		} else if (strAction.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETNOTE2X2_STARTDIALOG")) {
			AnalyticsTracker.trackEvent(context, "ss_widget", "note2x2");
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE")) {
			// -11 marks a broadcast without an instance id; such broadcasts are ignored.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -11);
			if (appWidgetId != -11) {
				updateWidget(context, appWidgetId);
			}
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETNOTE2X2_STARTSEEDETAIL")) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -11);
			String st = prefManager.getStringByKey("note" + appWidgetId);
			if (TextUtils.isEmpty(st)) {
				updateWidget(context, appWidgetId);
			}
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_CC_ETOUC_CALENDAR_WIDGET_UPDATE")
				|| strAction.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA")
				|| strAction.equals("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ACTION_NOTEBOOKWIDGET_DBCHANGED")
				|| strAction.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.ENCRYPT")) {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context, Widget_Note2x2.class);
			// Covers every instance of this provider currently placed on the home screen, so any
			// of these four actions refreshes all of them.
			int[] appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);

			for (int appWidgetID : appWidgetIds) {
				Intent mintent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
				mintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetID);
				context.sendBroadcast(mintent);
			}
		} else if (strAction.equals("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.ENCRYPT_DIALOG")){
			Intent intent1 = new Intent(context,Widget_Note_Dialog.class);
			// Needed because the activity is started from a receiver context, not from an
			// activity.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		}

	}

	void updateWidget(final Context context, final int appWidgetId) {
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_note_2_2);
		if (prefManager == null) {
			prefManager = CalendarPreferences.getInstance(context);
		}
		CalendarSettings setting = CalendarSettings.getInstance(context);
		// The stored value packs the background index into its first character and the note id
		// into the rest. For example, "3127" gives bg 3 and noteId 127. An empty value leaves the
		// widget untouched.
		String st = prefManager.getStringByKey("note" + appWidgetId);
		if (TextUtils.isEmpty(st))
			return;
		int bg = 1;
		int noteId = -1;
		try {
			String bgStr = st.substring(0, 1);
			String ids = st.substring(1, st.length());
			// Ids of 15 or more characters are not parsed and noteId stays -1. If parsing the id
			// throws, the catch also skips the bg parse, so bg stays 1.
			if (ids.length() < 15) {
				noteId = Integer.valueOf(ids);
			}
			bg = Integer.valueOf(bgStr);
		} catch (Exception e) {
		}

		// Values outside 1–5 set no image, so the layout's own background stays.
		if (bg == 1) {
			remoteViews.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_1);
		} else if (bg == 2) {
			remoteViews.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_2);
		} else if (bg == 3) {
			remoteViews.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_3);
		} else if (bg == 4) {
			remoteViews.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_4);
		} else if (bg == 5) {
			remoteViews.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_5);
		}

		// isExist is false when noteId is -1 or the query finds no active row; the "deleted" texts
		// below then apply.
		final NoteContent nc = new NoteContent();
		// 查询并载入记事数据
		boolean isExist = loadNote(context, noteId, nc);

		// 判断是否需要进行隐私输入之后查看
		boolean isEncrypt = false;
		// Either the lock manager being enabled or a non-empty getSearchHistory() setting switches
		// the widget to the placeholder view.
		if (ApplicationManager.getInstance().getLockedManager().isLockEnabled() || !TextUtils.isEmpty(setting.getSearchHistory())) {
			isEncrypt = true;
		}

		if (isEncrypt) {
			// 显示加密提示，去除点击事件
			remoteViews.setTextViewText(R.id.tv_widgetnote2x2_title, context.getString(R.string.str_has_encrypt));
			remoteViews.setViewVisibility(R.id.tv_widgetnote2x2_content, View.VISIBLE);
			remoteViews.setTextViewText(R.id.tv_widgetnote2x2_content, context.getString(R.string.str_has_encrypt_content));
			remoteViews.setViewVisibility(R.id.img_widgetnote2x2_first, View.GONE);
			remoteViews.setViewVisibility(R.id.img_widgetnote2x2_two, View.GONE);
			remoteViews.setOnClickPendingIntent(R.id.ll_widgetnote2x2_main, null);
		} else {
			if (isExist) {
				// 填入标题、内容
				remoteViews.setTextViewText(R.id.tv_widgetnote2x2_title, nc.title);
				// Content that is empty or only whitespace hides the text view instead of showing
				// a blank area.
				if (TextUtils.isEmpty(nc.content) || TextUtils.isEmpty(nc.content.trim())) {
					remoteViews.setViewVisibility(R.id.tv_widgetnote2x2_content, View.GONE);
				} else {
					remoteViews.setViewVisibility(R.id.tv_widgetnote2x2_content, View.VISIBLE);
					remoteViews.setTextViewText(R.id.tv_widgetnote2x2_content, nc.content);
				}

				// 显示语音图片
				if (nc.voiceCount <= 0) {
					remoteViews.setViewVisibility(R.id.tv_widgetnote2x2_voice, View.GONE);
				} else {
					remoteViews.setViewVisibility(R.id.tv_widgetnote2x2_voice, View.VISIBLE);
				}

				// 显示图片1、图片2 隐藏也需要处理
				if (nc.imageCount > 0) {
					remoteViews.setViewVisibility(R.id.ll_widgetnote2x2_img, View.VISIBLE);

					// One third of the screen width in pixels, for example 1080 / 3 = 360. It sets
					// both the cache lookup size and the network view's size.
					int imageSize = context.getResources().getDisplayMetrics().widthPixels / 3;

					if (!TextUtils.isEmpty(nc.firstImagePath)) {
						remoteViews.setViewVisibility(R.id.img_widgetnote2x2_first, View.VISIBLE);
						String firstPath = ImageCacheManager.getInstance(context).getCachedPath(nc.firstImagePath, imageSize);

						// getCachedPath's result decides the branch: anything starting with "http"
						// or "ftp" is fetched, and anything else is treated as a local file path.
						if (firstPath.startsWith("http") || firstPath.startsWith("ftp")) {
							// 网络图片，加载完成后重新刷新小部件
							ETNetworkImageView imgView = new ETNetworkImageView(context);
							imgView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
							// The view is never added to the RemoteViews. Loading only serves to
							// re-send UPDATE for this instance on success, so updateWidget runs
							// again. Until then, and after a failure, the slot stays visible with
							// no image set.
							imgView.loadImage(firstPath, -1, new ETNetImageView.OnImageLoadListener() {
								@Override
								public void onLoadSuccess(ETNetImageView view) {
									Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
									intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
									context.sendBroadcast(intent);
								}

								@Override
								public void onLoadFailed(ETNetImageView view, String imageUrl) {
								}
							});
						} else {
							// 本地图片

							Uri uri = Uri.fromFile(new File(firstPath));
							// RemoteViews calls ImageView.setImageURI in the host process with
							// this file URI.
							remoteViews.setUri(R.id.img_widgetnote2x2_first, "setImageURI", uri);
						}
					} else {
						remoteViews.setViewVisibility(R.id.img_widgetnote2x2_first, View.GONE);
					}

					if (!TextUtils.isEmpty(nc.secondImagePath)) {
						remoteViews.setViewVisibility(R.id.img_widgetnote2x2_two, View.VISIBLE);
						String secondPath = ImageCacheManager.getInstance(context).getCachedPath(nc.secondImagePath, imageSize);

						if (secondPath.startsWith("http") || secondPath.startsWith("ftp")) {
							// 网络图片，加载完成后重新刷新小部件
							ETNetworkImageView imgView = new ETNetworkImageView(context);
							imgView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
							// Same reload-on-success path as the first image, for the second slot.
							imgView.loadImage(secondPath, -1, new ETNetImageView.OnImageLoadListener() {

								@Override
								public void onLoadSuccess(ETNetImageView view) {
									Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
									intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
									context.sendBroadcast(intent);
								}

								@Override
								public void onLoadFailed(ETNetImageView view, String imageUrl) {
								}
							});
						} else {
							// 本地图片
							Uri uri = Uri.fromFile(new File(secondPath));
							remoteViews.setUri(R.id.img_widgetnote2x2_two, "setImageURI", uri);
						}

					} else {
						remoteViews.setViewVisibility(R.id.img_widgetnote2x2_two, View.GONE);
					}
				} else {
					// 隐藏图片 虚界面
					remoteViews.setViewVisibility(R.id.ll_widgetnote2x2_img, View.GONE);
					remoteViews.setViewVisibility(R.id.img_widgetnote2x2_first, View.GONE);
					remoteViews.setViewVisibility(R.id.img_widgetnote2x2_two, View.GONE);
				}
			} else {
				// 数据 已经被删掉 不存在
				remoteViews.setTextViewText(R.id.tv_widgetnote2x2_title, context.getString(R.string.haveDel));
				remoteViews.setViewVisibility(R.id.tv_widgetnote2x2_content, View.VISIBLE);
				remoteViews.setTextViewText(R.id.tv_widgetnote2x2_content,
						context.getString(R.string.widget_note2x2_delete_content));
				remoteViews.setViewVisibility(R.id.img_widgetnote2x2_first, View.GONE);
				remoteViews.setViewVisibility(R.id.img_widgetnote2x2_two, View.GONE);
			}

			// Set in both the found and the deleted case. noteId is passed as parsed, including
			// -1.
			Intent nscIntent = new Intent(context, RecordsDetialsActivity.class);
			nscIntent.putExtra("noteId", noteId);
			nscIntent.putExtra("isComeRemind", true);
			nscIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The action is unique per call, so this PendingIntent, with request code 0 and flags
			// 0, does not match an earlier one and its current extras are used.
			nscIntent.setAction("note2x2" + System.currentTimeMillis());
			PendingIntent nscPendingIntent = PendingIntent.getActivity(context,
					0, nscIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.ll_widgetnote2x2_main,
					nscPendingIntent);
		}

		// Wired in every branch, including the placeholder view, so the settings button always
		// works. It carries the current note id, instance id and background.
		Intent cIntent = new Intent(context, ConfigureNote2x2Activity.class);
		cIntent.putExtra("noteId", noteId);
		cIntent.putExtra("widgetID", appWidgetId);
		cIntent.putExtra("bg", bg);
		cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Made unique for the same reason as the detail intent's action.
		cIntent.setAction("note2x" + System.currentTimeMillis());

		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, cIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.bt_widgetnote2x2_set, configPendingIntent);
		// Replaces the whole view of this one instance with the views built above.
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);

	}

	/**
	 * 查询加载记事数据
	 */
	private boolean loadNote(Context context, int _id, NoteContent noteData) {
		// 载入当前操作的记事的数据
		int type = 0;
		// create_date is used only when the title is empty, to derive a default title through
		// getSubCatName.
		int create_date = 0;
		String titleText = "";
		String noteText = "";
		String extraStr = "";

		// Becomes true only when the id is not -1 and the query returns at least one row; noteData
		// is filled only in that case.
		boolean isExist = false;

		CalendarDatabase db = CalendarDatabase.getInstance(context);
		Cursor cursor = null;
		if (_id != -1) {
			cursor = db.queryActiveEventById(_id);
		}
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				// Columns are read by fixed position (5, 28, 6, 7, 25), so they depend on the
				// column order of queryActiveEventById's result.
				type = cursor.getInt(5);
				create_date = cursor.getInt(28);
				titleText = cursor.getString(6);
				noteText = cursor.getString(7);
				extraStr = cursor.getString(25);
			}
			cursor.close();

			isExist = true;
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}

		// 载入ExtraStr字段里的媒体数据
		if (isExist) {
			// For type 1, column 7 becomes the title and column 6 is converted with
			// convertNoteText into the content.
			if (type == 1) {
				noteData.title = noteText;
				noteData.content = UiUtils.convertNoteText(titleText);
			} else {
				noteData.title = titleText;
				noteData.content = noteText;
			}

			// extraStr is JSON holding a "medias" array. A media entry without "type" counts as an
			// image. Every non-empty image path is counted, but only the first two are kept. For
			// example, three images and one voice give imageCount 3, voiceCount 1 and two stored
			// paths. A parse error ends the loop with the counts reached so far.
			int mediaLen = 0;
			try {
				if (!TextUtils.isEmpty(extraStr)) {
					JSONObject mDataJb = new JSONObject(extraStr);
					JSONArray mJa = mDataJb.optJSONArray("medias");
					if (null != mJa) {
						mediaLen = mJa.length();
					}

					for (int i = 0; i < mediaLen; i++) {
						JSONObject tMediaJo = mJa.getJSONObject(i);
						String path = tMediaJo.optString("path", "");
						int mediaType = tMediaJo.optInt("type", 1);
						if (mediaType == 1) { // 图片
							if (!TextUtils.isEmpty(path)) {
								noteData.imageCount++;
								if (noteData.imageCount == 1) {
									noteData.firstImagePath = path;
								} else if (noteData.imageCount == 2) {
									noteData.secondImagePath = path;
								}
							}
						} else if (mediaType == 2) { // 语音
							if (!TextUtils.isEmpty(path)) {
								noteData.voiceCount++;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 处理标题信息
			if (TextUtils.isEmpty(noteData.title)) { // 无标题，则取默认标题
				noteData.title = UiUtils.getSubCatName(context, create_date);
			}
			if (TextUtils.isEmpty(noteData.content)) { // 无内容，则将标题作为内容，无标题
				noteData.content = noteData.title;
				noteData.title = "";
			}

			if (TextUtils.isEmpty(noteData.title)) {
				if (noteData.voiceCount <= 0 && noteData.imageCount > 0) {// 图片类（仅含有图片）
					noteData.title = context.getString(R.string.picNote);
				} else if (noteData.voiceCount > 0 && noteData.imageCount <= 0) {
					noteData.title = context.getString(R.string.voiceNote);
				} else {
					noteData.title = context.getString(R.string.notitleNote);
				}
			}
		}
		return isExist;
	}

	/**
	 * Holds the display data for one redraw; updateWidget creates a new instance each time, so the
	 * counters start from zero.
	 */
	class NoteContent {

		String title = "";

		String content = "";

		String firstImagePath = "", secondImagePath = "";

		int imageCount = 0, voiceCount = 0;

	}
}
