/*
 * Lets the user follow or unfollow people. One list shows recommended users while the search box
 * is empty and search results while it has text. Two loaders fill recommendData and searchData,
 * and loadList binds a list only if it matches the current state of the search box. A search is
 * debounced through messageHandler as message 11, one second after the keyboard search action.
 * Follow and unfollow responses come back as messages 1001 and 1002, which update the person's
 * status and fan count, refresh the adapter and post a FocusEvent. Pressing back with text in the
 * box clears the search instead of leaving.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.PeopleListResponseBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.ETListView;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.network.AttentionRequest;
import cn.ralvitor.ecalendar.tools.life.network.PeopleListRequest;
import cn.ralvitor.ecalendar.tools.life.network.PeopleSearchRequest;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

import com.android.volley.Request;

import java.util.ArrayList;

/**
 * 关注页面
 */
public class FocusPersonActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {

    private ETListView hotListView;
    private ETIconButtonTextView backButton;
    private FocusFansAdapter focusAdapter;
    private EditText searchEdit;
    private ProgressBar progressBar;
    private TextView talentRecommendView;
    private LoadingView loadingView;
    private ViewGroup rootLayout;

    private Context appContext;
    private EFragmentActivity activity;
    /**
     * Holds this activity only weakly and delivers messages to handlerMessage.
     */
    private HandlerUtils.WeakHandler messageHandler = new HandlerUtils.WeakHandler(this);

    /**
     * Response holders handed to the loaders in initLoaders. They are read by loadList and
     * handlerMessage after a success callback, so they are reused rather than replaced.
     */
    private PeopleListResponseBean recommendData = new PeopleListResponseBean();
    private PeopleListResponseBean searchData = new PeopleListResponseBean();
    private PeopleSearchRequest searchLoader;
    private PeopleListRequest recommendLoader;
    private AttentionRequest followRequester;
    /**
     * The search currently in flight, kept so that a newer search can cancel it.
     */
    private Request searchRequest = null;

