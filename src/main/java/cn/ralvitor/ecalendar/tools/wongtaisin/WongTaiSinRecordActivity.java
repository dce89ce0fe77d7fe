/*
 * Lists saved draw records page by page from the local calendar database. Each query runs on a
 * single-thread executor and posts a message through a weak handler back to handlerMessage, which
 * merges the page into the records list on the main thread. The loading flag keeps a second query
 * from starting while one is in flight. Pull-to-refresh restarts at page 1, scrolling near the end
 * requests the next page while hasMore holds, a tap opens the result screen for that record, and a
 * long-press deletes it after confirmation.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WongTaiSinRecordActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
    private Activity activity;
    private PullToRefreshRelativeLayout pullToRefresh;
    private ListView listView;
    private LoadingViewBottom loadingFooter;
    private LoadingView loadingView;
    /**
     * After the first setItems, the adapter holds this same list object. In-place changes, such as
     * a deletion, therefore show up as soon as notifyDataSetChanged is called.
     */
    private ArrayList<WongTaiSinRecordItem> records = new ArrayList<>();
    private RecordAdapter adapter;
    /**
     * Counts records deleted since the last refresh. It is passed to queryRecords along with the
     * page number and reset to 0 when the user pulls to refresh.
     */
    private int offset = 0;
    private int page;
    /**
     * hasMore and loading are written on the executor thread and read on the main thread by the
     * scroll and refresh listeners.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    /**
     * Updated on every scroll to one past the last visible list position. The count includes the
     * header row.
     */
    private int lastVisibleIndex;
    private String title;
    private Executor executor;
    private NoticeDialog dialog;

    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    /**
     * These codes tell handlerMessage whether a query returned any rows.
     */
    private final int loadSuccessWhat = 100, loadEmptyWhat = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wongtaisin_record);
        activity = this;
        title = getIntent().getStringExtra("title");
        executor = Executors.newSingleThreadExecutor();
        initLayout();
    }

    private void initLayout() {
        LinearLayout root = (LinearLayout) findViewById(R.id.ll_root);
        setTheme(root);

        ETIconButtonTextView backView = (ETIconButtonTextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);

        pullToRefresh = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        pullToRefresh.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh requested during a load does not queue another query; it only
                // collapses the pull indicator.
                if (loading) {
                    pullToRefresh.collapse();
                    return;
                }
                page = 1;
                offset = 0;
                loadRecords(page);
            }

            @Override
            public void onRelease() {}
        });

        listView = (ListView) findViewById(R.id.lv_record);
        pullToRefresh.setListView(listView);

        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingFooter = new LoadingViewBottom(this);
        loadingFooter.setDialogVisibility(View.GONE);

        // 添加头部和底部
        TextView headerView = new TextView(this);
        // This adds a one-pixel header row. Because of it, every list position is shifted by
        // getHeaderViewsCount before it is used to index records; for example, position 1 maps to
        // records index 0.
        headerView.setHeight(1);
        listView.addHeaderView(headerView);
        listView.addFooterView(loadingFooter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int realPosition = position - listView.getHeaderViewsCount();
                // The bounds check skips taps on the header and the loading footer, whose
                // positions fall outside the records range.
                if (realPosition >= 0 && realPosition < records.size()) {
                    WongTaiSinRecordItem item = records.get(realPosition);
                    Intent intent = new Intent(activity, ResultActivity.class);
                    intent.putExtra("qianId", item.qianId);
                    intent.putExtra("time", item.timestamp);
                    intent.putExtra("is_need_share", 1);
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("title", title);
                    }
                    startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final int realPosition = position - listView.getHeaderViewsCount();
                if (realPosition >= 0 && realPosition < records.size()) {
                    // The dialog is built once and reused. The positive button is set again on
                    // every long-press so its listener uses the current realPosition, not the one
                    // from the first press.
                    if (dialog == null) {
                        dialog = new NoticeDialog(activity);
                        dialog.setTitleText(getString(R.string.wenxintishi));
                        dialog.setMessageText(getString(R.string.confirm_delete_qian));
                        dialog.setNegativeButton(getString(R.string.btn_cancel), null);
                    }
                    dialog.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The database row is deleted first, then the entry is removed from
                            // the shared list and the view refreshed. offset grows by one for each
                            // deletion.
                            CalendarDatabase.getInstance(activity).deleteRecord(records.get(realPosition).recordId);
                            records.remove(realPosition);
                            adapter.notifyDataSetChanged();
                            offset++;
                        }
                    });
                    dialog.show();
                }
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With one header row, 20 records sit at positions 1 to 20. When position 19
                    // is the last one visible, lastVisibleIndex is 20, so the next page is
                    // requested before the last record comes into view.
                    if (lastVisibleIndex >= records.size() && hasMore && !loading) {
                        loadRecords(++page);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount;
            }
        });

        adapter = new RecordAdapter();
        listView.setAdapter(adapter);

        UiUtils.applyTitleTheme(backView, this);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(titleTextView, this);

        loadRecords(1);
    }

    private void loadRecords(final int pageNum) {
        if (!loading) {
            loading = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // This local list shadows the field. The worker never touches the displayed
                    // list; its rows travel in the message and are merged on the main thread.
                    ArrayList<WongTaiSinRecordItem> records = CalendarDatabase.getInstance(activity).queryRecords(pageNum, offset);
                    // hasMore is set before the message is posted, true only when a full page of
                    // 20 arrives, so the handler sees the value for this page.
                    hasMore = records.size() >= 20;
                    android.os.Message msg = handler.obtainMessage();
                    msg.arg1 = pageNum;
                    if (records.size() > 0) {
                        msg.what = loadSuccessWhat;
                        msg.obj = records;
                    } else {
                        msg.what = loadEmptyWhat;
                    }
                    msg.sendToTarget();
                    // loading is cleared only after the message is queued, so a new request cannot
                    // start before this page's result is on its way to the handler.
                    loading = false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -1513, 2, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ExecutorService) executor).shutdown();
    }

    @Override
    public void handlerMessage(android.os.Message msg) {
        switch (msg.what) {
            case loadSuccessWhat:
                int pageIndex = msg.arg1;
                ArrayList recordList = (ArrayList) msg.obj;
                // Page 1 replaces the whole list and takes down the loading view and any refresh
                // indicator. Later pages are appended to what is already shown.
                if (pageIndex == 1) {
                    records.clear();
                    listView.setVisibility(View.VISIBLE);
                    loadingView.hide();
                    if (pullToRefresh.isRefreshing()) pullToRefresh.collapse();
                }
                records.addAll(recordList);
                // The footer spinner stays visible only while the last page came back full.
                loadingFooter.setDialogVisibility(hasMore ? View.VISIBLE : View.GONE);
                adapter.setItems(records);
                break;
            case loadEmptyWhat:
                // An empty first page shows the empty state. An empty later page just hides the
                // footer spinner.
                if (msg.arg1 == 1) {
                    loadingView.showEmpty();
                    if (pullToRefresh.isRefreshing()) pullToRefresh.collapse();
                } else {
                    loadingFooter.setDialogVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                close();
                break;
            default:
                break;
        }
    }

    private class RecordAdapter extends BaseAdapter {
        private ArrayList<WongTaiSinRecordItem> items = new ArrayList<>();

        public void setItems(ArrayList<WongTaiSinRecordItem> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView never indexes into it.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, not the record id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled. Each inflated row gets a ViewHolder, stored as its tag, so
            // later binds skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WongTaiSinRecordActivity.this).inflate(R.layout.view_item_wongtaisin_record_item, null);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.jixiongView = (TextView) convertView.findViewById(R.id.tv_jixiong);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WongTaiSinRecordItem item = (WongTaiSinRecordItem) getItem(position);
            holder.numberView.setText(String.format(getString(R.string.qian_num), item.qianNumber));
            holder.timeView.setText(item.timeText);
            // The jixiong text is shown with a fixed character appended.
            holder.jixiongView.setText(item.jixiong + "签");
            return convertView;
        }

        class ViewHolder {
            TextView numberView;
            TextView timeView;
            TextView jixiongView;
        }
    }
}
