/*
 * Shows a paged list of people for a post, fetched from postPraiseListV2Url, and lets the user
 * follow or unfollow each one. onCreate reads the "postId" extra and starts loadData, which runs
 * the request on a worker thread. parseResponse fills pendingList there, and handler, on the main
 * thread, merges it into peopleList. The merge also advances the lastTime cursor, clears the
 * loading flag and updates the loading, refresh and footer views. Pull-to-refresh resets lastTime
 * to 0 to reload the first page, and scrolling near the end loads the next page while hasNext
 * holds. Follow taps from PeopleAdapter go through AttentionRequest, change the person's status
 * and post a FocusEvent on EventBus.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.network.AttentionRequest;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.tools.life.focus.FocusEvent;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZanListActivity extends EFragmentActivity {
    /**
     * Message codes that move results from the worker thread and network callbacks to handler.
     */
    private static final int getdata_success = 4001;
    private static final int follow_success = 4002;
    private static final int getdata_failed = 4004;
    private static final int getdata_nodata = 4005;

    private LinearLayout rootLayout;
    private ETIconButtonTextView backButton;
    private ETListView zanListView;
    private LoadingView loadingView;
    private AttentionRequest zanService;

    private int firstVisibleItem;
    /**
     * One past the last visible adapter position, header and footer included; the scroll listener
     * compares it with peopleList.size().
     */
    private int lastVisibleItem;
    /**
     * Paging cursor sent as "timestamp". 0 means first page, and the handler then replaces rather
     * than appends; after a merge it holds the time of the last listed person.
     */
    private long lastTime = 0;
    /**
     * Set from the response's has_next == 1; it controls the footer and whether scrolling loads
     * more.
     */
    private boolean hasNext = false;

    /**
     * 0 when the intent carries no "postId"; loadData then reports failure without sending a
     * request.
     */
    private int postId = 0;

    private Activity activity;
    private LoadingViewBottom bottomLoadingView;

    private PeopleAdapter adapter;
    private PullToRefreshRelativeLayout refreshLayout;
    /**
     * The list shown by the adapter; it is changed only in handler, on the main thread.
     */
    private ArrayList<PeopleItemBean> peopleList = new ArrayList<PeopleItemBean>();
    /**
     * Filled by parseResponse on the worker thread and emptied by handler after merging.
     */
    private ArrayList<PeopleItemBean> pendingList = new ArrayList<PeopleItemBean>();
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * True from the start of loadData until handler processes its result; refresh and scroll loads
     * are ignored meanwhile.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_ist);
        activity = this;
        postId = getIntent().getIntExtra("postId", 0);
        initViews();
        // loadingView is looked up inside initViews, so that call must come before
        // this line.
        loadingView.showContent();
        loadData(lastTime);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        setTheme(rootLayout);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingView.setText(getString(R.string.getting_data));
        loadingView.setErrorText(getString(R.string.net_error));
        loadingView.setEmptyText(getString(R.string.zanList_empty));
        refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting lastTime to 0 makes the success branch clear peopleList, so a refresh
                // replaces the list instead of appending to it.
                if (!loading) {
                    lastTime = 0;
                    ZanListActivity.this.loadData(lastTime);
                }
            }

            @Override
            public void onRelease() {

            }
        });
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        backButton.setOnClickListener(this.backClickListener);
        zanListView = (ETListView) findViewById(R.id.listview_zan);

        // A 1-pixel invisible, non-selectable header. It shifts every adapter position by one,
        // which onItemClick undoes.
        TextView ll = new TextView(ApplicationManager.appContext);
        ll.setHeight(1);
        ll.setVisibility(View.INVISIBLE);
        zanListView.addHeaderView(ll, null, false);

        zanListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With 20 people, position 0 is the header, 1 to 20 are people and 21 is the
                // footer. lastVisibleItem reaches 20 once position 19, the second-to-last person,
                // is on screen, so the next page loads from there.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem >= peopleList.size()) {
                    if (hasNext && !loading) {
                        loadData(lastTime);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                ZanListActivity.this.firstVisibleItem = firstVisibleItem;
                ZanListActivity.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });

        zanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position 0 is the invisible header view
                int i = position - 1;
                // Rejects the footer too, whose position peopleList.size() + 1 gives an i equal to
                // the size.
                if (i >= 0 && i < peopleList.size()) {
                    PeopleItemBean people = peopleList.get(i);
                    // Tapping one's own entry does nothing.
                    if (!people.isSelf) {
                        Intent intent = new Intent(activity, LifeMyThreadActivity.class);
                        intent.putExtra("userKey", people.userKey);
                        activity.startActivity(intent);
                    }
                }
            }
        });
        bottomLoadingView = new LoadingViewBottom(activity);
        zanListView.addFooterView(bottomLoadingView);
        // hasNext is still false here, so the footer starts hidden until a page reports more data.
        bottomLoadingView.setDialogVisibility(hasNext ? View.VISIBLE : View.GONE);

        refreshLayout.setListView(zanListView);
        refreshLayout.setTextColorType(0);
        zanService = new AttentionRequest();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new PeopleAdapter(activity, new PeopleAdapter.OnFocusClickListener() {
            @Override
            public void onFocusClick(final int position) {
                if (position < 0 || position >= peopleList.size()) {
                    return;
                }
                final PeopleItemBean people = peopleList.get(position);
                final ArrayList<String> userKeys = new ArrayList<String>();
                userKeys.add(people.userKey);
                // Status 0 or 2 sends a follow request, which on success moves 0 to 1 and 2 to 3.
                // Status 1 or 3 asks for confirmation and then unfollows, moving 1 to 0 and 3 to
                // 2. Any other value does nothing.
                if (people.status == 0 || people.status == 2) {
                    zanService.requestAttentionForKeys(activity, userKeys, new ApiCallbacks.BaseListener() {
                        @Override
                        public void onSuccess(Object result) {
                            // The status is changed on the shared PeopleItemBean, and the redraw
                            // is left to handler through follow_success with the position.
                            if (people.status == 0) {
                                people.status = 1;
                            } else if (people.status == 2) {
                                people.status = 3;
                            }
                            Message msg = handler.obtainMessage(follow_success, position);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(Object result) {
                            // On failure the status stays as it was and no message is sent, so the
                            // row is not redrawn.
                            if (loadingView.isShown()) {
                                loadingView.hide();
                            }
                        }
                    });
                } else if (people.status == 1 || people.status == 3) {
                    NoticeDialog dialog = new NoticeDialog(activity);
                    dialog.setTitleText(activity.getString(R.string.wenxintishi));
                    dialog.setMessageText(String.format(activity.getString(R.string.confirm_cancel_focus), people.nick));
                    dialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    dialog.setPositiveButton(activity.getString(R.string.btn_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            zanService.requestUnattentionForKeys(activity, userKeys, new ApiCallbacks.BaseListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    if (people.status == 1) {
                                        people.status = 0;
                                    } else if (people.status == 3) {
                                        people.status = 2;
                                    }
                                    Message msg = handler.obtainMessage(follow_success, position);
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onFailure(Object result) {
                                    if (loadingView.isShown()) {
                                        loadingView.hide();
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                }

            }
        });
        zanListView.setAdapter(adapter);
        // peopleList is the list the handler later changes before calling notifyDataSetChanged.
        adapter.setPeople(peopleList);
    }

    /**
     * Runs on a worker thread; loading is set before it starts and cleared by the handler once
     * the page is merged, so no second load runs while pendingList is in use.
     */
    private void loadData(final long time) {
        // Set on the calling thread before the worker starts, so the guards in onRefresh and the
        // scroll listener see it at once.
        loading = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> ht = new Hashtable<String, String>();
                    HttpRequestManager.addCommonParams(ZanListActivity.this.activity, ht);
                    if (postId != 0) {
                        ht.put("post_id", String.valueOf(postId));
                        ht.put("timestamp", String.valueOf(time));
                        // The sign is built from ht after every other parameter is in it; a
                        // parameter added later would not be covered.
                        ht.put("app_sign", UiUtils.buildSign(ht));
                        String response = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.postPraiseListV2Url, ht);

                        if (!TextUtils.isEmpty(response)) {
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("status", 0);
                            // Only status 1000 with a "data" object reaches parseResponse. Any
                            // other code, a missing data object, an empty response or any
                            // exception sends getdata_failed.
                            if (code == 1000) {
                                JSONObject dataObject = object.optJSONObject("data");
                                if (dataObject != null) {
                                    parseResponse(dataObject);
                                } else {
                                    handler.sendEmptyMessage(getdata_failed);
                                }
                            } else {
                                handler.sendEmptyMessage(getdata_failed);
                            }
                        } else {
                            handler.sendEmptyMessage(getdata_failed);
                        }


                    } else {
                        handler.sendEmptyMessage(getdata_failed);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(getdata_failed);
                }
            }
        }.start();
    }

    /**
     * Runs on the worker thread. hasNext is updated before the array is checked, so even an empty
     * page changes it.
     */
    private void parseResponse(JSONObject json) {
        JSONArray jsonArray;


        try {

            jsonArray = json.optJSONArray("array");
            hasNext = json.optInt("has_next") == 1;

            if (jsonArray != null && jsonArray.length() > 0) {
                int end = jsonArray.length();
                // Emptied before refilling so an earlier page is never merged twice.
                pendingList.clear();

                for (int i = 0; i < end; i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    PeopleItemBean people = new PeopleItemBean();
                    people.userKey = jsonObj.optString("userKey");
                    people.nick = jsonObj.optString("nick");
                    people.avatar = jsonObj.optString("avatar");
                    people.time = jsonObj.optLong("timestamp");
                    people.timeString = UiUtils.formatTime(people.time);
                    people.isSelf = jsonObj.optInt("isSelf", 0) == 1;
                    // Missing fields fall back to optInt defaults: status and expertStatus 0, sex
                    // -1.
                    people.status = jsonObj.optInt("attention_status");
                    people.expertStatus = jsonObj.optInt("expert_status", 0);
                    people.vipStatus = jsonObj.optInt("vip_status", 0);
                    people.sex = jsonObj.optInt("sex", -1);
                    pendingList.add(people);
                }

                if (pendingList.size() > 0) {
                    handler.sendEmptyMessage(getdata_success);
                }

            } else {
                // An empty page on the first load shows the empty state. On a later page it takes
                // the failure path, which hides the spinner and shows a toast.
                if (lastTime == 0) {
                    handler.sendEmptyMessage(getdata_nodata);
                } else {
                    handler.sendEmptyMessage(getdata_failed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(getdata_failed);
        }
    }

    /**
     * Created with no Looper argument while the activity is built on the main thread, so its
     * messages run there and can touch the views and peopleList.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case getdata_success:
                    // lastTime 0 marks a first load or a refresh, so the old entries are dropped
                    // before the new page is added.
                    if (lastTime == 0) {
                        peopleList.clear();
                    }
                    peopleList.addAll(pendingList);
                    pendingList.clear();
                    int totalCount = peopleList.size();
                    if (totalCount > 0) {
                        // For example, if the last merged person has time 1234, the next scroll
                        // load sends timestamp=1234.
                        lastTime = peopleList.get(totalCount - 1).time;
                    }
                    // Cleared only after pendingList has been merged and emptied, so a new load
                    // cannot refill it mid-merge.
                    loading = false;
                    if (loadingView.isShown()) {
                        loadingView.hide();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    bottomLoadingView.setDialogVisibility(hasNext ? View.VISIBLE : View.GONE);
                    if (adapter == null) {
                        setupAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case follow_success:
                    if (loadingView.isShown()) {
                        loadingView.hide();
                    }
                    // msg.obj carries the position passed to the follow callback; the event sends
                    // the person's new status to EventBus subscribers.
                    int position = (Integer) msg.obj;
                    PeopleItemBean people = peopleList.get(position);
                    FocusEvent event = new FocusEvent(people.userKey, people.status);
                    EventBus.getDefault().post(event);
                    if (adapter == null) {
                        setupAdapter();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case getdata_failed:
                    // A failed first load turns the loading view into its error state; a failed
                    // later page only hides it. Both cases end in the toast below.
                    if (lastTime == 0) {
                        if (loadingView.isShown()) {
                            loadingView.showError();
                        }
                    } else {
                        if (loadingView.isShown()) {
                            loadingView.hide();
                        }
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    loading = false;
                    // A failed refresh restores the cursor from the last listed person, so the
                    // next scroll load continues after the current entries. With an empty list it
                    // stays 0.
                    if (lastTime == 0) {
                        totalCount = peopleList.size();
                        if (totalCount > 0) {
                            lastTime = peopleList.get(totalCount - 1).time;
                        }
                    }
                    UiUtils.showToast(activity, getString(R.string.net_error));
                    break;

                // Shows the empty state and hides the footer, since nothing more can be loaded.
                case getdata_nodata:
                    if (loadingView.isShown()) {
                        loadingView.showEmpty();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.collapse();
                    }
                    loading = false;
                    bottomLoadingView.setDialogVisibility(View.GONE);
                    break;

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        JSONObject object = new JSONObject();
        try {
            // The page_view event sent below carries postId as host_id.
            object.put("host_id", postId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PeacockEventLogger.logEvent("page_view", -1203, 7, 0, "", object.toString());
    }

    @Override
    protected boolean useTransparentStatusBar() {
        return true;
    }
}
