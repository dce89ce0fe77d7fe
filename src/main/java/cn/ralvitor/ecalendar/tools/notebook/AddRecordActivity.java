/*
 * Screen for creating or editing a notebook record, or, when the intent sets isSysCalendar, an
 * event of the system calendar, with text, start and end time, notice, repeat, pictures, one voice
 * clip, contacts and a place. onCreate reads the intent, binds the views and registers on
 * EventBus. The first resize where both heights are positive posts message 2010, which sizes the
 * content box and calls loadRecordData to fill recordData and dataRecord from a preload bean, a
 * database row, defaults or the CalendarLoader callbacks. UI refreshes go through the Handler's
 * message codes, so the worker thread's picture results are applied on the main thread in posting
 * order. Pickers share one containerLayout: pendingAction defers opening one until the keyboard
 * hides, and pendingPopup records which one is open. Saving derives notice, stop and end times and
 * media lists, then compares buildSignature() with the baseline taken at load so unchanged edits
 * are not written.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.bean.DateSelectData;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.CalendarDataManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EGuideDataFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.NoticeTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.event.StateFlag;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.RecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.PeopleItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.Peoples;
import cn.ralvitor.ecalendar.refactoring.bean.data.PlaceItem;
import cn.ralvitor.ecalendar.tools.life.LifePublishRelativeLayout;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.tools.record.EventTag;
import cn.ralvitor.ecalendar.tools.task.SelectContactActivity;
import cn.ralvitor.ecalendar.tools.task.picker.TaskDatePickerView;
import cn.ralvitor.ecalendar.tools.task.util.CalendarEventHelper;
import cn.ralvitor.ecalendar.tools.task.util.CalendarInfo;
import cn.ralvitor.ecalendar.tools.task.util.CalendarLoader;
import cn.ralvitor.ecalendar.tools.task.util.CalendarQueryCallback;
import cn.ralvitor.ecalendar.tools.task.util.ReminderManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses isAlive, appManager, hasPreload, preloadData, guideId, close() and setTheme, which it
 * inherits from EGuideDataFragmentActivity.
 */
public class AddRecordActivity extends EGuideDataFragmentActivity {
   private ETIconButtonTextView backButton;
   private RelativeLayout titleLayout;
   private EditText titleEditText;
   private EditText contentEditText;
   private ImageView imageButton;
   private ImageView voiceButton;
   private ImageView peopleButton;
   private ImageView addressButton;
   private RelativeLayout groupLayout;
   private TextView groupText;
   private ETIconButtonTextView okButton;
   private LinearLayout peopleListLayout;
   private RelativeLayout timeLayout;
   private LinearLayout timeRecordsLayout;
   private TextView timeRecordsText1;
   private TextView timeRecordsText2;
   private LinearLayout startTimeLayout;
   private LinearLayout endTimeLayout;
   private LinearLayout startEndLayout;
   private TextView startDateText;
   private TextView startTimeText;
   private TextView endDateText;
   private TextView endTimeText;
   private RelativeLayout noticeLayout;
   private NoticeTextView noticeText;
   private RelativeLayout replyLayout;
   private TextView replyText;
   private RelativeLayout picturesLayout;
   private RelativeLayout voiceLayout;
   private RelativeLayout peopleLayout;
   private RelativeLayout addressShowLayout;
   private TextView addressNameText;
   private TextView addressDetailText;
   private Button deleteAddressButton;
   private LinearLayout containerLayout;
   private FrameLayout transparentLayer;
   private PicturesView picturesView;
   private TaskDatePickerView datePickerView;
   private RepeatSettingView repeatPicker;
   private NoticeSelectedView noticePicker;
   /**
    * Snapshot handed to TaskDatePickerView in showCalendarPicker. onDatePicked parses the picker's
    * JSON back into it and then copies its start fields into recordData, so it is null until a
    * picker has been shown.
    */
   private DateSelectData currentDate;
   /**
    * True when the record has an explicit end time. updateTimeViews uses it to choose the
    * start/end pair over the single time row, and on save it decides whether dataRecord.end_date
    * is kept (converted if needed) or zeroed.
    */
   private boolean hasEndTime;
   // the last entry is always an empty placeholder used for the "add" cell
   private ArrayList<String> picturePaths;
   /**
    * address and placeName come from the address picker (request 1003) or a loaded record.
    * updateAddressView shows the place row when either is non-empty, and buildPlace packs them
    * with latitude and longitude into the saved PlaceItem.
    */
   private String address;
   private String placeName;
   private String latitude;
   private String longitude;
   /**
    * Contact data saved with the record. It stays index-aligned with peoples, which has one extra
    * trailing add cell, so onDeleteClick can remove the same position from both lists.
    */
   private ArrayList<PeopleItem> peopleItems;
   /**
    * Display list for PeoplesView: one entry per contact with a decoded photo bitmap, followed by
    * a final entry of type 3. peoples.size() - 1 is therefore the number of contacts, and 0 means
    * only the add cell is left.
    */
   private ArrayList<Peoples> peoples;
   /**
    * Raw array returned by SelectContactActivity under request 1002. Message 2004 rebuilds
    * peopleItems and peoples from it. If the returned string fails to parse, the previous array is
    * kept and rendered again.
    */
   public JSONArray contactsJson;
   /**
    * Main record being edited: title, note, start fields syear to sminute, notice fields nyear to
    * nminute, advance in seconds, cycle, cycleWeek, isRing and isNormal. It is written through
    * CalendarDatabase, or through CalendarLoader for system events.
    */
   private RecordBean recordData;
   /**
    * Extra data kept inside the record: end_date, stop_date, is_allday, advances, medias, peoples
    * and place. Saving attaches it as recordData.dataBean and recordBean and serializes it with
    * getRecordDataStr. updateRecordView swaps in a loaded record's own dataBean.
    */
   private DataRecordBean dataRecord;
   /**
    * Set by the resize listener: a shrinking root height counts as the keyboard appearing. Click
    * handlers read it to decide between opening a picker now and deferring it through
    * pendingAction.
    */
   private boolean keyboardVisible;
   private Context context;
   /**
    * Notebook group id. -1 shows the default group name. When a group comes from the intent or
    * from NoteBookGroupActivity, it is also stored as CalendarPreferences' last selected group.
    */
   private int catId;
   private CalendarDatabase dataManager;
   /**
    * Chooses insert (flag 5) or update (flag 6) on save, and whether an unchanged signature skips
    * the write. It is cleared only when an existing beanId is loaded.
    */
   private boolean isNewRecord;
   /**
    * Baseline from recordData.buildSignature() taken when a record is loaded. A save whose rebuilt
    * signature equals it is reported as unmodified. It stays empty for new records, so new records
    * are not compared.
    */
   private String originalSignature;
   /**
    * Read from the intent extra "type", default 1. Type 0 shows the title field and saves with
    * subCatId 8002, with notice and repeat rows hidden by default. Types 1 and 2 save as 8001 and
    * start one hour ahead by default.
    */
   private int recordType;
   /**
    * Makes the content min-height calculation, and the 2010 message that loads the data, run only
    * once, on the first resize with two positive heights.
    */
   private boolean needSetHeight;
   private CalendarLoader calendarLoader;
   /**
    * When true the screen edits the system calendar event given by eventId. Data arrives through
    * CalendarLoader callbacks, OK calls updateExistingRecord, and the group, notice and repeat
    * rows only show tips.
    */
   private boolean isSysCalendar;
   /**
    * Calendars collected by onQueryResult. Message 2011 picks the one whose id matches the event's
    * calendarId, or the first one when none matches.
    */
   private ArrayList<CalendarInfo> calendars;
   /**
    * System event id and instance start passed to CalendarLoader.queryEvent. Both default to -1
    * when the intent lacks them.
    */
   private long eventId;
   private long startMillis;
   /**
    * Reminder built from the loaded system event in message 2011. updateExistingRecord copies its
    * calendar id and account into the new reminder and passes both reminders to updateEvent.
    */
   private ReminderManager lastReminder;
   /**
    * Created at the first date conversion that needs it and reused after that.
    */
   private CnNongLiManager nongliManager;
   /**
    * True while the recording fragment is attached. Most clicks, picture and contact callbacks and
    * the back key check it first, and show a tip or the stop dialog instead of acting.
    */
   private boolean isVoiceRecording;
   /**
    * Local file of the attached voice clip, empty when there is none. It is saved as media type 2,
    * and its file is deleted from disk when the clip is replaced or removed.
    */
   private String voicePath;
   private String voiceName;
   private FragmentManager fragmentManager;
   /**
    * Created on demand by toggleVoiceFragment and set back to null when it is hidden, so every
    * caller null-checks it.
    */
   private AudioRecordFragment voiceRecordFragment;
   private RecordVoicePlayView voicePlayView;
   /**
    * The listeners below are built once in the constructor and attached to each new picker or list
    * view, so they always act on this activity's current fields.
    */
   private PicturesView.PicturesListener picturesListener;
   private PeoplesView.PeoplesListener peoplesListener;
   private RepeatSettingView.RepeatSettingCallback repeatListener;
   private NoticeSelectedView.NoticeSelectListener noticeListener;
   private TaskDatePickerView.PickerResultCallback datePickerCallback;
   private CalendarQueryCallback calendarListener;
   private RecordVoicePlayView.RecordVoicePlayListener voicePlayListener;
   private AudioRecordFragment.RecordListener voiceRecordListener;

