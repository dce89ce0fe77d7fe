/*
 * Shows calendar records as a list that pages month by month. RecordLoader fetches events for the
 * current year, month and category id, onItemsLoaded hands them to the handler's thread, and
 * setListData merges them into EventListAdapter and decides whether to fetch another page. The
 * single MonthEventLoader is passed to every request; loadMore does nothing while it reports
 * isKeepCache, and setListData clears that flag after each result. Paging starts from the loading
 * footer, from idle scrolling onto the last row, and from handler messages 1 and 2. reloadData
 * restarts from today's month and replaces the rows when its result arrives; onResume and onPause
 * start and stop the loader and switch auto-load on and off.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity.ActivityCallback;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.event.StateFlag;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.MyListView;
import cn.ralvitor.ecalendar.tools.todo.TodoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the loading footer, the past-records header, the spacer footer
 * and the empty view; onClick tells them apart by object identity.
 */
public class RecordListView implements OnClickListener {
    private LinearLayout pastLayout, emptyTextLayout;
    /**
     * -2 is the starting category id; setSelectCat reloads only when a different id arrives, so
     * passing -2 first does nothing.
     */
    private int catId = -2;
    private View rootView, loadingControl, emptyView;
    public ActivityCallback listener;
    private RecordLoader dataLoader;
    private EventListAdapter adapter;
    private CalendarItemActionHandler manager;
    private TextView spaceView;
    /**
     * The month the next page request starts from; onItemsLoaded copies it back from
     * calendarHelper and reloadData resets it to today.
     */
    private int year, month;
    /**
     * True while a reload request is in flight; it makes setListData replace rows instead of
     * appending, and it makes later reloadData calls return early until the result lands.
     */
    private boolean reloading = false;
    private boolean pendingReload = false;
    private LoadingViewBottom loadingView;
    private MyListView listView;
    private MonthEventLoader calendarHelper;
    /**
     * Read once at construction, so every reload starts from the date this view was built, not the
     * date of the reload.
     */
    private int[] today = cn.ralvitor.ecalendar.manager.UiUtils.getCurrentDate();
    protected ApplicationManager appManager = null;
    private Activity activity = null;
    private LinearLayout loginLayout;
    /**
     * Decides whether setListData schedules message 2 after a short page; onResume turns it on and
     * onPause turns it off.
     */
    private boolean auto = false;

    /**
     * Stays -1 until the first onScroll; the idle-scroll paging check refuses to page while the
     * first visible row is 0.
     */
    private int firstVisible = -1;

