/*
 * Hosts the life screen's focus tab. It keeps two pages in one container and shows one at a time:
 * a pager of recommended people to follow, and a list of followed content. The constructor
 * registers with EventBus and picks the first page from whether a sync account is set. Each page
 * is built on its first switch, then kept and only shown or hidden. Sync request events,
 * FocusEvent, the recommend page's done callback and the list page's red-dot callback all go
 * through switchState. Lifecycle calls reach the list page only while it is shown, and onDestroy
 * unregisters from EventBus.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.event.ItemUpdateEvent;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.sync.model.SyncRequestId;
import cn.ralvitor.ecalendar.tools.life.LifeFragment;

public class FocusTable {

    private Context context;
    private FragmentActivity activity;

    private View rootView;
    private ViewGroup container;
    public static String FOCUS_TAG = "life_focus";

    // 1: recommend page shown, 2: followed list page shown
    private int currentState = 0;
    private FocusListPresenter listPage;
    private RecommendFocusPagerView recommendPage;
    private CustomCircleView headerView;

    private PullToRefreshRelativeLayout pullRefreshLayout;
    private LifeFragment.OnPageRefreshListener tabListener;

    /**
     * True after onResume until onPause. It controls the list page's onResume in switchState, the
     * pull-to-refresh binding and the page-view logging in the red-dot callback.
     */
    private boolean resumed = false;
    // the page's tab in the life screen's indicator
    private TextView tabView;

    /**
     * initViews reads context for the sync account and activity for inflation, so both are
     * assigned before it runs.
     */
    public FocusTable(FragmentActivity activity, LifeFragment.OnPageRefreshListener listener) {
        context = activity.getApplicationContext();
        tabListener = listener;
        this.activity = activity;
        EventBus.getDefault().register(this);
        initViews();
    }

    public void setPullToRefreshLayout(PullToRefreshRelativeLayout pullToRefreshLayout) {
        this.pullRefreshLayout = pullToRefreshLayout;
    }

    public void setTabView(TextView tabView) {
        this.tabView = tabView;
    }

    /**
     * If the list page already exists it gets the view here; if it is created later, switchState
     * hands headerView over, so the two calls can come in either order.
     */
    public void setHeaderView(CustomCircleView headerView) {
        this.headerView = headerView;
        if (listPage != null) {
            listPage.redDotView = headerView;
        }
    }

    public boolean isRecommendState() {
        return currentState == 1;
    }

    public View getRootView() {
        return rootView;
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_life_focus, null);
        container = (ViewGroup) rootView.findViewById(R.id.ll_root);

        // With no account the recommend page comes first. With an account the list is shown and
        // loaded with true, the only call in this class that passes true.
        if (TextUtils.isEmpty(SyncSettings.getInstance(context).getAccount())) {
            switchState(1);
        } else {
            switchState(2);
            listPage.loadData(true);
        }
    }

    /**
     * EventBus delivers this on the main thread. Value 0 moves to the list and reloads it, and
     * value 1 goes back to the recommend page, clears the stored red-point flag and hides the
     * header dot.
     */
    public void onEventMainThread(SyncRequestId requestId) {
        if (requestId.value == 0) {
            // Skips the switch only while resumed on the recommend page with picks pending.
            // Example: 2 picks means all four tests are false and nothing happens; with 0 picks
            // the last test is true and the list loads.
            if (!resumed || !isRecommendState() || recommendPage == null || recommendPage.getSelectedItems().size() <= 0) {
                switchState(2);
                listPage.loadData(false);
            }
        } else if (requestId.value == 1) {
            switchState(1);
            CalendarPreferences.getInstance(context).setLifeFocusRedPointShowStatus(false);
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    public void onResume() {
        resumed = true;
        // The -22 page view is logged only while recommendations are shown; the -2 one is logged
        // on every resume.
        if (currentState == 1) {
            PeacockEventLogger.logEvent("page_view", -22, 7, 0, "", "");
        }
        if (currentState == 2 && listPage != null) {
            listPage.onResume();
        }
        PeacockEventLogger.logEvent("page_view", -2, 7, 0, "", "");
    }

    /**
     * Only kinds 1 and 3, and only while recommendations are shown, move to the list; other events
     * are ignored.
     */
    public void onEvent(FocusEvent event) {
        if (currentState == 1 && (event.kind == 1 || event.kind == 3)) {
            switchState(2);
            listPage.loadData(false);
        }
    }

    public void onEvent(ItemUpdateEvent itemUpdateEvent) {
        if (currentState == 2 && listPage != null) {
            listPage.onEvent(itemUpdateEvent);
        }
    }

    public void onPause() {
        resumed = false;
        if (currentState == 2 && listPage != null) {
            listPage.onPause();
        }
    }

    public void onDestroy() {
        resumed = true;
        if (currentState == 2 && listPage != null) {
            listPage.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * On the list page, back reloads the list instead of leaving it.
     */
    public void handleBackPressed() {
        if (currentState == 1) {
            recommendPage.handleBack();
        } else if (currentState == 2) {
            listPage.loadData(false);
        }
    }

    public void refreshList() {
        if (recommendPage != null) {
            recommendPage.refreshDoneButton();
        }
    }

    /** Redraws both pages after a theme change: the done button and the list rows. */
    public void notifyDataChanged() {
        refreshList();
        if (listPage != null) {
            // invalidateViews rebuilds and redraws every visible row, so they pick up the new
            // colors.
            listPage.listView.invalidateViews();
        }
    }

    public ListView getListView() {
        // Null until the first switch to state 2 creates the list page.
        return listPage != null ? listPage.listView : null;
    }

    /**
     * Asking for the state already shown returns at once, so repeated events don't add views again
     * or repeat onResume. A new page is added filling the container, and later switches only
     * change its visibility.
     */
    private void switchState(int state) {
        if (state == 1) {
            if (currentState == 1) {
                return;
            } else {
                currentState = 1;
                if (recommendPage == null) {
                    recommendPage = new RecommendFocusPagerView(activity, tabListener);
                    // After the recommend page finishes a follow submission, the list is shown and
                    // reloaded.
                    recommendPage.setFocusCallback(new RecommendFocusPagerView.OnDoneListener() {
                        @Override
                        public void onDone() {
                            switchState(2);
                            listPage.loadData(false);
                        }
                    });
                    container.addView(recommendPage.getRootView(), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                recommendPage.getRootView().setVisibility(View.VISIBLE);
                if (listPage != null) {
                    listPage.getView().setVisibility(View.GONE);
                }
            }
        } else if (state == 2) {
            if (currentState == 2) {
                return;
            } else {
                currentState = 2;
                if (recommendPage != null) {
                    recommendPage.getRootView().setVisibility(View.GONE);
                }
                if (listPage == null) {
                    listPage = new FocusListPresenter(activity, tabListener);
                    listPage.setCallback(new FocusListPresenter.RedDotListener() {
                        @Override
                        public void onRedDotChanged() {
                            switchState(1);
                            if (resumed)
                                PeacockEventLogger.logEvent("page_view", -22, 7, 0, "", "");
                        }
                    });
                    listPage.redDotView = headerView;
                    // The list is bound to pull-to-refresh only if the layout is already set and
                    // the table is resumed when the list page is created.
                    if (pullRefreshLayout != null && resumed) {
                        pullRefreshLayout.setListView(listPage.listView);
                    }
                    container.addView(listPage.getView(), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                listPage.getView().setVisibility(View.VISIBLE);
                // onResume skips the list while it is not the current page, so the list is resumed
                // here when it becomes current.
                if (resumed) {
                    listPage.onResume();
                }
            }
        }
    }

}