   /**
    * Sets field defaults and builds every listener and the Handler. Nothing here touches a view,
    * so the views can be bound later in initViews.
    */
   public AddRecordActivity() {
      this.currentDate = null;
      this.hasEndTime = false;
      this.picturePaths = new ArrayList<>();
      this.address = "";
      this.placeName = "";
      this.latitude = "";
      this.longitude = "";
      this.peopleItems = new ArrayList<>();
      this.peoples = new ArrayList<>();
      this.contactsJson = new JSONArray();
      this.recordData = new RecordBean();
      this.dataRecord = new DataRecordBean();
      this.keyboardVisible = false;
      this.catId = -1;
      this.isNewRecord = true;
      this.originalSignature = "";
      this.recordType = 0;
      this.needSetHeight = true;
      this.isSysCalendar = false;
      this.calendars = new ArrayList<>();
      this.isVoiceRecording = false;
      this.voicePath = "";
      this.voiceName = "";
      this.picturesListener = new PicturesView.PicturesListener() {
         @Override
         public void onPictureOperate(String path, ImageItemView itemView, int position) {
            if(AddRecordActivity.this.picturePaths != null) {
               AddRecordActivity.this.picturePaths.remove(position);
               if(AddRecordActivity.this.picturePaths.size() - 1 <= 0) {
                  AddRecordActivity.this.handler.sendEmptyMessage(2003);
               }
            }
         }

         @Override
         public void onPictureDelete(String path, ImageItemView itemView) {
            if(AddRecordActivity.this.isVoiceRecording) {
               UiUtils.showToast(AddRecordActivity.this.context, R.string.add_record_voice_tip);
            } else {
               AddRecordActivity.this.openPictureSelector(TextUtils.isEmpty(path), path);
            }
         }
      };
      this.peoplesListener = new PeoplesView.PeoplesListener() {
         @Override
         public void onDeleteClick(int position) {
            // Removes the same index from both lists, which relies on their alignment. When only
            // the add cell is left (peoples.size() - 1 <= 0), message 2005 hides the people row.
            AddRecordActivity.this.peopleItems.remove(position);
            AddRecordActivity.this.peoples.remove(position);
            if(AddRecordActivity.this.peoples.size() - 1 <= 0) {
               AddRecordActivity.this.handler.sendEmptyMessage(2005);
            }
         }

         @Override
         public void onAddClick() {
            if(AddRecordActivity.this.isVoiceRecording) {
               UiUtils.showToast(AddRecordActivity.this.context, R.string.add_record_voice_tip);
            } else {
               AddRecordActivity.this.selectContact();
            }
         }
      };
      this.repeatListener = new RepeatSettingView.RepeatSettingCallback() {
         @Override
         public void onConfirm(long stopDate, int cycle, int cycleWeek) {
            AddRecordActivity.this.recordData.cycle = cycle;
            AddRecordActivity.this.recordData.cycleWeek = cycleWeek;
            AddRecordActivity.this.dataRecord.stop_date = stopDate;
            AddRecordActivity.this.handler.sendEmptyMessage(2009);
         }

         @Override
         public void onClose() {
            AddRecordActivity.this.handler.sendEmptyMessage(2009);
         }
      };
      this.noticeListener = new NoticeSelectedView.NoticeSelectListener() {
         @Override
         public void onAllDayTimeSelected(long advance) {
            if(advance < 0L) {
               AddRecordActivity.this.recordData.isRing = 0;
            } else {
               AddRecordActivity.this.recordData.isRing = 2;
            }
            AddRecordActivity.this.dataRecord.advances = new long[]{0L};
            AddRecordActivity.this.recordData.advance = advance;
            AddRecordActivity.this.handler.sendEmptyMessage(2008);
         }

         @Override
         public void onReminderSelected(long[] advances) {
            if(advances.length <= 0) {
               AddRecordActivity.this.dataRecord.advances = new long[]{0L};
               AddRecordActivity.this.recordData.isRing = 0;
            } else {
               AddRecordActivity.this.dataRecord.advances = advances;
               AddRecordActivity.this.recordData.isRing = 2;
            }
            AddRecordActivity.this.recordData.advance = 0L;
            AddRecordActivity.this.handler.sendEmptyMessage(2008);
         }

         @Override
         public void onCancel() {
            AddRecordActivity.this.handler.sendEmptyMessage(2008);
         }
      };
      this.datePickerCallback = new TaskDatePickerView.PickerResultCallback() {
         @Override
         public void onResult(int result, Intent intent) {
            if(result == 1) {
               String returnMsg = intent.getStringExtra("returnMsg");
               AddRecordActivity.this.onDatePicked(returnMsg, intent.getBooleanExtra("isEndDateTimeSelected", false));
            } else if(result == 0) {
               AddRecordActivity.this.showCalendarPicker(false);
            }
         }
      };
      this.calendarListener = new CalendarQueryCallback() {
         @Override
         public void onCanModifyResult(Cursor cursor, boolean success) {}

         @Override
         public void onQueryResult(Cursor cursor) {
            if(cursor != null) {
               try {
                  if(cursor.getCount() >= 1) {
                     int idIndex = cursor.getColumnIndexOrThrow("_id");
                     int displayNameIndex = cursor.getColumnIndexOrThrow("calendar_displayName");
                     int colorIndex = cursor.getColumnIndexOrThrow("calendar_color");
                     int visibleIndex = cursor.getColumnIndexOrThrow("visible");
                     int ownerAccountIndex = cursor.getColumnIndexOrThrow("ownerAccount");
                     int accountNameIndex = cursor.getColumnIndexOrThrow("account_name");
                     // Rewinds before iterating so that moveToNext starts at the first row,
                     // whatever position the cursor was left at.
                     cursor.moveToPosition(-1);
                     while(cursor.moveToNext()) {
                        CalendarInfo info = new CalendarInfo();
                        info.id = cursor.getLong(idIndex);
                        info.displayName = cursor.getString(displayNameIndex) == null ? "" : cursor.getString(displayNameIndex);
                        info.color = cursor.getInt(colorIndex);
                        info.visible = cursor.getInt(visibleIndex) != 0;
                        info.ownerAccount = cursor.getString(ownerAccountIndex) == null ? "" : cursor.getString(ownerAccountIndex);
                        info.accountName = cursor.getString(accountNameIndex) == null ? "" : cursor.getString(accountNameIndex);
                        AddRecordActivity.this.calendars.add(info);
                     }
                  }
               } catch (IllegalArgumentException e) {
                  e.printStackTrace();
               } finally {
                  cursor.close();
               }
            }
            AddRecordActivity.this.loadCalendars(AddRecordActivity.this.eventId);
         }

         @Override
         public void onEventResult(Cursor cursor, Uri uri, long begin, long end, boolean loaded) {
            if(loaded) {
               AddRecordActivity.this.originalSignature = CalendarEventHelper.createSignature(AddRecordActivity.this.context, AddRecordActivity.this.recordData, cursor, begin, end);
               AddRecordActivity.this.recordData.calendarEvent.mUri = uri;
               AddRecordActivity.this.originalSignature = AddRecordActivity.this.recordData.buildSignature();
               AddRecordActivity.this.handler.sendEmptyMessage(2011);
            } else {
               AddRecordActivity.this.close();
            }
         }

         @Override
         public void onExtraQueryResult(Cursor cursor) {}

         @Override
         public void onRemindersResult(ArrayList<ReminderManager.ReminderItem> reminders) {
            if(reminders != null && reminders.size() > 0) {
               AddRecordActivity.this.recordData.advance = reminders.get(0).getMinutes() * 60;
            } else {
               AddRecordActivity.this.recordData.isRing = 0;
               AddRecordActivity.this.recordData.advance = 0L;
            }
            AddRecordActivity.this.handler.sendEmptyMessage(2011);
         }

         @Override
         public void onBatchResult(int token, Object cookie, ContentProviderResult[] results) {}
      };
      this.voicePlayListener = new RecordVoicePlayView.RecordVoicePlayListener() {
         @Override
         public void onLoadFailed() {
            UiUtils.showToast(AddRecordActivity.this.context, AddRecordActivity.this.getResources().getString(R.string.downloading_record));
         }

         @Override
         public void onLoadSuccess(String path) {
            if(AddRecordActivity.this.isAlive) {
               AddRecordActivity.this.playVoice(path);
            }
         }

         @Override
         public void onDeleteClicked() {
            if(!TextUtils.isEmpty(AddRecordActivity.this.voicePath)) {
               AddRecordActivity.this.deleteVoiceFile();
            }
            AddRecordActivity.this.voicePath = "";
            AddRecordActivity.this.playVoice("");
         }
      };
      this.voiceRecordListener = new AudioRecordFragment.RecordListener() {
         @Override
         public void onRecordFinished(String path, int duration) {
            if(!TextUtils.isEmpty(AddRecordActivity.this.voicePath)) {
               AddRecordActivity.this.deleteVoiceFile();
               AddRecordActivity.this.voicePath = "";
               AddRecordActivity.this.voiceName = "";
               AddRecordActivity.this.playVoice("");
            }
            if(AddRecordActivity.this.keyboardVisible) {
               UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
            }
            AddRecordActivity.this.voicePath = path;
            AddRecordActivity.this.voiceName = NotebookTextUtil.getFileNameFromUrl(path);
            AddRecordActivity.this.toggleVoiceFragment(true);
            AddRecordActivity.this.playVoice(path);
         }

         @Override
         public void onRecordLimitReached(String path, int duration) {
            AddRecordActivity.this.toggleVoiceFragment(true);
         }

         @Override
         public void onRecordStopped() {
            if(AddRecordActivity.this.keyboardVisible) {
               UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
            }
            AddRecordActivity.this.toggleVoiceFragment(true);
         }
      };
      // -1 means no deferred picker and no open popup.
      this.pendingAction = -1;
      this.pendingPopup = -1;
      this.handler = new Handler() {
         @Override
         public void handleMessage(Message message) {
            // Messages that arrive after finish() has begun are dropped, so no view of a closing
            // screen is touched.
            if(!AddRecordActivity.this.isFinishing()) {
               switch(message.what) {
               case 2000:
                  // arg1 == 1 means the keyboard has just been hidden
                  if(message.arg1 == 1) {
                     // Runs the picker that was requested while the keyboard was up: 0 start time,
                     // 1 end time, 2 notice, 3 repeat. The request is then cleared so a later hide
                     // does not reopen it.
                     if(AddRecordActivity.this.pendingAction == 0) {
                        AddRecordActivity.this.showCalendarPicker(true);
                        AddRecordActivity.this.datePickerView.showStartPicker();
                     } else if(AddRecordActivity.this.pendingAction == 1) {
                        AddRecordActivity.this.showCalendarPicker(true);
                        AddRecordActivity.this.datePickerView.showEndPicker();
                     } else if(AddRecordActivity.this.pendingAction == 2) {
                        AddRecordActivity.this.showNoticePicker();
                     } else if(AddRecordActivity.this.pendingAction == 3) {
                        AddRecordActivity.this.showRepeatPicker();
                     }
                     AddRecordActivity.this.pendingAction = -1;
                     break;
                  }
                  // arg1 2 means the keyboard has just appeared. The picker container is hidden,
                  // except while recording, because the recorder lives in the same container.
                  if(!AddRecordActivity.this.isVoiceRecording) {
                     AddRecordActivity.this.showContainer(false);
                  }
                  break;
               case 2001:
                  // A list in obj holds the pictures loadPicturesAsync read; they join
                  // picturePaths here, on the main thread, before the trailing "" placeholder.
                  if(message.obj != null) {
                     if(AddRecordActivity.this.picturePaths.size() > 0) {
                        AddRecordActivity.this.picturePaths.remove(AddRecordActivity.this.picturePaths.size() - 1);
                     }
                     AddRecordActivity.this.picturePaths.addAll((ArrayList<String>) message.obj);
                     AddRecordActivity.this.picturePaths.add("");
                  }
                  // With a null obj, as sent after viewer deletions, the list is left unchanged
                  // and the grid is only rebuilt.
                  AddRecordActivity.this.showPictures(true);
                  break;
               case 2003:
                  // Clearing also drops the placeholder, so picturePaths is empty, not [""], when
                  // there are no pictures.
                  AddRecordActivity.this.picturePaths.clear();
                  AddRecordActivity.this.showPictures(false);
                  break;
               case 2004:
                  // buildPeoplesFromJson always appends the add cell, so peoples.size() > 0 holds
                  // whenever the array had entries.
                  if(AddRecordActivity.this.contactsJson.length() > 0) {
                     AddRecordActivity.this.buildPeoplesFromJson();
                     AddRecordActivity.this.showPeoples(AddRecordActivity.this.peoples.size() > 0);
                     break;
                  }
                  AddRecordActivity.this.showPeoples(false);
                  break;
               case 2005:
                  AddRecordActivity.this.showPeoples(false);
                  break;
               case 2006:
                  AddRecordActivity.this.updateGroupText();
                  break;
               case 2007:
                  AddRecordActivity.this.updateAddressView();
                  break;
               case 2008:
                  // Closes the notice picker and rewrites its text: all-day records show the
                  // single advance, timed records the advances array.
                  AddRecordActivity.this.pendingPopup = -1;
                  AddRecordActivity.this.showContainer(false);
                  if(AddRecordActivity.this.recordData.isRing == 0) {
                     AddRecordActivity.this.noticeText.setText(AddRecordActivity.this.context.getResources().getString(R.string.noNotice));
                     break;
                  }
                  AddRecordActivity.this.noticeText.setText(AddRecordActivity.this.dataRecord.is_allday == 1
                        ? NotebookTextUtil.getAllDayAdvanceText(AddRecordActivity.this.recordData.advance)
                        : NotebookTextUtil.getAdvanceText(AddRecordActivity.this.dataRecord.advances));
                  break;
               case 2009:
                  // Closes the repeat picker and renders the repeat text from cycle, cycleWeek,
                  // stop_date and isNormal.
                  AddRecordActivity.this.pendingPopup = -1;
                  AddRecordActivity.this.showContainer(false);
                  AddRecordActivity.this.replyText.setText(NotebookTextUtil.formatDateWithOffset(AddRecordActivity.this.recordData.cycle,
                        AddRecordActivity.this.recordData.cycleWeek, AddRecordActivity.this.dataRecord.stop_date,
                        AddRecordActivity.this.recordData.isNormal));
                  break;
               case 2010:
                  // Sent once from the first usable resize with the computed min height. The time
                  // row is made visible and the data loaded here, so content is filled only after
                  // the layout has a size.
                  int minHeight = (Integer) message.obj;
                  AddRecordActivity.this.contentEditText.setMinHeight(minHeight);
                  AddRecordActivity.this.timeLayout.setVisibility(0);
                  AddRecordActivity.this.loadRecordData();
                  break;
               case 2011:
                  // For system events, binds the record to a loaded calendar and builds
                  // lastReminder from the record before rendering. findCalendarIndex falls back to
                  // index 0 when no calendar matches. Both onEventResult and onRemindersResult
                  // send this message, so it can run more than once per load.
                  if(Build.VERSION.SDK_INT >= 14 && AddRecordActivity.this.isSysCalendar) {
                     int index = AddRecordActivity.this.findCalendarIndex(AddRecordActivity.this.calendars, AddRecordActivity.this.recordData.calendarEvent.calendarId);
                     AddRecordActivity.this.recordData.calendarEvent.calendarId = AddRecordActivity.this.calendars.get(index).id;
                     AddRecordActivity.this.recordData.calendarEvent.calendarAccount = AddRecordActivity.this.calendars.get(index).accountName;
                     AddRecordActivity.this.lastReminder = new ReminderManager(AddRecordActivity.this.context);
                     UiUtils.scheduleReminder(AddRecordActivity.this.context, AddRecordActivity.this.lastReminder, AddRecordActivity.this.recordData, 0);
                  }
                  AddRecordActivity.this.updateRecordView();
                  break;
               case 2012:
                  // Posted 50 ms after the recorder fragment is added. Fragment commits run
                  // asynchronously, and the delay lets the fragment attach before recording is
                  // toggled.
                  if(AddRecordActivity.this.voiceRecordFragment != null) {
                     AddRecordActivity.this.voiceRecordFragment.toggleRecording();
                  }
                  break;
               default:
                  break;
               }
            }
         }
      };
   }