    /**
     * The loaders are created in initLoaders(), so that call must come before
     * requestPeopleList. Reversing the order would hit a null recommendLoader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        setContentView(R.layout.activity_focus_person);
        initViews();
        initLoaders();
        // The screen opens on the recommended list. Search only starts from the keyboard action.
        recommendLoader.requestPeopleList(false);
    }

    private void initViews() {

        rootLayout = (ViewGroup) findViewById(R.id.ll_root);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setEmptyText(appContext.getResources().getString(R.string.search_focus_empty));
        loadingView.showContent();

        // Retry repeats whichever request fits the current text: a search if the box has text,
        // otherwise the recommended list.
        loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {
            @Override
            public void onRetry() {
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchLoader.searchPeople(searchEdit.getText().toString(), false);
                } else {
                    recommendLoader.requestPeopleList(false);
                }
                loadingView.showContent();
            }
        });

        hotListView = (ETListView) findViewById(R.id.lv_hot);

        // The search box and the recommend label live in the list header, so they scroll with the
        // rows.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.view_life_focus_person_header, null);
        talentRecommendView = (TextView) headerView.findViewById(R.id.tv_talent_recommend);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pb_searching);
        searchEdit = (EditText) headerView.findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean result = false;
                // Reacts to the keyboard's search action or to an Enter key event, whichever
                // arrives.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // An empty query shows the recommended list if one has been loaded, and the
                    // empty state otherwise, without any request.
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        progressBar.setVisibility(View.GONE);
                        if (recommendData.data != null && recommendData.data.array != null && recommendData.data.array.size() > 0) {
                            talentRecommendView.setVisibility(View.VISIBLE);
                            loadList(false);
                            loadingView.hide();
                        } else {
                            talentRecommendView.setVisibility(View.GONE);
                            loadingView.showEmpty();
                        }
                    } else {
                        UiUtils.hideKeyboard(searchEdit);
                        progressBar.setVisibility(View.VISIBLE);
                        // Sends message 11 one second later and drops any 11 still queued, so only
                        // one search message waits at a time. handlerMessage reads the box again
                        // when the message arrives.
                        messageHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                messageHandler.removeMessages(11);
                                messageHandler.obtainMessage(11).sendToTarget();
                            }
                        }, 1000);
                    }
                    // The event is consumed only for search or Enter. Other actions return false
                    // and keep their default handling.
                    result = true;
                }
                return result;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        hotListView.addHeaderView(headerView);
        focusAdapter = new FocusFansAdapter(activity);
        hotListView.setAdapter(focusAdapter);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    private void initLoaders() {

        searchLoader = new PeopleSearchRequest(activity, searchData);

        searchLoader.setCallback(new ApiCallbacks.LoadListener() {

            @Override
            public void onStart(Object extData) {

            }

            @Override
            public void onSuccess(Object data) {
                // Results are shown only if the box still has text, since the user may have
                // cleared it while the request ran. The progress bar is hidden in every case.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    loadingView.hide();
                    loadList(true);
                    talentRecommendView.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Object data) {
                // The error view and toast appear only while a search is still relevant. Otherwise
                // the recommended list stays as it is.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    UiUtils.showToast(appContext, R.string.net_error);
                    loadingView.showError();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancel(Object data) {
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    loadingView.showEmpty();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinish(Object data) {
                UiUtils.showToast(appContext, R.string.net_error);
            }
        });

        recommendLoader = new PeopleListRequest(activity, recommendData);
        recommendLoader.setCallback(new ApiCallbacks.LoadListener() {

            @Override
            public void onStart(Object extData) {

            }

            @Override
            public void onSuccess(Object data) {
                loadingView.hide();
                loadList(false);
            }

            @Override
            public void onError(Object data) {
                loadingView.showError();
                UiUtils.showToast(appContext, R.string.net_error);
            }

            @Override
            public void onCancel(Object data) {
                loadingView.showEmpty();
            }

            @Override
            public void onFinish(Object data) {
                UiUtils.showToast(appContext, R.string.net_error);
            }
        });

        // Issues the follow and unfollow calls made from list rows.
        followRequester = new AttentionRequest();
    }

    /**
     * @param isSearch 搜索列表还是推荐列表
     */
    private void loadList(final boolean isSearch) {

        // Compares the box state with the list being bound. A result that no longer matches the
        // box is dropped, e.g. recommend data arriving while a query is typed.
        boolean isSearchResult = !TextUtils.isEmpty(searchEdit.getText().toString());
        if (isSearchResult != isSearch) {
            return;
        }
        // The listener is reinstalled on each bind and captures isSearch, so a row click indexes
        // into the list that is actually shown.
        focusAdapter.setFocusListener(new FocusFansAdapter.OnFollowClickListener() {
            @Override
            public void onFollowClick(final int position, final FocusFansAdapter.ViewHolder holder) {
                PeopleItemBean beanItem;
                if (isSearch) {
                    // Guards against a position beyond the current data, e.g. after the list was
                    // replaced.
                    if (position >= searchData.data.array.size()) {
                        return;
                    }
                    beanItem = searchData.data.array.get(position);
                } else {
                    if (position >= recommendData.data.array.size()) {
                        return;
                    }
                    beanItem = recommendData.data.array.get(position);
                }
                // Statuses 0 and 2 trigger a follow, and 1 and 3 an unfollow. handlerMessage flips
                // each one to its partner (0↔1, 2↔3) after the request succeeds.
                if (beanItem.status == 0 || beanItem.status == 2) {

                    ArrayList<String> keys = new ArrayList<>();
                    keys.add(beanItem.userKey);
                    followRequester.requestAttentionForKeys(appContext, keys, new ApiCallbacks.BaseListener() {
                        @Override
                        public void onSuccess(Object data) {
                            // The list kind and position travel in the message so the update runs
                            // on the handler against the same item. The row button is reset on
                            // success and on failure.
                            Bundle data1 = new Bundle();
                            data1.putBoolean("isSearchResult", isSearch);
                            data1.putInt("position", position);
                            Message msg = messageHandler.obtainMessage(1001);
                            msg.setData(data1);
                            messageHandler.sendMessage(msg);
                            focusAdapter.resetFollowButton(holder);
                        }

                        @Override
                        public void onFailure(Object data) {
                            focusAdapter.resetFollowButton(holder);
                        }
                    });
                } else if (beanItem.status == 1 || beanItem.status == 3) {

                    ArrayList<String> keys = new ArrayList<>();
                    keys.add(beanItem.userKey);
                    followRequester.requestUnattentionForKeys(appContext, keys, new ApiCallbacks.BaseListener() {
                        @Override
                        public void onSuccess(Object data) {
                            Bundle data1 = new Bundle();
                            data1.putBoolean("isSearchResult", isSearch);
                            data1.putInt("position", position);
                            Message msg = messageHandler.obtainMessage(1002);
                            msg.setData(data1);
                            messageHandler.sendMessage(msg);
                            focusAdapter.resetFollowButton(holder);
                        }

                        @Override
                        public void onFailure(Object data) {
                            focusAdapter.resetFollowButton(holder);
                        }
                    });
                }

            }
        });
        if (isSearchResult == isSearch) {
            if (isSearch) {
                focusAdapter.setData(searchData.data.array);
            } else {
                focusAdapter.setData(recommendData.data.array);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Theming is reapplied on every resume, and a page_view event is logged each time.
        setTheme(rootLayout);
        //埋点
        PeacockEventLogger.logEvent("page_view",
                -21, 7, 0,"","");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 11:
                // The box is read when the message arrives, not when it was scheduled. A box
                // cleared in the meantime falls back to the recommended list.
                String strKey = searchEdit.getText().toString();
                if (TextUtils.isEmpty(strKey.toString())) {
                    talentRecommendView.setVisibility(View.VISIBLE);
                    focusAdapter.setData(recommendData.data.array);
                } else {
                    // Cancels the previous search so that only the newest query can deliver
                    // results.
                    if (searchRequest != null) {
                        searchRequest.cancel();
                        searchRequest = null;
                    }
                    searchRequest = searchLoader.searchPeople(strKey.toString(), false);
                }
                break;
            case 1001:
                boolean isSearchResult = msg.getData().getBoolean("isSearchResult");
                int positionFollow = msg.getData().getInt("position");
                PeopleItemBean person;
                if (isSearchResult) {
                    person = searchData.data.array.get(positionFollow);
                } else {
                    person = recommendData.data.array.get(positionFollow);
                }
                // Follow success: 0 becomes 1 and 2 becomes 3, and the fan count goes up by one.
                if (person.status == 0) {
                    person.status = 1;
                } else if (person.status == 2) {
                    person.status = 3;
                }
                person.stats.fansCount++;
                focusAdapter.notifyDataSetChanged();
                // Broadcasts the new status so other screens can update the same user.
                EventBus.getDefault().post(new FocusEvent(person.userKey, person.status));
                break;
            case 1002:
                isSearchResult = msg.getData().getBoolean("isSearchResult");
                int positionUnfollow = msg.getData().getInt("position");
                if (isSearchResult) {
                    person = searchData.data.array.get(positionUnfollow);
                } else {
                    person = recommendData.data.array.get(positionUnfollow);
                }
                // Unfollow success: 1 becomes 0 and 3 becomes 2.
                if (person.status == 1) {
                    person.status = 0;
                } else if (person.status == 3) {
                    person.status = 2;
                }
                person.stats.fansCount--;
                // Clamps the count at zero, e.g. a shown count of 0 drops to -1 and is reset to 0.
                if (person.stats.fansCount < 0) {
                    person.stats.fansCount = 0;
                }
                focusAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new FocusEvent(person.userKey, person.status));
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                activity.finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not a key repeat, with text in the box is intercepted. It
        // clears the query and returns to recommendations; otherwise back behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !TextUtils.isEmpty(searchEdit.getText().toString())) {
            searchEdit.setText("");
            talentRecommendView.setVisibility(View.VISIBLE);
            // Rebinds only if recommendations have been loaded, since loadList reads
            // recommendData.data.array.
            if (recommendData.data != null && recommendData.data.array != null) {
                loadList(false);
            }
            UiUtils.hideKeyboard(searchEdit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
