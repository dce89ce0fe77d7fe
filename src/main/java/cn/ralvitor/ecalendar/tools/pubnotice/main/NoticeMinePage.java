/*
 * Shows the user's own events, read on a background thread through CalendarEventHelper, together
 * with a login prompt when no account is set. loadMine starts a thread that claims the loading
 * flag through tryStartLoading, fetches the sorted events and posts message codes. The handler
 * fills the list, shows the empty state or toggles the login prompt, and collapses a running
 * pull-to-refresh. Pull-to-refresh does not read events itself: with an account it asks
 * NoticeManager to upload read ids, and the spinner stays until a load result or onSyncEvent
 * collapses it. Reloads requested while the page is hidden wait until it becomes visible.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.IndexHolder;
import cn.ralvitor.ecalendar.bean.ExtendedItem;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.CalendarEventHelper;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.pubnotice.control.NoticeManager;

import java.util.ArrayList;

public class NoticeMinePage extends NoticeBasePage {
    private View rootView;
    private ListView mineList;
    private MineAdapter adapter;
    private LoadingView loadingView;
    private LinearLayout loginLayout;
    /**
     * Set once a non-empty list has been shown; it decides whether becoming visible triggers an
     * exposure report.
     */
    private boolean dataShown = false;
    /**
     * Records a reload requested while the page was hidden; setVisibleToUser consumes it.
     */
    private boolean needsRefresh = false;
    /**
     * Guarded by this page's monitor: tryStartLoading sets it and the loader thread clears it in a
     * block synchronized on the same object.
     */
    private boolean loading = false;
    private PullToRefreshRelativeLayout.OnRefreshListener refreshListener = new PullToRefreshRelativeLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Without an account there is nothing to upload, so the refresh collapses at once.
            if (TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
                handler.sendEmptyMessage(msgLoginError);
            } else {
                NoticeManager.getInstance().uploadReadIds(activity);
            }
        }

        @Override
        public void onRelease() {
        }
    };
    /**
     * Go by the handler cases, not the names: 105 shows the login prompt, 106 hides it, and 101
     * only collapses the refresh layout.
     */
    private final int msgLoadOk = 100;
    private final int msgEmpty = 102;
    private final int msgLoading = 105;
    private final int msgLoadingDone = 106;
    private final int msgLoginError = 101;
    /**
     * Created on the thread that constructs the page, so the view updates below run on that
     * thread's looper while the loader thread only posts messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case msgLoadOk:
                    // msg.obj is the list the loader thread built; it goes to the adapter as is,
                    // and the loader keeps no reference to it afterwards.
                    ArrayList<ExtendedItem> items = (ArrayList<ExtendedItem>) msg.obj;
                    if (items != null && items.size() > 0) {
                        dataShown = true;
                        mineList.setVisibility(View.VISIBLE);
                        adapter.setData(items);
                        adapter.notifyDataSetChanged();
                        // The unqualified postDelayed and sendEmptyMessage calls here go to this
                        // handler, so follow-up work queues behind the current message.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adjustListPadding();
                            }
                        }, 500L);
                    } else {
                        sendEmptyMessage(msgEmpty);
                    }
                    loadingView.hide();
                    // Both branches end by collapsing a running refresh through the 101 case.
                    sendEmptyMessage(msgLoginError);
                    break;
                case msgLoadingDone:
                    loginLayout.setVisibility(View.GONE);
                    break;
                case msgLoading:
                    loginLayout.setVisibility(View.VISIBLE);
                    break;
                case msgEmpty:
                    // The loading view also serves as the empty state, and the list is hidden
                    // behind it.
                    loadingView.showEmpty();
                    mineList.setVisibility(View.GONE);
                    sendEmptyMessage(msgLoginError);
                    break;
                case msgLoginError:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    break;
            }

        }
    };

    public NoticeMinePage(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // A reload deferred by refreshIfVisible runs first; the page is then logged as page -5.
        if (visibleToUser && needsRefresh) {
            needsRefresh = false;
            loadMine();
        }
        if (visibleToUser) {
            PeacockEventLogger.logEvent("page_view", -5, 24, 0, "", "");
            if (dataShown) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustListPadding();
                    }
                }, 500L);
            }
        }
    }

    private void initViews() {
        // The accent colour's channels are reused below, with alpha 128 (about half) for the
        // bottom line and 26 (about a tenth) for the login bar background.
        int red = Color.red(AppPaths.COLOR_ACCENT);
        int blue = Color.blue(AppPaths.COLOR_ACCENT);
        int green = Color.green(AppPaths.COLOR_ACCENT);
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_notice_mine, null);
        mineList = (ListView) rootView.findViewById(R.id.listView);
        loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login);
        // This local variable shadows the loginLayout field: the tinted background goes to
        // rl_login, while the field keeps ll_login, which is the view the handler shows and hides.
        RelativeLayout loginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        ImageView bottom = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
        TextView login = (TextView) rootView.findViewById(R.id.tv_login);
        bottom.setBackgroundColor(Color.argb(128, red, green, blue));
        loginLayout.setBackgroundColor(Color.argb(26, red, green, blue));
        UiUtils.applyButtonStyle(login, 25);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, RegistAndLoginActivity.class));
            }
        });
        TextView headerSplitView = new TextView(activity);
        headerSplitView.setHeight(1);
        // A 1 px header row at adapter position 0, as on the category page.
        mineList.addHeaderView(headerSplitView);
        mineList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Exposure is reported every time scrolling stops.
                    adjustListPadding();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter = new MineAdapter();
        mineList.setAdapter(adapter);
        refreshLayout = (PullToRefreshRelativeLayout) rootView.findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setListView(mineList);
        // The first load starts only after refreshLayout is assigned, because the handler's 101
        // case reads it.
        loadMine();
    }

    /**
     * Reloads at once when the page is visible; otherwise it only sets the flag, and
     * setVisibleToUser runs the load later.
     */
    public void refreshIfVisible() {
        if (!visibleToUser) {
            needsRefresh = true;
            return;
        }
        loadMine();
    }

    public void onSyncEvent(IndexHolder holder) {
        // A null holder is ignored, and a running refresh is left spinning.
        if (holder == null) {
            return;
        }
        // Index 1 reloads the events; any other index only ends a running refresh.
        if (holder.index == 1) {
            loadMine();
        } else {
            handler.sendEmptyMessage(msgLoginError);
        }
    }

    private void loadMine() {
        // Each call starts a new thread. A call made while another load runs finds the flag set
        // and exits without queuing, so that request is dropped.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (tryStartLoading()) {
                    // The login prompt is hidden before reading and shown again only after a
                    // non-empty result with no account set, so an empty result never shows it.
                    handler.sendEmptyMessage(msgLoadingDone);
                    // The event read runs here, off the handler's thread.
                    ArrayList<ExtendedItem> items = new CalendarEventHelper().getSortedEvents(activity);
                    if (items != null && items.size() > 0) {
                        handler.obtainMessage(msgLoadOk, items).sendToTarget();
                        if (TextUtils.isEmpty(SyncSettings.getInstance(activity).getAccount())) {
                            handler.sendEmptyMessage(msgLoading);
                        }
                    } else {
                        handler.sendEmptyMessage(msgEmpty);
                    }
                    // Cleared under the same monitor that tryStartLoading uses, so the next loader
                    // thread sees the change.
                    synchronized (NoticeMinePage.this) {
                        loading = false;
                    }
                }
            }
        }.start();
    }

    /**
     * Atomic test-and-set: it returns true to only one caller until loading is cleared.
     */
    private synchronized boolean tryStartLoading() {
        if (loading) {
            return false;
        }
        loading = true;
        return true;
    }

    public View getRootView() {
        return rootView;
    }

    private void adjustListPadding() {
        int topY = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 46.0f) + UiUtils.dipToPx(activity, 40.0f);
        int bottomY = AppPaths.screenHeight;
        ExposureUtils.reportExposure(mineList, topY, bottomY);
    }

    private class MineAdapter extends BaseAdapter {
        ArrayList<ExtendedItem> items = new ArrayList();

        public void setData(ArrayList<ExtendedItem> items) {
            this.items = items;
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

        /**
         * There is a single row type, so every recycled view carries a PublicNoticeItemView tag
         * and the cast below holds.
         */
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position outside the list returns convertView unchanged.
            if (position < getCount()) {
                PublicNoticeItemView itemView;
                try {
                    if (convertView == null) {
                        itemView = new PublicNoticeItemView(activity);
                        convertView = itemView.getView();
                        convertView.setTag(itemView);
                    } else {
                        itemView = (PublicNoticeItemView) convertView.getTag();
                    }
                } catch (Exception ex) {
                    // If building a row fails, the incoming convertView is returned as it came.
                    return convertView;
                }
                // Binding errors are swallowed, and the row keeps whatever it last showed.
                try {
                    itemView.bindData((ExtendedItem) getItem(position), position);
                } catch (Exception ee) {

                }
            }
            return convertView;
        }
    }
}
