/*
 * Screen for managing tabs: followed tabs are laid out in a four-column grid with drag support,
 * and the remaining tabs sit beside them for following. At start the cached tab JSON is shown at
 * once, then a background fetch refills the same two lists the adapter holds, and every refill
 * resets a snapshot of the followed order. Following or unfollowing a tab calls the server right
 * away, while the new order is posted only on leaving, and only when the comma-joined id string
 * differs from the snapshot. Worker threads report through handler messages, and handlerMessage
 * updates the views, posts an IndexPair on EventBus and closes.
 */
package cn.ralvitor.ecalendar.tools.tag;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.IndexPair;
import cn.ralvitor.ecalendar.bean.CardBean;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.tag.helper.CustomGridLayoutManager;
import cn.ralvitor.ecalendar.tools.tag.helper.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object plays three roles: click listener for the close button, receiver of the handler's
 * messages, and listener for the adapter's follow, unfollow and before-close callbacks.
 */
public class ChannelManageActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener, ChannelAdapter.OnChannelChangeListener {
    private Context appContext;
    private ImageView closeButton;
    private RelativeLayout rootLayout;
    private RecyclerView tabRecyclerView;
    private List<CardBean> unfollowedTabs;
    private List<CardBean> followedTabs;
    private ChannelAdapter channelAdapter;
    /**
     * Key of the history cache row that holds the raw tab response.
     */
    private String cacheKey = "tab_channel";
    /**
     * Followed ids joined as buildTabsString makes them, as last loaded or saved. For ids 3 and 7
     * this is "3,7,". saveOrClose compares against it to decide whether the order must be posted.
     */
    private String savedTabsSnapshot = "";
    private LoadingView loadingIndicator;
    /**
     * Worker threads post their what codes here, and the activity, as the handler's listener,
     * handles them in handlerMessage on the main thread.
     */
    private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);
    /**
     * Set by a follow or unfollow and cleared only by a successful order save. A tab click saves
     * first while it is true.
     */
    private boolean tabsChanged = false;
    /**
     * Selected tab id, taken from the intent and replaced by the clicked tab. It is 0 when no
     * extra was passed.
     */
    private int tagId;
    private boolean hideTools = false;
    /**
     * what codes for the handler. The first three drive the list refresh and loading view;
     * messageSortResult carries a save result.
     */
    final int messageUpdateTabs = 1;
    final int messageShowLoading = 2;
    final int messageHideLoading = 3;
    final int messageSortFailed = 4;
    final int messageSortResult = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle();
        appContext = getApplicationContext();
        setContentView(R.layout.activity_channel_manager);
        // The field's own value, 0 at this point, is the default when "tag_id" is absent.
        tagId = getIntent().getIntExtra("tag_id", tagId);
        // When true, parseTabs drops the tab with id 32 from both lists.
        hideTools = getIntent().getBooleanExtra("hidenTools", false);
        initViews();
    }

    private void setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Content is laid out under the status bar, which is painted gray3. Older versions get
            // a translucent status bar instead.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.gray3));
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
    }

    private void initViews() {
        followedTabs = new ArrayList<>();
        unfollowedTabs = new ArrayList<>();
        rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
        setThemeAttr(rootLayout);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        loadingIndicator = (LoadingView) findViewById(R.id.loadingView);
        tabRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        closeButton.setOnClickListener(this);
        // Four spans per row. With the lookup below, four type 1 or 3 items share a row, and any
        // other type takes a full row by itself.
        final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // channelAdapter is assigned further down, before the grid first lays out, so it
                // is set by the time this runs.
                int type = channelAdapter.getItemViewType(position);
                // item types 1 and 3 take one column, all others span the whole row
                return (type == 1 || type == 3) ? 1 : 4;
            }
        });
        ItemTouchCallback callback = new ItemTouchCallback();
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(tabRecyclerView);
        // The adapter gets the two lists themselves. parseTabs clears and refills these same
        // objects, so the fields must never be reassigned to new lists.
        channelAdapter = new ChannelAdapter(this, mItemTouchHelper, followedTabs, unfollowedTabs, tagId);
        tabRecyclerView.setAdapter(channelAdapter);
        tabRecyclerView.setLayoutManager(layoutManager);
        channelAdapter.setOnItemClickListener(new ChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is used directly as an index into followedTabs.
                tagId = followedTabs.get(position).id;
                if (tabsChanged) {
                    // With unsaved follow changes the pair is not posted here. After a successful
                    // save, handlerMessage posts one with second 0 and the clicked tagId.
                    saveOrClose(1);
                } else {
                    // The pair carries the chosen tab id in first and 1 in second, and the screen
                    // closes at once because nothing needs saving.
                    IndexPair pair = new IndexPair();
                    pair.second = 1;
                    pair.first = tagId;
                    EventBus.getDefault().post(pair);
                    closeWithAnimation();
                }
            }
        });
        // The cache fills the grid at once, and the network answer then replaces it.
        loadCachedTabs();
        fetchTabsFromServer();
    }

    private void loadCachedTabs() {
        String jsonStr = null;
        Cursor cur = HistoryCacheManager.getInstance(appContext).queryHistory(cacheKey);
        if (cur != null) {
            if (cur.moveToFirst()) {
                // Column 2 of the first history row is read as the cached JSON.
                jsonStr = cur.getString(2);
            }
            cur.close();
        }

        // With no cached row or an empty value, the lists stay empty and no update message is
        // sent.
        if (!TextUtils.isEmpty(jsonStr)) {
            parseTabs(jsonStr);
        }
    }

    private void fetchTabsFromServer() {
        new Thread() {
            public void run() {
                messageHandler.sendEmptyMessage(messageShowLoading);
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    hashtable.put("city_key", calendarSettings.getCityKey());
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
                    // The sign is computed over the parameters put so far, so it has to be added
                    // after all of them.
                    hashtable.put("app_sign", UiUtils.buildSign(hashtable));
                    final String respJson = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.tabsV31Url, hashtable);
                    if (!TextUtils.isEmpty(respJson)) {
                        // The lists behind the adapter are refilled on the UI thread only.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                parseTabs(respJson);
                            }
                        });
                        // The raw response is cached only when it is non-empty, even if its status
                        // is not 1000, so the next launch shows the same data.
                        HistoryCacheManager.getInstance(appContext).saveHistory(cacheKey, respJson, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    // A failed request is only logged, and the lists keep whatever the cache gave
                    // them.
                    e.printStackTrace();
                } finally {
                    // The loading view is hidden even on failure. The parse, and its update
                    // message, run after this on the UI thread.
                    messageHandler.sendEmptyMessage(messageHideLoading);
                }
            }
        }.start();
    }

    /**
     * This runs on the UI thread only (the cache load, and the fetch thread's answer handed over),
     * so the adapter never reads a list while both are cleared and refilled.
     */
    private synchronized void parseTabs(String jsonStr) {
        try {
            try {
                // Both lists are emptied before the status check, so an answer whose status is not
                // 1000 leaves the grid empty and the snapshot becomes "".
                followedTabs.clear();
                unfollowedTabs.clear();
                JSONObject obj = new JSONObject(jsonStr);
                if (obj.optInt("status", 0) == 1000) {
                    JSONObject data = obj.getJSONObject("data");
                    JSONArray listTab1 = data.optJSONArray("follow_tabs");
                    int len1 = listTab1 != null ? listTab1.length() : 0;
                    JSONObject objJSON;
                    CardBean bean;
                    for (int i = 0; i < len1; i++) {
                        objJSON = listTab1.getJSONObject(i);
                        bean = new CardBean();
                        bean.fromJson(objJSON);
                        // Only tabs with an empty url are kept; tabs that carry a url are skipped
                        // in both lists.
                        if (TextUtils.isEmpty(bean.url)) {
                            if (hideTools && bean.id == 32) continue;
                            followedTabs.add(bean);
                        }
                    }

                    JSONArray tabs2 = data.optJSONArray("un_follow_tabs");
                    int len2 = tabs2 != null ? tabs2.length() : 0;
                    for (int i = 0; i < len2; i++) {
                        objJSON = tabs2.getJSONObject(i);
                        bean = new CardBean();
                        bean.fromJson(objJSON);

                        // Tab 27 is offered for following only while a sync account is set. Every
                        // other id passes this check.
                        if (TextUtils.isEmpty(bean.url) && (bean.id != 27 || !TextUtils.isEmpty(SyncSettings.getInstance(appContext).getAccount()))) {
                            if (hideTools && bean.id == 32) continue;
                            unfollowedTabs.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Sent in finally, so even after a parse error the adapter refreshes and the snapshot
            // is rebuilt from whatever the lists hold.
            Message msg = messageHandler.obtainMessage();
            msg.what = messageUpdateTabs;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Each id is followed by a comma, so 3 then 7 gives "3,7,", and no followed tabs gives "". The
     * trailing comma matters only in that both sides of the comparison in saveOrClose are built
     * the same way.
     */
    private String buildTabsString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; followedTabs != null && i < followedTabs.size(); i++) {
            sb.append(followedTabs.get(i).id);
            sb.append(",");
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Type 1: save if the order changed, then close.
            saveOrClose(1);
        }
    }

    @Override
    public void onTabFollow(CardBean tabBean) {
        // Membership is sent to the server at once. The order is posted separately when the screen
        // is left.
        tabsChanged = true;
        addTabOnServer(tabBean);
    }

    @Override
    public void onTabUnfollow(CardBean tabBean) {
        tabsChanged = true;
        cancelTabOnServer(tabBean);
    }

    @Override
    public void onBeforeClose() {
        // Type 0 posts a changed order without closing the screen, and does nothing when the order
        // is unchanged.
        saveOrClose(0);
    }

    /**
     * Asks the server to add the tab through tabsUrl/<id>/add. The answer is not read; only the
     * loading view is shown and hidden around the call.
     */
    private void addTabOnServer(final CardBean tabBean) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(messageShowLoading);
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
                    hashtable.put("app_sign", UiUtils.buildSign(hashtable));
                    HttpRequestManager.getInstance().requestGet(ApiUrls.tabsUrl + "/" + tabBean.id + "/add", hashtable);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    messageHandler.sendEmptyMessage(messageHideLoading);
                }
            }
        });
    }

    /**
     * Same as addTabOnServer with the /cancel path, to stop following the tab.
     */
    private void cancelTabOnServer(final CardBean tabBean) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                messageHandler.sendEmptyMessage(messageShowLoading);
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
                    hashtable.put("app_sign", UiUtils.buildSign(hashtable));
                    HttpRequestManager.getInstance().requestGet(ApiUrls.tabsUrl + "/" + tabBean.id + "/cancel", hashtable);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    messageHandler.sendEmptyMessage(messageHideLoading);
                }
            }
        });
    }

    /**
     * Type 1 shows the loading view now and closes once the result message is handled. Type 0
     * saves in the background and keeps the screen open.
     */
    private void saveTabOrder(int type) {
        if (type == 1) {
            messageHandler.sendEmptyMessage(messageShowLoading);
        }
        final int mType = type;
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuffer sb = new StringBuffer();
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
                    // Builds the same id order as buildTabsString, from the lists as they are when
                    // the worker runs.
                    for (int i = 0; followedTabs != null && i < followedTabs.size(); i++) {
                        sb.append(followedTabs.get(i).id);
                        sb.append(",");
                    }
                    // With no followed tabs nothing is posted, and the result message goes out
                    // with no result, so a type 1 caller still hides the loading view and closes.
                    String result = null;
                    if (sb.length() > 0) {
                        // Only the trailing comma is removed: "3,7," becomes "3,7".
                        sb.deleteCharAt(sb.lastIndexOf(","));
                        hashtable.put("app_sign", UiUtils.buildSign(hashtable));

                        // The body is a JSON object whose "tabs" value is the comma-joined id
                        // string, for example {"tabs":"3,7"}.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("tabs", sb.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        result = HttpRequestManager.getInstance().requestPost(ApiUrls.tabsSettingUrl, hashtable, obj.toString());
                        UiUtils.log("ChannelManageActivity result:" + result);
                    }
                    Message msg = messageHandler.obtainMessage();
                    msg.what = messageSortResult;
                    msg.obj = result;
                    msg.arg1 = mType;
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the order can be saved before closing. The activity then finishes
        // through closeWithAnimation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveOrClose(1);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void saveOrClose(int type) {
        // For a snapshot of "3,7," and a current order of "7,3,", the strings differ and the order
        // is posted. With equal strings, only type 1 closes, and type 0 does nothing.
        if (!savedTabsSnapshot.equals(buildTabsString())) {
            saveTabOrder(type);
        } else if (type == 1) {
            closeWithAnimation();
        }
    }

    public void closeWithAnimation() {
        close();
        // Sets the transition animations used for the close.
        overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages that arrive while the activity is finishing are dropped, so no views are
        // touched after close.
        if (isFinishing()) return;
        switch (msg.what) {
            case messageUpdateTabs:
                loadingIndicator.setVisibility(View.GONE);
                channelAdapter.notifyDataSetChanged();
                // After each load the loaded order counts as saved, so leaving without a drag
                // posts nothing.
                savedTabsSnapshot = buildTabsString();
                break;
            case messageShowLoading:
                loadingIndicator.setVisibility(View.VISIBLE);
                break;
            case messageHideLoading:
                loadingIndicator.setVisibility(View.GONE);
                break;
            case messageSortFailed:
                UiUtils.showToast(appContext, R.string.life_manage_sort_failed);
                break;
            case messageSortResult:
                loadingIndicator.setVisibility(View.GONE);
                // arg1 is the type passed to saveTabOrder.
                int type = msg.arg1;
                boolean result = false;
                String temp = (String) msg.obj;
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        JSONObject json = new JSONObject(temp);
                        // Only status 1000 counts as success. It posts the pair with second 0,
                        // makes the current order the new snapshot and clears tabsChanged, so a
                        // later close does not post again.
                        if (json.optInt("status") == 1000) {
                            IndexPair pair = new IndexPair();
                            pair.second = 0;
                            pair.first = tagId;
                            EventBus.getDefault().post(pair);
                            result = true;
                            savedTabsSnapshot = buildTabsString();
                            tabsChanged = false;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Type 1 closes whether or not the save worked, and shows a failure toast when it
                // did not, including when nothing was posted.
                if (type == 1) {
                    if (!result) {
                        UiUtils.showToast(appContext, R.string.channel_sort_failed);
                    }
                    closeWithAnimation();
                }
                break;
        }
    }
}
