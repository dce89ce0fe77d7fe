/*
 * Shows the user's copper balance, an optional ad entry and a credit-exchange entry, and opens
 * related pages from them. onCreate builds the views, reads the ad data, binds it and starts a
 * balance load. Balance and sign-history requests answer through callbacks that post messages to a
 * Handler, and only the Handler touches the views or clears the loading flag. The loading flag
 * stops overlapping balance requests, which can start at creation, on pull-to-refresh and on each
 * balance-changed event from the bus. Clicks open the detail list, web pages or the ad, and most
 * of them also log a click event.
 */
package cn.ralvitor.ecalendar.tools.copper;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sign.RecordBean;
import cn.ralvitor.ecalendar.sign.SignManager;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.copper.data.CopperRepository;
import cn.ralvitor.ecalendar.tools.copper.stub.CopperBalanceChangedEvent;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.psea.sdk.PeacockManager;

import java.util.List;

public class MyAccountActivity extends EFragmentActivity implements View.OnClickListener {
    private Activity activity;
    private CopperRepository copperManager;
    private TextView tbDetailView, tbCountView, creditExchangeView, yydbView, copperDescView;
    private ETADLayout adLayout;
    private PeacockManager peacockManager;
    private PullToRefreshRelativeLayout pullToRefreshLayout;
    /**
     * True while a balance request is outstanding. It is set in loadCopperCount and cleared only
     * by the handler's loaded and failed cases, so requests that come in meanwhile are dropped,
     * not queued.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        activity = this;
        copperManager = CopperRepository.getInstance(activity);
        peacockManager = PeacockManager.getInstance(activity, AppPaths.EXIT_PAGE_DIR);
        // Registers this activity with the event bus so that onEvent receives CopperBalanceChangedEvent events;
        // it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        // This fills adItem from the ad data, so it must run before bindAdView
        // reads that field.
        loadAdItem();
        bindAdView();
        loadCopperCount();
    }

    private void initViews() {
        LinearLayout ll_root = (LinearLayout) findViewById(R.id.ll_root);
        setTheme(ll_root);
        findViewById(R.id.button_back).setOnClickListener(this);
        tbDetailView = (TextView) findViewById(R.id.tv_tb_detail);
        tbDetailView.setOnClickListener(this);
        adLayout = (ETADLayout) findViewById(R.id.et_adlayout);
        adLayout.setOnClickListener(this);
        yydbView = (TextView) findViewById(R.id.btn_yydb);
        UiUtils.applyThemeBackground(adLayout);
        yydbView.setTextColor(AppPaths.COLOR_PRIMARY);
        copperDescView = (TextView) findViewById(R.id.text_copper_desc);
        copperDescView.setOnClickListener(this);
        tbCountView = (TextView) findViewById(R.id.tv_tb_count);
        tbCountView.setTextColor(AppPaths.COLOR_PRIMARY);
        pullToRefreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        // A pull gesture only starts a new balance load; the handler collapses the header once the
        // result or failure arrives.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.OnRefreshListener() {
            @Override
            public void onRelease() {
            }

            @Override
            public void onRefresh() {
                loadCopperCount();
            }
        });
        creditExchangeView = (TextView) findViewById(R.id.tv_credit_exchange_copper);
        UiUtils.applyThemeBackground(creditExchangeView);
        creditExchangeView.setOnClickListener(this);
        // Starts an asynchronous sign-history load; the exchange entry stays as the layout defines
        // it until that result arrives.
        loadSignStatus();
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back), this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
        UiUtils.applyTitleTheme(tbDetailView, this);
    }

    /**
     * Reveals the credit-exchange entry only for a non-empty history reported with hasNext false.
     * The change is posted through the handler so the view is updated on the handler's thread. A
     * failure changes nothing.
     */
    private void loadSignStatus() {
        SignManager.getInstance(activity).loadHistory(new SignManager.HistoryCallback() {
            @Override
            public void onFailure(String errorMessage) {
            }

            @Override
            public boolean onHistoryLoaded(List<RecordBean> historyBeanList, boolean hasNext) {
                if (historyBeanList != null && historyBeanList.size() > 0 && !hasNext) {
                    // the exchange entry is only offered when the latest record has credits
                    if (historyBeanList.get(0).totalCredits > 0) {
                        handler.sendEmptyMessage(msgShowCreditExchange);
                    }
                }
                return false;
            }
        });
    }

