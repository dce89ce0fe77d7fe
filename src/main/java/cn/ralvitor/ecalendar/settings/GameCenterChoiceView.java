/*
 * Builds a game-center list screen. It is a ListView with a banner carousel header, a two-column
 * grid of app items and a loading footer. loadChoiceData and loadPage parse JSON on new background
 * threads into the pending lists, then send a message to the handler. The handler moves pending
 * items into the lists that the adapter and banner read, and adds or removes the header and footer
 * to match. Stopping a scroll at the last row loads the next page while currentPage is below
 * totalPage, and loadingMore keeps a second fetch from starting during one. Exposure is reported
 * when scrolling stops, after the first load, and when the visible banner page changes; onResume
 * and onPause start and stop the banner's auto-scroll.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AppAdBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EditableBaseAdapter;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import jallalor.mobi.market.download.DownloadMarketService;

/**
 * The host Activity must be an AppsAndGameActivity, because exposeBanner casts it to that type to
 * read its current page.
 */
public class GameCenterChoiceView {
    private ViewGroup parentGroup;
    private PeacockManager peacockManager = null;
    private DualItemAdapter adapter;

    /**
     * Set as soon as loadChoiceData is called, before parsing starts, so isDataLoaded reports that
     * a load was begun rather than that data is on screen.
     */
    private boolean dataLoaded = false;
    private Activity activity;
    private View rootView;
    private View headerView;
    private ListView listView;

