/*
 * Lets the user pick which note a 2x2 note widget shows and its background color, then saves the
 * pair for that widget id. onCreate either stops at once, broadcasting a dialog request when a
 * lock check passes, or works out the widget id, starting note and background and builds the
 * screen. Notes arrive from RecordLoader page by page: a callback posts to refreshHandler, which
 * appends them through updateList, and scrolling to the footer asks for the next page. Picking a
 * note or leaving goes through close(); onBeforeClose saves and refreshes the widget only when
 * something changed.
 */
package cn.ralvitor.ecalendar.settings;

import de.greenrobot.event.EventBus;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.event.ReminderItem;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.notebook.AddRichNoteActivity;
import cn.ralvitor.ecalendar.tools.record.EventListAdapter;
import cn.ralvitor.ecalendar.tools.record.EventQueryManager;
import cn.ralvitor.ecalendar.tools.record.RecordLoader;

import java.util.ArrayList;
import java.util.List;

public class ConfigureNote2x2Activity extends EFragmentActivity implements View.OnClickListener {
    private Context context;
    private ETIconButtonTextView backButton;
    private LinearLayout emptyView;
    private ImageButton[] colorButtons = new ImageButton[5];
    private ListView noteList;
    private EventQueryManager noteManager;
    private RecordLoader noteLoader;
    private EventListAdapter adapter;
    private int appWidgetId;
    private CalendarPreferences prefs;
    /**
     * Note currently chosen; -1 means none, and nothing is saved in that case.
     */
    private int selectedNoteId = -1;
    private int bgStyle = 1;
    /**
     * Index of the first visible row, kept by onScroll; 0 means the list is at the top, which
     * blocks loading more.
     */
    private int scrollPosition = 0;
    /**
     * Note and background the screen was opened with, compared on close to decide whether anything
     * changed.
     */
    private int initialNoteId = -1;
    private int initialBg = 1;
    private View footerView;
    /**
     * Set from noteManager.hasMore() after each page arrives; updateList shows the loading footer
     * only while it is true.
     */
    private boolean loading = false;
    private ETIconButtonTextView addButton;
    /**
     * Set by onEvent so the next page list replaces the adapter's items instead of being appended.
     */
    private boolean needRefresh = false;
    /**
     * Page number passed to requestRange; it grows by one per scroll load and is reset to 1 on
     * refresh.
     */
    private int page = 1;

    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen opens only when the lock manager reports no lock and the search history from
        // CalendarSettings is empty; otherwise it broadcasts a request for a dialog and finishes.
        boolean isLocked = ApplicationManager.getInstance().getLockedManager().isLockEnabled() || !TextUtils.isEmpty(CalendarSettings.getInstance(this).getSearchHistory());
        if (isLocked) {
            Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.ENCRYPT_DIALOG");
            sendBroadcast(intent);
            finish();
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                setResult(RESULT_CANCELED, resultValue);
            }
            // An id of 0 means no usable widget id came in the extras, since
            // AppWidgetManager.INVALID_APPWIDGET_ID is 0, so the screen was opened for an existing
            // widget and its id, note and background come from custom extras.
            if (appWidgetId == 0) {
                initialNoteId = intent.getIntExtra("noteId", -1);
                appWidgetId = intent.getIntExtra("widgetID", -1);
                initialBg = intent.getIntExtra("bg", 1);

                // A background of -1 passed in by the launcher of this screen triggers close()
                // right away.
                if(initialBg == -1){
                    close();
                }
            }
            selectedNoteId = initialNoteId;
            bgStyle = initialBg;
            context = this;
            prefs = CalendarPreferences.getInstance(context);