    /**
     * First ad parsed by loadAdItem; while it is null the ad layout is hidden and ad clicks do
     * nothing.
     */
    private AdDex24Bean adItem;

    private void bindAdView() {
        if (adItem != null) {
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setAdParams(adItem.id, 17, adItem.isAnchor);
            yydbView.setText(adItem.title);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the balance unless one is already in flight. The result goes to the handler as
     * msgCopperLoaded with the amount, or as msgCopperFailed.
     */
    private void loadCopperCount() {
        if (!loading) {
            loading = true;
            copperManager.loadBalance(new CopperRepository.BalanceCallback() {
                @Override
                public void onBalanceLoaded(boolean success, boolean isCache, int amount) {
                    if (success) {
                        // isCache is not checked, so every successful result is displayed, whether
                        // cached or fresh.
                        handler.obtainMessage(msgCopperLoaded, amount).sendToTarget();
                    } else {
                        handler.sendEmptyMessage(msgCopperFailed);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Each navigation case starts its target activity first and then logs its click event; the
        // exchange and ad cases log nothing.
        switch (view.getId()) {
            case R.id.button_back:
                close();
                break;
            case R.id.tv_tb_detail:
                Intent intent = new Intent(activity, TBDetailsActivity.class);
                startActivity(intent);
                PeacockEventLogger.logEvent("click", -101, 17, 0, "", "");
                break;
            case R.id.text_copper_desc:
                Intent descIntent = new Intent(activity, WebViewActivity.class);
                descIntent.putExtra("webTitle", getResources().getString(R.string.copper_use_desc));
                descIntent.putExtra("webUrl", "http://mall.app.example/record/instructions.html");
                startActivity(descIntent);
                PeacockEventLogger.logEvent("click", -104, 17, 0, "", "");
                break;
            case R.id.tv_credit_exchange_copper:
                Intent itemIntent = new Intent(activity, WebViewActivity.class);
                // The account value from SyncSettings is appended to the query string as it is
                // returned, without encoding.
                itemIntent.putExtra("webUrl", "http://www.app.example/s_html/exchange.html?uid=" + SyncSettings.getInstance(activity).getAccount());
                itemIntent.putExtra("webTitle", getString(R.string.credit_exchange_copper));
                startActivity(itemIntent);
                break;
            case R.id.et_adlayout:
                if (adItem != null) {
                    adLayout.openAd(adItem);
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus no longer delivers events to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the common ad JSON and keeps the first parsed item. An empty string or an empty or
     * null item list leaves adItem as it was, which is null on the first call.
     */
    public void loadAdItem() {
        String str = peacockManager.getCommonADJSONData(activity, 38, "my_money");
        if (!TextUtils.isEmpty(str)) {
            ActionList adList = ActionList.parseList(str, CalendarPreferences.getInstance(activity));
            if (adList.items != null && adList.items.size() > 0) {
                adItem = adList.items.get(0);
            }
        }
    }

    /**
     * These codes only need to be distinct within this activity's handler.
     */
    private final int msgCopperLoaded = 1000;
    private final int msgCopperFailed = 1001;
    private final int msgShowCreditExchange = 1002;

    /**
     * Created during field initialisation with the default constructor, so it is bound to the
     * looper of the thread building the activity; all view updates for async results go through
     * it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgCopperLoaded:
                    // Collapse only if a pull is in progress, because loads also start from
                    // onCreate and from bus events.
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.collapse();
                    }
                    // Concatenation gives the Integer's decimal text, e.g. an amount of 250 shows
                    // as "250".
                    tbCountView.setText(""+msg.obj);
                    loading = false;
                    break;
                case msgCopperFailed:
                    if (pullToRefreshLayout.isRefreshing()) {
                        pullToRefreshLayout.collapse();
                    }
                    UiUtils.showToast(activity, getResources().getString(R.string.get_copper_error));
                    loading = false;
                    break;
                case msgShowCreditExchange:
                    creditExchangeView.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

    /**
     * Any non-null CopperBalanceChangedEvent event on the bus re-fetches the balance, and the loading flag still
     * applies.
     */
    public void onEvent(CopperBalanceChangedEvent event) {
        if (event != null) {
            loadCopperCount();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, including each return from a page this activity opened.
        PeacockEventLogger.logEvent("page_view", -1, 17, 0, "", "");
    }
}