   /**
    * Uses root size changes for two jobs: sizing the content box once and tracking the soft
    * keyboard.
    */
   private void initScrollListener() {
      ((LifePublishRelativeLayout)this.findViewById(R.id.rl_root)).setResizeableScrollViewListener(new LifePublishRelativeLayout.OnResizeListener() {
         @Override
         public void onResize(int width, int height, int oldWidth, int oldHeight) {
            // Content min height by type. At a scale where one dp is one pixel and height is 800:
            // type 0 gives 800 - 139 = 661; types 1 and 2 give 800 - 285 = 515, because 800 - 274
            // = 526 exceeds 80. At height 340, 340 - 274 = 66 does not exceed 80, so 80 is used.
            // Other types get 0.
            if(AddRecordActivity.this.needSetHeight && height > 0 && oldHeight > 0) {
               int minHeight;
               if(AddRecordActivity.this.recordType == 0) {
                  minHeight = height - UiUtils.dipToPx(AddRecordActivity.this.context, 139.0F);
               } else if(AddRecordActivity.this.recordType != 1 && AddRecordActivity.this.recordType != 2) {
                  minHeight = 0;
               } else if(height - UiUtils.dipToPx(AddRecordActivity.this.context, 274.0F) > UiUtils.dipToPx(AddRecordActivity.this.context, 80.0F)) {
                  minHeight = height - UiUtils.dipToPx(AddRecordActivity.this.context, 285.0F);
               } else {
                  minHeight = UiUtils.dipToPx(AddRecordActivity.this.context, 80.0F);
               }
               AddRecordActivity.this.handler.obtainMessage(2010, Integer.valueOf(minHeight)).sendToTarget();
               AddRecordActivity.this.needSetHeight = false;
            }

            // a shrinking height means the soft keyboard is shown
            int keyboardState;
            if(height < oldHeight) {
               AddRecordActivity.this.keyboardVisible = true;
               keyboardState = 2;
            } else {
               AddRecordActivity.this.keyboardVisible = false;
               keyboardState = 1;
            }
            // Any resize that is not a shrink, including growth or equal height, is sent as state
            // 1, a keyboard hide, which may run a deferred picker.
            AddRecordActivity.this.handler.obtainMessage(2000, keyboardState, 0).sendToTarget();
         }
      });
   }

   /**
    * Returns a new listener on each call, and every instance dispatches by comparing the clicked
    * view with the bound fields. While recording, only the back button acts.
    */
   public View.OnClickListener createClickListener() {
      return new View.OnClickListener() {
         @Override
         @SuppressLint("StringFormatMatches")
         public void onClick(View view) {
            if(view != AddRecordActivity.this.backButton && AddRecordActivity.this.isVoiceRecording) {
               UiUtils.showToast(AddRecordActivity.this.context, R.string.add_record_voice_tip);
            } else if(view == AddRecordActivity.this.backButton) {
               UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
               if(AddRecordActivity.this.isVoiceRecording) {
                  AddRecordActivity.this.showVoiceStopDialog();
               } else if(AddRecordActivity.this.hasUnsavedContent()) {
                  AddRecordActivity.this.showExitDialog();
               } else {
                  AddRecordActivity.this.close();
               }
            } else if(view == AddRecordActivity.this.okButton) {
               UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
               // System events are saved through CalendarLoader, notebook records through the
               // local database.
               if(AddRecordActivity.this.isSysCalendar) {
                  AddRecordActivity.this.updateExistingRecord();
               } else {
                  AddRecordActivity.this.saveOrUpdate();
               }
            } else if(view == AddRecordActivity.this.groupLayout) {
               // System events keep their calendar, so the group chooser is blocked. Otherwise
               // NoteBookGroupActivity returns a catid under request 1000.
               if(AddRecordActivity.this.isSysCalendar) {
                  UiUtils.showToast(AddRecordActivity.this.context, R.string.add_record_system_cat_tips);
               } else {
                  UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
                  Intent intent = new Intent(AddRecordActivity.this, NoteBookGroupActivity.class);
                  intent.putExtra("type", "TASK");
                  intent.putExtra("isAdd", true);
                  AddRecordActivity.this.startActivityForResult(intent, 1000);
               }
            } else if(view == AddRecordActivity.this.imageButton) {
               // picturePaths.size() - 1 is the real picture count because of the trailing
               // placeholder, and at 12 nothing more can be added. Example: 12 pictures plus ""
               // gives 13 - 1 = 12, which shows the full toast.
               if(AddRecordActivity.this.picturePaths.size() - 1 >= 12) {
                  UiUtils.showToast(AddRecordActivity.this.context, String.format(AddRecordActivity.this.getResources().getString(R.string.select_picture_full, Integer.valueOf(12))));
               } else {
                  AddRecordActivity.this.openPictureSelector(true, "");
               }
            } else if(view == AddRecordActivity.this.peopleButton) {
               AddRecordActivity.this.selectContact();
            } else if(view == AddRecordActivity.this.addressButton) {
               UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
               Intent intent = new Intent(AddRecordActivity.this, AddressSelectActivity.class);
               AddRecordActivity.this.startActivityForResult(intent, 1003);
            } else if(view == AddRecordActivity.this.deleteAddressButton) {
               AddRecordActivity.this.address = "";
               AddRecordActivity.this.placeName = "";
               AddRecordActivity.this.handler.sendEmptyMessage(2007);
            } else if(view != AddRecordActivity.this.timeRecordsLayout && view != AddRecordActivity.this.startTimeLayout) {
               // while the keyboard is visible the picker is opened after it has been hidden
               if(view == AddRecordActivity.this.endTimeLayout) {
                  if(AddRecordActivity.this.keyboardVisible) {
                     AddRecordActivity.this.pendingAction = 1;
                     UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
                  } else {
                     AddRecordActivity.this.showCalendarPicker(true);
                     AddRecordActivity.this.datePickerView.showEndPicker();
                  }
               } else if(view == AddRecordActivity.this.noticeLayout) {
                  // System events show a tip instead. Otherwise the notice picker opens now, or,
                  // with the keyboard up, after it hides, through message 2000 and pendingAction
                  // 2.
                  if(AddRecordActivity.this.isSysCalendar) {
                     UiUtils.showToast(AddRecordActivity.this.context, R.string.add_record_system_notice_tips);
                  } else if(AddRecordActivity.this.keyboardVisible) {
                     AddRecordActivity.this.pendingAction = 2;
                     UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
                  } else {
                     AddRecordActivity.this.showNoticePicker();
                  }
               } else if(view == AddRecordActivity.this.replyLayout) {
                  if(AddRecordActivity.this.isSysCalendar) {
                     UiUtils.showToast(AddRecordActivity.this.context, R.string.add_record_system_reply_tips);
                  } else if(AddRecordActivity.this.keyboardVisible) {
                     AddRecordActivity.this.pendingAction = 3;
                     UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
                  } else {
                     AddRecordActivity.this.showRepeatPicker();
                  }
               } else if(view == AddRecordActivity.this.voiceButton) {
                  // Shows the recorder: toggleVoiceFragment(false) marks recording and queues
                  // message 2012 to start it.
                  AddRecordActivity.this.toggleVoiceFragment(false);
               }
            } else if(AddRecordActivity.this.keyboardVisible) {
               AddRecordActivity.this.pendingAction = 0;
               UiUtils.hideKeyboard(AddRecordActivity.this.contentEditText);
            } else {
               AddRecordActivity.this.showCalendarPicker(true);
               AddRecordActivity.this.datePickerView.showStartPicker();
            }
         }
      };
   }

   /**
    * Chooses one data source: the system calendar through CalendarLoader callbacks (API 14 and up
    * only), a preload bean, a stored record by the intent's beanId, or defaults for a new record.
    * The system path renders later through message 2011; the others fill the views right away.
    */
   private void loadRecordData() {
      if(this.isSysCalendar) {
         if(Build.VERSION.SDK_INT >= 14) {
            this.initCalendarLoader();
         }
      } else if(this.hasPreload && this.preloadData != null) {
         this.fillDataFromRecord();
      } else {
         int beanId = this.getIntent().getIntExtra("beanId", -1);
         if(beanId == -1) {
            this.fillNewRecordDefaults();
         } else {
            this.isNewRecord = false;
            this.loadRecord(beanId);
            this.updateRecordView();
         }
      }
   }

