/*
 * Turns taps and action-menu choices on calendar entries into screens and operations. Each action
 * is routed by the entry's lineType and subCatId. showActions sets which buttons the shared
 * MultiButtonDialog shows, then maps button indices 1–4 to share, edit, delete and view. Deletion
 * goes either through the system calendar loader or through a confirmation dialog. Confirmed
 * deletes either remove the row or mark it flag 7 for later sync, then notify RefreshManager and
 * the caller's listener.
 */
package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarDataManager;
import cn.ralvitor.ecalendar.common.MultiButtonDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.tools.alarm.AlarmSettingActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRecordActivity;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetialsActivity;
import cn.ralvitor.ecalendar.tools.notice.AddFestivalActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.NoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.task.util.CalendarLoader;
import cn.ralvitor.ecalendar.tools.todo.TodoEditActivity;

import java.util.ArrayList;

public class CalendarItemActionHandler {
	private Activity activity;
	/**
	 * Created once and reused by every showActions call; each call replaces its click listener
	 * with one bound to the new event.
	 */
	private MultiButtonDialog actionDialog;

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object, so the
	 * handler must be built on a thread with a Looper; it is used here only for the delayed
	 * screenshot in shareItem.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}

	};

	public CalendarItemActionHandler(Activity context) {
		actionDialog = new MultiButtonDialog(context);
		activity = context;
	}

	public void onItemClick(final CalendarEvent event) {
		openItem(event);
	}

	/**
	 * Visibility rules: a dataKey containing "preLoadData_" gives (false, true); subCatId 998 or
	 * 999, or a read-only event, gives (false, false); 5017 or 5019 gives (false, true); every
	 * other entry, 1000 included, gives (true, true). dataKey must be non-null, because contains
	 * is called on it first.
	 */
	public void showActions(final CalendarEvent event, final OnItemActionListener listener, final String from) {
		if (event.dataKey.contains("preLoadData_")) {
			actionDialog.setButtonsVisible(false, true);
		}else if (event.subCatId == 999 || event.subCatId == 998 || event.isReadOnly) {
			actionDialog.setButtonsVisible(false, false);
		} else {
			if (event.subCatId == 1000) {
				actionDialog.setButtonsVisible(true, true);
			} else if (event.subCatId == 5019
					 || event.subCatId == 5017) {
				actionDialog.setButtonsVisible(false, true);
			} else {
				actionDialog.setButtonsVisible(true, true);
			}
		}
		actionDialog.setOnButtonClickListener(new MultiButtonDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(int index) {
				// Index 1 shares, 2 edits, 3 deletes and 4 views; any other index does nothing and
				// leaves the dialog open.
				switch (index) {
					case 1:
						shareItem(event);
						actionDialog.cancel();
						break;
					case 2:
						editItem(event);
						actionDialog.cancel();
						break;
					case 3:
						deleteItem(event, listener,from);
						actionDialog.cancel();
						break;
					case 4:
						viewItem(event);
						actionDialog.cancel();
						break;
				}
			}
		});
		actionDialog.show();
	}

	/**
	 * The order of checks decides the target. For example, lineType 2 with subCatId 999 fails the
	 * first test and opens the web festival page, and subCatId 5001 wins over lineType 4.
	 */
	private void openItem(CalendarEvent event) {
		if (event.lineType == 2 && (event.subCatId == 1003
				 || event.subCatId == 1004
				|| event.subCatId == 1005)) {
			Intent intent = new Intent(activity, FestivalDetailActivity.class);
			intent.putExtra("dataId", event.id);
			intent.putExtra("sub_catid", event.subCatId);
			activity.startActivity(intent);
		} else if (event.subCatId == 998 || event.subCatId == 999) {
			Intent festivalIntent = new Intent(activity, FestivalDetailWebActivity.class);
			festivalIntent.putExtra("year", event.originYear);
			festivalIntent.putExtra("month", event.originMonth);
			festivalIntent.putExtra("date", event.originDay);
			festivalIntent.putExtra("dataId", event.id);
			activity.startActivity(festivalIntent);
		} else if (event.subCatId == 5001) {
			Intent intent = new Intent(activity, NoticeDetailActivity.class);
			intent.putExtra("dataId", event.id);
			activity.startActivity(intent);
		} else if (event.lineType == 4) {
			Intent intent = new Intent(activity, TodoEditActivity.class);
			intent.putExtra("id", event.id);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(activity, RecordsDetialsActivity.class);
			intent.putExtra("noteId", event.id);
			intent.putExtra("isSysCalendar", event.isSysCalendar);
			intent.putExtra("sub_catid", event.subCatId);
			intent.putExtra("line_type", event.lineType);
			if (event.isSysCalendar) {
				// The cast assumes every system-calendar event is a RecordItemBean. Its helper is
				// handed over through the static SharedData field rather than the intent.
				SharedData.systemCalendarHelper = ((RecordItemBean) event).systemCalendarBean;
			}
			activity.startActivity(intent);
		}
	}

	public void shareItem(CalendarEvent event) {
		ShareDialog shareDialog = new ShareDialog(activity);
		ArrayList<String> imgs = new ArrayList<>();
		if (5001 != event.subCatId
				&& 2 != event.lineType
				&& 4 != event.lineType) {
			RecordItemBean bean = new RecordItemBean();
			bean.onRingChanged(event.data);
			if (bean.recordBean != null && bean.recordBean.medias != null
					&& bean.recordBean.medias.size() > 0) {
				for (int i = 0; i < bean.recordBean.medias.size(); i++) {
					if (bean.recordBean.medias.get(i).type == 1) {
						imgs.add(bean.recordBean.medias.get(i).path);
					}
				}
			}
		}

		// With at least one image, only the first path is shared. Otherwise a typed text share is
		// built, and the screenshot runnable is queued, so it runs after show() below has already
		// been called.
		if (imgs.size() > 0) {
			shareDialog.shareText(getShareTitle(event),
					getShareDescription(event),
					UiUtils.getShareImageUrl(activity, imgs.get(0), "", true), "");
			shareDialog.setShareDescription(getShareTitle(event));
		} else {
			shareDialog.shareWithType(getShareTitle(event), getShareDescription(event), getShareIcon(event), "");
			shareDialog.setShareDescription(getShareTitle(event));
			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ScreenshotUtil.captureActivity(activity);
				}
			}, 100L);
		}

		shareDialog.setShareType(event.id);
		shareDialog.setImagePath(event.sid);
		shareDialog.markStatsSecondary();
		shareDialog.show();
	}

	private String getShareTitle(CalendarEvent event) {
		String title = activity.getString(R.string.records_detail_share_title);
		String time = NotebookTextUtil.formatDate(event.syear, event.smonth,
				event.sdate,event.isNormal==1,false)
				+ NotebookTextUtil.formatTime(event.shour, event.sminute);
		// Example: lineType 4 with an empty title and note "Buy milk" gives the share prefix, the
		// formatted start date and time, then " Buy milk". lineType 1 and subCatId 8002 give just
		// the title or note. lineType 8 above 8001 (other than 8002) gives the prefix alone.
		return (event.lineType == 8 ?
				(event.subCatId == 8002 ?
						(TextUtils.isEmpty(event.title) ?
								event.note : event.title) :
						event.subCatId <= 8001 ?
								title+ time + " "+
										(TextUtils.isEmpty(event.title) ?
												event.note : event.title) : title) :
				event.lineType == 1 ?
						(TextUtils.isEmpty(event.title) ?
								event.note : event.title) :
						title+ time + " "+ (TextUtils
								.isEmpty(event.title) ?
								event.note : event.title));
	}

	private String getShareDescription(CalendarEvent event) {
		// Plain notes (lineType 1) and lineType 8 with subCatId 8002 get the note description;
		// everything else gets the UGC description.
		return ((event.lineType == 1) ?
				activity.getString(R.string.note_share_desc) :
				(event.lineType == 8) ?
						(event.subCatId == 8002 ?
								activity.getString(R.string.note_share_desc) :
								activity.getString(R.string.share_ugc_desc)) :
						activity.getString(R.string.share_ugc_desc));
	}

	/**
	 * Icon choice: lineType 1 and 8002 keep share_note; lineType 8 at or below 8001 gets
	 * share_calendar; lineType 8 above 8001 gets 0; lineType 4 gets share_todo; any other line
	 * type gets share_calendar.
	 */
	private int getShareIcon(CalendarEvent event) {
		int imgRes = R.drawable.share_note;
		if (event.lineType == 8) {
			if (event.subCatId != 8002) {
				imgRes = event.subCatId <= 8001 ?
						R.drawable.share_calendar : 0;
			}
		} else if (event.lineType != 1) {
			imgRes = (event.lineType == 4) ? R.drawable.share_todo :
					R.drawable.share_calendar;
		}

		return imgRes;
	}

	public void viewItem(CalendarEvent event) {
		openItem(event);
	}

	public void editItem(CalendarEvent event) {
		// Alarm entries are checked before line types, so a 5001 entry opens the alarm screen
		// whatever its lineType.
		if (5001 == event.subCatId) {
			Intent intent = new Intent(activity, AlarmSettingActivity.class);
			intent.putExtra("alarmId", event.id);
			activity.startActivity(intent);
		} else if (2 == event.lineType) {
			Intent intent = new Intent(activity, AddFestivalActivity.class);
			intent.putExtra("catid", event.id);
			intent.putExtra("sub_catid", event.subCatId);
			activity.startActivity(intent);
		} else if (4 == event.lineType) {
			Intent intent = new Intent(activity, TodoEditActivity.class);
			intent.putExtra("id", event.id);
			activity.startActivity(intent);
		} else if (1 == event.lineType) {
			// Notes whose content holds the full-format marker only raise a toast and are not
			// edited. content must be non-null for lineType 1.
			if (event.content.contains("jallalor-format='full'")) {
				UiUtils.showToast((Context) activity, R.string.notice_cannotedit);
			} else {
				Intent intent = new Intent(activity, AddRichNoteActivity.class);
				intent.putExtra("noteId", event.id);
				activity.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(activity, AddRecordActivity.class);
			intent.putExtra("beanId", event.id);
			// subCatId 8002 opens the record editor with type 0 and all other records with type 1.
			if (event.subCatId == 8002) {
				intent.putExtra("type", 0);
			} else {
				intent.putExtra("type", 1);
			}

			if (event.isSysCalendar) {
				RecordItemBean bean = (RecordItemBean) event;
				SharedData.systemCalendarHelper = bean.systemCalendarBean;
				intent.putExtra("isSysCalendar", event.isSysCalendar);
				intent.putExtra("startMillis",
						bean.systemCalendarBean.startMillis);
				// Putting "type" again replaces the earlier extra, so system-calendar events
				// always edit as type 1, even when subCatId is 8002.
				intent.putExtra("type", 1);
				intent.putExtra("eventId",
						bean.systemCalendarBean.eventId);
			}

			activity.startActivity(intent);
		}
	}

	public void deleteItem(final CalendarEvent event, final OnItemActionListener listener, final String from) {
		// System-calendar records are deleted without confirmation. The callback clears the data
		// cache, tells the listener, and notifies RefreshManager with the event's current flag
		// rather than 7.
		if (event.lineType == 8 && event.isSysCalendar) {
			try {
				RecordItemBean bean = (RecordItemBean) event;
				CalendarLoader cl = new CalendarLoader(activity);
				cl.deleteSystemEvent(bean.systemCalendarBean, new Runnable() {
					@Override
					public void run() {
						CalendarDataManager.clearCache();
						if (listener != null)
							listener.onSelected(event);

						RefreshManager.getInstance(ApplicationManager.appContext).notifyChange(event.id, event.flag, event.lineType, event.subCatId);
					}
				});
				// Sits inside the try, so the dialog stays open if the cast or the loader throws.
				actionDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			NoticeDialog ad = new NoticeDialog(activity);
			ad.setTitle(R.string.notice);
			// The listener is told only after the user confirms; cancelling does nothing.
			ad.setPositiveButton(activity.getString(R.string.delete), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removeItem(event,from);
					if (listener != null)
						listener.onSelected(event);
				}
			});
			ad.setMessageText(activity.getResources().getString(R.string.isDel));
			ad.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null);
			ad.show();

		}
	}

	/**
	 * The row is hard-deleted only when the event has no sid and the stored row has none either.
	 * Otherwise it is kept with flag 7 and isSyn 0. Either way RefreshManager is notified with
	 * flag 7 and the caller's from tag.
	 */
	private void removeItem(CalendarEvent event, String from) {
		CalendarDatabase db = CalendarDatabase.getInstance(activity);
		if (TextUtils.isEmpty(event.sid) && isCityNameEmpty(event.id)) {
			db.deleteEvent(event.id);
		} else {
			event.flag = 7;
			event.isSyn = 0;
			db.updateEventFlagSync(event.id, event.flag, event.isSyn, true);
		}

		RefreshManager.getInstance(activity).notifyChangeWithText(event.id, 7,  event.lineType, event.subCatId, false,from);
	}

	/**
	 * Reads the stored sid for the given id; returns true when it is null or empty.
	 */
	private boolean isCityNameEmpty(int event) {
		String sid = CalendarDatabase.getInstance(activity).getSidById(event);
		return TextUtils.isEmpty(sid);
	}

	/**
	 * Called after a delete has been carried out or confirmed, receiving the affected event.
	 */
	public interface OnItemActionListener {
		public void onSelected(CalendarEvent event);
	}
}
