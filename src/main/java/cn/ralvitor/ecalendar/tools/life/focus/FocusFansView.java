/*
 * Shows a paged list of people a user follows (type 0) or who follow the user (any other type),
 * with pull-to-refresh, load-more on scroll and a follow button on each row. The constructor
 * builds the views, sets up the list loader and requests page 1. The loader's callbacks then
 * replace or extend responseData, which both the adapter and the scroll listener read. Follow and
 * unfollow requests report success through the handler, which flips the row's status and fan
 * count, tells the host listener and posts a FocusEvent on the EventBus. updateItem lets other
 * screens push status changes back in.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.LifeFocusOrFansBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.common.net.BaseResponseBean;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.tools.life.network.AttentionRequest;
import cn.ralvitor.ecalendar.tools.life.network.FocusOrFansLoader;

import java.util.ArrayList;

public class FocusFansView {
    private FocusFansListener listener;
    private Activity activity;
    private View contentView;
    private LoadingView loadingView;
    private LoadingViewBottom footerView;
    private PullToRefreshRelativeLayout refreshLayout;
    private ListView listView;
    private FocusFansAdapter adapter;
    private int type;
    private String userId;
    private FocusOrFansLoader loader;
    private AttentionRequest followLoader;
    /**
     * Starts with null data, so the scroll listener and updateItem do nothing until a result
     * arrives. onError replaces it whole, and onProgress adds rows to it in place.
     */
    private LifeFocusOrFansBean responseData = new LifeFocusOrFansBean();
    /**
     * One past the last visible list row, counted in ListView rows, which include the header row
     * added in initViews.
     */
    private int visibleEndIndex;
    /**
     * Set when a result is first taken in onError and never cleared; after that, a cancelled
     * request keeps the rows on screen instead of switching to the error view.
     */
    private boolean dataLoaded = false;
    /**
     * Blocks scroll-triggered loading while true: the loader's onSuccess sets it and its onBegin
     * clears it again.
     */
    private boolean loadingMore = false;

    public FocusFansView(Activity activity, int type, String userId) {
        this.activity = activity;
        this.type = type;
        this.userId = userId;
        // Order matters: loadPage uses the loader made by initLoaders, and the loader's callbacks
        // touch the views made by initViews.
        initViews();
        initLoaders();
        loadPage(1);
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.fragment_life_focus_fans, null);
        listView = (ListView) contentView.findViewById(R.id.listView);
        loadingView = (LoadingView) contentView.findViewById(R.id.loadingView);
        loadingView.showContent();
        // A retry always restarts from page 1, whatever page was reached before.
        loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {
            @Override
            public void onRetry() {
                loadingView.showContent();
                loadPage(1);
            }
        });
        // The footer's loading indicator is shown only while more pages remain; the loader
        // callbacks toggle it from total_page and page.
        footerView = new LoadingViewBottom(activity);
        footerView.setDialogVisibility(View.GONE);
        listView.addFooterView(footerView);

        adapter = new FocusFansAdapter(activity);
        adapter.setFocusListener(new FocusFansAdapter.OnFollowClickListener() {
            @Override
            public void onFollowClick(final int position, final FocusFansAdapter.ViewHolder holder) {
                // A click on a position beyond the held rows is dropped without any request.
                if (position < responseData.data.array.size()) {
                    final PeopleItemBean bean = responseData.data.array.get(position);
                    // 0 和 2：尚未关注
                    if (bean.status == 0 ||bean.status == 2) {
                        ArrayList<String> idList = new ArrayList<>();
                        idList.add(bean.userKey);
                        // Follows a single user. On success the change is applied through the
                        // handler as message 1001, which carries the bean itself.
                        // resetFollowButton is called for the holder on every outcome.
                        followLoader.requestAttentionForKeys(activity, idList, new ApiCallbacks.BaseListener() {
                            @Override
                            public void onSuccess(Object result) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("position", position);
                                Message msg = handler.obtainMessage(1001);
                                msg.setData(bundle);
                                msg.obj = bean;
                                handler.sendMessage(msg);

                                adapter.resetFollowButton(holder);
                            }

                            @Override
                            public void onFailure(Object result) {
                                try {
                                    BaseResponseBean baseResponseBean = (BaseResponseBean) result;
                                    // Status 3002 gets its own reach-limit toast and any other
                                    // failure shows the network error. A result that is not a
                                    // BaseResponseBean throws on the cast and is only logged, with
                                    // no toast.
                                    if (baseResponseBean.status == 3002) {
                                        UiUtils.showToast(activity, activity.getString(R.string.focus_reach_limit));
                                    } else {
                                        UiUtils.showToast(activity, activity.getString(R.string.net_error));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                adapter.resetFollowButton(holder);
                            }
                        });
                    } else {
                        // An already-followed user is unfollowed only after confirming a dialog
                        // that names them; cancelling just resets the button.
                        final ArrayList<String> userIdList = new ArrayList<>();
                        userIdList.add(bean.userKey);
                        NoticeDialog dialog = new NoticeDialog(activity);
                        dialog.setTitleText(activity.getString(R.string.wenxintishi));
                        dialog.setMessageText(String.format(activity.getString(R.string.confirm_cancel_focus), bean.nick));
                        dialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adapter.resetFollowButton(holder);
                            }
                        });
                        dialog.setPositiveButton(activity.getString(R.string.btn_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On success, message 1002 carries only the position, so the
                                // handler looks the row up in responseData when it runs.
                                followLoader.requestUnattentionForKeys(activity, userIdList, new ApiCallbacks.BaseListener() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("position", position);
                                        Message msg = handler.obtainMessage(1002);
                                        msg.setData(bundle);
                                        handler.sendMessage(msg);

                                        adapter.resetFollowButton(holder);
                                    }

                                    @Override
                                    public void onFailure(Object result) {
                                        adapter.resetFollowButton(holder);
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // Load-more is checked only when the scroll state changes, using the end index saved by
        // onScroll. Example: with 20 rows held, the header is list row 0, so the end index reaches
        // 20 once the 19th person row is on screen. If total_page is greater than page at that
        // point, page + 1 is requested.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (responseData != null && responseData.data != null && visibleEndIndex >= responseData.data.array.size()) {
                    int page = responseData.data.total_page;
                    if (page > responseData.page && !loadingMore) {
                        loadPage(responseData.page + 1);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleEndIndex = firstVisibleItem + visibleItemCount;
            }
        });

        refreshLayout = (PullToRefreshRelativeLayout) contentView.findViewById(R.id.rl_pull_refresh);
        // Pulling down restarts from page 1; the loader callbacks collapse the refresh header
        // again.
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }

            @Override
            public void onRelease() {

            }
        });
        // A header row one pixel high is added before the list goes to the refresh layout. It
        // shifts ListView row numbers by one, which the scroll check above counts.
        TextView headerView = new TextView(activity);
        headerView.setHeight(1);
        listView.addHeaderView(headerView);
        refreshLayout.setListView(listView);
    }

    private void initLoaders() {
        // The same callbacks serve both list types; the types differ only in the load call that
        // loadPage makes.
        loader = new FocusOrFansLoader();
        loader.setListener(new ApiCallbacks.RequestListener() {
            @Override
            public void onBegin() {
                loadingMore = false;
                if (refreshLayout != null) {
                    refreshLayout.collapse();
                }
            }

            @Override
            public void onRetry(Object object) {
                // Empty result: clears any held rows and hides the list so the empty state shows
                // through.
                loadingView.showEmpty();
                if (refreshLayout != null) {
                    refreshLayout.collapse();
                }
                if (responseData != null && responseData.data != null) {
                    responseData.data.array.clear();
                }
                listView.setVisibility(View.GONE);
            }

            // Collapses the refresh header. The list is swapped for the error view, whose retry
            // reloads page 1, only when no result has been taken yet.
            @Override
            public void onCancel(Object object) {
                if (refreshLayout != null) {
                    refreshLayout.collapse();
                }
                if (!dataLoaded) {
                    listView.setVisibility(View.GONE);
                    loadingView.showError();
                }
            }

            // Takes the result as the whole data set: it replaces responseData, gives its array to
            // the adapter and hides the loading view. The footer stays visible only while
            // total_page exceeds page, so page 1 of 3 shows it and page 3 of 3 hides it. A result
            // with null data hides the footer and leaves the adapter's rows unchanged.
            @Override
            public void onError(Object object) {
                dataLoaded = true;
                responseData = (LifeFocusOrFansBean) object;
                listView.setVisibility(View.VISIBLE);
                if (responseData.data != null) {
                    adapter.setData(responseData.data.array);
                }
                if (refreshLayout != null) {
                    refreshLayout.collapse();
                }
                loadingView.hide();
                footerView.setDialogVisibility(responseData.data == null || responseData.data.total_page <= responseData.page ? View.GONE : View.VISIBLE);
            }

            // Adds no rows: it only copies the paging numbers from the result and then resets the
            // footer from them.
            @Override
            public void onTimeout(Object object) {
                LifeFocusOrFansBean bean = (LifeFocusOrFansBean) object;
                responseData.data.total_page = bean.data.total_page;
                responseData.page = bean.page;
                footerView.setDialogVisibility(responseData.data.total_page <= responseData.page ? View.GONE : View.VISIBLE);
            }

            // Appends the result's rows to the held array, moves the paging numbers to the new
            // page and asks the adapter to redraw.
            @Override
            public void onProgress(Object object) {
                LifeFocusOrFansBean bean = (LifeFocusOrFansBean) object;
                responseData.data.array.addAll(bean.data.array);
                responseData.data.total_page = bean.data.total_page;
                responseData.page = bean.page;

                adapter.notifyDataSetChanged();
                loadingView.hide();
                footerView.setDialogVisibility(responseData.data.total_page <= responseData.page ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onComplete(Object object) {

            }

            @Override
            public void onFinish(Object object) {

            }

            @Override
            public void onSuccess(Object object) {
                loadingMore = true;
            }
        });

        followLoader = new AttentionRequest();
    }

    /**
     * Type 0 loads followed users; any other value loads fans.
     */
    private void loadPage(int page) {
        if (type == 0) {
            loader.loadFocus(activity, page, userId);
        } else {
            loader.loadFans(activity, page, userId);
        }
    }

    public void setListener(FocusFansListener listener) {
        this.listener = listener;
    }

    /**
     * Syncs follow status from elsewhere by userKey. On the follow list (type 0), a followed user
     * not yet present is appended and the list is shown even if it was empty.
     */
    public void updateItem(PeopleItemBean bean) {
        // There is nothing to sync before the first result arrives.
        if (responseData == null || responseData.data == null || responseData.data.array == null) {
            return;
        }
        boolean hasItem = false;
        for (PeopleItemBean innerBean : responseData.data.array) {
            // Rows with an empty userKey never match.
            if (!TextUtils.isEmpty(innerBean.userKey) && TextUtils.equals(innerBean.userKey, bean.userKey)) {
                if (innerBean.status != bean.status) {
                    innerBean.status = bean.status;
                }
                hasItem = true;
                break;
            }
        }
        // Statuses 1 and 3 are the followed states, as the handler's transitions show.
        if (type == 0 && !hasItem && (bean.status == 1 || bean.status == 3)) {
            listView.setVisibility(View.VISIBLE);
            loadingView.hide();
            responseData.data.array.add(bean);
        }
        // The adapter is reset even when nothing changed.
        adapter.setData(responseData.data.array);
    }

    /**
     * Runs on the looper of the thread that created this view, so follow results are applied
     * there. listener must be set before any result arrives, because it is called without a null
     * check.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: {// 显示已关注状态
                    // Uses the row bean captured at click time, so a refresh in between cannot
                    // redirect the change to a different row.
                    PeopleItemBean bean = (PeopleItemBean) msg.obj;
                    // Status 0 becomes 1 and status 2 becomes 3. Any other status is left as it
                    // is, while fansCount still rises by one.
                    if (bean.status == 0) {
                        bean.status = 1;
                    } else if (bean.status == 2) {
                        bean.status = 3;
                    }
                    bean.stats.fansCount++;
                    adapter.notifyDataSetChanged();
                    listener.onFocusChanged(type, bean);
                    EventBus.getDefault().post(new FocusEvent(bean.userKey, bean.status));
                }
                break;
                case 1002: {// 显示未关注状态
                    // Looks the row up in the current array by the position captured at click
                    // time.
                    int position = msg.getData().getInt("position");
                    PeopleItemBean bean = responseData.data.array.get(position);
                    // The reverse of 1001: status 1 becomes 0 and status 3 becomes 2.
                    if (bean.status == 1) {
                        bean.status = 0;
                    } else if (bean.status == 3) {
                        bean.status = 2;
                    }
                    bean.stats.fansCount--;
                    // Clamps the count, so a count already at 0 stays 0 instead of going to -1.
                    if (bean.stats.fansCount < 0) {
                        bean.stats.fansCount = 0;
                    }
                    adapter.notifyDataSetChanged();
                    listener.onFocusChanged(type, bean);
                    EventBus.getDefault().post(new FocusEvent(bean.userKey, bean.status));
                }
                break;
            }
        }
    };

    /**
     * Returns the layout root built in the constructor, for the caller to place.
     */
    public View getView() {
        return contentView;
    }

    /**
     * Called after each successful follow or unfollow, with this view's type and the updated bean.
     */
    public interface FocusFansListener {
        void onFocusChanged(int type, PeopleItemBean bean);
    }
}
