/*
 * Shows a two-page picker of ring sounds: internal media-store audio on page 0 and
 * external-storage audio on page 1. Rows can be previewed through one shared MediaPlayer, and the
 * finish button writes the chosen path and title to a preference store. Loading runs as a chain: a
 * worker thread fills the system list and posts message 0. The handler shows that list and starts
 * a second thread for the local list, which posts message 1. isLoading and reloadPending let the
 * storage-change receiver wait for that chain instead of overlapping it. The selected indices are
 * shared by the click listeners, recordSelection, the adapters' getView and the finish handler.
 */
package cn.ralvitor.ecalendar.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.alarm.RepeatStatusCircleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the click listener for both tab headers, the back button and the finish button;
 * onClick tells them apart by view identity or id.
 */
public class NewChooseRingActivity extends EFragmentActivity implements OnClickListener {
    private ViewPager viewPager;
    private ETIconButtonTextView backButton;
    private Button finishButton;
    /**
     * Entry 0 of each list is the "use default" placeholder added by its loader before any cursor
     * row. Both lists are cleared and refilled on worker threads and read directly by the
     * adapters.
     */
    private List<RingItem> sysRingList = new ArrayList<>();
    private List<RingItem> localRingList = new ArrayList<>();
    private MediaPlayer player;
    private ListView localListView;
    private ListView sysListView;
    /**
     * Index 0 means the default entry. These indices are set by row taps or by recordSelection
     * during loading, and are read by finish and by getView for the check mark.
     */
    private int sysSelectedIndex = 0;
    private int localSelectedIndex = 0;
    /**
     * Starts from the selected path in initSelectedPath and is then kept in step with the visible
     * page by updateTabs. It decides which index finish uses and which adapter the completion
     * listener resets.
     */
    private boolean isSystemTab = true;
    /**
     * Scratch item that both loaders reuse while building rows; the loaders run one after the
     * other within a chain.
     */
    private RingItem currentRing = null;
    private RelativeLayout[] tabButtons = new RelativeLayout[2];
    private TextView[] tabTitles = new TextView[2];
    private ImageView[] tabIndicators = new ImageView[2];
    /**
     * Which of these two stores receives the result depends on comeFrom, in saveResult.
     */
    private CalendarPreferences alarmRingStore;
    private CalendarSettings remindRingStore;
    private LinearLayout rootLayout;
    private ProgressDialog progressDialog;
    /**
     * Replaced by a new instance each time the handler finishes a load.
     */
    RingListAdapter sysAdapter;
    RingListAdapter localAdapter;
    /**
     * Holds "" when the extra is missing, in which case saveResult writes to neither store.
     */
    private String comeFrom;
    private int themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newchoose_ring_activity);
        remindRingStore = CalendarSettings.getInstance(this);
        alarmRingStore = CalendarPreferences.getInstance(this);
        themeColor = AppPaths.COLOR_PRIMARY;

        // Must run before initViews, because initViews uses isSystemTab to pick the starting page
        // and header style.
        initSelectedPath();
        initViews();
        // progressDialog is created inside initViews, so these calls must come after it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.getSysMusic));
        progressDialog.show();
        // Stays true for the whole chain and is cleared only in handler case 1.
        isLoading = true;
        // The system list is loaded first; message 0 shows it and starts the local load in turn.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sysRingList.clear();
                loadSystemRings();
                handler.sendEmptyMessage(0);
            }
        }).start();
        // Each broadcast clears the ring path and title saved in both stores, then either defers
        // or restarts the same load chain.
        sdCardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent intent) {
                // SD卡状态变化时清空已保存的铃声路径并重新加载
                remindRingStore.setFirstPreset("");
                remindRingStore.setSecondPreset("");
                alarmRingStore.setTempAlarmRingPath("");
                alarmRingStore.setTempAlarmRingTitle("");
                // During a load, only a flag is set; handler case 1 replays this method once the
                // chain ends. Any number of broadcasts during one load therefore cause a single
                // extra reload.
                if (isLoading) {
                    reloadPending = true;
                    return;
                }
                isLoading = true;
                // Adapters are detached so the lists are not shown while the worker thread clears
                // and refills them.
                sysListView.setAdapter(null);
                localListView.setAdapter(null);
                // Only the local index is reset to the default entry here; sysSelectedIndex keeps
                // its value.
                localSelectedIndex = 0;
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.getSysMusic));
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sysRingList.clear();
                        loadSystemRings();
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        };
        // Only broadcasts carrying exactly this action string reach the receiver.
        String filter = "cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WEATHERWIDGET_SDCARD_CHANGE";
        IntentFilter intentfilter = new IntentFilter(filter);
        registerReceiver(sdCardReceiver, intentfilter);
    }

    /**
     * A missing extra becomes "". An empty path, or one naming no existing file, clears
     * needsInitialSelect so recordSelection never marks a row. For example,
     * "/storage/emulated/0/Music/a.mp3" starts on the local page with name "a.mp3", while
     * "/system/media/audio/ringtones/x.ogg" starts on the system page with name "x.ogg".
     */
    private void initSelectedPath() {
        String selectedFilePath = getIntent().getStringExtra("selectedPath") == null ? ""
                : getIntent().getStringExtra("selectedPath");
        comeFrom = getIntent().getStringExtra("activityComeFrom") == null
                ? ""
                : getIntent().getStringExtra("activityComeFrom");

        if (selectedFilePath.equals("")) {
            needsInitialSelect = false;
        } else {
            File file = new File(selectedFilePath);

            if (! file.exists()) {
                needsInitialSelect = false;
            } else {
                // Any path containing "/sdcard" or "/storage" counts as local; every other path
                // counts as system.
                isSystemTab = (! selectedFilePath.contains("/sdcard") && ! selectedFilePath.contains("/storage"));
                // Only the part after the last "/" is kept. Rows are later matched by file name
                // alone, not by full path.
                selectedFileName
                        = selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1, selectedFilePath.length());
            }
        }
    }

    /**
     * Set true by playPreview before the attempt, so it stays true even if preparing fails.
     */
    boolean isPlaying = false;
    private String selectedFileName = "";
    /**
     * True by default; cleared either by initSelectedPath or by the first name match in
     * recordSelection.
     */
    private boolean needsInitialSelect = true;

    @Override
    protected void onPause() {
        // Stops the preview when the screen leaves the foreground; the row highlight and isPlaying
        // are left unchanged.
        if (player != null && player.isPlaying())
            player.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // release pairs with the MediaPlayer created in initViews; unregistering pairs with
        // registerReceiver in onCreate.
        if (player != null)
            player.release();
        if (sdCardReceiver != null)
            unregisterReceiver(sdCardReceiver);
        super.onDestroy();
    }

    /**
     * Both ListViews are built in code rather than taken from the layout, so RingPagerAdapter can
     * add them as the two pages.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        rootLayout = (LinearLayout) this.findViewById(R.id.ll_newChoose_root);
        setTheme(rootLayout);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        tabButtons[0] = (RelativeLayout) this.findViewById(R.id.button1);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (RelativeLayout) this.findViewById(R.id.button2);
        tabButtons[1].setOnClickListener(this);
        tabTitles[0] = (TextView) this.findViewById(R.id.tv_sys);
        tabTitles[1] = (TextView) this.findViewById(R.id.tv_local);
        tabIndicators[0] = (ImageView) this.findViewById(R.id.iv_1);
        tabIndicators[0].setBackgroundColor(themeColor);
        tabIndicators[1] = (ImageView) this.findViewById(R.id.iv_2);
        tabIndicators[1].setBackgroundColor(themeColor);
        backButton = (ETIconButtonTextView) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        sysListView = new ListView(this);
        // Divider and selector are transparent, so row highlighting comes only from getView.
        sysListView.setDivider(new ColorDrawable(getResources().getColor(R.color.trans)));
        sysListView.setDividerHeight(0);
        sysListView.setVerticalScrollBarEnabled(false);
        sysListView.setCacheColorHint(0);
        sysListView.setFadingEdgeLength(0);
        sysListView.setSelector(R.color.trans);
        localListView = new ListView(this);
        localListView.setDivider(new ColorDrawable(getResources().getColor(R.color.trans)));
        localListView.setDividerHeight(0);
        localListView.setVerticalScrollBarEnabled(false);
        localListView.setCacheColorHint(0);
        localListView.setFadingEdgeLength(0);
        localListView.setSelector(R.color.trans);;
        finishButton = (Button) this.findViewById(R.id.btn_selectMusic_finish);
        finishButton.setOnClickListener(this);
        sysListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Row 0 is the default entry: it stops any preview and selects index 0. For other
                // rows, tapping a different row while playing switches the preview, and tapping
                // the playing row again stops it. When nothing is playing, the tap starts it. In
                // every branch the tapped row stays selected, so a second tap silences the sound
                // but keeps the choice.
                if (arg2 == 0) {
                    if (isPlaying) {
                        sysAdapter.selectedPosition = 0;
                        player.stop();
                        isPlaying = false;
                    }
                    sysSelectedIndex = 0;
                    sysAdapter.notifyDataSetChanged();
                } else {
                    RingItem item = sysRingList.get(arg2);
                    File file = new File(item.path);
                    if (isPlaying) {
                        if (sysAdapter.selectedPosition != arg2){
                            // selectedPosition tracks the previewing row, with -1 meaning none;
                            // the check mark itself follows sysSelectedIndex.
                            sysAdapter.selectedPosition = arg2;
                            playPreview(item.path);
                        }else {
                            sysAdapter.selectedPosition = -1;
                            player.stop();
                            isPlaying = false;
                        }
                    } else {
                        sysAdapter.selectedPosition = arg2;
                        playPreview(item.path);
                    }
                    sysSelectedIndex = arg2;
                    sysAdapter.notifyDataSetChanged();
                }
            }
        });
        localListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Same rules as the system list, applied to localRingList, localAdapter and
                // localSelectedIndex.
                if (arg2 == 0) {
                    if (isPlaying) {
                        localAdapter.selectedPosition = 0;
                        player.stop();
                        isPlaying = false;
                    }
                    localSelectedIndex = 0;
                    localAdapter.notifyDataSetChanged();
                } else {
                    RingItem item = localRingList.get(arg2);
                    File file = new File(item.path);
                    if (isPlaying) {
                        if (localAdapter.selectedPosition != arg2){
                            localAdapter.selectedPosition = arg2;
                            playPreview(item.path);
                        }else {
                            localAdapter.selectedPosition = -1;
                            player.stop();
                            isPlaying = false;
                        }
                    } else {
                        localAdapter.selectedPosition = arg2;
                        playPreview(item.path);
                    }
                    localSelectedIndex = arg2;
                    localAdapter.notifyDataSetChanged();
                }
            }
        });
        // One player serves both pages; playPreview resets it before each new file.
        player = new MediaPlayer();
        player.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Resets the adapter of whichever page is current when playback ends, which may
                // differ from the page that started it.
                if (isSystemTab){
                    if (sysAdapter != null){
                        sysAdapter.selectedPosition = -1;
                        sysAdapter.notifyDataSetChanged();
                    }
                }else {
                    if (localAdapter != null){
                        localAdapter.selectedPosition = -1;
                        localAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
        // Header styling is applied before the pager is set up, and setCurrentItem opens the page
        // chosen by initSelectedPath. The listener keeps the header in step on swipes and taps.
        updateTabs(isSystemTab ? 0 : 1);
        RingPagerAdapter adapter = new RingPagerAdapter();
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(isSystemTab ? 0 : 1);
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                updateTabs(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        UiUtils.applyTitleTheme(backButton, this);
        TextView titleTextView = (TextView) findViewById(R.id.textView_date);
        UiUtils.applyTitleTheme(titleTextView, this);
        UiUtils.applyTitleTheme(finishButton, this);

    }

    /**
     * Only 0 and 1 change anything. The active title gets size 18 and the theme color, the other
     * gets size 16 and gray, and only the active indicator is visible. Gesture handling is enabled
     * on the system page and disabled on the local page.
     */
    private void updateTabs(int index) {
        if (index == 0) {
            isSystemTab = true;
            setIsGestureViewEnable(true);
            tabTitles[0].setTextSize(18);
            tabTitles[0].setTextColor(themeColor);
            tabTitles[1].setTextSize(16);
            tabTitles[1].setTextColor(getResources().getColor(R.color.color_333333));
            tabIndicators[0].setVisibility(View.VISIBLE);
            tabIndicators[1].setVisibility(View.GONE);
        } else if (index == 1) {
            isSystemTab = false;
            setIsGestureViewEnable(false);
            tabTitles[0].setTextSize(16);
            tabTitles[0].setTextColor(getResources().getColor(R.color.color_333333));
            tabTitles[1].setTextSize(18);
            tabTitles[1].setTextColor(themeColor);
            tabIndicators[0].setVisibility(View.GONE);
            tabIndicators[1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * reset returns the player to its idle state so a new data source can be set. prepare blocks
     * until the file is ready. An IOException ends the attempt silently without starting playback.
     */
    private void playPreview(String path) {
        isPlaying = true;
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
        }
    }

    private BroadcastReceiver sdCardReceiver;
    /**
     * True from the start of a load chain until handler case 1 runs.
     */
    private boolean isLoading = false;
    /**
     * Set by the receiver while a chain is running; consumed once in handler case 1.
     */
    private boolean reloadPending = false;

    // 加载SD卡中的铃声
    public void loadLocalRings() {
        Cursor cursor = null;
        currentRing = new RingItem(ApplicationManager.appContext.getResources().getString(R.string.useDefaultRing),
                getResources().getString(R.string.useDefaultRing), "", "");
        localRingList.add(currentRing);

        if (! isSdCardMounted()) {
            handler.sendEmptyMessage(NO_SDCARD_WHAT);
            return;
        }
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
        if (null == cursor)
            return;
        while (cursor.moveToNext()) {
            String songTitle, songPath;
            songPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            long length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            currentRing = new RingItem();
            currentRing.path = songPath;
            String pathName = songPath.substring(songPath.lastIndexOf("/") + 1, songPath.length());

            if (hasAudioExtension(pathName, ApplicationManager.appContext.getResources().getStringArray(R.array.fileEndingAudio))) {
                // The title is cut at the last "[mqms" before the extension. For example,
                // "song[mqms2].mp3" gives end 11, "song[mqms2]", then start 4, giving "song". A
                // name without that marker, such as "tune.mp3", gives "tune".
                if (pathName.contains("[mqms")) {
                    int end = pathName.lastIndexOf(".");
                    int start = pathName.lastIndexOf("[mqms");
                    songTitle = pathName.substring(0, end).substring(0, start);
                } else {
                    songTitle = pathName.substring(0, pathName.lastIndexOf("."));
                }
                currentRing.title = songTitle;
                currentRing.size = formatSize(length);

                // Called with the list size before the add, which is exactly the index the new row
                // will take.
                recordSelection(pathName, localRingList.size(), 1);
                localRingList.add(currentRing);
            } else {
                currentRing = null;
            }
        }
        cursor.close();
    }

    // 加载系统铃声
    public void loadSystemRings() {
        Cursor cursor;
        currentRing = new RingItem(getResources().getString(R.string.useDefaultRing),
                getResources().getString(R.string.useDefaultRing), "", "");
        sysRingList.add(currentRing);
        cursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null,
                "_data not like '/system/media/audio/ui%'", null, "title_key");
        if (null == cursor)
            return;
        cursor.moveToFirst();
        while (! cursor.isAfterLast()) {
            String songTitle, songPath;
            songPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            songTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            long length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            currentRing = new RingItem();
            currentRing.path = songPath;
            String pathName = songPath.substring(songPath.lastIndexOf("/") + 1, songPath.length());

            if (hasAudioExtension(pathName, getResources().getStringArray(R.array.fileEndingAudio))) {
                currentRing.title = songTitle;
                currentRing.size = formatSize(length);

                // Because system rows load before local ones, a file name that matches in both
                // lists is claimed here, and the later local match is ignored.
                recordSelection(pathName, sysRingList.size(), 0);
                sysRingList.add(currentRing);
            } else {
                currentRing = null;
            }
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * Sizes under 1000 show bytes; below 1024000 they show KiB with two-digit hundredths:
     * 1536 gives "1.50K", 1034 gives "1.00K", 1000 gives "0.97K". Larger sizes show MiB the
     * same way.
     */
    private static String formatSize(long length) {
        if (length < 1000) {
            return length + "B";
        } else if (length < 1024000) {
            return length / 1024 + "." + String.format(Locale.US, "%02d", (length % 1024) * 100 / 1024) + "K";
        }
        // For example, 1536000 gives 1536000 / 1048576 = 1, and a remainder of 487424 gives 487424
        // * 100 / 1048576 = 46, so the result is "1.46M".
        return length / (1024 * 1024) + "." + String.format(Locale.US, "%02d", (length % (1024 * 1024)) * 100 / (1024 * 1024)) + "M";
    }

    /**
     * Case-sensitive suffix test that stops at the first match; an empty array gives false.
     */
    private boolean hasAudioExtension(String fileName, String[] extensions) {
        boolean result = false;
        for (String ext : extensions) {
            if (fileName.endsWith(ext)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Storage counts as available only in the mounted state; read-only and all other states count
     * as missing.
     */
    public boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Has a fixed two pages backed by the same two ListView instances. destroyItem leaves views in
     * place, so instantiateItem may be handed a view that is already attached. In that case
     * addView throws, and the view is removed and added again.
     */
    class RingPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the ListView itself, so identity is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListView listView;
            if (position == 0)
                listView = sysListView;
            else
                listView = localListView;
            try {
                ((ViewPager) container).addView(listView);
            } catch (Exception e) {
                ((ViewPager) container).removeView(listView);
                ((ViewPager) container).addView(listView);
            }
            return listView;
        }
    }

    /**
     * The tab headers only change the page, and the page listener then updates the header. The
     * finish button saves from the visible page only, so a choice made on the other page is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == tabButtons[0]) {
            viewPager.setCurrentItem(0);
        } else if (v == tabButtons[1]) {
            viewPager.setCurrentItem(1);
        }

        if (v == backButton) {// 返回
            close();
        }

        switch (v.getId()) {

            case R.id.btn_selectMusic_finish:
                String path = "";
                String ringTitle = "";
                if (isSystemTab) {
                    // Index 0 saves empty path and title, which stands for the default ring.
                    if (sysSelectedIndex == 0) {
                        path = "";
                        ringTitle = "";
                        saveResult(path, ringTitle);
                        finish();
                    } else {
                        RingItem item = sysRingList.get(sysSelectedIndex);
                        File ringFile = new File(item.path);
                        // On a missing file the saved path is empty and a toast is shown; the
                        // screen closes either way.
                        if (ringFile.exists()) { // 判断文件是否存在
                            path = ringFile.getAbsolutePath();
                            ringTitle = item.title;
                        } else {
                            path = "";
                            ringTitle = "";
                            UiUtils.showToast(getApplicationContext(),getResources().getString(R.string.musicPathError));
                        }
                        saveResult(path, ringTitle);
                        finish();
                    }
                } else {
                    if (localSelectedIndex == 0) {
                        path = "";
                        ringTitle = "";
                        saveResult(path, ringTitle);
                        finish();
                    } else {
                        RingItem item = localRingList.get(localSelectedIndex);
                        File ringFile = new File(item.path);
                        if (ringFile.exists()) { // 判断文件是否存在
                            path = ringFile.getAbsolutePath();
                            ringTitle = item.title;
                        } else {
                            path = "";
                            UiUtils.showToast(getApplicationContext(),getResources().getString(R.string.musicPathError));
                        }
                        saveResult(path, ringTitle);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Type 0 sets the system index and any other value sets the local one. Only the first
     * file-name match counts, because the flag is cleared on success.
     */
    private void recordSelection(String pathName, int position, int type) {
        //选中状态
        if (needsInitialSelect && pathName.equals(selectedFileName)) {
            if (type == 0)
                sysSelectedIndex = position;
            else
                localSelectedIndex = position;
            needsInitialSelect = false;
        }
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }

    /**
     * The remind store receives the path and title as its first and second presets; the alarm
     * store receives them as temporary values. Any other comeFrom writes nothing.
     */
    private void saveResult(String path, String ringTitle) {
        if (comeFrom.equals("RemindSettingActivity")) {
            remindRingStore.setFirstPreset(path);
            remindRingStore.setSecondPreset(ringTitle);
        } else if (comeFrom.equals("AlarmSettingActivity")) {
            alarmRingStore.setTempAlarmRingPath(path);
            alarmRingStore.setTempAlarmRingTitle(ringTitle);
        }
    }

    /**
     * Built during construction on the main thread, so all messages run on the UI thread. While
     * the activity is finishing, cases 0 and 1 do nothing. The chain then stops with isLoading
     * left true.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (! isFinishing()) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // A new adapter over the refreshed list is set on the ListView whether or
                        // not one already existed.
                        if (sysAdapter == null) {
                            sysAdapter = new RingListAdapter(sysRingList,0);
                            sysListView.setAdapter(sysAdapter);
                        } else {
                            sysAdapter = new RingListAdapter(sysRingList,0);
                            sysListView.setAdapter(sysAdapter);
                        }
                        // Scrolls the list to the selected row, which is the default or the
                        // recordSelection match.
                        sysListView.setSelection(sysSelectedIndex);

                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setMessage(getResources().getString(R.string.getSdMusic));
                        progressDialog.show();
                        // The local load starts only after the system list is shown, so the two
                        // loads never overlap within a chain.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                localRingList.clear();
                                loadLocalRings();
                                handler.sendEmptyMessage(1);
                            }
                        }).start();
                    }
                    break;
                case 1:
                    if (! isFinishing()) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (localAdapter == null) {
                            localAdapter = new RingListAdapter(localRingList,1);
                            localListView.setAdapter(localAdapter);
                        } else {
                            localAdapter = new RingListAdapter(localRingList,1);
                            localListView.setAdapter(localAdapter);
                        }
                        localListView.setSelection(localSelectedIndex);
                        // Ends the chain, then replays a deferred storage change once. The
                        // receiver ignores its intent argument, so null is passed.
                        isLoading = false;
                        if (reloadPending) {
                            reloadPending = false;
                            sdCardReceiver.onReceive(NewChooseRingActivity.this, null);
                        }

                    }
                    break;
                case NO_SDCARD_WHAT:
                    UiUtils.showToast(getApplicationContext(),getResources().getString(R.string.noSdcard));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Kept apart from message codes 0 and 1 used by the load chain.
     */
    private final int NO_SDCARD_WHAT =10;

    /**
     * Keeps a reference to the activity's list rather than a copy, so refills show up after
     * notifyDataSetChanged. Mode 0 reads sysSelectedIndex and any other mode reads
     * localSelectedIndex.
     */
    public class RingListAdapter extends BaseAdapter {

        private List<RingItem> items;
        private int mode = 0;
        int selectedPosition = -1;

        public RingListAdapter(List<RingItem> items, int mode) {
            this.items = items;
            this.mode = mode;
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their child views are cached in a tag holder;
            // recycled rows reuse that holder.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.choose_ring_item, null);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon_imageView1);
                holder.nameView = (TextView) convertView.findViewById(R.id.filename_textview);
                holder.sizeView = (TextView) convertView.findViewById(R.id.textView1);
                holder.checkView = (RepeatStatusCircleView) convertView.findViewById(R.id.image_select);
                holder.flagView = (ImageView) convertView.findViewById(R.id.image_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RingItem item = items.get(position);
            holder.nameView.setText(item.title);
            holder.sizeView.setText(item.size);
            // Row 0 is the default entry and has no size, so its size view is hidden.
            if (position == 0)
                holder.sizeView.setVisibility(View.GONE);
            else
                holder.sizeView.setVisibility(View.VISIBLE);
            if (mode == 0){
                if(sysSelectedIndex == position){
                    holder.checkView.setIsChecked(true);
                    holder.flagView.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_music_on);
                }else{
                    holder.checkView.setIsChecked(false);
                    holder.flagView.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_music_normal);
                }
            }else{
                if(localSelectedIndex == position){
                    holder.checkView.setIsChecked(true);
                    holder.flagView.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_music_on);
                }else{
                    holder.checkView.setIsChecked(false);
                    holder.flagView.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_music_normal);
                }
            }
            return convertView;
        }
        class ViewHolder {
            ImageView icon;
            TextView nameView;
            TextView sizeView;
            RepeatStatusCircleView checkView;
            ImageView flagView;
        }
    }

    /**
     * size holds the formatSize text and path holds the file path; the default entry has both
     * empty.
     */
    public class RingItem {
        public String title;
        public String size;
        public String path;

        public RingItem(String title, String programName, String size, String path) {
            this.title = title;
            this.size = size;
            this.path = path;
        }

        public RingItem() {

        }
    }
}
