/*
 * Runs the screen that creates or edits one notebook record: a CalendarRecord with a title, HTML
 * body, images, voice recordings, group, date, weather and paper background. A new record is built
 * in onCreate, and an existing one is read from CalendarDatabase on a worker thread. Worker
 * threads report through the shared handler, whose message codes drive the UI: loading, image
 * insertion, loading spinner, playback and recorder start, and save. The save button, back button
 * and back key rebuild the record from the views. They compare it with the original* snapshot
 * taken in loadNote, then close, save, delete or ask in a dialog.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AudioInfo;
import cn.ralvitor.ecalendar.bean.CalendarRecord;
import cn.ralvitor.ecalendar.bean.DailyWeather;
import cn.ralvitor.ecalendar.bean.WeatherBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer2;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.DealImageActivity;
import cn.ralvitor.ecalendar.tools.record.EventTag;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddRichNoteActivity extends EFragmentActivity {
    /**
     * Set from settings.getFirstTag() in loadCalendarInfo and read by its weather thread; it is
     * also copied into note.city.
     */
    private String cityName = "";
    /**
     * The record being edited. It is written by the UI thread and by the loadNote and
     * loadCalendarInfo threads. For a new record its id stays -1 until saveNote inserts it and
     * stores the returned row id.
     */
    private CalendarRecord note;

    public int groupId = -1;
    private ImageView infoButton;
    private TextView groupNameView;
    private EditText titleEdit;
    CalendarSettings settings;
    private RichTextEditor editor;
    /**
     * The original* fields are a snapshot filled only by loadNote, taken after <style> blocks are
     * stripped. The close paths compare against them only when note.id is not -1, so for a new
     * record they keep their defaults unused.
     */
    public String originalContent = "";
    public String originalTag = "";
    public int originalGroupId = -1;
    private int originalYear = 0;
    private int originalMonth = 0;
    private int originalDate = 0;
    private int originalHour = 0;
    private int originalMinute = 0;
    private String originalTitle = "";
    int pendingFlag = 0;
    private LinearLayout recordContainer;
    private NoteTimePopup infoPopup = null;
    private DisplayMetrics displayMetrics;
    /**
     * Set when a group is picked (request 7). A close path that does not save still returns
     * RESULT_OK while it is set, and then clears it.
     */
    private boolean resultChanged = false;
    private int contentHeight;
    private String initialText = "";
    /**
     * Image paths from the "imageUrls" extra, loaded by showContent; initialOrientations holds
     * rotations matched to them by index.
     */
    private ArrayList<String> initialImageUrls = null;
    private ArrayList<Integer> initialOrientations = null;
    /**
     * Default for the "noteId" extra; the value -1 means a new record is being created.
     */
    private final int noId = -1;
    /**
     * The "actionType" extra. During image caching, 3 sets the last argument of
     * cacheNotebookPicture, and 1 or 4 deletes each source file after it is processed.
     */
    private int actionType = 0;
    private LoadingView loadingView;
    /**
     * The playback fragment; non-null while the player panel is shown in ll_record.
     * refreshRecordState and onEditorItemRemoved read its playing flag.
     */
    private AudioPlayFragment recordFragment = null;
    /**
     * The recorder fragment; non-null while the recorder panel is shown. Several paths test it for
     * null to decide whether a recording dialog must appear first.
     */
    private AudioRecordFragment voiceFragment = null;
    private RelativeLayout navBar;
    /**
     * Set when images or recordings are added or removed. It forces the close paths to treat the
     * record as modified even when title, text and date match the snapshot.
     */
    private boolean contentChanged = false;
    private boolean isRecording = false;
    /**
     * Only effect: a toast after saveNote inserts a new record.
     */
    private boolean isWidgetAdd = false;
    private RelativeLayout groupBar;
    private Button imageButton;
    private RelativeLayout recordButtonLayout;
    private String initialTitle = "";
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView saveButton;
    private View transArea;
    private RelativeLayout rootLayout;
    private Button paperButton;

    private ImageView recordIcon;
    private Bitmap recordBitmap;
    private TextView dateView;

    private LinearLayout toolbar;
    /**
     * Last vertical offset seen by the editor's scroll listener; the toolbar is re-evaluated only
     * when the offset changes.
     */
    private int lastScrollY;
    private Animation expandAnim;
    private Animation collapseAnim;

    /**
     * Decoded in applyNoteBackground and recycled in onDestroy.
     */
    private Bitmap bgBitmap;
    private NoteStationeryManager paperStyleManager;
    private BitmapDrawable bgDrawable;
    private ImageView noteBgView;
    private ImageView noteBgSecondView;

    /**
     * 200 dp converted to pixels in onCreate, then cast to int when a NoteTimePopup is built.
     */
    private float popupWidth;
    private float popupHeight;

    private FragmentManager fragmentManager;
    private String originalBg;

    /**
     * Callbacks from the playback fragment. They close the player panel when playback stops,
     * report a download problem, and open the player once a file path is ready.
     */
    AudioPlayFragment.PlayListener recordListener = new AudioPlayFragment.PlayListener() {

        @Override
        public void onPlayStopped() {
            // With an empty path, showRecordPanel removes the player fragment, sets recordFragment
            // to null and refreshes the record button state.
            showRecordPanel("");
            recordContainer.setVisibility(View.GONE);
            navBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlayError() {
            Toast.makeText(AddRichNoteActivity.this,
                    getResources().getString(R.string.downloading_record), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFileReady(String path) {
            // The player is opened with the ready path only while isAlive is true.
            if (isAlive) {
                showRecordPanel(path);
            }
        }
    };

    NoteTimePopup.OnDateSelectedListener infoListener = new NoteTimePopup.OnDateSelectedListener() {

        @Override
        public void onDateSelected(int year, int month, int days) {
            // Only the two-digit day label changes here. The popup's full date and weather are
            // copied into note by the save and back paths through infoPopup.getNote().
            dateView.setText(UiUtils.formatTwoDigits(days));
        }
    };
    /**
     * Both completion paths build the same AudioInfo: status "A", type 2, and size taken from the
     * file length as a string. They append it to note.videoItems and insert it into the editor.
     * onRecordFinished also removes the recorder first. onRecordLimitReached leaves the recorder
     * in place.
     */
    AudioRecordFragment.RecordListener voiceListener = new AudioRecordFragment.RecordListener() {
        @Override
        public void onRecordFinished(String path, int videoOritation) {
            // Removing the recorder first sets voiceFragment to null, so refreshRecordState below
            // sees no active recording.
            showRecorder(true);
            AudioInfo info = new AudioInfo();
            info.path = path;
            info.name = getFileName(path);
            // File.length() returns 0 for a missing file, so size becomes "0" rather than failing.
            info.size = String.valueOf((new File(path)).length());
            info.action = "A";
            info.type = 2;
            // The second callback argument is stored as the recording length and passed to the
            // editor as its third argument.
            info.length = videoOritation;
            note.videoItems.add(info);
            contentChanged = true;
            long size = 0;
            // The string just built is parsed back to a long for the editor. If parsing fails the
            // catch leaves size at 0.
            try {
                size = Long.valueOf(info.size);
            } catch (Exception e) {
            }
            editor.insertRecord(info.path, info.name, info.length, "", size);
            refreshRecordState();
        }

        @Override
        public void onRecordLimitReached(String path, int videoOritation) {
            AudioInfo info = new AudioInfo();
            info.path = path;
            info.name = getFileName(path);
            info.size = String.valueOf((new File(path)).length());
            info.action = "A";
            info.type = 2;
            info.length = videoOritation;
            note.videoItems.add(info);
            contentChanged = true;
            long size = 0;
            try {
                size = Long.valueOf(info.size);
            } catch (Exception e) {
            }
            editor.insertRecord(info.path, info.name, info.length, "", size);
            refreshRecordState();
        }

        @Override
        public void onRecordStopped() {
            AddRichNoteActivity.this.showRecorder(true);
            refreshRecordState();
        }
    };
    /**
     * Connects the editor's media events to the activity: removals update the record's lists,
     * image taps open the viewer, and recording taps open or toggle the player.
     */
    private RichTextEditor.EditorListener editorListener = new RichTextEditor.EditorListener() {
        @Override
        public void onMediaDelete(String id, String path) {
            // The two arguments go through as imageId and audioId; onEditorItemRemoved ignores
            // whichever is empty.
            AddRichNoteActivity.this.onEditorItemRemoved(id, path);
        }

        @Override
        public void onImageClick(String id) {
            if (TextUtils.isEmpty(id) || note == null || note.imageItems == null || note.imageItems.size() <= 0) {
                return;
            }

            try {
                // The match is a substring test, and a later hit overwrites an earlier one. With
                // id "ab" and paths "/p/ab.jpg" and "/p/xab.jpg", selectIndex ends at 1.
                int selectIndex = -1;
                String[] paths = new String[note.imageItems.size()];
                for (int i = 0; i < paths.length; i++) {
                    paths[i] = note.imageItems.get(i).path;
                    if (paths[i].contains(id)) {
                        selectIndex = i;
                    }
                }
                if (selectIndex != -1) {
                    Intent intent = new Intent(AddRichNoteActivity.this, ImageViewer2.class);
                    intent.putExtra("pic_paths", paths);
                    intent.putExtra("isAddData", true);
                    intent.putExtra("position", selectIndex);
                    // The viewer receives every image path, so its returned DelPositionArray
                    // indexes note.imageItems directly.
                    AddRichNoteActivity.this.startActivityForResult(intent, imageViewerRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRecordClick(String path) {
            // Playback is refused while the recorder fragment exists, whether or not it is
            // currently recording.
            if (voiceFragment != null) {
                UiUtils.showToast(AddRichNoteActivity.this,
                        AddRichNoteActivity.this.getResources().getString(R.string.recording_not_playing));
                return;
            }
            // While a player already exists, a tap toggles it and the tapped path is not used.
            if (recordFragment != null) {
                recordFragment.togglePlay();
                return;
            }
            // The player panel takes the place of the navigation bar in the same area.
            navBar.setVisibility(View.GONE);
            recordContainer.setVisibility(View.VISIBLE);
            showRecordPanel(path);
        }
    };

    /**
     * Request codes for the image viewer and the paper picker. The group picker (7), image picker
     * (100) and request 6 use literal codes in onActivityResult.
     */
    private final int imageViewerRequest = 105;
    private final int paperRequest = 106;

    /**
     * Created on the UI thread during construction, so every case runs there even when a worker
     * thread sent the message. Worker threads therefore touch views and the note lists only
     * through these codes.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int count = 0;

            // Messages from worker threads can arrive after finish(); they are dropped here.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 3://读取数据
                    // loadNote sends 3 even when no row was found, so populateViews may show the
                    // defaults of a new CalendarRecord.
                    if (note != null) {
                        populateViews(note);
                    }
                    break;
                // Sent 500 ms after the soft keyboard is hidden, so the existing popup is shown
                // only after the keyboard has gone.
                case 81:
                    infoPopup.setNote(note);
                    infoPopup.setEditable(true);
                    infoPopup.bindNote(note);
                    infoPopup.show(findViewById(R.id.Button_info));
                    break;
                // Deferred twin of the popup creation in the info button handler, used when the
                // keyboard had to be hidden first.
                case 91:
                    infoPopup = new NoteTimePopup(findViewById(R.id.Button_info), AddRichNoteActivity.this, note, true,
                            (int) popupWidth, (int) popupHeight);
                    infoPopup.setDateListener(infoListener);
                    break;
                // Shared plain text becomes note.title and the editor text, and note.content gets
                // at most its first 20 characters. For a 25-character text, content holds
                // characters 0 to 19.
                case 8:
                    Intent share = (Intent) msg.obj;
                    String txt = share.getStringExtra(Intent.EXTRA_TEXT);
                    if (!TextUtils.isEmpty(txt)) {
                        note.title = txt;
                        if (note.title.length() > 20) {
                            note.content = note.title.substring(0, 20);
                        } else {
                            note.content = note.title;
                        }
                        editor.setText(note.title);
                    }
                    break;
                // A shared image may also carry text, handled as in case 8. Its EXTRA_STREAM Uri
                // is then resolved and sent to DealImageActivity by handlePickedUri.
                case 9:
                    Intent intent = (Intent) msg.obj;
                    String contstr = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (!TextUtils.isEmpty(contstr)) {
                        note.title = contstr;
                        if (note.title.length() > 20) {
                            note.content = note.title.substring(0, 20);
                        } else {
                            note.content = note.title;
                        }
                        editor.setText(note.title);
                    }
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    handlePickedUri(uri);
                    break;
                // The list position is taken before insertImage, while the editor cursor still
                // marks where the image will appear.
                case 10:
                    AudioInfo info = (AudioInfo) msg.obj;
                    addImageAtCursor(info);
                    editor.insertImage(info.path);
                    break;
                case 11:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    loadingView.setVisibility(View.GONE);
                    break;
                // Sent 100 ms after the player fragment is committed. commitAllowingStateLoss does
                // not run the transaction at once, so this gives the fragment time to be added
                // before togglePlay.
                case 13:
                    if (recordFragment != null) {
                        recordFragment.togglePlay();
                    }
                    refreshRecordState();
                    break;
                // Sent 50 ms after the recorder fragment is committed, for the same reason as case
                // 13.
                case 14:
                    if (voiceFragment != null) {
                        voiceFragment.toggleRecording();
                    }
                    refreshRecordState();
                    break;
                // Message 15 arrives after the editor finishes loading note.content;
                // editor.loadContent is given this handler. Images in note.imageItems that the HTML
                // does not reference are appended, and then the loading view is hidden.
                case 15:
                    if (note != null) {
                        if (note.imageItems == null) {
                            count = 0;
                        } else {
                            count = note.imageItems.size();
                        }
                        if (count > 0) {
                            // Keys are normalised image paths from the saved HTML. Items marked
                            // "D" and items already in the HTML are skipped, so only images
                            // missing from the body are added at the end.
                            Hashtable<String, String> originImages = extractImagePaths(note.content);
                            for (int i = 0; i < count; i++) {
                                if (note.imageItems.get(i).action.equals("D")) {
                                    continue;
                                }
                                String path = note.imageItems.get(i).path;
                                if (originImages.containsKey(path)) {
                                    continue;
                                }
                                editor.addImage(editor.getLastIndex(), path);
                            }
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                    break;
                // A title of 100 or more characters blocks the save: 99 characters pass, 100 show
                // the error on the title field.
                case 61:
                    if (titleEdit.getText().toString().length() >= 100) {
                        titleEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.notice_title_err) + "</font>"));
                        titleEdit.requestFocus();
                    } else {
                        checkAndSave();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Fills a new record from the "textContent" and "imageUrls" extras. Text goes to the title and
     * editor, with at most 20 characters copied to note.content. Images are cached on a worker
     * thread.
     */
    private void showContent(String content, final ArrayList<String> images) {
        if (content != null && !"".equals(content)) {
            note.title = content;
            if (note.title.length() > 20) {
                note.content = note.title.substring(0, 20);
            } else {
                note.content = note.title;
            }
            editor.setText(note.title);
        }

        if (images != null) {
            if (note.imageItems == null) {
                note.imageItems = new ArrayList<AudioInfo>();
            }
            loadingView.setText(getResources().getString(R.string.progress_image));
            // Images are cached off the UI thread. Each cached image is handed back through
            // message 10 so that note.imageItems and the editor change only on the handler's thread.
            // Messages 11 and 12 bracket the run with the loading view.
            new Thread() {
                @Override
                public void run() {
                    BitmapUtils bitmapUtils = new BitmapUtils();
                    handler.sendEmptyMessage(11);
                    int orientation = 0;
                    // orientation is declared outside the loop, so when the orientation list is
                    // shorter than the image list the last value carries on. With orientations
                    // [90] and three images, all three are cached with 90.
                    for (int index = 0; index < images.size(); index++) {
                        String path = images.get(index);
                        if (initialOrientations != null && index < initialOrientations.size()) {
                            orientation = initialOrientations.get(index);
                        }
                        AudioInfo imageInfo = new AudioInfo();
                        // cacheNotebookPicture may return null. In that case no message is posted,
                        // so the image never reaches note.imageItems or the editor.
                        imageInfo.path = bitmapUtils.cacheNotebookPicture(path, orientation, actionType == 3);
                        if (imageInfo.path != null) {
                            imageInfo.size = String.valueOf((new File(imageInfo.path)).length());
                            imageInfo.action = "A";
                            Message msg = handler.obtainMessage();
                            msg.what = 10;
                            msg.obj = imageInfo;
                            handler.sendMessage(msg);
                        }
                        // The source file is deleted for these action types even when caching
                        // returned null.
                        if (actionType == 1 || actionType == 4) {
                            File sourceFile = new File(path);
                            if (sourceFile.isFile() && sourceFile.exists()) {
                                sourceFile.delete();
                            }
                        }
                    }
                    handler.sendEmptyMessage(12);
                }
            }.start();
        }
    }
    private void handlePickedUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String photoUrl = "";
        if (uri.toString().startsWith("file://")) {
            photoUrl = uri.getPath();
        } else if (uri.toString().startsWith("content://")) {
            String imgNo = uri.getPath();
            imgNo = imgNo.substring(imgNo.lastIndexOf("/") + 1, imgNo.length());
            Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + "=?", new String[] {
                            imgNo
                    }, null);
            if (cursor != null && cursor.moveToFirst()) {
                String dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (dataPath != null && !"".equals(dataPath)) {
                    photoUrl = convertCharset(dataPath);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // The image goes through DealImageActivity with actionType 3. Its result comes back under
        // request code 100, where the caching thread adds it to the record.
        if (!photoUrl.equals("")) {
            Intent intent = new Intent(this, DealImageActivity.class);
            intent.putExtra("photoUrl", photoUrl);
            intent.putExtra("actionType", 3);
            startActivityForResult(intent, 100);
        }
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                Message msg = new Message();
                msg.obj = intent;
                msg.what = 8;
                handler.sendMessage(msg);
            } else if (type.startsWith("image/")) {
                Message msg = new Message();
                msg.obj = intent;
                msg.what = 9;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Shared by message 3 and onRestoreInstanceState. The body is loaded only when note.content is
     * non-empty, and the editor then posts message 15 back to the handler. The title is set only
     * when non-empty.
     */
    private void populateViews(CalendarRecord note) {
        applyNoteBackground();

        if (!note.content.equals("")) {
            loadingView.setText(getResources().getString(R.string.loading));
            editor.loadContent(note.content, handler, note.videoItems);
        }
        if (!note.title.equals("")) {
            titleEdit.setText((note.title));
        }
        dateView.setText(UiUtils.formatTwoDigits(note.sdate));
        // catId -1 stands for the default group, which has no name lookup.
        if (note.catId == -1) {
            groupNameView.setText(getString(R.string.defaultgroup));
        } else {
            groupNameView.setText(NotebookTextUtil.getGroupName(this, note.catId));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addrichnote2);
        // Extras that prefill a new record. A null title or text leaves the matching view
        // untouched later in this method.
        initialTitle = getIntent().getStringExtra("title");
        initialText = getIntent().getStringExtra("textContent");
        initialImageUrls = getIntent().getStringArrayListExtra("imageUrls");
        initialOrientations = getIntent().getIntegerArrayListExtra("orientation");
        actionType = getIntent().getIntExtra("actionType", 0);
        isRecording = getIntent().getBooleanExtra("isRecording", false);
        isWidgetAdd = getIntent().getBooleanExtra("isWidgetAdd", false);
        note = new CalendarRecord(true);
        displayMetrics = getResources().getDisplayMetrics();
        popupWidth = UiUtils.dipToPx(this, 200f);
        popupHeight = UiUtils.dipToPx(this, 200f);
        // Screen height minus 115 dp in pixels.
        contentHeight = displayMetrics.heightPixels - UiUtils.dipToPx(this, 115f);
        initViews();
        int id = getIntent().getIntExtra("noteId", noId);
        int catId = getIntent().getIntExtra("catId", -1);
        int year = getIntent().getIntExtra("year", 0);
        int month = getIntent().getIntExtra("month", 0);
        int days = getIntent().getIntExtra("date", 0);
        // Without a catId extra the last selected group is reused. An explicit one is remembered
        // as the new last selection.
        if (catId == -1) {
            catId = CalendarPreferences.getInstance(AddRichNoteActivity.this).getLastSelectCatId();
        } else {
            CalendarPreferences.getInstance(AddRichNoteActivity.this).setLastSelectCatId(catId);
        }
        if (catId == -1) {
            groupNameView.setText(getResources().getString(R.string.defaultgroup));
        } else {
            groupNameView.setText(NotebookTextUtil.getGroupName(this, catId));
        }
        if (id == -1) {
            note.catId = catId;
            // Zero and negative ids both become -1, the default group.
            if (note.catId <= 0) {
                note.catId = -1;
            }
            groupId = note.catId;
            Calendar nowCal = Calendar.getInstance();
            // A date from the extras is used only when year, month and day are all non-zero;
            // otherwise today is used. smonth is 1-based, as the +1 on Calendar.MONTH shows.
            if (year != 0 && month != 0 && days != 0) {
                note.syear = year;
                note.smonth = month;
                note.sdate = days;
            } else {
                note.syear = nowCal.get(Calendar.YEAR);
                note.smonth = nowCal.get(Calendar.MONTH) + 1;
                note.sdate = nowCal.get(Calendar.DATE);
            }
            note.shour = nowCal.get(Calendar.HOUR_OF_DAY);
            note.sminute = nowCal.get(Calendar.MINUTE);
            // The month is shifted back to Calendar's 0-based form: smonth 3 is set as 2. Seconds
            // and milliseconds keep the current time's values, because set does not clear them.
            nowCal.set(note.syear, note.smonth - 1, note.sdate, note.shour, note.sminute);
            note.remindTime = nowCal.getTimeInMillis();
            // Weather for the chosen day is fetched in the background and written straight into
            // note.
            loadCalendarInfo(note.syear, note.smonth, note.sdate);
            dateView.setText(UiUtils.formatTwoDigits(note.sdate));
            applyNoteBackground();
        } else {
            loadNote(id);
        }
        // Share handling and prefill run for both new and loaded records. A loaded record's body
        // arrives later through message 3, because loadNote runs on a worker thread.
        handleShareIntent();
        showContent(initialText, initialImageUrls);
        if (!TextUtils.isEmpty(initialTitle)) {
            titleEdit.setText(initialTitle);
        }
        // With the "isRecording" extra the recorder opens at once and starts through message 14.
        if (isRecording) {
            showRecorder(false);
        }
        // Registered for onEvent(EventTag) and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A failure in the base class's save is caught so the note fields are still written below.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The editor's HTML is stored under the key "title"; onRestoreInstanceState reads it back
        // into note.content.
        outState.putString("title", editor.getHtmlText().trim());
        // Each image and recording is stored as one JSON string per item, and a list is written
        // only when it is non-empty.
        if (note.imageItems != null && note.imageItems.size() > 0) {
            ArrayList<String> imageList = new ArrayList<String>();
            if (note.imageItems == null) {
                note.imageItems = new ArrayList<AudioInfo>();
            }
            for (int i = 0; i < note.imageItems.size(); i++) {
                imageList.add(note.imageItems.get(i).toJson());
            }
            outState.putStringArrayList("picList", imageList);
        }
        if (note.videoItems != null && note.videoItems.size() > 0) {
            ArrayList<String> voiceList = new ArrayList<String>();
            for (int i = 0; i < note.videoItems.size(); i++) {
                voiceList.add(note.videoItems.get(i).toJson());
            }
            outState.putStringArrayList("voiceList", voiceList);
        }
    }

    /**
     * Restores the body HTML and replaces the image and recording lists only when the saved lists
     * are non-empty. populateViews then reloads the editor from note.content.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        note.content = state.getString("title");
        ArrayList<String> list = state.getStringArrayList("picList");
        if (list != null && list.size() > 0) {
            if (note.imageItems == null) {
                note.imageItems = new ArrayList<AudioInfo>();
            }
            note.imageItems.clear();
            for (int i = 0; i < list.size(); i++) {
                AudioInfo info = new AudioInfo();
                info.fromJson(list.get(i));
                note.imageItems.add(info);
            }
        }
        ArrayList<String> voiceList = state.getStringArrayList("voiceList");
        if (voiceList != null && voiceList.size() > 0) {
            note.videoItems.clear();
            for (int i = 0; i < voiceList.size(); i++) {
                AudioInfo info = new AudioInfo();
                info.fromJson(voiceList.get(i));
                note.videoItems.add(info);
            }
        }
        populateViews(note);
    }

    /**
     * Every clickable view gets its own listener from createClickListener. Each listener tells
     * views apart by comparing the clicked view with these fields, so the fields must be assigned
     * before any click.
     */
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        setTheme(rootLayout);
        navBar = (RelativeLayout) findViewById(R.id.rl_nav_bar);
        groupBar = (RelativeLayout) findViewById(R.id.rl_mybook_bg);
        groupBar.setOnClickListener(createClickListener());
        groupNameView = (TextView) findViewById(R.id.text_my_book);
        titleEdit = (EditText) findViewById(R.id.editText_title);

        settings = CalendarSettings.getInstance(this);
        infoButton = (ImageView) findViewById(R.id.Button_info);
        titleEdit.setOnClickListener(createClickListener());
        recordContainer = (LinearLayout) findViewById(R.id.ll_record);
        imageButton = (Button) findViewById(R.id.Button_image);
        imageButton.setOnClickListener(createClickListener());
        recordButtonLayout = (RelativeLayout) findViewById(R.id.rl_record);
        recordIcon = (ImageView) findViewById(R.id.iv_record);
        recordButtonLayout.setOnClickListener(createClickListener());
        saveButton = (ETIconButtonTextView) findViewById(R.id.Button_save);
        saveButton.setOnClickListener(createClickListener());
        backButton = (ETIconButtonTextView) findViewById(R.id.Button_back);
        backButton.setOnClickListener(createClickListener());
        noteBgView = (ImageView) findViewById(R.id.iv_note_bg);
        noteBgSecondView = (ImageView) findViewById(R.id.iv_note_bg_second);
        toolbar = (LinearLayout) findViewById(R.id.linearLayout2);
        editor = (RichTextEditor) findViewById(R.id.et_new_content);
        editor.setRichEditTextListener(editorListener);
        transArea = findViewById(R.id.iv_trans_area);
        transArea.setOnClickListener(createClickListener());
        infoButton.setOnClickListener(createClickListener());
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        dateView = (TextView) findViewById(R.id.tv_date);
        paperButton = (Button) findViewById(R.id.btn_paper);
        paperButton.setOnClickListener(createClickListener());
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(saveButton, this);
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.tv_arrow_down), this);
        UiUtils.applyTitleTheme(groupNameView, this);

        // Show the toolbar when scrolled to the top, hide it otherwise
        editor.setScrollViewListener(new ETScrollView.ScrollListener() {
            @Override
            public void onScrollChanged4(int l, int t, int oldL, int oldT) {
                // An unchanged offset is ignored. The visibility checks keep the toolbar from
                // being expanded again while shown or collapsed again while gone.
                if (lastScrollY != t) {
                    if (t <= 0 && toolbar.getVisibility() == View.GONE) {
                        expandView(toolbar);
                    } else if (t > 0 && toolbar.getVisibility() == View.VISIBLE) {
                        collapseView(toolbar);
                    }
                    lastScrollY = t;
                }
            }
        });
    }

    private void showRecordPanel(String path) {
        if (path.startsWith("file://")) {
            int index = path.indexOf("/sdcard");

            if (index != -1) {
                path = path.substring(index);
            } else {
                String defaultPath = Environment.getExternalStorageDirectory().getPath();
                index = path.indexOf(defaultPath);
                if (index != -1) {
                    path = path.substring(index);
                }
            }
        }
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (recordFragment == null) {
            recordFragment = new AudioPlayFragment();
            recordFragment.setListener(recordListener);
        }
        // An empty path removes the player and restores the navigation bar. If setAudioPath
        // rejects the path, the fragment is discarded without ever being added.
        if ("".equals(path)) {
            ft.remove(recordFragment);
            ft.commitAllowingStateLoss();
            recordFragment = null;
            recordContainer.setVisibility(View.GONE);
            navBar.setVisibility(View.VISIBLE);
            refreshRecordState();
        } else if (recordFragment.setAudioPath(path)) {
            ft.add(R.id.ll_record, recordFragment);
            ft.commitAllowingStateLoss();
            handler.sendEmptyMessageDelayed(13, 100);
        } else {
            recordFragment = null;
            recordContainer.setVisibility(View.GONE);
            navBar.setVisibility(View.VISIBLE);
            refreshRecordState();
        }
    }

    /**
     * Returns a new listener on each call. It dispatches on view identity, so one handler body
     * serves save, back, info, group, title, image, record, paper and the blank area.
     */
    public View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == saveButton) {
                    // Copies the popup's date, minute and weather into note and recomputes
                    // remindTime before the save request.
                    if (infoPopup != null) {
                        CalendarRecord temp = infoPopup.getNote();
                        note.syear = temp.syear;
                        note.smonth = temp.smonth;
                        note.sdate = temp.sdate;
                        note.sminute = temp.sminute;
                        note.weatherTemp = temp.weatherTemp;
                        note.city = temp.city;
                        note.weather = temp.weather;
                        note.weatherCode = temp.weatherCode;
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.set(note.syear, note.smonth - 1, note.sdate, note.shour, note.sminute);
                        note.remindTime = tempCal.getTimeInMillis();
                    }
                    // The save check itself runs later, through message 61.
                    requestSave();
                } else if (v == backButton) {
                    // While the recorder is open, back only shows a dialog. Its buttons finish the
                    // recording, or delete the segments and close the recorder only when it is not
                    // recording; the activity stays open.
                    if (voiceFragment != null) {
                        String message = "";
                        String bt1msg = "";
                        if (voiceFragment.recording) {
                            message = getResources().getString(R.string.note_recording_stop);
                            bt1msg = getResources().getString(R.string.stop);
                        } else {
                            message = getResources().getString(R.string.note_recording);
                            bt1msg = getResources().getString(R.string.note_save);
                        }
                        NoticeDialog dialog = new NoticeDialog(AddRichNoteActivity.this);
                        dialog.setTitle(R.string.notice);
                        dialog.setMessageText(message);
                        dialog.setPositiveButton(bt1msg, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (voiceFragment != null) {
                                    voiceFragment.finishRecording();
                                }
                            }
                        });
                        dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (voiceFragment != null && !voiceFragment.recording) {
                                    voiceFragment.deleteSegments(true);
                                    showRecorder(true);
                                }
                            }
                        });
                        dialog.show();
                        return;
                    }
                    if (infoPopup != null) {
                        CalendarRecord temp = infoPopup.getNote();
                        note.syear = temp.syear;
                        note.smonth = temp.smonth;
                        note.sdate = temp.sdate;
                        note.sminute = temp.sminute;
                        note.weatherTemp = temp.weatherTemp;
                        note.city = temp.city;
                        note.weather = temp.weather;
                        note.weatherCode = temp.weatherCode;
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.set(note.syear, note.smonth - 1, note.sdate, note.shour, note.sminute);
                        note.remindTime = tempCal.getTimeInMillis();
                    }
                    note.content = editor.getHtmlText().trim();
                    note.title = titleEdit.getText().toString().trim();
                    note.data = note.toJson2();

                    // For a stored record the first test asks whether anything is left. Tags and
                    // newlines are stripped from the HTML, so "<p>\n</p>" counts as empty unless
                    // it contains "inputs". An emptied record leads to showSaveDialog(1), whose
                    // confirm button deletes it.
                    if (note.id != -1) {
                        if ((note.title != null && !note.title.equals("")) || (!note.tag.equals("") && note.tag != null)
                                || (note.content != null && !note.content.replaceAll("(<.*?>)|\n", "").trim().equals("")) || note.content.contains("inputs")
                                || (note.imageItems != null && note.imageItems.size() != 0) || (note.videoItems != null && note.videoItems.size() != 0)) {
                            // Text is compared after stripping markup on both sides, so a change
                            // only in tags is not a modification here. Any change of title, tag,
                            // date, group, background or media leads to the save dialog.
                            if (note.title.equals(originalTitle) && note.tag.equals(originalTag) && note.syear == originalYear
                                    && note.smonth == originalMonth && note.sdate == originalDate && note.shour == originalHour
                                    && note.sminute == originalMinute
                                    && note.content.replaceAll("(<.*?>)|\n", "").trim().equals(originalContent.replaceAll("(<.*?>)|\n", "").trim())
                                    && note.catId == originalGroupId && !contentChanged && note.noteBg.equals(originalBg)) {
                                if (resultChanged) {
                                    resultChanged = false;
                                    setResult(RESULT_OK);
                                } else {
                                    setResult(RESULT_CANCELED);
                                }
                                close();
                            } else {
                                showSaveDialog(2);
                            }
                        } else {
                            showSaveDialog(1);
                        }
                    } else {
                        // A new record that is still empty closes without saving or asking.
                        // Anything entered leads to the save dialog.
                        if (note.title.equals("") && note.tag.equals("") && !note.content.contains("inputs")
                                && (note.content.replaceAll("(<.*?>)|\n", "").trim()).equals("") && (note.imageItems == null || note.imageItems.size() == 0)
                                && (note.videoItems == null || note.videoItems.size() == 0)) {
                            if (resultChanged) {
                                resultChanged = false;
                                setResult(RESULT_OK);
                            } else {
                                setResult(RESULT_CANCELED);
                            }
                            close();

                        } else {
                            showSaveDialog(2);
                        }
                    }
                } else if (v == infoButton) {
                    // 时间选择器
                    if (infoPopup != null && infoPopup.isShowing()) {
                        infoPopup.dismiss();
                    } else if (infoPopup != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        boolean isOpen = imm.isActive();
                        if (isOpen) {
                            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 2);
                            handler.sendEmptyMessageDelayed(81, 500);
                        } else {
                            infoPopup.setNote(note);
                            infoPopup.setEditable(true);
                            infoPopup.bindNote(note);
                            infoPopup.show(findViewById(R.id.Button_info));
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        boolean isOpen = imm.isActive();
                        if (isOpen) {
                            imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 2);
                            handler.sendEmptyMessageDelayed(91, 500);
                        } else {
                            // 时间选择器
                            infoPopup = new NoteTimePopup(findViewById(R.id.Button_info), AddRichNoteActivity.this, note,
                                    true, (int) popupWidth, (int) popupHeight);
                            infoPopup.setDateListener(infoListener);
                        }
                    }
                } else if (v == groupBar) {
                    // The chosen group comes back under request code 7.
                    Intent mod = new Intent(AddRichNoteActivity.this, NoteBookGroupActivity.class);
                    mod.putExtra("isAdd", true);
                    startActivityForResult(mod, 7);
                } else if (v == titleEdit) {
                    titleEdit.setFocusable(true);
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                } else if (v == imageButton) {
                    // Opens the image picker with request code 100, passing the current image
                    // count and -1 as canselectPicNums.
                    Intent imageintent = new Intent(AddRichNoteActivity.this, DealImageActivity.class);
                    imageintent.putExtra("actionType", 2);
                    if (note != null && note.imageItems != null) {
                        imageintent.putExtra("imagesNum", note.imageItems.size());
                    }
                    imageintent.putExtra("canselectPicNums", -1);
                    startActivityForResult(imageintent, 100);
                    editor.hideKeyboard();
                } else if (v == recordButtonLayout) {
                    showRecorder(false);
                } else if (v == paperButton) {
                    // The current background key is passed in, and the chosen one comes back under
                    // request code 106.
                    Intent paper = new Intent(AddRichNoteActivity.this, PaperBackgroundActivity.class);
                    paper.putExtra("note_bg", note.noteBg);
                    startActivityForResult(paper, paperRequest);
                } else if (v == transArea) {
                    editor.focusLastEditText();
                }
            }
        };
    }

    /**
     * true removes the recorder fragment, sets voiceFragment to null and restores the navigation
     * bar. false creates the fragment if needed, adds it to ll_record and starts recording 50 ms
     * later through message 14.
     */
    private void showRecorder(boolean die) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (voiceFragment == null) {
            voiceFragment = new AudioRecordFragment();
            voiceFragment.setListener(voiceListener);
        }
        if (die) {
            ft.remove(voiceFragment);
            ft.commitAllowingStateLoss();
            voiceFragment = null;
            navBar.setVisibility(View.VISIBLE);
            recordContainer.setVisibility(View.GONE);
        } else {
            navBar.setVisibility(View.GONE);
            recordContainer.setVisibility(View.VISIBLE);
            ft.add(R.id.ll_record, voiceFragment);
            ft.commitAllowingStateLoss();
            handler.sendEmptyMessageDelayed(14, 50);
        }
    }

    /**
     * Drops any query string, URL-decodes what is left and returns the text after the last '/'.
     * "/a/b%20c?x=1" gives "b c". If decoding fails the undecoded name is used.
     */
    private String getFileName(String path) {
        String name = "";
        if (path.contains("?")) {
            name = path.substring(0, path.indexOf("?"));
        } else {
            name = path;
        }
        try {
            name = URLDecoder.decode(name, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name.substring(name.lastIndexOf("/") + 1);
    }

    /**
     * Runs after the editor has already removed the item, so the image path tells removeImage not
     * to notify the editor. For audio the loop runs from the end and stops at the first match, the
     * last item with that path.
     */
    private void onEditorItemRemoved(String imageId, String audioId) {
        if (!TextUtils.isEmpty(imageId) && note.imageItems != null) {
            removeImage(imageId, false);
        }
        if (!TextUtils.isEmpty(audioId) && note.videoItems != null) {
            boolean needRefreshFragment = false;
            for (int i = note.videoItems.size() - 1; i >= 0; i--) {
                AudioInfo info = note.videoItems.get(i);
                if (info.path.equals(audioId)) {
                    // Items with both a mediaId and a record sid are marked "D" and moved to
                    // videoItemsAction, which keeps the removal; others are dropped from the list.
                    if (!"".equals(info.mediaId) && !"".equals(note.sid)) {
                        info.action = "D";
                        note.videoItemsAction.add(info);
                        note.videoItems.remove(i);
                    } else {
                        note.videoItems.remove(i);
                    }
                    contentChanged = true;
                    needRefreshFragment = true;
                    break;
                }
            }
            // If the removed recording is the one playing, the player is closed.
            if (needRefreshFragment && recordFragment != null && recordFragment.playing
                    && TextUtils.equals(audioId, recordFragment.getFilePath())) {
                showRecordPanel("");
            }
        }
    }

    /**
     * The row is not removed. Its flag is set to 7 with isSyn 0 through updateEventFlagSync. The
     * same broadcast, legacy flag and refresh notice as saveNote follow.
     */
    public void deleteNote(CalendarRecord nb) {
        CalendarDatabase db = CalendarDatabase.getInstance(this);
        nb.flag = 7;
        nb.isSyn = 0;
        db.updateEventFlagSync(nb.id, nb.flag, nb.isSyn, true);
        this.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ACTION_NOTEBOOKWIDGET_DBCHANGED"));
        CalendarSettings.getInstance(this).setLegacyFlag(true);
        RefreshManager.getInstance(getApplicationContext()).notifyChange(nb.id, nb.flag, nb.lineType, nb.subCatId);
    }

    /**
     * The keyboards are hidden first, and the check runs through message 61 so the title length
     * can be tested there.
     */
    private void requestSave() {
        UiUtils.hideKeyboard(titleEdit);
        editor.hideKeyboard();
        handler.sendEmptyMessage(61);
    }

    /**
     * Same decisions as the back paths, but without asking. Content is compared exactly here, not
     * after stripping markup, so a markup-only change counts as modified and is saved. An emptied
     * stored record is deleted and reported with an "isDelete" extra.
     */
    private void checkAndSave() {
        note.content = editor.getHtmlText();
        note.title = titleEdit.getText().toString().trim();
        note.data = note.toJson2();

        if (note.id != -1) {
            if ((note.title != null && !note.title.equals("")) || (!note.tag.equals("") && note.tag != null)
                    || (note.content != null && !note.content.replaceAll("(<.*?>)|\n", "").trim().equals("")) || note.content.contains("inputs")
                    || (note.imageItems != null && note.imageItems.size() != 0) || (note.videoItems != null && note.videoItems.size() != 0)) {
                if (note.title.equals(originalTitle) && note.tag.equals(originalTag) && note.syear == originalYear
                        && note.smonth == originalMonth && note.sdate == originalDate && note.shour == originalHour && note.sminute == originalMinute
                        && note.content.equals(originalContent) && note.catId == originalGroupId && !contentChanged
                        && note.noteBg.equals(originalBg)) {
                    if (resultChanged) {
                        resultChanged = false;
                        setResult(RESULT_OK);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    close();
                } else {
                    saveNote(note);
                    setResult(RESULT_OK);
                    close();
                }
            } else {
                deleteNote(note);
                Intent intent = new Intent();
                intent.putExtra("isDelete", true);
                setResult(RESULT_OK, intent);
                close();
            }
        } else {
            if (note.title.equals("") && note.tag.equals("") && !note.content.contains("inputs")
                    && (note.content.replaceAll("(<.*?>)|\n", "").trim()).equals("") && (note.imageItems == null || note.imageItems.size() == 0)
                    && (note.videoItems == null || note.videoItems.size() == 0)) {
                // A new record that is empty while recording shows the stop dialog. Its cancel
                // button also closes the activity once the recorder has been removed.
                if (voiceFragment != null && voiceFragment.recording) {
                    String message = "";
                    String bt1msg = "";
                    message = getResources().getString(R.string.note_recording_stop);
                    bt1msg = getResources().getString(R.string.stop);
                    NoticeDialog dialog = new NoticeDialog(AddRichNoteActivity.this);
                    dialog.setTitle(R.string.notice);
                    dialog.setMessageText(message);
                    dialog.setPositiveButton(bt1msg, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (voiceFragment != null) {
                                voiceFragment.finishRecording();
                            }
                        }
                    });
                    dialog.setNegativeButton(AddRichNoteActivity.this.getResources().getString(R.string.btn_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (voiceFragment != null && !voiceFragment.recording) {
                                voiceFragment.deleteSegments(true);
                                showRecorder(true);
                                if (resultChanged) {
                                    resultChanged = false;
                                    setResult(RESULT_OK);
                                } else {
                                    setResult(RESULT_CANCELED);
                                }
                                close();
                            }
                        }
                    });
                    dialog.show();
                    return;
                }
                if (resultChanged) {
                    resultChanged = false;
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                close();
            } else {

                saveNote(note);
                setResult(RESULT_OK);
                close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker leaves the record unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                if (data != null) {
                    boolean delAll = data.getBooleanExtra("isDeleteAll", false);
                    ArrayList<Integer> delArr = data.getIntegerArrayListExtra("positionArray");

                    // "isDeleteAll" without a position list clears every image. Otherwise the
                    // listed positions are removed one by one, with the same "D" marking rule as
                    // removeImage.
                    if (delAll && delArr == null) {
                        note.imageItems.clear();
                    } else if (delArr != null) {
                        for (int i = 0; i < delArr.size(); i++) {
                            int index = delArr.get(i).intValue();
                            AudioInfo info = note.imageItems.get(index);
                            if (!"".equals(info.mediaId) && !"".equals(note.sid)) {
                                info.action = "D";
                                note.imageItemsAction.add(info);
                                note.imageItems.remove(index);
                            } else {
                                note.imageItems.remove(index);
                            }
                        }
                    }
                    handler.sendEmptyMessage(7);
                }
            } else if (requestCode == 7) {
                resultChanged = true;
                if (data != null) {
                    // A returned catid of 0 is stored as -1, the default group, and remembered as
                    // the last choice.
                    note.catId = data.getIntExtra("catid", -1);
                    if (note.catId == 0) {
                        note.catId = -1;
                    }
                    CalendarPreferences.getInstance(AddRichNoteActivity.this).setLastSelectCatId(note.catId);
                    if (note.catId == -1) {
                        groupNameView.setText(getResources().getString(R.string.defaultgroup));
                    } else {
                        groupNameView.setText(NotebookTextUtil.getGroupName(this, note.catId));
                    }
                } else {
                    if (note.catId == -1) {
                        groupNameView.setText(getResources().getString(R.string.defaultgroup));
                    } else {
                        groupNameView.setText(NotebookTextUtil.getGroupName(this, note.catId));
                    }
                }
            } else if (requestCode == 100) {
                if (data != null) {
                    // Picker results are cached on a worker thread like the prefill images in
                    // showContent, but this local actionType comes from the result, not from the
                    // activity's field.
                    final ArrayList<String> pictures = data.getStringArrayListExtra("pictures");
                    final ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                    final int actionType = data.getIntExtra("actionType", 0);

                    if (pictures != null && pictures.size() > 0) {
                        contentChanged = true;
                        if (note.imageItems == null) {
                            note.imageItems = new ArrayList<AudioInfo>();
                        }
                        loadingView.setText(getResources().getString(R.string.progress_image));

                        new Thread() {
                            @Override
                            public void run() {
                                BitmapUtils bitmapUtils = new BitmapUtils();
                                handler.sendEmptyMessage(11);
                                int orientation = 0;

                                for (int index = 0; index < pictures.size(); index++) {
                                    if (orientations != null && index < orientations.size()) {
                                        orientation = orientations.get(index);
                                    }
                                    String path = pictures.get(index);
                                    AudioInfo imageInfo = new AudioInfo();
                                    long startTime = System.currentTimeMillis();
                                    imageInfo.path = bitmapUtils.cacheNotebookPicture(path, orientation,
                                            actionType == 3);
                                    long endTime = System.currentTimeMillis();
                                    // Each picture takes at least 150 ms. A picture cached in 40
                                    // ms is followed by a 110 ms sleep before its message is sent.
                                    if (endTime - startTime < 150) {
                                        try {
                                            sleep(150 - (endTime - startTime));
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (imageInfo.path != null) {
                                        imageInfo.size = String.valueOf((new File(imageInfo.path)).length());
                                        imageInfo.action = "A";
                                        Message msg = handler.obtainMessage();
                                        msg.what = 10;
                                        msg.obj = imageInfo;
                                        handler.sendMessage(msg);
                                    }

                                    if (actionType == 1 || actionType == 4) {
                                        File sourceFile = new File(path);
                                        if (sourceFile.isFile() && sourceFile.exists()) {
                                            sourceFile.delete();
                                        }
                                    }
                                }
                                handler.sendEmptyMessage(12);
                            }
                        }.start();
                    }
                }
            } else if (requestCode == imageViewerRequest) {
                // The deleted positions index the current note.imageItems. Each image is removed by
                // path and the editor is told, because the deletion came from outside it.
                if (data != null) {
                    ArrayList<Integer> list = data.getIntegerArrayListExtra("DelPositionArray");
                    if (list != null) {
                        ArrayList<String> delPaths = new ArrayList<String>();
                        for (int index = 0; index < list.size(); index++) {
                            // All paths are collected before any removal, because removing by
                            // index would shift the positions still to be read.
                            delPaths.add(note.imageItems.get(list.get(index)).path);
                        }
                        for (int index = 0; index < delPaths.size(); index++) {
                            removeImage(delPaths.get(index), true);
                        }
                    }
                }
            } else if (requestCode == paperRequest) {
                if (data != null) {
                    // The new key is applied at once. The close paths compare note.noteBg with
                    // originalBg, so a changed paper counts as an edit.
                    note.noteBg = data.getStringExtra("note_bg");
                    applyNoteBackground();
                }
            }

        }
    }

    /**
     * A record with id 0 or above is updated with flag 6. Otherwise it is inserted with flag 5,
     * and the returned row id, cast to int, becomes note.id. Both set isSyn to 0 and stamp
     * updateTime before rebuilding data, so the JSON carries the new time.
     */
    public void saveNote(CalendarRecord nb) {
        CalendarDatabase db = CalendarDatabase.getInstance(this);
        if (nb.id >= 0) {
            nb.flag = 6;
            nb.isSyn = 0;
            nb.updateTime = System.currentTimeMillis();
            nb.data = nb.toJson2();
            UiUtils.log("update nb.month=" + nb.smonth + nb.sdate + "");
            db.updateEvent(nb);
        } else {
            nb.flag = 5;
            nb.isSyn = 0;
            nb.updateTime = System.currentTimeMillis();
            nb.data = nb.toJson2();
            nb.id = (int) db.insertEvent(nb);
            if (isWidgetAdd) {
                Toast.makeText(this, R.string.add_data, Toast.LENGTH_LONG).show();
            }
        }
        // Receivers of this action are told the database changed, whether the record was updated
        // or inserted.
        this.sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_ACTION_SUISENT_ACTION_NOTEBOOKWIDGET_DBCHANGED"));
        settings.setLegacyFlag(true);
        RefreshManager.getInstance(this).notifyChange(nb.id, nb.flag, nb.lineType, nb.subCatId);
    }

    /**
     * Reads the row on a worker thread and copies its columns by fixed index; index 10 is not
     * read. Message 3 is sent whether or not a row was found, so populateViews runs after the
     * fields are set.
     */
    public void loadNote(final int id) {
        new Thread() {
            @Override
            public void run() {
                CalendarDatabase db = CalendarDatabase.getInstance(getApplicationContext());
                Cursor cur = db.queryEventById(id);
                if (cur != null && cur.moveToFirst()) {
                    note.id = cur.getInt(0);
                    note.sid = cur.getString(1);
                    note.flag = cur.getInt(2);
                    note.isSyn = cur.getInt(3);
                    note.tx = cur.getLong(4);
                    note.lineType = cur.getInt(5);
                    note.content = cur.getString(6);
                    // <style> blocks are removed before the snapshot is taken, so the removal
                    // alone never counts as a change.
                    if (note.content.contains("<style")) {
                        note.content = note.content.replaceAll("<style.*?</style>", "");
                    }

                    note.title = cur.getString(7);
                    note.catId = cur.getInt(8);
                    note.isRing = cur.getInt(9);
                    note.priority = cur.getInt(11);
                    note.syear = cur.getInt(12);
                    note.smonth = cur.getInt(13);
                    note.sdate = cur.getInt(14);
                    note.shour = cur.getInt(15);
                    note.sminute = cur.getInt(16);
                    note.nyear = cur.getInt(17);
                    note.nmonth = cur.getInt(18);
                    note.ndate = cur.getInt(19);
                    note.nhour = cur.getInt(20);
                    note.nminute = cur.getInt(21);
                    note.advance = cur.getInt(22);
                    note.cycle = cur.getInt(23);
                    note.cycleWeek = cur.getInt(24);
                    note.data = cur.getString(25);
                    note.otherData = cur.getString(26);
                    note.remindTime = cur.getLong(27);
                    note.subCatId = cur.getInt(28);
                    note.formatVersionCode = cur.getInt(29);
                    note.updateTime = cur.getLong(30);
                    note.dataType = cur.getInt(31);
                    // The "data" column's JSON is applied over the fields just read, before the
                    // snapshot copies tag, group, date and background.
                    note.fromJson(note.data);

                    if (note.content != null && !note.content.equals("")) {
                        originalContent = note.content;
                    } else {
                        originalContent = "";
                    }
                    if (note.title != null && !note.title.equals("")) {
                        originalTitle = note.title;
                    } else {
                        originalTitle = "";
                    }
                    originalTag = note.tag;
                    groupId = note.catId;
                    originalGroupId = note.catId;
                    originalYear = note.syear;
                    originalMonth = note.smonth;
                    originalDate = note.sdate;
                    originalHour = note.shour;
                    originalMinute = note.sminute;
                    originalBg = note.noteBg;
                }
                if (cur != null) {
                    cur.close();
                }
                handler.sendEmptyMessage(3);
            }

        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press is intercepted. It dismisses an open popup, shows the recorder
        // dialog while the recorder is open, and otherwise makes the same close, save or delete
        // decision as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (infoPopup != null && infoPopup.isShowing()) {
                infoPopup.dismiss();
                return true;
            } else {
                if (voiceFragment != null) {
                    String message = "";
                    String bt1msg = "";
                    if (voiceFragment.recording) {
                        message = getResources().getString(R.string.note_recording_stop);
                        bt1msg = getResources().getString(R.string.stop);
                    } else {
                        message = getResources().getString(R.string.note_recording);
                        bt1msg = getResources().getString(R.string.note_save);
                    }
                    NoticeDialog dialog = new NoticeDialog(AddRichNoteActivity.this);
                    dialog.setTitle(R.string.notice);
                    dialog.setMessageText(message);
                    dialog.setPositiveButton(bt1msg, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (voiceFragment != null) {
                                voiceFragment.finishRecording();
                            }
                        }
                    });
                    dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (voiceFragment != null && !voiceFragment.recording) {
                                voiceFragment.deleteSegments(true);
                                showRecorder(true);
                            }
                        }
                    });
                    dialog.show();
                    return true;
                }
                if (infoPopup != null) {
                    CalendarRecord temp = new CalendarRecord();
                    temp = infoPopup.getNote();
                    note.syear = temp.syear;
                    note.smonth = temp.smonth;
                    note.sdate = temp.sdate;
                    note.sminute = temp.sminute;
                    note.weatherTemp = temp.weatherTemp;
                    note.city = temp.city;
                    note.weather = temp.weather;
                    note.weatherCode = temp.weatherCode;
                    Calendar tempCal = Calendar.getInstance();
                    tempCal.set(note.syear, note.smonth - 1, note.sdate, note.shour, note.sminute);
                    note.remindTime = tempCal.getTimeInMillis();
                }
                note.content = editor.getHtmlText();
                note.title = titleEdit.getText().toString().trim();
                note.data = note.toJson2();
                // Like the back button, except the content is not trimmed before comparing.
                if (note.id != -1) {
                    if ((note.title != null && !note.title.equals("")) || (!note.tag.equals("") && note.tag != null)
                            || (note.content != null && !note.content.replaceAll("(<.*?>)|\n", "").trim().equals("")) || note.content.contains("inputs")
                            || (note.imageItems != null && note.imageItems.size() != 0) || (note.videoItems != null && note.videoItems.size() != 0)) {
                        if (note.title.equals(originalTitle) && note.tag.equals(originalTag) && note.syear == originalYear
                                && note.smonth == originalMonth && note.sdate == originalDate && note.shour == originalHour
                                && note.sminute == originalMinute
                                && note.content.replaceAll("(<.*?>)|\n", "").trim().equals(originalContent.replaceAll("(<.*?>)|\n", "").trim())
                                && note.catId == originalGroupId && !contentChanged && note.noteBg.equals(originalBg)) {
                            if (resultChanged) {
                                resultChanged = false;
                                setResult(RESULT_OK);
                            } else {
                                setResult(RESULT_CANCELED);
                            }
                            close();
                            return true;
                        } else {
                            showSaveDialog(2);
                            return true;
                        }
                    } else {
                        showSaveDialog(1);
                        return true;
                    }
                } else {
                    if (note.title.equals("") && note.tag.equals("") && !note.content.contains("inputs")
                            && (note.content.replaceAll("(<.*?>)|\n", "").trim()).equals("") && (note.imageItems == null || note.imageItems.size() == 0)
                            && (note.videoItems == null || note.videoItems.size() == 0)) {
                        if (resultChanged) {
                            resultChanged = false;
                            setResult(RESULT_OK);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        close();
                        return true;
                    }
                }
                // Reached only by a new record that holds something, which is offered the save
                // dialog.
                showSaveDialog(2);
                return true;
            }
        } else {
            // Other keys get the default handling, after any pending RESULT_OK is set.
            if (resultChanged) {
                resultChanged = false;
                setResult(RESULT_OK);
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * mode 1 is used for a stored record that has been emptied: its confirm button deletes the
     * record. mode 2 saves, unless the title has 100 or more characters, in which case the title
     * error is shown and nothing is saved. The negative button always closes without saving.
     */
    private void showSaveDialog(final int mode) {
        NoticeDialog dialog = new NoticeDialog(AddRichNoteActivity.this); //保存记事
        dialog.setTitle(R.string.notice);
        dialog.setMessageText(getResources().getString(R.string.save_note));
        dialog.setPositiveButton(getString(R.string.note_save), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mode == 1) {
                    deleteNote(note);
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    setResult(RESULT_OK, intent);
                    close();
                    return;
                } else {//保存备忘录
                    if (titleEdit.getText().toString().length() >= 100) {
                        titleEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.notice_title_err) + "</font>"));
                        titleEdit.requestFocus();
                    } else {
                        saveNote(note);
                        setResult(RESULT_OK);
                        close();
                    }
                }
            }

        });
        dialog.setNegativeButton(getResources().getString(R.string.giveUp), new View.OnClickListener() { //放弃

            @Override
            public void onClick(View v) {
                if (resultChanged) {
                    resultChanged = false;
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                close();
            }
        });
        dialog.show();
    }

    /**
     * Collects the first src="..." value of each <img> tag as a normalised path, used as a set
     * (key equals value). The tag match ignores case; src does not.
     */
    private Hashtable<String, String> extractImagePaths(String source) {
        Hashtable<String, String> resultHash = new Hashtable<String, String>();
        if (!TextUtils.isEmpty(source)) {
            Pattern imgPattern = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE);
            Matcher imgMather = imgPattern.matcher(source);
            Matcher valueMather = null;
            String img = "";
            String value = "";
            Pattern valuePattern = Pattern.compile("src=\".*?\"");
            while (imgMather.find()) {
                img = imgMather.group();
                valueMather = valuePattern.matcher(img);
                if (valueMather.find()) {
                    value = valueMather.group();
                    value = value.substring(5, value.length() - 1).replace("file://", "")
                            .replaceAll("\\.w.*?\\.jpg", "").replaceAll("!w.*?\\.jpg", "");
                    resultHash.put(value, value);
                }
            }
        }
        return resultHash;
    }

    /**
     * Chooses one of five charset names by comparing the first three bytes of the string's default
     * encoding against fixed values, with GBK when none match. It returns the string encoded and
     * decoded with that charset. A string shorter than three bytes, or any failure, leaves the
     * result "".
     */
    public String convertCharset(String motherCode) {
        String dataCode = "";

        byte bytes[] = motherCode.getBytes(); // 转化为byte[]型后，开始处理
        try {
            byte head[] = new byte[3]; // 首先取出前3位，判断是否带有标识
            for (int i = 0; i < 3; i++) {
                head[i] = bytes[i];
            }
            if (head[0] == -17 && head[1] == -69 && head[2] == -65) {
                UiUtils.log("utf-8");
                dataCode = new String(motherCode.getBytes("utf-8"), "utf-8");
            } else if (head[0] == -1 && head[1] == -2) {
                UiUtils.log("unicode");
                dataCode = new String(motherCode.getBytes("unicode"), "unicode");
            } else if (head[0] == -2 && head[1] == -1) {
                UiUtils.log("utf-16be");
                dataCode = new String(motherCode.getBytes("utf-16be"), "utf-16be");
            } else if (head[0] == -1 && head[1] == -1) {
                UiUtils.log("utf-16be");
                dataCode = new String(motherCode.getBytes("utf-16le"), "utf-16le");
            } else {
                UiUtils.log("GBK");
                dataCode = new String(motherCode.getBytes("GBK"), "GBK");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataCode;
    }

    @Override
    protected void onDestroy() {
        // The background bitmap is recycled only after the base class has finished destroying.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    /**
     * Group change notices arrive through EventBus, which calls this method by its name. Only
     * events for the record's current group matter. order 2 moves the record and the remembered
     * choice to the default group, and the label is refreshed either way.
     */
    public void onEvent(EventTag event) {
        if (event != null) {
            if (event.id == note.catId) {
                if (event.order == 2) {
                    note.catId = -1;
                    CalendarPreferences.getInstance(AddRichNoteActivity.this).setLastSelectCatId(note.catId);
                }
                if (note.catId == -1) {
                    groupNameView.setText(getResources().getString(R.string.defaultgroup));
                } else {
                    groupNameView.setText(NotebookTextUtil.getGroupName(this, note.catId));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs only for new records. The weather thread first clears the three weather fields, then
     * fills them only when the requested month is the current month and the loader has an entry
     * for that day. Any exception leaves them empty.
     */
    private void loadCalendarInfo(final int year, final int month, final int days) {
        cityName = settings.getFirstTag();
        note.city = cityName;
        new Thread() {
            @Override
            public void run() {
                note.weather = "";
                note.weatherCode = "";
                note.weatherTemp = "";
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
                try {
                    WeatherBean weatherData = WeatherLoader.loadWeather(getApplicationContext(),
                            cityName, settings.getSecondTag());
                    if (weatherData.days.size() > 0) {
                        if (month == currentMonth + 1) {
                            int dayNum = weatherData.findWeatherIndexByDate(year, month, days);
                            if (dayNum != -1 && dayNum < weatherData.days.size()) {
                                DailyWeather dailyWeather = weatherData.days.get(dayNum);
                                if (!dailyWeather.weatherCode.equals("")) {
                                    note.weatherCode = dailyWeather.weatherCode;
                                }
                                if (!dailyWeather.weatherText.equals("")) {
                                    note.weather = dailyWeather.weatherText;
                                }
                                // UiUtils.isDaytime chooses between the day and night temperature.
                                if (UiUtils.isDaytime(dailyWeather)) {
                                    if (!dailyWeather.dayTemp.equals("")) {
                                        String weatherTemp = dailyWeather.dayTemp;
                                        note.weatherTemp = weatherTemp;
                                    }
                                } else {
                                    if (!dailyWeather.dayTemp.equals("")) {
                                        String weatherTemp = dailyWeather.nightTemp;
                                        note.weatherTemp = weatherTemp;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }

    @Override
    public boolean isGotoSlideGuide() {
        return false;
    }

    @Override
    protected boolean useTransparentStatusBar() {
        return true;
    }

    /**
     * Both keyboards are hidden before the base class closes the screen.
     */
    @Override
    protected void onBeforeClose() {
        if (titleEdit != null) {
            UiUtils.hideKeyboard(titleEdit);
        }
        if (editor != null) {
            editor.hideKeyboard();
        }
        super.onBeforeClose();
    }

    /**
     * Keeps note.imageItems in the same order as the images shown in the editor. A cursor at or before
     * 0 inserts at the front, and a cursor at or past the last index appends. Otherwise the image
     * goes at the count of images before the cursor, clamped to the list size. Any exception is
     * swallowed, so the editor insert in message 10 still happens.
     */
    private void addImageAtCursor(AudioInfo info) {
        try {
            int cursor = editor.getCurrentCursorIndex();
            if (cursor <= 0) {
                note.imageItems.add(0, info);
            } else if (cursor >= editor.getLastIndex()) {
                note.imageItems.add(info);
            } else {
                // The list position is the number of images before the cursor: two images before
                // the cursor put the new one at index 2.
                int index = editor.countImagesBetween(0, cursor);
                if (index >= note.imageItems.size()) {
                    note.imageItems.add(info);
                } else {
                    note.imageItems.add(index, info);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Removes every item with that path; the loop runs backwards so removals do not skip entries.
     * Items with both a mediaId and a record sid are marked "D" and kept in imageItemsAction.
     * notifyEditor is true only when the deletion came from the image viewer.
     */
    private void removeImage(String path, boolean notifyEditor) {
        for (int i = note.imageItems.size() - 1; i >= 0; i--) {
            AudioInfo info = note.imageItems.get(i);
            if (info.path.equals(path)) {
                if (!"".equals(info.mediaId) && !"".equals(note.sid)) {
                    info.action = "D";
                    note.imageItemsAction.add(info);
                    note.imageItems.remove(i);
                } else {
                    note.imageItems.remove(i);
                }
                contentChanged = true;
            }
        }
        if (notifyEditor) {
            editor.removeImageByPath(path);
        }
    }

    /**
     * The tinted icon is built once and reused. While recording or playing, the record button
     * loses its listener and the root turns dark. Otherwise the icon, a new listener and the theme
     * are restored.
     */
    private void refreshRecordState() {
        if (recordBitmap == null) {
            recordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.skin_tab_accout);
            recordBitmap = UiUtils.tintBitmap(recordBitmap, AppPaths.COLOR_ACCENT);
        }
        if (voiceFragment != null && voiceFragment.recording) {
            recordIcon.setImageBitmap(recordBitmap);
            recordButtonLayout.setOnClickListener(null);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_4d4d4d));
        } else if (recordFragment != null && recordFragment.playing) {
            recordIcon.setImageBitmap(recordBitmap);
            recordButtonLayout.setOnClickListener(null);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_4d4d4d));
        } else {
            recordIcon.setImageResource(R.drawable.add_tool_record);
            recordButtonLayout.setOnClickListener(createClickListener());
            setThemeOnly(rootLayout);
        }
    }

    /**
     * Reads the style for note.noteBg. A non-zero backgroundRes is tiled in both directions, with
     * an optional decoration layer; otherwise accentColor fills the view. Hints use the text
     * colours at alpha 128.
     */
    private void applyNoteBackground() {
        if (paperStyleManager == null) {
            paperStyleManager = NoteStationeryManager.getInstance();
        }
        NoteStationeryManager.NoteStationeryStyle style = paperStyleManager.getStyle(this, note.noteBg);
        if (style.backgroundRes != 0) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), style.backgroundRes);
            bgDrawable = new BitmapDrawable(bgBitmap);
            bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bgDrawable.setDither(true);
            noteBgView.setBackgroundDrawable(bgDrawable);
            if (style.decorRes != 0) {
                noteBgSecondView.setVisibility(View.VISIBLE);
                noteBgSecondView.setImageResource(style.decorRes);
            } else {
                noteBgSecondView.setVisibility(View.GONE);
            }
        } else {
            noteBgSecondView.setVisibility(View.GONE);
            noteBgView.setBackgroundColor(style.accentColor);
        }

        titleEdit.setHintTextColor(UiUtils.withAlpha(128, style.primaryColor));
        titleEdit.setTextColor(style.primaryColor);
        editor.setTextColor(style.primaryColorAlpha80);
        editor.setHintTextColor(UiUtils.withAlpha(128, style.primaryColorAlpha80));
    }

    /**
     * Shared by both toolbar animations, so neither starts while the other is running.
     */
    boolean animating = false;

    /**
     * Grows the toolbar from 0 to 60 dp plus one pixel over 400 ms. If dipToPx gives 120, the
     * height at the halfway point is 60. The animation is built once and keeps the view and height
     * from its first call.
     */
    private void expandView(View view) {
        final View v = view;
        final int targetHeight = UiUtils.dipToPx(this, 60f) + 1;
        if (expandAnim == null) {
            expandAnim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At the start the height is set to 0 before the view is made visible, undoing
                    // the full height that a collapse left on a hidden toolbar.
                    if (interpolatedTime == 0) {
                        v.getLayoutParams().height = 0;
                        v.setVisibility(View.VISIBLE);
                        v.requestLayout();
                    } else {
                        v.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                        v.requestLayout();
                    }

                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            expandAnim.setDuration(400);
            expandAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });
        }
        if (!animating) {
            view.startAnimation(expandAnim);
        }
    }

    /**
     * Shrinks the toolbar from 60 dp plus one pixel to nothing over 400 ms. It does nothing when
     * the editor's height plus the toolbar height reaches the height of editor.getAllLayout().
     */
    private void collapseView(View view) {
        final View v = view;
        final int targetHeight = UiUtils.dipToPx(this, 60f) + 1;
        int min = 0;
        if (editor.getAllLayout() != null) {
            min = editor.getHeight() + targetHeight;
            if (min >= editor.getAllLayout().getHeight()) {
                return;
            }
        }
        if (collapseAnim == null) {
            collapseAnim = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // At the end only the visibility changes. The layout height keeps its last
                    // interpolated value until the next expand resets it.
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.getLayoutParams().height = (int) (targetHeight - targetHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            collapseAnim.setDuration(400);
            collapseAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }
            });
        }
        if (!animating) {
            view.startAnimation(collapseAnim);
        }
    }
}