            setContentView(R.layout.configure_note2x2_activity);
            setTheme((RelativeLayout)findViewById(R.id.rl_note2x2_root));
            initViews();
            // Registration lets onEvent receive ReminderItem posts; onDestroy unregisters.
            EventBus.getDefault().register(this);

        }
    }

    @Override
    public boolean isNeedUserInputPsw() {
        return true;
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }

    private void initViews() {
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        addButton = (ETIconButtonTextView) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        colorButtons[0] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color1);
        colorButtons[1] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color2);
        colorButtons[2] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color3);
        colorButtons[3] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color4);
        colorButtons[4] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color5);
        colorButtons[0].setOnClickListener(this);
        colorButtons[1].setOnClickListener(this);
        colorButtons[2].setOnClickListener(this);
        colorButtons[3].setOnClickListener(this);
        colorButtons[4].setOnClickListener(this);

        // Splits the screen width, less UiUtils.dipToPx(60), across the five color buttons; if
        // that value is 180 on a 1080 pixel wide screen, each button gets 900 / 5 = 180 pixels.
        int width = (getResources ().getDisplayMetrics ().widthPixels - UiUtils.dipToPx(ConfigureNote2x2Activity .this, 60.0f)) /5;
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)colorButtons[i].getLayoutParams ();
            lp.width = width;
            colorButtons[i].setLayoutParams (lp);
        }

        for (int i = 0; i < colorButtons.length; i++) {
            // Marks the button matching the starting background (1 to 5) as selected; a value
            // outside that range leaves all five blank.
            if (i == bgStyle - 1) {
                colorButtons[i].setImageResource(R.drawable.btn_sel);
                bgStyle = i + 1;
            } else {
                colorButtons[i].setImageResource(R.drawable.blank);
            }
        }

        noteList = (ListView) findViewById(R.id.lv_widgetnote2x2_list);
        noteList.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops, no load is running, the list is
                // not at the top, the footer is showing and the last visible row is the footer
                // row.
                if (scrollState == SCROLL_STATE_IDLE && noteManager != null && !noteManager.isLoading()) {
                    if (adapter != null && scrollPosition != 0) {
                        int footerVisibale = footerView.getVisibility ();
                        if (footerVisibale == View.VISIBLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            if (!noteManager.isLoading()) {
                                // The short delay lets the scroll settle before refreshHandler
                                // bumps the page and requests it.
                                refreshHandler.sendEmptyMessageDelayed(1, 100);
                            }
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                scrollPosition = firstVisibleItem;
            }
        });
        noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at index getCount(), so taps on it are ignored.
                if (position >= adapter.getCount()) {
                    return;
                }
                CalendarEvent ce = (CalendarEvent) adapter.getItem(position);
                selectedNoteId = ce.id;
                close();
            }
        });

        emptyView = (LinearLayout) findViewById(R.id.linearLayou_nodata);
        emptyView.setOnClickListener(this);

        noteManager = EventQueryManager.getInstance(ApplicationManager.appContext);

        noteLoader = new RecordLoader(getApplicationContext(), new RecordLoader.LoadCallback() {

            @Override
            public void onDayLoaded(final ArrayList<CalendarEvent> events) {

            }

            @Override
            public void onRangeLoaded(final ArrayList<CalendarEvent> events) {
                // Loader results are handed to the main thread through refreshHandler before
                // touching views or adapter state.
                refreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads hasMore before updateList so the footer reflects whether another
                        // page exists.
                        if (noteManager != null) {loading = noteManager.hasMore();
                        }
                        updateList(events);
                    }
                });
            }

            @Override
            public void onItemsLoaded(final ArrayList<CalendarEvent> events) {

            }
        });

        footerView = new LoadingViewBottom(this);
        // The footer is added before the first page arrives and kept invisible until updateList
        // sees more data.
        noteList.addFooterView(footerView);
        footerView.setVisibility(View.INVISIBLE);
        noteLoader.requestRange(-2, page);

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(addButton, this);
        UiUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title), this);
    }


    private void updateList(List<CalendarEvent> items) {
        // The first page creates the adapter; later pages are appended to its items.
        if (adapter == null) {
            adapter = new EventListAdapter(noteList, items, this);
            noteList.setAdapter(adapter);
        } else {
            if (noteList.getAdapter() == null) {
                noteList.setAdapter(adapter);
            }
            // An empty page is skipped unless a refresh is pending, in which case the old items
            // are cleared even if the new page is empty.
            if (items != null && (items.size() != 0 || needRefresh)) {
                if (needRefresh) {
                    adapter.items.clear();
                }
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
                needRefresh = false;
            }
        }

        int visiblity = loading ? View.VISIBLE : View.INVISIBLE;
        footerView.setVisibility(visiblity);

        // The empty-notes view appears whenever the adapter holds no items, and tapping it opens
        // the add-note screen.
        if (adapter != null && adapter.items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Clears the manager's loading flag so the scroll listener may request the next page.
        noteManager.setLoading(false);
    }

    @Override
    public void onResume() {
        // The loader is started and stopped with the activity's visible lifetime.
        if (noteLoader != null) {noteLoader.start();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (noteLoader != null) {noteLoader.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }







    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == addButton || v == emptyView) {
            Intent i = new Intent(this, AddRichNoteActivity.class);
            i.putExtra("isWidgetAdd", true);
            // Opens the note editor flagged as a widget add, with request code 5.
            startActivityForResult(i, 5);
        } else {
            // Any other click is one of the color buttons: the tapped one is marked selected and
            // bgStyle becomes its 1-based position, for example the third button gives 3.
            for (int i = 0; i < colorButtons.length; i++) {
                if (v == colorButtons[i]) {
                    colorButtons[i].setImageResource(R.drawable.btn_sel);
                    bgStyle = i + 1;
                } else {
                    colorButtons[i].setImageResource(R.drawable.blank);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is routed through close(), like the back button, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Message 1 loads the next page of notes; other messages are ignored.
     */
    Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    page++;
                    noteLoader.requestRange(-2, page);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A ReminderItem event reloads from page 1 and marks the list for replacement; further events
     * are ignored while a refresh is still pending.
     */
    public void onEvent(ReminderItem reminder) {
        if (!needRefresh) {
            needRefresh = true;
            if (noteLoader != null) {
                page = 1;
                noteLoader.requestRange(-2, page);
            }
        }
    }

    @Override
    protected void onBeforeClose() {
        // Saves only when a note is chosen and either it or the background differs from the
        // starting values; for example, opening with note 57 and background 2 and then picking
        // color 3 stores "357" under "note" plus the widget id.
        if (selectedNoteId != -1 && (selectedNoteId != initialNoteId || bgStyle != initialBg)) {
            prefs.setStringValue("note" + appWidgetId, bgStyle + "" + selectedNoteId);
            updateWidget();
        }
        super.onBeforeClose();
    }

    public void updateWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_note_2_2);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
        // The update broadcast carries the widget id so the receiver knows which widget to redraw.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(intent);

        setResult(RESULT_OK, resultValue);

        // A starting note of -1 means the widget had no note yet, so an extra broadcast is sent
        // for it.
        if(initialNoteId == -1){
            Intent intent2 = new Intent("cn.ralvitor.ecalendar.play_ACTION_ETOUCH_WIDGETNOTE2X2_STARTDIALOG");
            intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            sendBroadcast(intent2);
        }
    }
}