   /**
    * Builds an 8001 record from preloadData strings, parsing times as epoch milliseconds and
    * advance, cycle and is_normal as integers. A parse failure outside the inner try blocks
    * abandons the rest of the fill, leaving later fields at their defaults.
    */
   private void fillDataFromRecord() {
      this.noticeLayout.setVisibility(0);
      this.replyLayout.setVisibility(0);
      this.peopleLayout.setVisibility(8);

      try {
         this.recordData.lineType = 8;
         this.recordData.subCatId = 8001;
         this.recordData.title = this.preloadData.title;
         this.recordData.note = this.preloadData.content;
         this.updateContentText();
         Calendar calendar = Calendar.getInstance();
         long startTime;
         if(!TextUtils.isEmpty(this.preloadData.start_time)) {
            startTime = Long.parseLong(this.preloadData.start_time);
         } else {
            startTime = 0L;
         }

         // A missing or zero start_time keeps the current time from Calendar.getInstance().
         if(startTime > 0L) {
            calendar.setTimeInMillis(startTime);
         }

         this.recordData.syear = calendar.get(1);
         this.recordData.smonth = calendar.get(2) + 1;
         this.recordData.sdate = calendar.get(5);
         this.recordData.shour = calendar.get(11);
         this.recordData.sminute = calendar.get(12);
         long endTime;
         if(!TextUtils.isEmpty(this.preloadData.end_time)) {
            endTime = Long.parseLong(this.preloadData.end_time);
         } else {
            endTime = 0L;
         }

         // A zero end_time leaves end_date as it was. If it is still not positive, updateEndDate
         // sets it to start plus one hour and clears hasEndTime.
         if(endTime > 0L) {
            this.dataRecord.end_date = endTime;
         }

         this.updateEndDate(this.dataRecord.end_date);
         this.updateTimeViews(this.hasEndTime, this.dataRecord.is_allday == 1);
         // Only a positive advance is applied, with text for all-day or timed records; anything
         // else turns the notice off.
         if(!TextUtils.isEmpty(this.preloadData.advance) && Integer.parseInt(this.preloadData.advance) > 0) {
            this.recordData.advance = Integer.parseInt(this.preloadData.advance);
            String advanceText = this.dataRecord.is_allday == 1 ? NotebookTextUtil.getAllDayAdvanceText(this.recordData.advance) : NotebookTextUtil.getNoticeText(this.recordData.advance);
            this.noticeText.setText(advanceText);
         } else {
            this.recordData.isRing = 0;
            this.noticeText.setText(this.context.getResources().getString(R.string.noNotice));
         }

         // A cycle_type of 0 or more sets the repeat, with cycle_week defaulting to 0. A missing
         // or negative one keeps the default repeat and clears stop_date.
         if(!TextUtils.isEmpty(this.preloadData.cycle_type) && Integer.parseInt(this.preloadData.cycle_type) >= 0) {
            try {
               int cycle = Integer.parseInt(this.preloadData.cycle_type);
               int cycleWeek = !TextUtils.isEmpty(this.preloadData.cycle_week) ? Integer.parseInt(this.preloadData.cycle_week) : 0;
               this.recordData.cycle = cycle;
               this.recordData.cycleWeek = cycleWeek;
               this.replyText.setText(UiUtils.getRepeatText(this.recordData));
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else {
            this.replyText.setText(UiUtils.getRepeatText(this.recordData));
            this.dataRecord.stop_date = 0L;
         }

         if(!TextUtils.isEmpty(this.preloadData.is_normal)) {
            try {
               this.recordData.isNormal = Integer.parseInt(this.preloadData.is_normal);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // A single pic_url becomes one picture followed by the "" placeholder, matching the
         // layout picturePaths keeps everywhere else.
         if(!TextUtils.isEmpty(this.preloadData.pic_url)) {
            this.picturePaths.add(this.preloadData.pic_url);
            if(this.picturePaths.size() > 0) {
               this.picturePaths.add("");
            }
            this.showPictures(this.picturePaths.size() > 0);
         } else {
            this.showPictures(false);
         }

         this.placeName = this.preloadData.place;
         this.updateAddressView();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Chooses the group: a catId from the intent is stored as the last choice, and without one the
    * last stored choice is reused.
    */
   private void fillNewRecordDefaults() {
      this.catId = this.getIntent().getIntExtra("catId", -1);
      if(this.catId == -1) {
         this.catId = CalendarPreferences.getInstance(this).getLastSelectCatId();
      } else {
         CalendarPreferences.getInstance(this).setLastSelectCatId(this.catId);
      }

      this.updateGroupText();
      Calendar calendar = Calendar.getInstance();
      int year = this.getIntent().getIntExtra("year", 0);
      int month = this.getIntent().getIntExtra("month", 0);
      int date = this.getIntent().getIntExtra("date", 0);
      // The intent's year, month and date must all be non-zero, with month 1-based. Type 0 starts
      // on that date at the current clock time. Types 1 and 2 start one hour after that date at
      // the current clock time, so 14:20 becomes 15:20 and 23:30 becomes 00:30 of the next day.
      // That rollover is why the Calendar is used instead of adding to the hour field.
      if(year != 0 && month != 0 && date != 0) {
         if(this.recordType == 0) {
            this.recordData.syear = year;
            this.recordData.smonth = month;
            this.recordData.sdate = date;
            this.recordData.shour = calendar.get(11);
            this.recordData.sminute = calendar.get(12);
         } else if(this.recordType == 1 || this.recordType == 2) {
            // Calendar months are 0-based, so the 1-based intent month is decremented before set.
            month--;
            calendar.set(year, month, date, calendar.get(11), calendar.get(12));
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 3600000L);
            this.recordData.syear = calendar.get(1);
            this.recordData.smonth = calendar.get(2) + 1;
            this.recordData.sdate = calendar.get(5);
            this.recordData.shour = calendar.get(11);
            this.recordData.sminute = calendar.get(12);
         }
      } else if(this.recordType == 0) {
         this.recordData.syear = calendar.get(1);
         this.recordData.smonth = calendar.get(2) + 1;
         this.recordData.sdate = calendar.get(5);
         this.recordData.shour = calendar.get(11);
         this.recordData.sminute = calendar.get(12);
      } else if(this.recordType == 1 || this.recordType == 2) {
         calendar.setTimeInMillis(calendar.getTimeInMillis() + 3600000L);
         this.recordData.syear = calendar.get(1);
         this.recordData.smonth = calendar.get(2) + 1;
         this.recordData.sdate = calendar.get(5);
         this.recordData.shour = calendar.get(11);
         this.recordData.sminute = calendar.get(12);
      }

      // The end defaults to one hour after the start and stays hidden until an end time is picked.
      this.updateEndDate(0L);
      this.updateTimeViews(false, this.dataRecord.is_allday == 1);
      // Type 0 hides the notice and repeat rows. Types 1 and 2 show them with a no-repeat label
      // and an on-time notice label.
      if(this.recordType == 0) {
         this.noticeLayout.setVisibility(8);
         this.replyLayout.setVisibility(8);
      } else if(this.recordType == 1 || this.recordType == 2) {
         this.noticeLayout.setVisibility(0);
         this.replyLayout.setVisibility(0);
         this.replyText.setText(this.context.getResources().getString(R.string.norepeat));
         this.noticeText.setText(this.context.getResources().getString(R.string.notice_on_time));
      }
   }

   private void updateGroupText() {
      // -1 shows the default group label; any other id is looked up by
      // NotebookTextUtil.getGroupName.
      if(this.catId == -1) {
         this.groupText.setText(this.getResources().getString(R.string.defaultgroup));
      } else {
         this.groupText.setText(NotebookTextUtil.getGroupName(this.context, this.catId));
      }
   }

   /**
    * Renders recordData and dataRecord after a load. For type 0 the notice and repeat rows appear
    * only when a notice or repeat is set; type 1 always shows both; type 2 leaves them as they
    * are.
    */
   private void updateRecordView() {
      if(this.recordType == 0) {
         if(this.recordData.isRing == 0) {
            this.noticeLayout.setVisibility(8);
         } else {
            this.noticeLayout.setVisibility(0);
         }

         if(this.recordData.cycle == 0) {
            this.replyLayout.setVisibility(8);
         } else {
            this.replyLayout.setVisibility(0);
         }
      } else if(this.recordType == 1) {
         this.noticeLayout.setVisibility(0);
         this.replyLayout.setVisibility(0);
      }

      if(this.isSysCalendar) {
         if(!TextUtils.isEmpty(this.recordData.calendarEvent.calendarAccount)) {
            this.groupText.setText(this.recordData.calendarEvent.calendarAccount);
         } else {
            this.groupText.setText(this.getResources().getString(R.string.defaultgroup));
         }
      } else {
         this.updateGroupText();
      }

      if(this.recordData.dataBean != null) {
         // A loaded record's dataBean replaces dataRecord, so later edits and the save act on that
         // same object.
         this.dataRecord = this.recordData.dataBean;
         this.replyText.setText(NotebookTextUtil.formatDateWithOffset(this.recordData.cycle, this.recordData.cycleWeek, this.dataRecord.stop_date, this.recordData.isNormal));
         if(this.recordData.isRing == 0) {
            this.noticeText.setText(this.context.getResources().getString(R.string.noNotice));
         } else {
            this.noticeText.setText(this.dataRecord.is_allday == 1 ? NotebookTextUtil.getAllDayAdvanceText(this.recordData.advance) : NotebookTextUtil.getAdvanceText(this.dataRecord.advances));
         }

         this.updateEndDate(this.dataRecord.end_date);
         this.updateTimeViews(this.hasEndTime, this.dataRecord.is_allday == 1);
         // Media of type 1 become pictures, with the placeholder appended, and type 2 becomes the
         // voice clip, the last one winning if there are several. The block runs only for a
         // non-empty medias list, so an empty list leaves the current pictures and voice
         // untouched.
         if(this.dataRecord.medias != null && this.dataRecord.medias.size() > 0) {
            int size = this.dataRecord.medias.size();
            this.picturePaths.clear();
            this.voicePath = "";
            this.voiceName = "";

            for(int index = 0; index < size; index++) {
               if(this.dataRecord.medias.get(index).type == 1) {
                  this.picturePaths.add(this.dataRecord.medias.get(index).path);
               } else if(this.dataRecord.medias.get(index).type == 2) {
                  this.voiceName = this.dataRecord.medias.get(index).name;
                  this.voicePath = this.dataRecord.medias.get(index).path;
               }
            }

            if(this.picturePaths.size() > 0) {
               this.picturePaths.add("");
            }

            this.showPictures(this.picturePaths.size() > 0);
            if(!TextUtils.isEmpty(this.voicePath)) {
               this.playVoice(this.voicePath);
            } else {
               this.voiceLayout.setVisibility(8);
            }
         }

         if(this.dataRecord.peoples != null && this.dataRecord.peoples.size() > 0) {
            // The old list is emptied and the field then points at the bean's own list, so later
            // contact edits change dataRecord.peoples directly.
            this.peopleItems.clear();
            this.peopleItems = this.dataRecord.peoples;
            this.buildPeoplesFromItems(this.dataRecord.peoples);
            this.showPeoples(this.peoples.size() > 0);
         }

         // Copies the stored place into the fields buildPlace reads back on save: x into latitude,
         // y into longitude.
         if(this.dataRecord.place != null) {
            this.address = this.dataRecord.place.address;
            this.placeName = this.dataRecord.place.name;
            this.updateAddressView();

            try {
               this.latitude = this.dataRecord.place.x;
               this.longitude = this.dataRecord.place.y;
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } else {
         // Without a dataBean the end defaults to start plus one hour, and the notice and repeat
         // texts come from recordData alone.
         this.updateEndDate(0L);
         this.updateTimeViews(false, this.dataRecord.is_allday == 1);
         if(this.recordData.isRing == 0) {
            this.noticeText.setText(this.context.getResources().getString(R.string.noNotice));
         } else {
            this.noticeText.setText(this.dataRecord.is_allday == 1 ? NotebookTextUtil.getAllDayAdvanceText(this.recordData.advance) : NotebookTextUtil.getNoticeText(this.recordData.advance));
         }

         this.replyText.setText(UiUtils.getRepeatText(this.recordData));
      }

      this.updateContentText();
   }

   /**
    * 8002 records fill both the title and content fields. Other records show the title in the
    * content box, or the note when the title is empty. The cursor is placed at the end of the
    * text.
    */
   private void updateContentText() {
      if(this.recordData.lineType == 8 && this.recordData.subCatId == 8002) {
         this.titleEditText.setText(this.recordData.title);
         this.contentEditText.setText(this.recordData.note);
         this.contentEditText.setSelection(this.recordData.note.length());
      } else if(!TextUtils.isEmpty(this.recordData.title)) {
         this.contentEditText.setText(this.recordData.title);
         this.contentEditText.setSelection(this.recordData.title.length());
      } else if(!TextUtils.isEmpty(this.recordData.note)) {
         this.contentEditText.setText(this.recordData.note);
         this.contentEditText.setSelection(this.recordData.note.length());
      }
   }

   /**
    * With an end time the start/end pair is shown, otherwise the single row; all-day hides the
    * clock parts. formatDate receives the year only for all-day records and 0 otherwise, and
    * isNormal == 1 is passed as the date mode.
    */
   private void updateTimeViews(boolean showEndTime, boolean isAllDay) {
      Calendar calendar = Calendar.getInstance();
      if(showEndTime) {
         this.timeRecordsLayout.setVisibility(8);
         this.startEndLayout.setVisibility(0);
         if(isAllDay) {
            this.startTimeText.setVisibility(8);
            this.endTimeText.setVisibility(8);
         } else {
            this.startTimeText.setVisibility(0);
            this.endTimeText.setVisibility(0);
         }

         calendar.set(this.recordData.syear, this.recordData.smonth - 1, this.recordData.sdate, this.recordData.shour, this.recordData.sminute);
         String startDate = new StringBuilder()
               .append(NotebookTextUtil.formatDate(isAllDay ? this.recordData.syear : 0, this.recordData.smonth, this.recordData.sdate, this.recordData.isNormal == 1)).append(" ")
               .append(NotebookTextUtil.getWeekdayName(this.recordData.syear, this.recordData.smonth, this.recordData.sdate, this.recordData.isNormal == 1)).toString();
         String startTime = UiUtils.formatTime(this.recordData.shour, this.recordData.sminute);
         this.startDateText.setText(startDate);
         this.startTimeText.setText(startTime);
         // The end texts are read from dataRecord.end_date through the same Calendar, with the
         // start's isNormal mode.
         calendar.setTimeInMillis(this.dataRecord.end_date);
         String endDate = new StringBuilder()
               .append(NotebookTextUtil.formatDate(isAllDay ? this.recordData.syear : 0, calendar.get(2) + 1, calendar.get(5), this.recordData.isNormal == 1)).append(" ")
               .append(NotebookTextUtil.getWeekdayName(calendar.get(1), calendar.get(2) + 1, calendar.get(5), this.recordData.isNormal == 1)).toString();
         String endTime = UiUtils.formatTime(calendar.get(11), calendar.get(12));
         this.endDateText.setText(endDate);
         this.endTimeText.setText(endTime);
      } else {
         this.timeRecordsLayout.setVisibility(0);
         this.startEndLayout.setVisibility(8);
         if(isAllDay) {
            this.timeRecordsText2.setVisibility(8);
         } else {
            this.timeRecordsText2.setVisibility(0);
         }

         String startDate = new StringBuilder()
               .append(NotebookTextUtil.formatDate(isAllDay ? this.recordData.syear : 0, this.recordData.smonth, this.recordData.sdate, this.recordData.isNormal == 1)).append(" ")
               .append(NotebookTextUtil.getWeekdayName(this.recordData.syear, this.recordData.smonth, this.recordData.sdate, this.recordData.isNormal == 1)).toString();
         String startTime = UiUtils.formatTime(this.recordData.shour, this.recordData.sminute);
         this.timeRecordsText1.setText(startDate);
         this.timeRecordsText2.setText(startTime);
      }
   }

   /**
    * A positive endDate marks an end time. When isNormal is not 1, its date is re-expressed with
    * calGongliToNongli, keeping the clock time, and stored in end_date. With isNormal 1 nothing is
    * written, so callers pass dataRecord.end_date itself. Zero or less clears hasEndTime and
    * derives an end one hour after the start; for example, start 09:30 gives 10:30.
    */
   private void updateEndDate(long endDate) {
      Calendar calendar = Calendar.getInstance();
      if(endDate > 0L) {
         this.hasEndTime = true;
         if(this.recordData.isNormal != 1) {
            if(this.nongliManager == null) {
               this.nongliManager = new CnNongLiManager();
            }

            calendar.setTimeInMillis(endDate);
            long[] lunarDate = this.nongliManager.calGongliToNongli(calendar.get(1), calendar.get(2) + 1, calendar.get(5));
            calendar.set((int)lunarDate[0], (int)lunarDate[1] - 1, (int)lunarDate[2], calendar.get(11), calendar.get(12));
            this.dataRecord.end_date = calendar.getTimeInMillis();
         }
      } else {
         this.hasEndTime = false;
         calendar.set(this.recordData.syear, this.recordData.smonth - 1, this.recordData.sdate, this.recordData.shour, this.recordData.sminute);
         calendar.setTimeInMillis(calendar.getTimeInMillis() + 3600000L);
         this.dataRecord.end_date = calendar.getTimeInMillis();
      }
   }

   /**
    * Rebuilds the grid from scratch each time with the whole picturePaths list, including the
    * placeholder, a cap of 12 matching the add limit, and the shared listener.
    */
   private void showPictures(boolean show) {
      if(show) {
         this.picturesLayout.setVisibility(0);
         this.picturesLayout.removeAllViews();
         this.picturesView = new PicturesView(this);
         this.picturesLayout.addView(this.picturesView.getRecordsPicturesView());
         this.picturesView.setPictures(5, this.picturePaths, 12, true);
         this.picturesView.setRecordsPicturesListener(this.picturesListener);
      } else {
         this.picturesLayout.setVisibility(8);
      }
   }

   /**
    * With addNew, starts DealImageActivity for request 1001 with the current count. Otherwise
    * opens ImageViewer for request 1004 on the real pictures, positioned at the picture whose path
    * contains the given one.
    */
   private void openPictureSelector(boolean addNew, String path) {
      if(this.keyboardVisible) {
         UiUtils.hideKeyboard(this.contentEditText);
      }

      if(addNew) {
         Intent intent = new Intent(this, DealImageActivity.class);
         intent.putExtra("canselectPicNums", 12);
         if(this.picturePaths.size() <= 0) {
            intent.putExtra("actionType", 2);
         } else {
            // imagesNum leaves out the placeholder, so three pictures plus "" send 3.
            int imagesNum = this.picturePaths.size() - 1;
            intent.putExtra("actionType", 2);
            intent.putExtra("imagesNum", imagesNum);
         }

         this.startActivityForResult(intent, 1001);
      } else if(this.picturePaths != null) {
         int count = this.picturePaths.size() - 1;
         String[] paths = new String[count];
         int position = -1;

         // Copies only the real pictures. position ends at the last index whose path contains the
         // tapped path, and nothing opens if no path matched.
         for(int index = 0; index < count; index++) {
            paths[index] = this.picturePaths.get(index);
            position = paths[index].contains(path) ? index : position;
         }

         if(position != -1) {
            Intent intent = new Intent(this, ImageViewer.class);
            intent.putExtra("pic_paths", paths);
            intent.putExtra("isAddData", true);
            intent.putExtra("position", position);
            this.startActivityForResult(intent, 1004);
         }
      }
   }

   /**
    * Rebuilds the people row from peoples on each show, including the trailing add cell.
    */
   private void showPeoples(boolean show) {
      if(show) {
         this.peopleListLayout.removeAllViews();
         this.peopleLayout.setVisibility(0);
         PeoplesView peoplesView = new PeoplesView(this);
         this.peopleListLayout.addView(peoplesView.getRecordsPeoplesView());
         peoplesView.setPeoples(5, this.peoples, 10);
         peoplesView.setRecordsPeoplesListener(this.peoplesListener);
      } else {
         this.peopleLayout.setVisibility(8);
      }
   }

   /**
    * Passes the current contacts to SelectContactActivity as a JSON array string, or an empty
    * string when there are none. A contact that fails to serialize is skipped.
    */
   private void selectContact() {
      if(this.keyboardVisible) {
         UiUtils.hideKeyboard(this.contentEditText);
      }

      Intent intent = new Intent(this, SelectContactActivity.class);
      int size = this.peopleItems.size();
      JSONArray contacts = new JSONArray();
      if(size > 0) {
         for(int index = 0; index < size; index++) {
            try {
               contacts.put(this.peopleItems.get(index).getDataJSONObject());
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         intent.putExtra("contacts", contacts.toString());
      } else {
         intent.putExtra("contacts", "");
      }

      this.startActivityForResult(intent, 1002);
   }

   private void updateAddressView() {
      // placeName is the main line with address as the detail line; when only an address exists it
      // takes the main line, and with neither the row is hidden.
      if(TextUtils.isEmpty(this.placeName) && TextUtils.isEmpty(this.address)) {
         this.addressShowLayout.setVisibility(8);
      } else {
         this.addressShowLayout.setVisibility(0);
         if(!TextUtils.isEmpty(this.placeName)) {
            this.addressNameText.setText(this.placeName);
            if(!TextUtils.isEmpty(this.address)) {
               this.addressDetailText.setVisibility(0);
               this.addressDetailText.setText(this.address);
            } else {
               this.addressDetailText.setVisibility(8);
            }
         } else {
            this.addressNameText.setText(this.address);
            this.addressDetailText.setVisibility(8);
         }
      }
   }

   /**
    * Showing also empties the container, so only one picker view lives in it at a time.
    */
   private void showContainer(boolean show) {
      if(show) {
         this.containerLayout.setVisibility(0);
         this.containerLayout.removeAllViews();
      } else {
         this.containerLayout.setVisibility(8);
      }
   }

   /**
    * Opens the repeat picker on the current start date and repeat; the last argument tells it
    * whether a stop date is already set.
    */
   private void showRepeatPicker() {
      this.showContainer(true);
      this.repeatPicker = new RepeatSettingView(this);
      this.repeatPicker.setRepeatData(this.recordData.syear, this.recordData.smonth, this.recordData.sdate, this.dataRecord.stop_date, this.recordData.isNormal, this.recordData.cycle, this.recordData.cycleWeek, this.dataRecord.stop_date > 0L);
      this.repeatPicker.setCallback(this.repeatListener);
      this.containerLayout.addView(this.repeatPicker.getView());
      this.pendingPopup = 2;
   }

   /**
    * With the notice off, the picker opens with -1 values, the same no-notice meaning that
    * onAllDayTimeSelected reads from a negative advance.
    */
   private void showNoticePicker() {
      this.showContainer(true);
      this.pendingPopup = 1;
      if(this.recordData.isRing != 0) {
         this.noticePicker = new NoticeSelectedView(this, this.dataRecord.is_allday == 1, this.recordData.advance, this.dataRecord.advances, this.recordType);
      } else {
         this.noticePicker = new NoticeSelectedView(this, this.dataRecord.is_allday == 1, -1L, new long[]{-1L}, this.recordType);
      }

      this.noticePicker.setListener(this.noticeListener);
      this.containerLayout.addView(this.noticePicker.getView());
   }

   /**
    * Copies editor text and state into recordData and dataRecord, derives the notice time and the
    * stop and end dates, then inserts or updates through CalendarDatabase. Returns the database
    * result, or -1 when an existing record's signature is unchanged; saveOrUpdate treats any value
    * above 0 as success.
    */
   private long saveRecordData() {
      Calendar calendar = Calendar.getInstance();
      String content = this.contentEditText.getText().toString().trim();
      this.recordData.lineType = 8;
      this.recordData.catId = this.catId;
      if(this.recordType == 0) {
         this.recordData.subCatId = 8002;
         this.recordData.title = this.titleEditText.getText().toString().trim();
         this.recordData.note = content;
      } else if(this.recordType == 1 || this.recordType == 2) {
         this.recordData.subCatId = 8001;
         this.recordData.title = content;
         this.recordData.note = "";
      }

      // advance is in seconds before the start, and the notice fields are start minus advance. For
      // example, start 00:10 with advance 1800 gives 23:40 of the previous day; advance 0 copies
      // the start fields unchanged.
      if(this.recordData.advance == 0L) {
         this.recordData.nyear = this.recordData.syear;
         this.recordData.nmonth = this.recordData.smonth;
         this.recordData.ndate = this.recordData.sdate;
         this.recordData.nhour = this.recordData.shour;
         this.recordData.nminute = this.recordData.sminute;
      } else {
         calendar.set(this.recordData.syear, this.recordData.smonth - 1, this.recordData.sdate, this.recordData.shour, this.recordData.sminute);
         calendar.setTimeInMillis(calendar.getTimeInMillis() - this.recordData.advance * 1000L);
         this.recordData.nyear = calendar.get(1);
         this.recordData.nmonth = calendar.get(2) + 1;
         this.recordData.ndate = calendar.get(5);
         this.recordData.nhour = calendar.get(11);
         this.recordData.nminute = calendar.get(12);
      }

      // A stop date earlier than the start is dropped (set to 0), leaving the repeat without an
      // end. When isNormal is not 1, the start is first converted with nongliToGongli before the
      // comparison.
      if(this.dataRecord.stop_date != 0L) {
         if(this.recordData.isNormal == 1) {
            calendar.set(this.recordData.syear, this.recordData.smonth - 1, this.recordData.sdate, this.recordData.shour, this.recordData.sminute);
            if(calendar.getTimeInMillis() > this.dataRecord.stop_date) {
               this.dataRecord.stop_date = 0L;
            }
         } else {
            if(this.nongliManager == null) {
               this.nongliManager = new CnNongLiManager();
            }

            long[] solarDate = this.nongliManager.nongliToGongli(this.recordData.syear, this.recordData.smonth, this.recordData.sdate, false);
            calendar.set((int)solarDate[0], (int)solarDate[1] - 1, (int)solarDate[2], this.recordData.shour, this.recordData.sminute);
            if(calendar.getTimeInMillis() > this.dataRecord.stop_date) {
               this.dataRecord.stop_date = 0L;
            }
         }
      }

      // A kept end time is converted with nongliToGongli when isNormal is not 1, the reverse of
      // the conversion in updateEndDate. Without an end time, end_date is saved as 0.
      if(this.hasEndTime) {
         if(this.recordData.isNormal != 1) {
            if(this.nongliManager == null) {
               this.nongliManager = new CnNongLiManager();
            }

            calendar.setTimeInMillis(this.dataRecord.end_date);
            long[] solarDate = this.nongliManager.nongliToGongli(calendar.get(1), calendar.get(2) + 1, calendar.get(5), false);
            calendar.set((int)solarDate[0], (int)solarDate[1] - 1, (int)solarDate[2], calendar.get(11), calendar.get(12));
            this.dataRecord.end_date = calendar.getTimeInMillis();
         }
      } else {
         this.dataRecord.end_date = 0L;
      }

      this.dataRecord.medias = this.buildMediaList();
      this.dataRecord.peoples = this.peopleItems;
      this.dataRecord.place = this.buildPlace();
      // The same dataRecord becomes both dataBean and recordBean before being serialized into
      // recordData.data.
      this.recordData.dataBean = this.dataRecord;
      this.recordData.recordBean = this.dataRecord;
      // last_happen_date is computed only for repeats that have a stop date.
      if(this.dataRecord.stop_date != 0L) {
         this.recordData.dataBean.last_happen_date = RepeatCalc.getEventMillis(this.recordData);
      }

      this.recordData.data = this.recordData.getRecordDataStr();

      long result;
      // -1 signals that an existing record was not modified
      if(!this.isNewRecord && this.originalSignature.equals(this.recordData.buildSignature())) {
         result = -1L;
      } else {
         // time is the start in epoch milliseconds, recomputed from the start fields on each real
         // save, together with updateTime and a cleared isSyn.
         this.recordData.updateTime = System.currentTimeMillis();
         calendar.set(this.recordData.syear, this.recordData.smonth - 1, this.recordData.sdate, this.recordData.shour, this.recordData.sminute);
         this.recordData.time = calendar.getTimeInMillis();
         if(this.isNewRecord) {
            this.recordData.isSyn = 0;
            this.recordData.flag = 5;
            result = this.dataManager.insertRecord(this.recordData);
         } else {
            this.recordData.isSyn = 0;
            this.recordData.flag = 6;
            result = this.dataManager.updateRecord(this.recordData);
         }
      }

      return result;
   }

   /**
    * x holds latitude and y longitude, the same mapping updateRecordView uses when loading.
    */
   private PlaceItem buildPlace() {
      PlaceItem place = new PlaceItem();
      place.x = this.latitude;
      place.y = this.longitude;
      place.name = this.placeName;
      place.address = this.address;
      return place;
   }

   /**
    * A null or empty list does nothing, and no 2001 message is sent.
    */
   private void loadPicturesAsync(final ArrayList<String> pictures, final ArrayList<Integer> orientations) {
      if(pictures != null && pictures.size() > 0) {
         // This runs off the main thread and collects the new paths in a list of its own; message
         // 2001 adds them to picturePaths on the main thread and refreshes the view.
         new Thread() {
            @Override
            public void run() {
               BitmapUtils bitmapUtils = new BitmapUtils();
               ArrayList<String> added = new ArrayList<>();
               // orientation keeps the last value read, so pictures beyond the end of orientations
               // reuse it. For example, orientations [90] with three pictures passes 90 for all
               // three.
               int orientation = 0;
               for(int index = 0; index < pictures.size(); index++) {
                  if(orientations != null && index < orientations.size()) {
                     orientation = orientations.get(index);
                  }

                  String path = pictures.get(index);
                  if(!TextUtils.isEmpty(path)) {
                     // Remote paths are replaced by a local copy when the resolver returns one,
                     // otherwise the URL is kept. Local files are added only when caching returns
                     // a path, so files that fail to cache are skipped.
                     if(path.startsWith("http")) {
                        String[] localPaths = MediaPathResolver.getInstance().resolvePath(path, AppPaths.ICON_DIR, 320);
                        if(!TextUtils.isEmpty(localPaths[0])) {
                           path = localPaths[0];
                        }
                        added.add(path);
                     } else if(!TextUtils.isEmpty(bitmapUtils.cacheNotebookPicture(path, orientation, false))) {
                        added.add(bitmapUtils.cacheNotebookPicture(path, orientation, false));
                     }
                  }
               }

               AddRecordActivity.this.handler.obtainMessage(2001, added).sendToTarget();
            }
         }.start();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(resultCode == -1) {
         if(requestCode == 1001) {
            this.loadPicturesAsync(data.getStringArrayListExtra("pictures"), data.getIntegerArrayListExtra("orientation"));
         } else if(requestCode == 1002) {
            String contacts = data.getStringExtra("contacts");

            try {
               // If the string is not valid JSON, the previous contactsJson stays, and 2004
               // re-renders from it.
               this.contactsJson = new JSONArray(contacts);
            } catch (JSONException e) {
               e.printStackTrace();
            }

            this.handler.sendEmptyMessage(2004);
         } else if(requestCode == 1003) {
            this.address = data.getStringExtra("address");
            this.placeName = data.getStringExtra("name");
            this.latitude = data.getStringExtra("lat");
            this.longitude = data.getStringExtra("lon");
            this.handler.sendEmptyMessage(2007);
         } else if(requestCode == 1000) {
            // A missing catid extra becomes -1, which shows the default group.
            this.catId = data.getIntExtra("catid", -1);
            CalendarPreferences.getInstance(this).setLastSelectCatId(this.catId);
            this.handler.sendEmptyMessage(2006);
         } else if(requestCode == 1004) {
            ArrayList<Integer> deletedPositions = data.getIntegerArrayListExtra("DelPositionArray");
            // Positions removed in the viewer are removed from picturePaths in the order given. If
            // only the placeholder remains afterwards, the grid is cleared and hidden; otherwise
            // it is rebuilt.
            if(deletedPositions != null && deletedPositions.size() > 0) {
               int size = deletedPositions.size();

               for(int index = 0; index < size; index++) {
                  this.picturePaths.remove(deletedPositions.get(index).intValue());
               }

               if(this.picturePaths.size() - 1 <= 0) {
                  this.handler.sendEmptyMessage(2003);
               } else {
                  this.handler.sendEmptyMessage(2001);
               }
            }
         }
      }
   }

   /**
    * Leaves out the trailing placeholder; with an empty list count is -1 and the loop is skipped.
    * Sizes come from File.length(), which is 0 for a path that is not an existing file. Every item
    * is marked action "A".
    */
   private ArrayList<MediaItem> buildMediaList() {
      ArrayList<MediaItem> medias = new ArrayList<>();
      int count = this.picturePaths.size() - 1;

      for(int index = 0; index < count; index++) {
         MediaItem item = new MediaItem();
         item.path = this.picturePaths.get(index);
         item.name = NotebookTextUtil.getFileNameFromUrl(this.picturePaths.get(index));
         item.size = String.valueOf(new File(this.picturePaths.get(index)).length());
         item.type = 1;
         item.action = "A";
         medias.add(item);
      }

      if(!TextUtils.isEmpty(this.voicePath)) {
         MediaItem item = new MediaItem();
         item.path = this.voicePath;
         item.name = this.voiceName;
         item.size = String.valueOf(new File(this.voicePath).length());
         item.type = 2;
         item.action = "A";
         medias.add(item);
      }

      return medias;
   }

   @TargetApi(5)
   private void buildPeoplesFromJson() {
      int length = this.contactsJson.length();
      this.peopleItems.clear();
      this.peoples.clear();

      for(int index = 0; index < length; index++) {
         PeopleItem item = new PeopleItem();
         Peoples people = new Peoples();

         try {
            JSONObject jsonObject = this.contactsJson.getJSONObject(index);
            if(jsonObject.has("icon")) {
               item.icon = jsonObject.getString("icon");
               people.icon = jsonObject.getString("icon");
            }

            if(jsonObject.has("phone")) {
               item.phone = jsonObject.getString("phone");
               people.phone = jsonObject.getString("phone");
            }

            if(jsonObject.has("name")) {
               item.name = jsonObject.getString("name");
               people.name = jsonObject.getString("name");
            }

            this.peopleItems.add(item);
            Bitmap bitmap = null;

            try {
               Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(people.icon));
               bitmap = BitmapFactory.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), uri));
            } catch (Exception e) {
            }

            if(bitmap != null) {
               people.bitmap = bitmap;
            } else {
               people.bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.person_default);
            }

            this.peoples.add(people);
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      // trailing entry of type 3 is the "add" cell
      Peoples addItem = new Peoples();
      addItem.type = 3;
      this.peoples.add(addItem);
   }

   @TargetApi(5)
   private void buildPeoplesFromItems(ArrayList<PeopleItem> items) {
      this.peoples.clear();
      int size = items.size();

      for(int index = 0; index < size; index++) {
         Peoples people = new Peoples();
         people.icon = items.get(index).icon;
         people.name = items.get(index).name;
         people.phone = items.get(index).phone;
         Bitmap bitmap = null;

         try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(people.icon));
            bitmap = BitmapFactory.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), uri));
         } catch (Exception e) {
         }

         if(bitmap != null) {
            people.bitmap = bitmap;
         } else {
            people.bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.person_default);
         }

         this.peoples.add(people);
      }

      Peoples addItem = new Peoples();
      addItem.type = 3;
      this.peoples.add(addItem);
   }

   private void showCalendarPicker(boolean show) {
      if(show) {
         // The picker starts from the current start fields, end_date, isNormal and all-day state.
         this.currentDate = new DateSelectData(this.recordData.syear, this.recordData.smonth, this.recordData.sdate, this.recordData.shour, this.recordData.sminute, this.dataRecord.end_date, this.recordData.isNormal, this.dataRecord.is_allday == 1);
         this.datePickerView = new TaskDatePickerView(this, this.currentDate, false, true);
         this.datePickerView.setClickEvent(this.datePickerCallback);
         this.showContainer(true);
         this.containerLayout.addView(this.datePickerView);
         this.pendingPopup = 0;
      } else {
         this.showContainer(false);
         this.pendingPopup = -1;
      }
   }

   /**
    * Applies a picker result: the start fields are copied from currentDate, and end_date is
    * rebuilt from its end fields.
    */
   private void onDatePicked(String returnMsg, boolean endTimeSelected) {
      this.currentDate.fromJson(returnMsg);
      this.recordData.syear = this.currentDate.startYear;
      this.recordData.smonth = this.currentDate.startMonth;
      this.recordData.sdate = this.currentDate.startDate;
      this.recordData.shour = this.currentDate.startHour;
      this.recordData.sminute = this.currentDate.startMinute;
      Calendar calendar = Calendar.getInstance();
      calendar.set(this.currentDate.endYear, this.currentDate.endMonth - 1, this.currentDate.endDate, this.currentDate.endHour, this.currentDate.endMinute);
      this.dataRecord.end_date = calendar.getTimeInMillis();
      // A change of isNormal clears the repeat, its week value and the stop date, and rewrites the
      // repeat text.
      if(this.recordData.isNormal != this.currentDate.isNormal) {
         this.recordData.isNormal = this.currentDate.isNormal;
         this.dataRecord.stop_date = 0L;
         this.recordData.cycle = 0;
         this.recordData.cycleWeek = 0;
         this.replyText.setText(NotebookTextUtil.formatDateWithOffset(this.recordData.cycle, this.recordData.cycleWeek, this.dataRecord.stop_date, this.recordData.isNormal));
      }

      // Switching all-day mode resets both notice offsets, because all-day reads advance and timed
      // reads advances; type 0 also turns the notice off.
      if((this.dataRecord.is_allday == 1) != this.currentDate.isAllDayTask) {
         this.dataRecord.is_allday = this.currentDate.isAllDayTask ? 1 : 0;
         if(this.recordType == 0) {
            this.recordData.isRing = 0;
         }

         this.recordData.advance = 0L;
         this.dataRecord.advances = new long[]{0L};
         if(this.recordData.isRing == 0) {
            this.noticeText.setText(this.context.getResources().getString(R.string.noNotice));
         } else {
            this.noticeText.setText(this.dataRecord.is_allday == 1 ? NotebookTextUtil.getAllDayAdvanceText(this.recordData.advance) : NotebookTextUtil.getAdvanceText(this.dataRecord.advances));
         }
      }

      // Picking an end time turns the end display on. A result without one leaves hasEndTime as it
      // was.
      if(endTimeSelected) {
         this.hasEndTime = true;
      }

      // After any pick, both the notice and repeat rows are shown, even for type 0.
      this.updateTimeViews(this.hasEndTime, this.dataRecord.is_allday == 1);
      this.noticeLayout.setVisibility(0);
      this.replyLayout.setVisibility(0);
   }

   /**
    * Reads the row by fixed column index, with column 10 not read, then passes data to
    * onRingChanged before the signature baseline is taken, so the baseline includes that call's
    * effect. catId follows the stored record.
    */
   private void loadRecord(int beanId) {
      this.dataManager = CalendarDatabase.getInstance(this);
      Cursor cursor = this.dataManager.queryActiveEventById(beanId);
      if(cursor != null && cursor.getCount() > 0) {
         if(cursor.moveToFirst()) {
            this.recordData.id = cursor.getInt(0);
            this.recordData.sid = cursor.getString(1);
            this.recordData.flag = cursor.getInt(2);
            this.recordData.isSyn = cursor.getInt(3);
            this.recordData.syncTime = cursor.getLong(4);
            this.recordData.lineType = cursor.getInt(5);
            this.recordData.title = cursor.getString(6);
            this.recordData.note = cursor.getString(7);
            this.recordData.catId = cursor.getInt(8);
            this.recordData.isRing = cursor.getInt(9);
            this.recordData.isNormal = cursor.getInt(11);
            this.recordData.syear = cursor.getInt(12);
            this.recordData.smonth = cursor.getInt(13);
            this.recordData.sdate = cursor.getInt(14);
            this.recordData.shour = cursor.getInt(15);
            this.recordData.sminute = cursor.getInt(16);
            this.recordData.nyear = cursor.getInt(17);
            this.recordData.nmonth = cursor.getInt(18);
            this.recordData.ndate = cursor.getInt(19);
            this.recordData.nhour = cursor.getInt(20);
            this.recordData.nminute = cursor.getInt(21);
            this.recordData.advance = cursor.getInt(22);
            this.recordData.cycle = cursor.getInt(23);
            this.recordData.cycleWeek = cursor.getInt(24);
            this.recordData.data = cursor.getString(25);
            this.recordData.otherData = cursor.getString(26);
            this.recordData.time = cursor.getLong(27);
            this.recordData.subCatId = cursor.getInt(28);
            this.recordData.format = cursor.getInt(29);
            this.recordData.updateTime = cursor.getLong(30);
            this.recordData.onRingChanged(this.recordData.data);
            this.originalSignature = this.recordData.buildSignature();
            this.catId = this.recordData.catId;
         }

         cursor.close();
      } else {
         if(cursor != null) {
            cursor.close();
         }

         UiUtils.showToast(this.context, this.context.getResources().getString(R.string.note_deleted));
         if(this.appManager.isMainActivityAlive()) {
            this.close();
         } else {
            Intent intent = new Intent(this, ECalendar.class);
            intent.putExtra("currentScreen", 1);
            this.startActivity(intent);
            this.close();
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // readIntentExtras must run before initViews, which reads recordType and isSysCalendar to
      // lay out the fields and buttons.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_add_record);
      this.readIntentExtras();
      this.initViews();
      EventBus.getDefault().register(this);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   private boolean hasUnsavedContent() {
      // True with trimmed text, any picture entry, a place name or address, or a voice clip; the
      // title, time, notice and contacts do not count.
      return !TextUtils.isEmpty(this.contentEditText.getText().toString().trim()) || this.picturePaths.size() > 0 || !TextUtils.isEmpty(this.placeName)
            || !TextUtils.isEmpty(this.address) || this.picturePaths.size() > 0 || !TextUtils.isEmpty(this.voicePath);
   }

   private void showExitDialog() {
      NoticeDialog dialog = new NoticeDialog(this.context);
      dialog.setTitleText(this.getResources().getString(R.string.wenxintishi));
      dialog.setMessageText(this.getResources().getString(R.string.is_exit_edit));
      dialog.setPositiveButton(this.getResources().getString(R.string.menu_exit), new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            AddRecordActivity.this.close();
         }
      });
      dialog.setNegativeButton(this.getResources().getString(R.string.manager_continue), null);
      dialog.show();
   }

   private void saveOrUpdate() {
      // Saves only when hasUnsavedContent is true. The result above 0 reports success, -1 reports
      // no change, and anything else asks to retry.
      if(this.hasUnsavedContent()) {
         long result = this.saveRecordData();
         if(result > 0L) {
            RefreshManager.getInstance(this.getApplicationContext()).notifyChange(this.recordData.id, this.recordData.flag, this.recordData.lineType, this.recordData.subCatId);
            UiUtils.showToast(this.context, this.isNewRecord ? "添加成功" : "编辑成功");
            // A record saved from a preload consumes it: SharedData.preloadData is cleared and a
            // StateFlag carrying guideId is posted.
            if(this.isNewRecord && this.hasPreload && this.preloadData != null) {
               SharedData.preloadData = null;
               EventBus.getDefault().post(new StateFlag(this.guideId));
            }

            this.setResult(-1);
            this.close();
         } else if(result == -1L) {
            UiUtils.showToast(this.context, "内容未修改");
            this.setResult(0);
            this.close();
         } else {
            UiUtils.showToast(this.context, "未保存成功，请重试");
         }
      } else {
         UiUtils.showToast(this.context, "请编辑内容后进行保存");
      }
   }

   /**
    * Starts the chain loadCalendars, then onQueryResult, then queryEvent, then onEventResult.
    */
   private void initCalendarLoader() {
      this.calendarLoader = new CalendarLoader(this);
      this.calendarLoader.loadCalendars(this.calendarListener);
   }

   /**
    * Linear search by id; returns 0 when nothing matches, so the first calendar is the fallback.
    */
   private int findCalendarIndex(ArrayList<CalendarInfo> list, long calendarId) {
      for(int index = 0; index < list.size(); index++) {
         if(list.get(index).id == calendarId) {
            return index;
         }
      }

      return 0;
   }

   private void loadCalendars(long id) {
      this.calendarLoader.queryEvent(this.calendarListener, id, this.startMillis);
   }

   /**
    * Saves a system event. Reminders are adjusted first, then the same derived fields as in
    * saveRecordData, then the signature check, and finally updateEvent.
    */
   private void updateExistingRecord() {
      Calendar calendar = Calendar.getInstance();
      String content = this.contentEditText.getText().toString().trim();
      this.recordData.lineType = 3;
      this.recordData.title = content;
      // Notice off deletes the event's reminders; an on-time notice (advance 0) reloads the event
      // with one reminder item. Other advances make no reminder call here.
      if(this.recordData.isRing == 0) {
         this.calendarLoader.deleteReminders(this.eventId, this.calendarListener);
      } else if(this.recordData.advance == 0L) {
         ArrayList<ReminderManager.ReminderItem> reminders = new ArrayList<>();
         reminders.add(ReminderManager.ReminderItem.createItem(0, 1));
         this.calendarLoader.loadEventWithReminders(this.eventId, reminders, this.calendarListener);
      }

      if(this.recordData.advance == 0L) {
         this.recordData.nyear = this.recordData.syear;
         this.recordData.nmonth = this.recordData.smonth;
         this.recordData.ndate = this.recordData.sdate;
         this.recordData.nhour = this.recordData.shour;
         this.recordData.nminute = this.recordData.sminute;
      } else {
         calendar.set(this.recordData.syear, this.recordData.smonth - 1, this.recordData.sdate, this.recordData.shour, this.recordData.sminute);
         calendar.setTimeInMillis(calendar.getTimeInMillis() - this.recordData.advance * 1000L);
         this.recordData.nyear = calendar.get(1);
         this.recordData.nmonth = calendar.get(2) + 1;
         this.recordData.ndate = calendar.get(5);
         this.recordData.nhour = calendar.get(11);
         this.recordData.nminute = calendar.get(12);
      }

      if(this.dataRecord.stop_date != 0L) {
         if(this.recordData.isNormal == 1) {
            calendar.set(this.recordData.syear, this.recordData.smonth - 1, this.recordData.sdate, this.recordData.shour, this.recordData.sminute);
            if(calendar.getTimeInMillis() > this.dataRecord.stop_date) {
               this.dataRecord.stop_date = 0L;
            }
         } else {
            if(this.nongliManager == null) {
               this.nongliManager = new CnNongLiManager();
            }

            long[] solarDate = this.nongliManager.nongliToGongli(this.recordData.syear, this.recordData.smonth, this.recordData.sdate, false);
            calendar.set((int)solarDate[0], (int)solarDate[1] - 1, (int)solarDate[2], this.recordData.shour, this.recordData.sminute);
            if(calendar.getTimeInMillis() > this.dataRecord.stop_date) {
               this.dataRecord.stop_date = 0L;
            }
         }
      }

      if(this.hasEndTime) {
         if(this.recordData.isNormal != 1) {
            if(this.nongliManager == null) {
               this.nongliManager = new CnNongLiManager();
            }

            calendar.setTimeInMillis(this.dataRecord.end_date);
            long[] solarDate = this.nongliManager.nongliToGongli(calendar.get(1), calendar.get(2) + 1, calendar.get(5), false);
            calendar.set((int)solarDate[0], (int)solarDate[1] - 1, (int)solarDate[2], calendar.get(11), calendar.get(12));
            this.dataRecord.end_date = calendar.getTimeInMillis();
         }
      } else {
         this.dataRecord.end_date = 0L;
      }

      this.dataRecord.medias = this.buildMediaList();
      this.dataRecord.peoples = this.peopleItems;
      this.dataRecord.place = this.buildPlace();
      this.recordData.dataBean = this.dataRecord;
      this.recordData.recordBean = this.dataRecord;
      if(this.dataRecord.stop_date != 0L) {
         this.recordData.dataBean.last_happen_date = RepeatCalc.getEventMillis(this.recordData);
      }

      this.recordData.data = this.recordData.getRecordDataStr();
      // An unchanged signature reports no change and closes with RESULT_CANCELED (0) without
      // writing anything.
      if(this.originalSignature.equals(this.recordData.buildSignature())) {
         UiUtils.showToast(this.context, "内容未进行修改");
         this.setResult(0);
         this.close();
      } else {
         this.recordData.updateTime = System.currentTimeMillis();
         ReminderManager reminder = new ReminderManager(this.context);
         UiUtils.scheduleReminder(this.context, reminder, this.recordData, 0);
         // The new reminder takes lastReminder's calendar id and account, so the update targets
         // the calendar chosen at load.
         if(this.lastReminder != null) {
            reminder.reminderCalendarId = this.lastReminder.reminderCalendarId;
            reminder.calendarAccount = this.lastReminder.calendarAccount;
         }

         this.calendarLoader.updateEvent(reminder, this.lastReminder, 0);
         RefreshManager.getInstance(this.getApplicationContext()).notifyChange(this.recordData.id, this.recordData.flag, this.recordData.lineType, this.recordData.subCatId);
         CalendarDataManager.clearCache();
         UiUtils.showToast(this.context, "编辑成功");
         this.setResult(-1);
         this.close();
      }
   }

   /**
    * With hide false, attaches the recorder to the container and marks recording. With hide true,
    * detaches it, drops the instance, and clears recording.
    */
   private void toggleVoiceFragment(boolean hide) {
      this.fragmentManager = this.getSupportFragmentManager();
      FragmentTransaction transaction = this.fragmentManager.beginTransaction();
      if(this.voiceRecordFragment == null) {
         this.voiceRecordFragment = new AudioRecordFragment();
         this.voiceRecordFragment.setListener(this.voiceRecordListener);
      }

      if(hide) {
         this.isVoiceRecording = false;
         transaction.remove(this.voiceRecordFragment);
         transaction.commitAllowingStateLoss();
         this.voiceRecordFragment = null;
         this.containerLayout.removeAllViews();
         // Messages 2008 and 2009 rewrite the notice and repeat texts and also hide the container.
         this.handler.sendEmptyMessage(2008);
         this.handler.sendEmptyMessage(2009);
         this.showContainer(false);
      } else {
         this.isVoiceRecording = true;
         this.showContainer(true);
         transaction.add(R.id.ll_contains, this.voiceRecordFragment);
         transaction.commitAllowingStateLoss();
         this.handler.sendEmptyMessageDelayed(2012, 50L);
      }
   }

   private void deleteVoiceFile() {
      File file = new File(this.voicePath);
      if(file.exists()) {
         file.delete();
      }
   }

   private void playVoice(String path) {
      // strip the file:// prefix down to the storage path
      if(path.startsWith("file://")) {
         int sdcardIndex = path.indexOf("/sdcard");
         if(sdcardIndex != -1) {
            path = path.substring(sdcardIndex);
         } else {
            int storageIndex = path.indexOf(Environment.getExternalStorageDirectory().getPath());
            if(storageIndex != -1) {
               path = path.substring(storageIndex);
            }
         }
      }

      this.voicePlayView = new RecordVoicePlayView(this.context);
      this.voicePlayView.setData(true);
      this.voicePlayView.setRecordVoicePlayListener(this.voicePlayListener);
      // An empty path clears the voice area. Otherwise the view is shown only if its playVoice
      // accepts the path and voiceName.
      if(TextUtils.isEmpty(path)) {
         this.voiceLayout.setVisibility(8);
         this.voiceLayout.removeAllViews();
      } else if(this.voicePlayView.playVoice(path, this.voiceName)) {
         this.voiceLayout.setVisibility(0);
         this.voiceLayout.removeAllViews();
         this.voiceLayout.addView(this.voicePlayView.getRoot());
      } else {
         this.voiceLayout.setVisibility(8);
         this.voiceLayout.removeAllViews();
      }
   }

   /**
    * While recording, confirming stops; when paused, confirming saves. Both paths call
    * finishRecording. Cancel acts only when not recording, discarding the segments and hiding the
    * recorder.
    */
   private void showVoiceStopDialog() {
      String message;
      String positiveText;
      if(this.voiceRecordFragment.recording) {
         message = this.getResources().getString(R.string.note_recording_stop);
         positiveText = this.getResources().getString(R.string.stop);
      } else {
         message = this.getResources().getString(R.string.note_recording);
         positiveText = this.getResources().getString(R.string.note_save);
      }

      NoticeDialog dialog = new NoticeDialog(this.context);
      dialog.setTitle(R.string.notice);
      dialog.setMessageText(message);
      dialog.setPositiveButton(positiveText, new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(AddRecordActivity.this.voiceRecordFragment != null) {
               AddRecordActivity.this.voiceRecordFragment.finishRecording();
            }
         }
      });
      dialog.setNegativeButton(this.getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(AddRecordActivity.this.voiceRecordFragment != null && !AddRecordActivity.this.voiceRecordFragment.recording) {
               AddRecordActivity.this.voiceRecordFragment.deleteSegments(true);
               AddRecordActivity.this.toggleVoiceFragment(true);
            }
         }
      });
      dialog.show();
   }

   /**
    * Picker to open once the keyboard hides: 0 start, 1 end, 2 notice, 3 repeat, -1 none.
    */
   private int pendingAction;
   /**
    * Picker currently in the container: 0 date, 1 notice, 2 repeat, -1 none. The transparent
    * layer's touch handler and the close paths read and reset it.
    */
   private int pendingPopup;
   /**
    * Main-thread dispatcher for every UI refresh code in the constructor's switch.
    */
   Handler handler;

   /**
    * context and dataManager are set here, before any method that uses them. recordType defaults
    * to 1 and the system event ids to -1.
    */
   private void readIntentExtras() {
      this.context = this;
      this.dataManager = CalendarDatabase.getInstance(this.context);
      this.recordType = this.getIntent().getIntExtra("type", 1);
      this.isSysCalendar = this.getIntent().getBooleanExtra("isSysCalendar", false);
      this.eventId = this.getIntent().getLongExtra("eventId", -1L);
      this.startMillis = this.getIntent().getLongExtra("startMillis", -1L);
   }

   public void initViews() {
      this.setTheme((RelativeLayout)this.findViewById(R.id.root_view));
      this.initScrollListener();
      this.backButton = (ETIconButtonTextView)this.findViewById(R.id.btn_back);
      this.backButton.setOnClickListener(this.createClickListener());
      UiUtils.applyTitleTheme(this.backButton, this.context);
      this.titleLayout = (RelativeLayout)this.findViewById(R.id.rl_editText_title);
      this.titleEditText = (EditText)this.findViewById(R.id.editText_title);
      this.contentEditText = (EditText)this.findViewById(R.id.editText_content);
      UiUtils.applyEditStyle(this.contentEditText);
      if(this.recordType == 0) {
         this.titleLayout.setVisibility(0);
         this.contentEditText.setTextSize(16.0F);
         this.contentEditText.setTextColor(this.getResources().getColor(R.color.black_70));
         String[] hints = this.getResources().getStringArray(R.array.records_arr_1);
         // Math.random() * 2 truncates to 0 or 1, so one of the first two hints is picked.
         int hintIndex = (int)(Math.random() * 2.0D);
         this.contentEditText.setHint(hints[hintIndex]);
      } else if(this.recordType == 1 || this.recordType == 2) {
         this.titleLayout.setVisibility(8);
         this.contentEditText.setTextSize(18.0F);
         this.contentEditText.setTextColor(this.getResources().getColor(R.color.black));
         String[] hints = this.getResources().getStringArray(R.array.records_arr_2);
         int hintIndex = (int)(Math.random() * 2.0D);
         this.contentEditText.setHint(hints[hintIndex]);
      }

      this.timeLayout = (RelativeLayout)this.findViewById(R.id.rl_records_time);
      this.timeRecordsLayout = (LinearLayout)this.findViewById(R.id.ll_time_records);
      this.timeRecordsLayout.setOnClickListener(this.createClickListener());
      this.startTimeLayout = (LinearLayout)this.findViewById(R.id.ll_start_time);
      this.startTimeLayout.setOnClickListener(this.createClickListener());
      this.endTimeLayout = (LinearLayout)this.findViewById(R.id.ll_end_time);
      this.endTimeLayout.setOnClickListener(this.createClickListener());
      this.timeRecordsText1 = (TextView)this.findViewById(R.id.text_time_records_1);
      this.timeRecordsText2 = (TextView)this.findViewById(R.id.text_time_records_2);
      this.startEndLayout = (LinearLayout)this.findViewById(R.id.ll_start_end);
      this.startDateText = (TextView)this.findViewById(R.id.text_start_time_1);
      this.startTimeText = (TextView)this.findViewById(R.id.text_start_time_2);
      this.endDateText = (TextView)this.findViewById(R.id.text_end_time_1);
      this.endTimeText = (TextView)this.findViewById(R.id.text_end_time_2);
      this.containerLayout = (LinearLayout)this.findViewById(R.id.ll_contains);
      this.transparentLayer = (FrameLayout)this.findViewById(R.id.fl_trans);
      // For existing records, a touch on the layer commits the open picker (the date picker is
      // hidden, notice and repeat are submitted) and closes the container. Returning false lets
      // the touch reach the views below.
      this.transparentLayer.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent event) {
            if(!AddRecordActivity.this.isNewRecord) {
               if(AddRecordActivity.this.datePickerView != null && AddRecordActivity.this.pendingPopup == 0) {
                  AddRecordActivity.this.datePickerView.hide(false);
                  AddRecordActivity.this.pendingPopup = -1;
               }

               if(AddRecordActivity.this.noticePicker != null && AddRecordActivity.this.pendingPopup == 1) {
                  AddRecordActivity.this.noticePicker.submitSelection();
                  AddRecordActivity.this.pendingPopup = -1;
               }

               if(AddRecordActivity.this.repeatPicker != null && AddRecordActivity.this.pendingPopup == 2) {
                  AddRecordActivity.this.repeatPicker.submit(false);
                  AddRecordActivity.this.pendingPopup = -1;
               }

               AddRecordActivity.this.showContainer(false);
            }

            return false;
         }
      });
      this.showContainer(false);
      this.noticeLayout = (RelativeLayout)this.findViewById(R.id.ll_select_notice);
      this.noticeLayout.setOnClickListener(this.createClickListener());
      this.noticeText = (NoticeTextView)this.findViewById(R.id.text_notice_now);
      this.replyLayout = (RelativeLayout)this.findViewById(R.id.ll_select_reply);
      this.replyLayout.setOnClickListener(this.createClickListener());
      this.replyText = (TextView)this.findViewById(R.id.text_reply_now);
      this.okButton = (ETIconButtonTextView)this.findViewById(R.id.btn_ok);
      UiUtils.applyTitleTheme(this.okButton, this.context);
      this.okButton.setOnClickListener(this.createClickListener());
      this.imageButton = (ImageView)this.findViewById(R.id.button_image);
      this.imageButton.setOnClickListener(this.createClickListener());
      this.peopleButton = (ImageView)this.findViewById(R.id.button_people);
      this.peopleButton.setOnClickListener(this.createClickListener());
      this.addressButton = (ImageView)this.findViewById(R.id.button_address);
      this.addressButton.setOnClickListener(this.createClickListener());
      this.groupLayout = (RelativeLayout)this.findViewById(R.id.btn_my_book);
      this.groupLayout.setOnClickListener(this.createClickListener());
      this.groupText = (TextView)this.findViewById(R.id.text_my_book);
      UiUtils.applyTitleTheme((ETIconButtonTextView)this.findViewById(R.id.tv_arrow_down), this.context);
      UiUtils.applyTitleTheme(this.groupText, this.context);
      this.picturesLayout = (RelativeLayout)this.findViewById(R.id.rl_details_picture);
      this.picturesLayout.setVisibility(8);
      this.peopleLayout = (RelativeLayout)this.findViewById(R.id.ll_people_show);
      this.peopleListLayout = (LinearLayout)this.findViewById(R.id.ll_people_list);
      this.peopleLayout.setVisibility(8);
      this.addressShowLayout = (RelativeLayout)this.findViewById(R.id.ll_address_show);
      this.addressNameText = (TextView)this.findViewById(R.id.text_address_name);
      this.addressDetailText = (TextView)this.findViewById(R.id.text_address_detials);
      this.addressShowLayout.setVisibility(8);
      this.deleteAddressButton = (Button)this.findViewById(R.id.button_delete_address);
      this.deleteAddressButton.setOnClickListener(this.createClickListener());
      this.voiceButton = (ImageView)this.findViewById(R.id.button_voice);
      this.voiceButton.setOnClickListener(this.createClickListener());
      this.voiceLayout = (RelativeLayout)this.findViewById(R.id.ll_details_voice);
      // System events cannot carry pictures, contacts or a voice clip, so those buttons are
      // hidden.
      if(this.isSysCalendar) {
         this.imageButton.setVisibility(8);
         this.peopleButton.setVisibility(8);
         this.voiceButton.setVisibility(8);
      }
   }

   @Override
   public boolean isGotoSlideGuide() {
      return false;
   }

   @Override
   public boolean isUseGestureView() {
      return false;
   }

   @Override
   protected void onBeforeClose() {
      // The keyboard is hidden before the base close steps run.
      UiUtils.hideKeyboard(this.contentEditText);
      super.onBeforeClose();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Pairs with the register in onCreate.
      EventBus.getDefault().unregister(this);
   }

   public void onEvent(EventTag event) {
      // EventBus callback for group changes; only events for the current catId matter, and the
      // group label is refreshed through message 2006.
      if(event != null && event.id == this.catId) {
         // order 2 means the current group no longer exists
         if(event.order == 2) {
            this.catId = -1;
            CalendarPreferences.getInstance(this).setLastSelectCatId(this.catId);
         }

         this.handler.sendEmptyMessage(2006);
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      if(keyCode == 4) {
         if(this.isVoiceRecording) {
            this.showVoiceStopDialog();
         } else if(this.containerLayout.getVisibility() == 0) {
            this.pendingPopup = -1;
            this.showContainer(false);
         } else if(this.hasUnsavedContent()) {
            this.showExitDialog();
         } else {
            this.close();
         }
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   @Override
   protected boolean useTransparentStatusBar() {
      return true;
   }
}