    public View getRootView() {
        return rootView;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    //轮播区域
    private BannerAppsView bannerView;
    private LinearLayout indicatorLayout;
    /**
     * Read by the banner view and its page listener; it only grows from pendingBannerList inside
     * updateBanner, which runs on the handler's thread.
     */
    private ArrayList<AppAdBean> bannerList = new ArrayList<>();
    /**
     * Filled by the loadChoiceData worker thread and drained by updateBanner when message 0 is
     * handled.
     */
    private ArrayList<AppAdBean> pendingBannerList = new ArrayList<>();
    private String bannerKey = "choice_banner";

    private View footerView;
    /**
     * Paging state copied from the server's "page" and "total_page" fields; the scroll listener
     * asks for currentPage + 1 only while currentPage < totalPage.
     */
    private int currentPage = 0;
    private int totalPage = 1;
    /**
     * Backs DualItemAdapter, two entries per row; it is changed only in the handler, after the
     * pending list is complete.
     */
    private ArrayList<AppAdBean> gameList = new ArrayList<>();
    /**
     * Collects items parsed by either loader thread until the handler copies them into gameList
     * and clears it.
     */
    private ArrayList<AppAdBean> pendingGameList = new ArrayList<>();
    private String gameListKey = "choice_list";
    /**
     * True from the start of a load until the handler has applied it, or until loadPage fails, so
     * repeated idle scrolls at the bottom do not start overlapping page fetches.
     */
    private boolean loadingMore = false;

    /**
     * ListView position of the last visible child, which counts the header and footer views as
     * well as adapter rows.
     */
    private int lastVisibleIndex = 0;
    //滚动监听
    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE://滚动停止状态
                exposeView(listView);
                // lastVisibleIndex is a ListView position while getCount is a row count. For
                // example, 5 games make 3 rows; with the banner header at position 0, the rows sit
                // at 1 to 3 and the footer at 4. Once position 3 is visible, 3 >= 3 and the next
                // page is requested. Without a header, the footer at position 3 must show before
                // the request is made.
                if (adapter != null && lastVisibleIndex >= adapter.getCount() && !loadingMore && currentPage < totalPage) {
                    loadPage(currentPage + 1);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
            // Example: first visible 2 and 4 visible children gives position 5.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };

    private ExecutorService executor;

    /**
     * Each row shows two games side by side, so row i draws gameList entries 2i and 2i + 1.
     */
    class DualItemAdapter extends EditableBaseAdapter {
        private final int columnCount = 2;
        private DualItemHolder holder;
        @Override
        public int getCount() {
            int count = gameList.size();
            // Rounds up to whole rows. For example, 5 games give 5 / 2 + 1 = 3 rows, and the last
            // row has no right-hand item.
            return count / 2 + (count % 2 == 0 ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            // Returns the row index itself; the games for a row are looked up by index in
            // bindItem, not through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public void unregisterDataSetObserver(
                DataSetObserver observer) {
            // A null observer is ignored here instead of being passed on to the base class.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view, caching its twelve child views
            // in a holder kept as the view's tag; recycled views reuse that holder.
            if (convertView == null) {
                holder = new DualItemHolder();
                convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(
                                                   R.layout.gamecenter_jingxuan_item, null);
                holder.leftIcon = (ETNetworkImageView)convertView.findViewById(R.id.appicon1);
                holder.leftTitle = (TextView)convertView.findViewById(R.id.apptitle1);
                holder.leftInstallButton = (Button)convertView.findViewById(R.id.appinstall1);
                holder.leftSize = (TextView)convertView.findViewById(R.id.appsize1);
                holder.leftPeople = (TextView)convertView.findViewById(R.id.apppeople1);
                holder.leftAdLayout = (ETADLayout)convertView.findViewById(R.id.relativeLayout1);

                holder.rightIcon = (ETNetworkImageView)convertView.findViewById(R.id.appicon2);
                holder.rightTitle = (TextView)convertView.findViewById(R.id.apptitle2);
                holder.rightInstallButton = (Button)convertView.findViewById(R.id.appinstall2);
                holder.rightSize = (TextView)convertView.findViewById(R.id.appsize2);
                holder.rightPeople = (TextView)convertView.findViewById(R.id.apppeople2);
                holder.rightAdLayout = (ETADLayout)convertView.findViewById(R.id.relativeLayout2);
                convertView.setTag(holder);
            } else {
                holder = (DualItemHolder)convertView.getTag();
            }
            // Example: row 2 binds gameList[4] on the left and gameList[5] on the right.
            bindItem(position * columnCount,
                     holder.leftAdLayout, holder.leftIcon, holder.leftTitle, holder.leftSize, holder.leftPeople, holder.leftInstallButton);
            bindItem(position * columnCount + 1,
                     holder.rightAdLayout, holder.rightIcon, holder.rightTitle, holder.rightSize, holder.rightPeople, holder.rightInstallButton);
            return convertView;
        }

        private void bindItem(int itemPos,
                              ETADLayout adLayout, ETNetworkImageView icon, TextView title, TextView size, TextView people, Button downButton) {
            // With an odd count, the right cell of the last row falls past the end. It is made
            // INVISIBLE rather than GONE, so it keeps its space and the left cell keeps its width.
            if (itemPos < gameList.size()) {
                // Visibility is set back to VISIBLE on every bind because a recycled row may have
                // had this cell hidden.
                adLayout.setVisibility(View.VISIBLE);
                final AppAdBean appBean = gameList.get(itemPos);
                adLayout.setAdParams(appBean.id, 9, 0);
                adLayout.setTongjiInfo("", 1, 0);
                icon.loadImage(appBean.iconUrl, -1);
                title.setText(appBean.title);
                size.setText(appBean.sizeDesc);
                people.setText(appBean.peopleDesc);

                // Button state comes from the installed package: with no launch intent it shows
                // "install"; if installed with a versionCode below the bean's, it shows "upgrade";
                // otherwise it shows "open". Only "open" launches the app, and the other two start
                // a download.
                boolean isInstalled = true;
                final Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage(appBean.packageName);
                if (launchIntentForPackage == null) {
                    isInstalled = false;
                    downButton.setText(activity.getApplicationContext().getResources().getString(
                                           R.string.apps_install));
                } else {
                    try {
                        PackageInfo info = activity.getPackageManager().getPackageInfo(appBean.packageName, 0);
                        if (info.versionCode >= appBean.versionCode) {
                            downButton.setText(activity.getApplicationContext()
                                               .getResources()
                                               .getString(R.string.apps_open));
                        } else {
                            downButton.setText(activity.getApplicationContext()
                                               .getResources()
                                               .getString(R.string.apps_upgrade));
                            isInstalled = false;
                        }
                    } catch (Exception e) {
                        downButton.setText(activity.getApplicationContext()
                                           .getResources()
                                           .getString(R.string.apps_open));
                        isInstalled = true;
                        e.printStackTrace();
                    }
                }
                // A listener is set on every bind because the buttons are reused across rows and
                // must act on the current item.
                if (!isInstalled) {
                    downButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = appBean.actionUrl;
                            // The download is queued only with a network connection; offline, a
                            // toast is shown instead. The click is tracked in both cases.
                            if (HttpRequestManager.isNetworkConnected(activity)) {
                                url = url.trim();
                                DownloadMarketService.enqueueRemoteDownload(activity, appBean.id, "", appBean.title, url);
                            } else {
                                UiUtils.showToast((Context) activity, R.string.netException);
                            }
                            adLayout.trackClick();
                        }
                    });
                } else {
                    downButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(launchIntentForPackage);
                            adLayout.trackClick();
                        }
                    });
                }
            } else {
                adLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    class DualItemHolder {
        ETADLayout leftAdLayout;
        ETNetworkImageView leftIcon;
        TextView leftTitle;
        Button leftInstallButton;
        TextView leftSize;
        TextView leftPeople;
        ETADLayout rightAdLayout;
        ETNetworkImageView rightIcon;
        TextView rightTitle;
        Button rightInstallButton;
        TextView rightSize;
        TextView rightPeople;
    }


    /**
     * Builds all views at once but shows no items until loadChoiceData is called; the
     * single-thread executor is handed to the banner each time updateBanner sets its pages.
     */
    public GameCenterChoiceView(Activity activity, PeacockManager manager, ViewGroup parent) {
        this.activity = activity;
        peacockManager = manager;
        this.parentGroup = parent;
        executor = Executors.newSingleThreadExecutor();
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        rootView = inflater.inflate(R.layout.gamecenter_jingxuan_view, null);
        listView = (ListView)rootView.findViewById(R.id.listView1);

        headerView = LayoutInflater.from(activity.getApplicationContext())
                     .inflate(R.layout.adapter_header_appsandgamesview, null);
        // The header is given a height of half the screen width, so the banner area is twice as
        // wide as it is tall.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.getResources().getDisplayMetrics().widthPixels/2));
        bannerView = (BannerAppsView)headerView.findViewById(R.id.apps_banner);
        indicatorLayout = (LinearLayout)headerView.findViewById(R.id.apps_indicator);
        bannerView.showPlaceholder();
        bannerView.setADLongTime(6000L);
        bannerView.setParentViews(parentGroup, listView);
        bannerView.setIndicatorListener(new BannerAppsView.PageListener() {
            @Override
            public void onPageChanged(int pagePosition) {
                // Dots are refreshed only for a page inside bannerList. If a dot child is missing,
                // the method returns before the exposure report.
                int count = bannerList.size();
                if (pagePosition < count) {
                    for (int i = 0; i < count; i++) {
                        ImageView img = (ImageView)indicatorLayout.getChildAt(i);
                        if (img == null) {
                            return;
                        }
                        if (i == pagePosition) {
                            img.setImageResource(R.drawable.banner_point_g_sel);
                        } else {
                            img.setImageResource(R.drawable.banner_point_g_bg);
                        }
                    }
                    exposeBanner(pagePosition);
                }
            }
            @Override
            public void onPageClicked(int position) {
                if (position < bannerList.size()) {
                    final AppAdBean appBean = bannerList.get(position);
                    // Banner URLs ending in ".apk" are queued as downloads. Any other URL is first
                    // offered to UiUtils.handleUrl, and only when that returns false is it opened
                    // in WebViewActivity along with the item id.
                    String url = appBean.actionUrl.trim();
                    // An empty URL after trimming makes the click do nothing.
                    if (!TextUtils.isEmpty(url)) {
                        if (url.endsWith(".apk")) {
                            url = url.trim();
                            DownloadMarketService.enqueueRemoteDownload(activity, appBean.id, "", appBean.title, url);
                        } else {
                            boolean isHas = UiUtils.handleUrl(activity, url);
                            if (!isHas) {
                                Intent intent = new Intent();
                                intent.setClass(activity, WebViewActivity.class);
                                intent.putExtra("webUrl", url);
                                intent.putExtra("md", 9);
                                intent.putExtra("ad_item_id", appBean.id);
                                intent.putExtra("requireUserid", 0);
                                activity.startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        // Header and footer are added before any adapter is set; the handler later removes or
        // re-adds them to match the loaded data.
        listView.addHeaderView(headerView);

        footerView = new LoadingViewBottom(activity);
        footerView.setVisibility(View.VISIBLE);
        listView.addFooterView(footerView);

        listView.setOnScrollListener(scrollListener);
    }


    /**
     * Parses a first page from JSON fetched by the caller. Each layout entry is matched by its
     * "key" against bannerKey and gameListKey, and other keys are ignored. Only the game-list
     * entry supplies the paging counters. Message 0 is sent once parsing ends, as long as json is
     * non-null.
     */
    public void loadChoiceData(final JSONObject json) {
        dataLoaded = true;
        new Thread() {
            @Override
            public void run() {
                loadingMore = true;
                try {
                    if (json != null) {
                        if (json.has("data")) {
                            pendingBannerList.clear();
                            pendingGameList.clear();
                            // Both counters are reset to 0. If the game-list entry has no
                            // "total_page", 0 < 0 is false, so no further pages are requested.
                            totalPage = 0;
                            currentPage = 0;
                            JSONObject data = json.getJSONObject("data");
                            if (data.has("layout")) {
                                JSONArray layouts = data.getJSONArray("layout");
                                int size = layouts.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject layout = layouts.getJSONObject(i);
                                    if (layout.has("key")) {
                                        String key = layout.getString("key");
                                        if (key.equals(bannerKey)) {
                                            if (layout.has("ads")) {
                                                //添加首推数据
                                                JSONArray ads = layout.getJSONArray("ads");
                                                int length = ads.length();
                                                for (int j = 0; j < length; j++) {
                                                    AppAdBean appAdbean = new AppAdBean();
                                                    appAdbean.parseJson(activity, ads.getJSONObject(j));
                                                    pendingBannerList.add(appAdbean);
                                                }
                                            }
                                        } else if (key.equals(gameListKey)) {
                                            //添加推荐数据
                                            if (layout.has("ads")) {
                                                JSONArray ads = layout.getJSONArray("ads");
                                                int length = ads.length();
                                                for (int j = 0; j < length; j++) {
                                                    AppAdBean appAdbean = new AppAdBean();
                                                    appAdbean.parseJson(activity, ads.getJSONObject(j));
                                                    pendingGameList.add(appAdbean);
                                                }
                                            }
                                            if (layout.has("total_page")) {
                                                totalPage = layout.getInt("total_page");
                                            }
                                            if (layout.has("page")) {
                                                currentPage = layout.getInt("page");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The handler was created with the no-argument constructor. Message 0 is
                        // therefore handled on the thread that built this object, where the lists
                        // and views are updated.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Fetches the given page through peacockManager on a new thread and appends its game items to
     * pendingGameList; banner entries in the response are not read. The paging counters are
     * overwritten from the response, and message 1 appends the new items to the visible list.
     */
    public void loadPage(final int page) {
        new Thread() {
            @Override
            public void run() {
                loadingMore = true;
                try {
                    // The page number is sent as a decimal string, for example 2 becomes "2".
                    String data = peacockManager.getGameCenterDataByPage(gameListKey, page + "");
                    JSONObject json = new JSONObject(data);
                    if (json != null) {
                        if (json.has("data")) {
                            JSONObject jsonData = json.getJSONObject("data");
                            if (jsonData.has("layout")) {
                                JSONArray jsonLayouts = jsonData.getJSONArray("layout");
                                int size = jsonLayouts.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject layout = jsonLayouts.getJSONObject(i);
                                    if (layout.has("key")) {
                                        String key = layout.getString("key");
                                        if (key.equals(gameListKey)) {
                                            //添加列表数据
                                            if (layout.has("ads")) {
                                                JSONArray ads = layout.getJSONArray("ads");
                                                int length = ads.length();
                                                for (int j = 0; j < length; j++) {
                                                    AppAdBean appAdbean = new AppAdBean();
                                                    appAdbean.parseJson(activity, ads.getJSONObject(j));
                                                    pendingGameList.add(appAdbean);
                                                }
                                            }
                                            if (layout.has("total_page")) {
                                                totalPage = layout.getInt("total_page");
                                            }
                                            if (layout.has("page")) {
                                                currentPage = layout.getInt("page");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // If the fetch or parse throws, this message isn't sent; the catch
                        // clears loadingMore so the next scroll to the footer asks again.
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingMore = false;
                }
            }
        }.start();
    }

    /**
     * Message codes for the handler: 0 applies a full first load, 1 appends a further page and 2
     * reports exposure of the list.
     */
    private final int initialMode = 0;
    private final int alternateMode = 1;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Replaces gameList, keeps the header only while there are banners and sets a fresh
            // adapter over the new rows. It then keeps the footer only while more pages remain.
            case initialMode:
                updateBanner();
                gameList.clear();
                gameList.addAll(pendingGameList);
                pendingGameList.clear();
                int headerCount = listView.getHeaderViewsCount();
                if (bannerList.size() > 0) {
                    if (headerCount < 1) {
                        listView.addHeaderView(headerView);
                    }
                } else {
                    if (headerCount > 0) {
                        listView.removeHeaderView(headerView);
                    }
                }
                adapter = new DualItemAdapter();
                listView.setAdapter(adapter);
                // Example: currentPage 1 and totalPage 3 keep the loading footer; at page 3 of 3
                // it is removed, so nothing shows below the last row.
                if (currentPage < totalPage) {
                    if (listView.getFooterViewsCount() < 1) {
                        listView.addFooterView(footerView);
                    }
                } else {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                }
                // Exposure is reported 300 ms after the new adapter is set, so the new rows have
                // been laid out by the time they are checked.
                handler.sendEmptyMessageDelayed(2, 300);
                loadingMore = false;
                break;
            case alternateMode:
                // Appends rather than replaces. The scroll listener calls loadPage only once an
                // adapter exists, so adapter is set when this runs from that path.
                gameList.addAll(pendingGameList);
                pendingGameList.clear();
                adapter.notifyDataSetChanged();
                if (currentPage < totalPage) {
                    if (listView.getFooterViewsCount() < 1) {
                        listView.addFooterView(footerView);
                    }
                } else {
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                }
                // Cleared only after the footer is updated, so the next idle scroll sees the new
                // paging state.
                loadingMore = false;
                break;
            case 2:
                exposeView(listView);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Moves pending banners into bannerList and rebuilds the dot indicator, one dot per banner
     * with the first selected. A single banner gets no dots, and the indicator is hidden when that
     * banner has no title. With zero banners the indicator stays visible but empty.
     */
    public void updateBanner() {
        bannerList.addAll(pendingBannerList);
        pendingBannerList.clear();
        bannerView.setBanners(bannerList, executor);
        indicatorLayout.setVisibility(View.VISIBLE);
        final int count = bannerList.size();
        indicatorLayout.removeAllViews();
        if (count == 1) {
            if (TextUtils.isEmpty(bannerList.get(0).title)) {
                indicatorLayout.setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(activity);
                if (i == 0) {
                    imageView.setImageResource(R.drawable.banner_point_g_sel);
                } else {
                    imageView.setImageResource(R.drawable.banner_point_g_bg);
                }
                imageView.setPadding(2, 0, 2, 0);
                indicatorLayout.addView(imageView);
            }
        }
    }

    /**
     * Gates banner exposure so that page changes while the screen is paused are not reported.
     */
    private boolean resumed = true;
    public void onResume() {
        resumed = true;
        if (bannerView != null) {
            bannerView.startAutoScroll();
        }
        // Rebinding rows recomputes each button's install, upgrade or open state, so it reflects
        // apps installed or updated while away.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
        resumed = false;
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
        exposureMap.clear();
        if (peacockManager != null) {
            peacockManager.onPause();
        }
    }

    /**
     * True when the first visible position is 0 (the header, when banners exist), when listView is
     * null or when the activity is finishing.
     */
    private boolean isListAtTop() {
        if (activity.isFinishing() || listView == null || (listView != null && listView.getFirstVisiblePosition() == 0)) {
            return true;
        }
        return false;
    }

    private HashMap<Integer, Boolean> exposureMap = new HashMap<>();
    /**
     * Reports a banner page only when it is inside bannerList, the screen is resumed, the list is
     * at the top and the host activity's current page is 0.
     */
    private void exposeBanner(int position) {
        if (bannerList != null && position < bannerList.size() && resumed && isListAtTop()) {
            int val = ((AppsAndGameActivity)activity).getCurrentPage();
            if (val == 0) {
                ViewGroup group = (ViewGroup)bannerView.getChildAt(position);
                exposeView(group);
            }
        }
    }

    public void refreshList() {
        if (adapter != null) {
            exposureMap.clear();
            adapter.notifyDataSetChanged();
        }
    }

    // Reports exposure for children visible between the top bars and the screen bottom
    private void exposeView(final ViewGroup group) {
        // The top cutoff is the status bar height plus 48 dp. For example, a 72 px status bar at
        // density 3 gives 72 + 144 = 216 px, and the bottom cutoff is AppPaths.screenHeight.
        ExposureUtils.reportExposure(group, UiUtils.getStatusBarHeight(activity) + UiUtils.dipToPx(activity, 48.0F), AppPaths.screenHeight);
    }
}