    /**
     * When auto is false, list setup waits 800 ms on the main handler. Until it runs, dataLoader,
     * listView and loginLayout are null. onResume then skips the login bar, and reloadData only
     * resets state without loading.
     */
    public RecordListView(Activity activity, boolean auto) {
        this.activity = activity;
        calendarHelper = new MonthEventLoader(activity);
        appManager = ApplicationManager.getInstance();
        rootView = activity.getLayoutInflater().inflate(R.layout.view_mainlist, null);
        manager = new CalendarItemActionHandler(activity);
        if (auto) {
            this.auto = true;
            initListView();
        } else {
            // The handler field initializer runs before this constructor body, so the handler is
            // ready for postDelayed here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initListView();
                }
            }, 800);
        }
    }

    public View getView() {
        return rootView;
    }

    public void setSelectCat(int selectCat) {
        if (selectCat != catId) {
            catId = selectCat;
            reloadData("changedSelectCat");
        }

    }

    private void initListView() {
        // Results come through onItemsLoaded only; the day and range callbacks have empty bodies.
        dataLoader = new RecordLoader(activity.getApplicationContext(), new RecordLoader.LoadCallback() {

            @Override
            public void onDayLoaded(ArrayList<CalendarEvent> tasks) {

            }

            @Override
            public void onItemsLoaded(final ArrayList<CalendarEvent> list) {
                // Posting to the handler moves the footer label and the list update onto the
                // handler's looper thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (calendarHelper != null) {
                            // calendarHelper tracks how far paging has reached, so year and month
                            // are copied back from it before the footer label names the month
                            // getNextMonth returns for them.
                            year = calendarHelper.getYear();
                            month = calendarHelper.getMonth();
                            int[] nextCal = cn.ralvitor.ecalendar.manager.UiUtils.getNextMonth(year, month);
                            loadingView.setText(activity.getString(R.string.load) + nextCal[0] + activity.getString(R.string.str_year) + UiUtils.formatTwoDigits(nextCal[1]) + activity.getString(R.string.str_month)
                                    + activity.getString(R.string.data));
                            loadingView.setDialogVisibility(View.GONE);
                        }
                        setListData(list);
                    }
                });

            }

            @Override
            public void onRangeLoaded(ArrayList<CalendarEvent> tasks) {

            }
        });
        listView = (MyListView) rootView.findViewById(R.id.lv_main);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        loadingView = new LoadingViewBottom(activity);
        loadingView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        loadingView.setOnClickListener(this);
        spaceView = new TextView(activity);
        spaceView.setHeight(1);
        spaceView.setBackgroundColor(activity.getResources().getColor(R.color.color_efefef));
        // Footers go spacer first, then the loading footer; setListData appends the empty view
        // after them later.
        listView.addFooterView(spaceView);
        spaceView.setOnClickListener(this);
        loadingControl = loadingView.getControlVisiableVG();
        // The loading control stays hidden until setListData sees a batch that leaves at least 10
        // rows.
        loadingControl.setVisibility(View.GONE);
        listView.addFooterView(loadingView);
        TextView blankView1 = new TextView(activity);
        blankView1.setHeight(0);
        // A zero-height blank row and the past-records row sit above the data, so click positions
        // subtract getHeaderViewsCount.
        listView.addHeaderView(blankView1);

        View head = activity.getLayoutInflater().inflate(R.layout.headview_task, null);
        pastLayout = (LinearLayout) head.findViewById(R.id.ll_footview_past);
        pastLayout.setOnClickListener(this);
        listView.addHeaderView(head);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with the two headers, position 2 maps to index 0; header rows give
                // negative indexes and footer rows give indexes past the end, and both are
                // ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < adapter.items.size()) {
                    CalendarEvent event = (CalendarEvent) adapter.getItem(index);
                    if (event.itemType == 3) {
                        // type 3 rows open nothing
                    } else if (event.itemType == 4) {
                        Intent it = new Intent(activity, TodoActivity.class);
                        activity.startActivity(it);
                    } else {
                        if (manager == null) {
                            manager = new CalendarItemActionHandler(activity);
                        }
                        if (event.lineType == 4) {

                        }
                        manager.onItemClick(event);
                    }
                }

            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final int index = position - listView.getHeaderViewsCount();
                // As in the click path, header and footer rows fall outside the range and are
                // ignored.
                if (index < 0 || index >= adapter.items.size()) {
                    return false;
                }
                final CalendarEvent event = adapter.items.get(index);
                // Only rows that are neither type 3 nor type 4 get the action menu; the others
                // return false so the long press is not consumed.
                if (event.itemType != 4 && event.itemType != 3) {

                    if (manager == null) {
                        manager = new CalendarItemActionHandler(activity);
                    }

                    manager.showActions(event, new CalendarItemActionHandler.OnItemActionListener() {
                        @Override
                        public void onSelected(CalendarEvent item) {
                            // For lineType 4 the whole list is reloaded instead of patched in
                            // place.
                            if (item.lineType == 4) {
                                reloadData("itemLongClick");
                                return;
                            }
                            // The type-3 row is checked before the item goes, while index still
                            // points at the item. Example: [T3, A, T3, B] with A at index 1 first
                            // loses the leading T3, then A, leaving [T3, B].
                            removeSeparator(index, adapter.items);
                            adapter.items.remove(item);
                            adapter.notifyDataSetChanged();
                            if (emptyTextLayout != null && adapter != null && adapter.items.size() == 0) {
                                emptyTextLayout.setVisibility(View.VISIBLE);
                            } else if (emptyTextLayout != null && emptyTextLayout.getVisibility() == View.VISIBLE) {
                                emptyTextLayout.setVisibility(View.GONE);
                            }
                            // The login bar shows only when rows exist and no sync account is set.
                            if (adapter != null && adapter.items.size() > 0 && TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
                                loginLayout.setVisibility(View.VISIBLE);
                            } else {
                                loginLayout.setVisibility(View.GONE);
                            }
                        }
                    }, RecordFragment.class.getName());
                    // Returning true consumes the press so no item click follows it.
                    return true;
                }
                return false;
            }
        });
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll paging fires only when the list comes to rest with the last row visible,
                // the spacer shown (the last batch had rows), the first visible row not 0, and no
                // cache hold. Message 1 waits 100 ms, and any other scroll state cancels it.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && calendarHelper != null && !calendarHelper.isKeepCache()) {
                    if (adapter != null && firstVisible != 0 && spaceView.getVisibility() == View.VISIBLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!calendarHelper.isKeepCache()) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                } else {
                    handler.removeMessages(1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
            }
        });

        // The adapter is created with a null list; rows are added later through adapter.items in
        // setListData.
        if (adapter == null) {
            adapter = new EventListAdapter(listView, null, activity);
        }

        listView.setAdapter(adapter);

        // Paging starts from today's month.
        year = today[0];
        month = today[1];
        checkGuideData();
        int r = Color.red(AppPaths.COLOR_ACCENT);
        int b = Color.blue(AppPaths.COLOR_ACCENT);
        int g = Color.green(AppPaths.COLOR_ACCENT);
        // The field keeps the ll_login container whose visibility is toggled later; the local
        // RelativeLayout of the same name only receives the tint.
        loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login);
        RelativeLayout loginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        ImageView ivBottomLine = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
        TextView tvLogin = (TextView) rootView.findViewById(R.id.tv_login);
        // Both are tinted from the accent color, the line at alpha 128 and the background at alpha
        // 26 out of 255.
        ivBottomLine.setBackgroundColor(Color.argb(128, r, g, b));
        loginLayout.setBackgroundColor(Color.argb(26, r, g, b));
        UiUtils.applyButtonStyle(tvLogin, 25);
        tvLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, RegistAndLoginActivity.class));
            }
        });
    }

    // Removes the type-3 row before index when no regular row follows it
    private boolean removeSeparator(int index, ArrayList<CalendarEvent> b) {
        // Returns true when the row was removed. Example: in [T3, A, B], removing A at index 1
        // keeps T3 because B follows; in [T3, A] the T3 goes because nothing follows.
        if ((index - 1) >= 0) {
            CalendarEvent event = b.get(index - 1);
            if (event.itemType == 3) {
                if ((index + 1) >= b.size()) {
                    b.remove(event);
                    return true;
                } else if (b.get(index + 1).itemType == 3) {
                    b.remove(event);
                    return true;
                }
            }
        }
        return false;
    }

    private void checkGuideData() {

        // Any exception from reading or parsing the stored guide string is printed and swallowed,
        // so list setup carries on.
        try {
            String strGuideData = CalendarPreferences.getInstance(activity).getGuideCardInfoStr();
            if (!TextUtils.isEmpty(strGuideData)) {
                int closeId = CalendarPreferences.getInstance(activity).getLifeGuideCardCloseId();
                RecordGuideNetBean bean = new RecordGuideNetBean();
                bean.convert2DataBean(strGuideData);
                if (bean.guideDataBean.pic_content.item_id == closeId) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onEvent(StateFlag guideEvent) {
        // The state type is stored as the closed guide card id; only events with enabled set
        // trigger a reload.
        CalendarPreferences.getInstance(activity).setLifeGuideCardCloseId(guideEvent.stateType);
        if (guideEvent.enabled) {
            reloadData("onEvent--GuideDataImportSuccessEvent");
        }
    }

    public void setAutoLoad(boolean autoLoad) {
        auto = autoLoad;
    }

    /**
     * Built with no Looper argument, the handler binds to the looper of the thread that constructs
     * this object, so construction needs a thread with a looper, such as the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 1 pages, 3 reloads, and 2 re-checks after setListData received a short page.
            case 1:
                loadMore();
                break;
            case 3:
                reloadData("handler--3");
                break;
            case 2:
        if (pendingReload) {
                    reloadData("handler--2");
                    break;
                }

                // When the list is empty there is nothing further to page, so the check stops
                // here.
                if (emptyTextLayout != null && emptyTextLayout.getVisibility() == View.VISIBLE) {
                    break;
                }

                // Like the scroll check, this pages only when the last row is on screen and the
                // last batch had rows.
                if (adapter != null && listView.getLastVisiblePosition() == listView.getCount() - 1 && spaceView.getVisibility() == View.VISIBLE) {

                    loadMore();
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        // The spacer footer is registered too but matches no branch, so tapping it does nothing.
        if (loadingView == v) {
            loadMore();
        } else if (pastLayout == v) {
            Intent it = new Intent(activity, RecordFutureActivity.class);
            it.putExtra("catid", catId);
            activity.startActivity(it);
            PeacockEventLogger.logEvent("click", -3002, 22, 0, "", "");

        } else if (emptyView == v && listener != null) {
            listener.onAddClick();
        }

    }

    private void loadMore() {
        // Paging is refused while the helper holds its cache; setListData clears the hold after
        // each result.
        if (calendarHelper.isKeepCache()) {
            return;
        }
        loadingView.setDialogVisibility(View.VISIBLE);
        // The request starts at the stored year and month; onItemsLoaded reads the reached month
        // back from calendarHelper.
        dataLoader.requestEvents(year, month, catId, 1, "calAndAddPreMonth", calendarHelper);
    }

    private void setListData(List<CalendarEvent> list) {
        if (list != null && list.size() > 0) {
            final CalendarEvent calendarEvent = list.get(0);
            // The first row of every batch has dividerFlag cleared, including the first row of an
            // appended page.
            calendarEvent.dividerFlag = 0;
        }

        if (adapter == null) {
            adapter = new EventListAdapter(listView, list, activity);
            listView.setAdapter(adapter);
        } else {
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            // An empty batch during a reload clears the rows, while an empty batch during paging
            // leaves them as they are; a null list changes nothing.
            if (list != null && !(list.size() == 0 && !reloading)) {
                if (reloading) {
                    adapter.items.clear();
                }
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
        reloading = false;
        // The spacer's visibility records whether the last batch had rows, and both paging checks
        // read it to stop once a month comes back empty.
        spaceView.setVisibility(list == null || list.size() == 0 ? View.GONE : View.VISIBLE);
        // A non-empty batch that leaves fewer than 10 rows pulls the next page at once. When auto
        // is on, message 2 re-checks after 300 ms, and any earlier message 2 is dropped so only
        // one is pending.
        if (list != null && adapter.getCount() < 10 && list.size() > 0) {
            if (spaceView.getVisibility() == View.VISIBLE) {
                loadMore();
            }
            if (handler.hasMessages(2)) {
                handler.removeMessages(2);
            }
            if (auto) {
                handler.sendEmptyMessageDelayed(2, 300);
            }
        } else {
            // Otherwise the loading control appears only when the batch had rows.
            loadingControl.setVisibility(list == null || list.size() == 0 ? View.GONE : View.VISIBLE);
        }
        if (adapter != null && adapter.items.size() == 0) {
            // The empty view is inflated and added as a footer once; after that it is only shown
            // or hidden.
            if (emptyView == null) {
                emptyView = activity.getLayoutInflater().inflate(R.layout.notebook_nodata_view, null);
                ((ImageView) emptyView.findViewById(R.id.imageView)).setImageResource(R.drawable.tips_task_empty);
                ((TextView) emptyView.findViewById(R.id.addnotebutton)).setText(activity.getResources().getString(R.string.notice_task_empty));
                emptyView.setOnClickListener(this);
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int statusBar = UiUtils.getStatusBarHeight(activity);
                int top = UiUtils.dipToPx(activity, 44f + 55f);
                // Example: a 1920 px screen with a 72 px status bar at density 3 gives 99 dp = 297
                // px, so the empty area is at least 1551 px tall.
                int height = AppPaths.screenHeight - statusBar - top;
                emptyTextLayout = (LinearLayout) emptyView.findViewById(R.id.addnoteTextView);
                emptyTextLayout.setMinimumHeight(height);
                listView.addFooterView(emptyView);
            }
            emptyTextLayout.setVisibility(View.VISIBLE);
        } else if (emptyTextLayout != null) {
            emptyTextLayout.setVisibility(View.GONE);
        }

        // Clearing the hold here lets loadMore request the next page.
        calendarHelper.setKeepCache(false);
        if (adapter != null && adapter.items.size() > 0 && TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
    }

    public void reloadData(String from) {
        // A reload already in flight absorbs this call; the call is not queued.
        if (reloading) {
            return;
        }
        calendarHelper.reset();
        pendingReload = false;
        // Before initListView runs, dataLoader is null: the helper is reset, but no request is
        // sent and reloading stays false.
        if (dataLoader != null) {
            reloading = true;
            year = today[0];
            month = today[1];
            dataLoader.requestEvents(year, month, catId, 1, "reloadData:" + from, calendarHelper);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void onResume() {
        if (dataLoader != null) {
            dataLoader.start();
        }
        setAutoLoad(true);
        // This only hides the login bar once an account exists; showing it is left to setListData
        // and the long-press handler.
        if (loginLayout != null && !TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
            loginLayout.setVisibility(View.GONE);
        }
    }

    public void onPause() {
        if (dataLoader != null) {
            dataLoader.stop();
        }
        setAutoLoad(false);
    }

    public void stopLoading() {
        // Releases the shared helper's cache without stopping the loader.
        calendarHelper.releaseCache();
    }

    public void setListener(ActivityCallback listener) {
        this.listener = listener;
    }

    public int getSelectCat() {
        return catId;
    }
}
