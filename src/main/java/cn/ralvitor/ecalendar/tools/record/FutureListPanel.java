/*
 * Builds a list of upcoming calendar events that grows one month at a time. RecordLoader fetches a
 * year, month and category, and its callbacks are posted onto handler. refreshList then either
 * appends that month to the adapter or, during a reload, replaces the contents. A "recent" group
 * arrives through onRangeLoaded and is put in front of the next day-level batch. A reload asked
 * for while another is running sets needReload and is replayed through message 3 once refreshList
 * finishes; views exist only after initViews has run, either at construction or 800 ms later.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.event.StateFlag;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.tools.life.GuideCardView;

import java.util.ArrayList;
import java.util.List;

public class FutureListPanel implements View.OnClickListener {
    private View rootView;
    private ListView listView;
    private LoadingViewBottom loadingView;
    private View loadingControlView;
    private View emptyView;
    private LinearLayout emptyLayout;
    private LinearLayout guideHeaderLayout;
    private MonthEventLoader monthLoader;
    private CalendarItemActionHandler actionHandler;
    private EventListAdapter adapter;
    private RecordLoader recordLoader;
    private GuideCardView guideCardView;
    private int year;
    private int month;
    private ArrayList<CalendarEvent> recentList;
    /**
     * Category passed with every request; the constructor overwrites this starting value before
     * any request is made.
     */
    private int catId = -2;
    /**
     * Set by reloadData and cleared at the end of refreshList; while true, refreshList replaces
     * the adapter contents instead of appending.
     */
    private boolean isReloading = false;
    /**
     * Marks a reload that was refused because another was running or the month cache was kept;
     * refreshList and handler message 2 replay it.
     */
    private boolean needReload = false;
    /**
     * Captured once, so every reload restarts from the date the panel was built, even if the day
     * changes while it lives.
     */
    private int[] today = UiUtils.getCurrentDate();
    protected ApplicationManager appManager = null;
    private Activity activity = null;
    private boolean isVisible = false;
    /**
     * Stays -1 until the first onScroll; scroll-triggered loading is skipped while the first
     * visible row is position 0.
     */
    private int firstVisibleItem = -1;
    // 1: load the next month, 2: check after becoming visible, 3: reload
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    FutureListPanel.this.loadMoreMonth();
                    break;
                case 2:
                    // A pending reload takes priority over loading more when the panel becomes
                    // visible.
                    if (FutureListPanel.this.needReload) {
                        FutureListPanel.this.reloadData("handler--2");
                        break;
                    }
                    // Loads the next month only if the empty view is hidden, an adapter exists,
                    // the last row is on screen and the load-more controls are shown (0 is
                    // View.VISIBLE).
                    if (FutureListPanel.this.emptyLayout != null && FutureListPanel.this.emptyLayout.getVisibility() == 0
                            || FutureListPanel.this.adapter == null
                            || FutureListPanel.this.listView.getLastVisiblePosition() != FutureListPanel.this.listView.getCount() - 1
                            || FutureListPanel.this.loadingControlView.getVisibility() != 0) {
                        break;
                    }
                    FutureListPanel.this.loadMoreMonth();
                    break;
                case 3:
                    FutureListPanel.this.reloadData("handler--3");
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * With initNow true, the views are built at once and the panel counts as visible; otherwise
     * building waits for the delayed post in init.
     */
    public FutureListPanel(Activity activity, boolean initNow, int catId) {
        this.catId = catId;
        init(activity, initNow);
    }

    public void init(Activity activity, boolean initNow) {
        this.activity = activity;
        monthLoader = new MonthEventLoader(this.activity);
        appManager = ApplicationManager.getInstance();
        // Inflated without a parent; the caller attaches it after getting it from getView.
        rootView = this.activity.getLayoutInflater().inflate(R.layout.view_future_mainlist, null);
        if (initNow) {
            isVisible = true;
            initViews();
        } else {
            // Until this runs, listView, loadingView, adapter and recordLoader are still null.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FutureListPanel.this.initViews();
                }
            }, 800L);
        }
    }

    public View getView() {
        return rootView;
    }

    public void setCategory(int catId) {
        // The same id is ignored; a different one restarts the list from the current month.
        if (catId != this.catId) {
            this.catId = catId;
            reloadData("changedSelectCat");
        }
    }

    private void initViews() {
        guideCardView = new GuideCardView(activity);
        // Each callback posts its work onto handler, so the list and views are changed on the
        // thread whose looper handler uses.
        recordLoader = new RecordLoader(activity.getApplicationContext(), new RecordLoader.LoadCallback() {
            @Override
            public void onItemsLoaded(ArrayList<CalendarEvent> list) {
            }

            @Override
            public void onRangeLoaded(final ArrayList<CalendarEvent> list) {
                FutureListPanel.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty range leaves recentList as it was.
                        if (list != null && list.size() > 0) {
                            // keep at most five entries under a "recent" title item
                            ArrayList recent = new ArrayList<>();
                            int size = list.size();
                            int count = 0;
                            // Skips title rows (dataType 3) and stops after five entries; for
                            // eight items where index 1 is a title, indices 0, 2, 3, 4 and 5 are
                            // kept.
                            for (int index = 0; index < size && count < 5; index++) {
                                if (((CalendarEvent) list.get(index)).dataType != 3) {
                                    count++;
                                    recent.add(list.get(index));
                                }
                            }
                            // The title row goes at index 0 with dataType 3; tapping it opens
                            // RecordFutureActivity.
                            CalendarEvent titleItem = new CalendarEvent();
                            titleItem.groupIndex = 0;
                            titleItem.isGroupTitle = true;
                            titleItem.title = FutureListPanel.this.activity.getString(R.string.recent);
                            titleItem.dataType = 3;
                            recent.add(0, titleItem);
                            FutureListPanel.this.recentList = recent;
                        }
                    }
                });
            }

            @Override
            public void onDayLoaded(final ArrayList<CalendarEvent> list) {
                FutureListPanel.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Copies the month the loader just produced, so the footer names the month
                        // that a further load would request.
                        if (FutureListPanel.this.monthLoader != null) {
                            FutureListPanel.this.year = FutureListPanel.this.monthLoader.getYear();
                            FutureListPanel.this.month = FutureListPanel.this.monthLoader.getMonth();
                            int[] date = UiUtils.getNextMonth(FutureListPanel.this.year, FutureListPanel.this.month);
                            FutureListPanel.this.loadingView.setText(FutureListPanel.this.activity.getString(R.string.load) + date[0]
                                    + FutureListPanel.this.activity.getString(R.string.str_year) + UiUtils.formatTwoDigits(date[1])
                                    + FutureListPanel.this.activity.getString(R.string.str_month) + FutureListPanel.this.activity.getString(R.string.data));
                        }
                        // The recent group is put in front once and then cleared, so later months
                        // do not repeat it.
                        if (FutureListPanel.this.recentList != null && FutureListPanel.this.recentList.size() > 0) {
                            list.addAll(0, FutureListPanel.this.recentList);
                            FutureListPanel.this.recentList.clear();
                        }
                        // Hides the progress indicator that loadMoreMonth showed (8 is View.GONE).
                        FutureListPanel.this.loadingView.setDialogVisibility(8);
                        FutureListPanel.this.refreshList(list, true);
                    }
                });
            }
        });
        monthLoader.setListener(new MonthEventLoader.LoadListener() {
            @Override
            public void onFinished() {
            }
        });
        actionHandler = new CalendarItemActionHandler(activity);
        listView = (ListView) rootView.findViewById(R.id.lv_main);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // One-pixel separator footer, added before the loading footer so it sits above it.
        TextView textView = new TextView(activity);
        textView.setHeight(1);
        textView.setBackgroundColor(activity.getResources().getColor(R.color.color_efefef));
        listView.addFooterView(textView);
        loadingView = new LoadingViewBottom(activity);
        loadingView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        loadingView.setOnClickListener(this);
        // The visibility of this group is the gate for loading more, checked by handler message 2
        // and the scroll listener.
        loadingControlView = loadingView.getControlVisiableVG();
        listView.addFooterView(loadingView);
        TextView textView2 = new TextView(activity);
        textView2.setHeight(0);
        // Zero-height header that gives a base header count of 1; the empty-view test in
        // refreshList relies on counts of 1 or 2.
        listView.addHeaderView(textView2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Converts the list position to an adapter index; header and footer rows fall
                // outside the range and are ignored.
                int index = position - FutureListPanel.this.listView.getHeaderViewsCount();
                if (index >= 0 && index < FutureListPanel.this.adapter.items.size()) {
                    CalendarEvent calendarEvent = (CalendarEvent) FutureListPanel.this.adapter.getItem(index);
                    // Only the "recent" title opens the full list; other title rows do nothing.
                    if (calendarEvent.dataType == 3 && calendarEvent.title.equals(FutureListPanel.this.activity.getString(R.string.recent))) {
                        Intent intent = new Intent(FutureListPanel.this.activity, RecordFutureActivity.class);
                        FutureListPanel.this.activity.startActivity(intent);
                    } else if (calendarEvent.dataType != 3) {
                        if (FutureListPanel.this.actionHandler == null) {
                            FutureListPanel.this.actionHandler = new CalendarItemActionHandler(FutureListPanel.this.activity);
                        }
                        if (calendarEvent.lineType == 4) {
                        }
                        FutureListPanel.this.actionHandler.onItemClick(calendarEvent);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // An index from a header or footer row throws from get; the catch logs it and
                    // the method still returns true.
                    int index = position - FutureListPanel.this.listView.getHeaderViewsCount();
                    CalendarEvent calendarEvent = FutureListPanel.this.adapter.items.get(index);
                    // Returning false leaves long presses on title rows and dataType 4 rows
                    // unconsumed.
                    if (calendarEvent.dataType == 4 || calendarEvent.dataType == 3) {
                        return false;
                    }
                    if (FutureListPanel.this.actionHandler == null) {
                        FutureListPanel.this.actionHandler = new CalendarItemActionHandler(FutureListPanel.this.activity);
                    }
                    FutureListPanel.this.actionHandler.showActions(calendarEvent, new CalendarItemActionHandler.OnItemActionListener() {
                        @Override
                        public void onSelected(CalendarEvent selected) {
                            // A lineType 4 result reloads the whole list; any other result only
                            // drops that entry from the adapter.
                            if (selected.lineType == 4) {
                                FutureListPanel.this.reloadData("itemLongClick");
                            } else {
                                FutureListPanel.this.adapter.items.remove(selected);
                                FutureListPanel.this.adapter.notifyDataSetChanged();
                            }
                        }
                    }, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE; when idle at the last row, message 1 loads the
                // next month after 100 ms. Any other state cancels that pending message, so moving
                // the list again before it fires drops the load.
                if (scrollState == 0 && FutureListPanel.this.monthLoader != null && !FutureListPanel.this.monthLoader.isKeepCache()) {
                    if (FutureListPanel.this.adapter != null && FutureListPanel.this.firstVisibleItem != 0
                            && FutureListPanel.this.loadingControlView.getVisibility() == 0
                            && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        FutureListPanel.this.handler.sendEmptyMessageDelayed(1, 100L);
                    }
                } else {
                    FutureListPanel.this.handler.removeMessages(1);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
                FutureListPanel.this.firstVisibleItem = firstVisible;
            }
        });
        // The first request starts from the captured current month.
        year = today[0];
        month = today[1];
        recordLoader.requestEvents(year, month, catId, 0, "Init", monthLoader);
        initGuideCard();
    }

    /**
     * The card is shown only when stored guide data exists and its item id differs from the id
     * saved when a card was closed. The header is added once and reused. Any exception is logged
     * and the card is left as it was.
     */
    private void initGuideCard() {
        try {
            String guideCardInfoStr = CalendarPreferences.getInstance(activity).getGuideCardInfoStr();
            if (!TextUtils.isEmpty(guideCardInfoStr)) {
                int lifeGuideCardCloseId = CalendarPreferences.getInstance(activity).getLifeGuideCardCloseId();
                RecordGuideNetBean recordGuideNetBean = new RecordGuideNetBean();
                recordGuideNetBean.convert2DataBean(guideCardInfoStr);
                if (recordGuideNetBean.guideDataBean.pic_content.item_id != lifeGuideCardCloseId) {
                    if (guideHeaderLayout == null) {
                        guideHeaderLayout = new LinearLayout(activity);
                        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                        guideHeaderLayout.addView(guideCardView.getRootView(), new LinearLayout.LayoutParams(-1, -2));
                        listView.addHeaderView(guideHeaderLayout);
                    }
                    guideCardView.setGuideData(recordGuideNetBean);
                    guideCardView.getRootView().setVisibility(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves stateType as the closed card id so initGuideCard skips that card later, hides the
     * card, and reloads only when enabled is set.
     */
    public void onEvent(StateFlag guideDataImportSuccessEvent) {
        CalendarPreferences.getInstance(activity).setLifeGuideCardCloseId(guideDataImportSuccessEvent.stateType);
        guideCardView.getRootView().setVisibility(8);
        if (guideDataImportSuccessEvent.enabled) {
            reloadData("onEvent--GuideDataImportSuccessEvent");
        }
    }

    /**
     * Replaces any pending visibility check with a new one 100 ms later, and only when becoming
     * visible.
     */
    public void setVisible(boolean visible) {
        this.isVisible = visible;
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
        if (this.isVisible) {
            handler.sendEmptyMessageDelayed(2, 100L);
        }
    }

    @Override
    public void onClick(View view) {
        // The empty view also uses this listener, but only a tap on the loading footer loads more.
        if (loadingView == view) {
            loadMoreMonth();
        }
    }

    /**
     * Does nothing while the month cache is kept. Otherwise it advances year and month before
     * asking, so onDayLoaded receives the new month.
     */
    private void loadMoreMonth() {
        if (!monthLoader.isKeepCache()) {
            loadingView.setDialogVisibility(0);
            int[] nextMonth = UiUtils.getNextMonth(year, month);
            year = nextMonth[0];
            month = nextMonth[1];
            recordLoader.requestEvents(year, month, catId, 0, "calAndAddPreMonth", monthLoader);
        }
    }

    /**
     * The first call builds the adapter around the given list. Later calls append, or on a reload
     * clear first and scroll back to the top.
     */
    private void refreshList(List<CalendarEvent> list, boolean showLoadMore) {
        if (adapter == null) {
            adapter = new EventListAdapter(listView, list, activity);
            listView.setAdapter(adapter);
        } else {
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            // A non-empty list is appended; an empty one is applied only during a reload, where it
            // clears the list.
            if (list != null && (list.size() != 0 || isReloading)) {
                if (isReloading) {
                    adapter.items.clear();
                }
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
                if (isReloading) {
                    listView.setSelection(0);
                }
            }
        }
        // Shows the load-more controls when showLoadMore is set and hides them (8, GONE)
        // otherwise.
        loadingControlView.setVisibility(!showLoadMore ? 8 : 0);
        // show the empty view only when no guide card header is visible
        if (adapter != null && adapter.items.size() == 0 && (listView.getHeaderViewsCount() == 1
                || listView.getHeaderViewsCount() == 2 && guideCardView != null && guideCardView.getRootView().getVisibility() != 0)) {
            // Built once. The loading footer is removed and added again so it stays below the
            // empty view.
            if (emptyView == null) {
                emptyView = activity.getLayoutInflater().inflate(R.layout.notebook_nodata_view, null);
                ((LinearLayout) emptyView.findViewById(R.id.addnoteTextView)).setGravity(17);
                ((LinearLayout) emptyView.findViewById(R.id.addnoteTextView)).setPadding(0, 0, 0, 0);
                ((ImageView) emptyView.findViewById(R.id.imageView)).setImageResource(R.drawable.tips_task_empty);
                ((TextView) emptyView.findViewById(R.id.addnotebutton))
                        .setText(ApplicationManager.appContext.getString(R.string.notice_more_empty));
                emptyView.setOnClickListener(this);
                activity.getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
                // Uses the root view's height at this moment as the empty area's minimum height;
                // it is 0 if layout has not happened yet.
                int height = rootView.getHeight();
                emptyLayout = (LinearLayout) emptyView.findViewById(R.id.addnoteTextView);
                emptyLayout.setMinimumHeight(height);
                listView.addFooterView(emptyView);
                listView.removeFooterView(loadingView);
                listView.addFooterView(loadingView);
            }
            emptyLayout.setVisibility(0);
        } else if (emptyLayout != null) {
            emptyLayout.setVisibility(8);
        }
        // Clearing keepCache lets loadMoreMonth and reloadData make requests again.
        if (showLoadMore) {
            monthLoader.setKeepCache(false);
        }
        // Clearing the flag before checking needReload lets the replayed reload in message 3 pass
        // the guard in reloadData.
        isReloading = false;
        if (needReload) {
            handler.sendEmptyMessage(3);
        }
    }

    public void reloadData(String from) {
        // Starts at once only when no reload is running and the month cache is not kept; otherwise
        // the request is remembered in needReload.
        if (!isReloading && (monthLoader == null || !monthLoader.isKeepCache())) {
            isReloading = true;
            if (monthLoader != null) {
                monthLoader.reset();
            }
            needReload = false;
            if (this.recordLoader != null) {
                // A reload always restarts from the month in today, dropping the months loaded so
                // far.
                year = today[0];
                month = today[1];
                this.recordLoader.requestEvents(year, month, catId, 0, "reloadData:" + from, monthLoader);
            }
        } else {
            needReload = true;
        }
    }

    /**
     * Restarts the loader and schedules the visibility check that may reload or load more.
     */
    public void resume() {
        if (recordLoader != null) {
            recordLoader.start();
        }
        setVisible(true);
    }

    /**
     * Stops the loader and cancels any pending visibility check.
     */
    public void pause() {
        if (recordLoader != null) {
            recordLoader.stop();
        }
        setVisible(false);
    }

    public void destroy() {
        // Removes every pending message and posted runnable, including a delayed initViews, before
        // the month cache is released.
        handler.removeCallbacksAndMessages(null);
        monthLoader.releaseCache();
    }
}
