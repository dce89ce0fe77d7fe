/*
 * Shows a paged list of notice categories and opens a category's topic screen when a row is
 * tapped. The constructor inflates the views and starts the first load. loadNotices asks
 * PublicNoticeManager for one page, merges the reply into notices in the callback, and posts a
 * message code to the handler. The handler then updates the list, the empty view, the loading view
 * and the refresh state. Scrolling drives paging: when the list settles with the last notice on
 * screen and the last reply allowed more pages, pageIndex advances and the next page loads, while
 * pull-to-refresh resets pageIndex to 1 so the reply replaces the list.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.pubnotice.TopicAndCategoryActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeAd;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

public class NoticeCategoryPage extends NoticeBasePage {
    private View rootView;
    private ListView listView;
    private CategoryAdapter adapter;
    /**
     * The list the adapter reads: page 1 replaces it and later pages append to it, and the handler
     * passes the current reference to the adapter.
     */
    private ArrayList<NoticeAd> notices = new ArrayList();
    private LoadingViewBottom footerLoading;
    private LoadingView loadingView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    /**
     * 1-based page to request next; pull-to-refresh resets it to 1 and reaching the end of the
     * list raises it by one.
     */
    private int pageIndex = 1;
    /**
     * Type reported with the last successful reply; only the value 1 shows the footer spinner and
     * allows another page to load.
     */
    private int pageType;
    /**
     * Count of adapter rows up to and including the last visible one, with the header and footer
     * counted; it is updated on every scroll callback.
     */
    private int lastVisiblePos;
    /**
     * Set once any page has loaded; after that, failures and empty replies leave the current list
     * on screen instead of showing the empty view.
     */
    private boolean dataLoaded = false;
    private PullToRefreshRelativeLayout.OnRefreshListener refreshListener = new PullToRefreshRelativeLayout.OnRefreshListener() {
        public void onRefresh() {
            pageIndex = 1;
            loadNotices();
        }

        public void onRelease() {
        }
    };
    /**
     * Allows one request at a time: loadNotices returns at once while this is set, and the
     * callback clears it.
     */
    private boolean requesting = false;
    private final int msgLoadOk = 100;
    private final int msgLoadFailed = 101;
    private final int msgNoData = 102;
    /**
     * Handler() binds to the looper of the thread that constructs the page, so the view updates
     * below run there whatever thread delivered the data callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can still arrive after the activity starts finishing; in that case no views
            // are touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case msgLoadOk:
                    dataLoaded = true;
                    listView.setVisibility(View.VISIBLE);
                    adapter.setData(notices);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    // The footer spinner shows only while the last reply type is 1, the same
                    // condition the scroll listener needs before it loads another page.
                    footerLoading.setDialogVisibility(pageType != 1 ? View.GONE : View.VISIBLE);
                    break;
                case msgLoadFailed:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    loadingView.setVisibility(View.GONE);
                    // Content that is already loaded stays visible; the failure text only replaces
                    // the list area when nothing has loaded yet.
                    if (!dataLoaded) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(activity.getString(R.string.load_failed));
                    }
                    break;
                case msgNoData:
                    // The adapter is still refreshed, so an empty page-1 reply, which replaced
                    // notices with an empty list, clears the rows of an earlier load.
                    adapter.setData(notices);
                    adapter.notifyDataSetChanged();
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    loadingView.setVisibility(View.GONE);
                    if (!dataLoaded) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(activity.getString(R.string.noData));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public NoticeCategoryPage(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (visibleToUser) {
            // -3 identifies this page; the same prefix appears in the row positions sent on click
            // and set on each ad layout.
            PeacockEventLogger.logEvent("page_view", -3, 24, 0, "", "");
            // Exposure is reported only once rows exist, and it is posted with a 500 ms delay
            // instead of running at once.
            if (dataLoaded) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshListPadding();
                    }
                }, 500L);
            }
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_notice_category, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        footerLoading = new LoadingViewBottom(activity);
        footerLoading.setDialogVisibility(View.GONE);
        // A 1 px header row sits at adapter position 0, which is why the click handler subtracts
        // the header count.
        TextView headerSplitView = new TextView(activity);
        headerSplitView.setHeight(1);
        listView.addHeaderView(headerSplitView);
        // The footer spinner starts hidden and only appears after a reply of type 1.
        listView.addFooterView(footerLoading);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts a list position into an index into notices. With one header and N
                // notices, position 0 (the header) gives -1 and position N+1 (the footer) gives N,
                // and the range check rejects both.
                int realPos = position - listView.getHeaderViewsCount();
                if (realPos >= 0 && realPos < notices.size()) {
                    NoticeAd notice = notices.get(realPos);
                    Intent intent = new Intent(activity, TopicAndCategoryActivity.class);
                    intent.putExtra("title", notice.title);
                    intent.putExtra("categoryId", notice.id);
                    intent.putExtra("md", 24);
                    intent.putExtra("ad_item_id", (int) notice.id);
                    // Positions are reported 1-based, so the first category is "-3.1", which
                    // matches the string getView gives that row's ad layout.
                    intent.putExtra("pos", "-3." + (realPos + 1));
                    activity.startActivity(intent);
                    PeacockEventLogger.logEvent("click", (int) notice.id, 24, 0, "-3." + (realPos + 1), "");
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With 20 notices, the rows are the header at 0, notices at 1 to 20 and the
                    // footer at 21. lastVisiblePos exceeds 20 once row 20, the last notice, is on
                    // screen, so settling there requests the next page, provided the last type was
                    // 1 and no request is running.
                    if (lastVisiblePos > notices.size() && pageType == 1 && !requesting) {
                        pageIndex++;
                        loadNotices();
                    }
                    // Exposure is reported every time scrolling stops, whether or not a page was
                    // requested.
                    refreshListPadding();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisiblePos = firstVisibleItem + visibleItemCount;
            }
        });
        refreshLayout = (PullToRefreshRelativeLayout) rootView.findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setListView(listView);
        // Runs last, so refreshLayout, the adapter and every view the handler touches exist before
        // any reply arrives.
        loadNotices();
    }

    private void loadNotices() {
        if (!requesting) {
            requesting = true;
            // The callback acts on the page number carried by the reply, not on the current
            // pageIndex.
            dataManager.getCategories(pageIndex, new PublicNoticeManager.CategoryCallback() {
                @Override
                public void onCategories(boolean ok, ArrayList<NoticeAd> items, int type, int page) {
                    if (ok) {
                        // Page 1 replaces the list outright, with a null payload turning into an
                        // empty list, and schedules an exposure report 500 ms later.
                        if (page == 1) {
                            notices = items != null ? items : new ArrayList<NoticeAd>();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshListPadding();
                                }
                            }, 500L);
                        } else if (items != null) {
                            // Later pages append to the same list the adapter already holds; a
                            // null payload adds nothing.
                            notices.addAll(items);
                        }
                        pageType = type;
                        // A null or empty payload selects the no-data message even for later
                        // pages; because dataLoaded is already true by then, the visible list
                        // stays and only the adapter is refreshed.
                        if (items == null || items.size() == 0) {
                            handler.sendEmptyMessage(msgNoData);
                        } else {
                            handler.sendEmptyMessage(msgLoadOk);
                        }
                    } else {
                        handler.sendEmptyMessage(msgLoadFailed);
                    }
                    // Cleared last, on success and failure alike, so the next refresh or page
                    // request can start.
                    requesting = false;
                }
            });
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Reports exposure for the list rows within a band whose top is the status bar height plus 46
     * dp and 40 dp, and whose bottom is the screen height.
     */
    private void refreshListPadding() {
        int topY = UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 46.0f) + UiUtils.dipToPx(activity, 40.0f);
        int bottomY = AppPaths.screenHeight;
        ExposureUtils.reportExposure(listView, topY, bottomY);
    }

    /**
     * Reads whichever list reference setData last received, so appended pages appear once
     * notifyDataSetChanged runs.
     */
    private class CategoryAdapter extends BaseAdapter {
        ArrayList<NoticeAd> notices = new ArrayList();
        /**
         * The holder is an adapter field that every getView call reassigns; it carries no state
         * from one call to the next.
         */
        CategoryViewHolder holder;

        public void setData(ArrayList<NoticeAd> items) {
            notices = items;
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get a rounded image with an 8 px corner and a holder stored in the view's
            // tag; recycled rows get that holder back from the tag.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_catogory_item, null);
                holder.adLayout = (ETADLayout)convertView.findViewById(R.id.et_layout);
                holder.image = (ETNetworkImageView) convertView.findViewById(R.id.iv_image);
                holder.image.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
                holder.image.setImageRoundedPixel(8);
                holder.title = (TextView) convertView.findViewById(R.id.tv_notice_title);
                holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            NoticeAd notice = (NoticeAd) getItem(position);
            holder.title.setText(notice.title);
            holder.image.loadImage(notice.img, -1);
            holder.desc.setText(notice.desc);
            // Each row's ad layout carries the category id and the same 1-based position string
            // that the click handler logs.
            holder.adLayout.setAdParams((int) notice.id, 24, 0);
            holder.adLayout.setAdPosition("", "-3." + (position + 1), "");
            return convertView;
        }

        class CategoryViewHolder {
            ETADLayout adLayout;
            TextView title;
            ETNetworkImageView image;
            TextView desc;
        }
    }
}
