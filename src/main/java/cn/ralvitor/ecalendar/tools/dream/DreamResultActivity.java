/*
 * Shows the interpretation of one dream entry, chosen by the "secondId" intent extra, read from a
 * dream database that is downloaded to the device, and manages getting or updating that database.
 * When a stored database version above zero exists and the database file is present, the content
 * is shown at once, the entry is loaded on a worker thread, and a background request checks for a
 * newer package. Otherwise a loading screen appears and the package is fetched: directly on Wi-Fi,
 * or after a confirmation dialog on other networks. downloadData fetches the package info and
 * downloadPackage enqueues the file, whose completion stores the new version and reloads the
 * entry. Worker results and scroll checks reach the UI through the weak handler and
 * handlerMessage, and the share and publish actions reuse the name, type and content fields filled
 * by the query.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.net.DreamDownLoadInfoBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.manager.DreamDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.bean.ShareInfo;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.eloader.image.ETImageView;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jallalor.mobi.market.download.DownloadMarketService;
import jallalor.mobi.market.download.DownloadTask;

public class DreamResultActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
    private LinearLayout shareLayout, bottomLayout, loadingLayout;
    private TextView aboutText, resultText, reloadButton, titleText;
    private RelativeLayout rootLayout;
    private ETIconButtonTextView backButton, shareButton;
    private Activity activity;
    private ETScrollView scrollView;
    private ShareDialog shareDialog;
    private ImageView loadingImage;
    private TextView loadingText;
    private LinearLayout loadFailedLayout;
    /**
     * Entry type read from database column 2. Type 12 changes the title and about texts in
     * handlerMessage, and types 11 and 12 change the default publish text in onClick.
     */
    private int resultType;
    private String resultContent;
    private int secondId;
    private String secondName = "";
    private int isNeedShare = 0;//是否需要即时分享,0：不分享，1，分享
    private Executor executor;
    private RecentDreamRequest statReporter;
    private PeacockManager peacockManager;

    /**
     * In modeInit there is no usable local database, so errors switch to the failed screen. In
     * modeUpdate the content is already shown while a newer package is looked for.
     */
    private final int modeInit = 0;
    private final int modeUpdate = 1;
    private int downloadMode;
    private ETADLayout adLayout;
    private ETNetworkImageView adCover;
    private TextView adTitle;
    private TextView adDesc;
    private TextView adLookButton;
    /**
     * First item of the "jiemeng_circle" ad list. When it is set, its actionUrl and title go to
     * the publish screen as the circle extras.
     */
    private AdDex24Bean circleInfo;

    private final String shareImageUrl = "http://static.dreamapp.example/apps/zhwnl/imgs/dreamshare.png";

    /**
     * Zero means no scroll check is pending. A nonzero value is the scroll position sampled on the
     * previous check.
     */
    private int lastScrollY = 0;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);

    private final int msgUpdateText = 100;

    private final int msgCheckScroll = 200;

    private boolean firstResume = true;

    private DreamDownloadRequest downloader;
    /**
     * Passed to the download request. The success handler then reads data.version_id from it, and
     * downloadPackage reads data.url.
     */
    private DreamDownLoadInfoBean downloadInfo = new DreamDownLoadInfoBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dream_second);
        activity = this;
        // A missing extra gives id 0.
        secondId = getIntent().getIntExtra("secondId", 0);
        // This can be null when the extra is missing, which is why initViews checks it with
        // TextUtils.isEmpty before using it.
        secondName = getIntent().getStringExtra("secondName");
        isNeedShare = getIntent().getIntExtra("is_need_share", 0);
        // A cached pool, so each loadDreamData call gets a worker thread without waiting for an
        // earlier query.
        executor = Executors.newCachedThreadPool();
        initViews();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.ll_dreamsecond_root);
        setTheme(rootLayout);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ETIconButtonTextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        shareButton = (ETIconButtonTextView) findViewById(R.id.tv_share);
        shareButton.setOnClickListener(this);
        scrollView = (ETScrollView) findViewById(R.id.sv_dream);
        // A check starts only when none is pending (lastScrollY is 0) and the vertical position
        // actually changed. handlerMessage then polls until scrolling stops.
        scrollView.setScrollViewListener(new ETScrollView.ScrollListener() {
            @Override
            public void onScrollChanged4(int l, int t, int oldl, int oldt) {
                if (lastScrollY == 0 && t != oldt) {
                    handler.sendEmptyMessage(msgCheckScroll);
                }
            }
        });

        adLayout = (ETADLayout) findViewById(R.id.et_ad);
        adCover = (ETNetworkImageView) findViewById(R.id.iv_ad_cover);
        adCover.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        adTitle = (TextView) findViewById(R.id.tv_ad_title);
        adDesc = (TextView) findViewById(R.id.tv_ad_desc);
        adLookButton = (TextView) findViewById(R.id.tv_ad_look);
        adLookButton.setTextColor(AppPaths.COLOR_PRIMARY);
        UiUtils.applyAdButtonStyle(adLookButton);
        // Stays hidden unless showAd finds an ad item.
        adLayout.setVisibility(View.GONE);

        aboutText = (TextView) findViewById(R.id.tv_about);
        // Caps the about text at the screen width minus 80dp.
        aboutText.setMaxWidth(AppPaths.screenWidth - UiUtils.dipToPx(this, 80));
        resultText = (TextView) findViewById(R.id.tv_dream_result);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        loadFailedLayout = (LinearLayout) findViewById(R.id.ll_load_failed);
        reloadButton = (TextView) findViewById(R.id.tv_reload);
        UiUtils.applyButtonStyle(reloadButton);
        reloadButton.setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        DreamButtonView buttonView = new DreamButtonView(this);
        shareLayout.addView(buttonView.getRootView());
        shareDreamText = (TextView) findViewById(R.id.tv_share_dream);
        // With isNeedShare 1 this button publishes the current entry; otherwise it opens
        // DreamActivity.
        shareDreamText.setText(isNeedShare == 1 ? R.string.share_dream_think : R.string.look_my_dream);
        shareDreamText.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        if (!TextUtils.isEmpty(secondName)) {
            aboutText.setText(String.format(getString(R.string.dream_about_), secondName));
            titleText.setText(secondName);
        }

        // In this branch showAd must run before loadCircleInfo, because showAd sets
        // peacockManager, which loadCircleInfo reads. downloadData(false) only checks whether a
        // newer package exists.
        if (skinHelper.getDreamDatabaseVercode() > 0 && DreamDatabase.databaseExists()) {
            //数据库升级
            downloadMode = modeUpdate;
            showContent();
            loadDreamData(secondId);
            showAd();
            loadCircleInfo();
            downloadData(false);
        } else {
            //资源初始化
            downloadMode = modeInit;
            // downloadMode has just been set, and showLoading picks its message from it.
            showLoading();
            // With no network a toast is shown and the failed screen appears. On Wi-Fi the package
            // info is requested at once. On any other connection the user confirms first through
            // showUpdateDialog.
            if (HttpRequestManager.isNetworkConnected(activity)) {
                if (HttpRequestManager.isWifiConnected(activity)) {
                    downloadData(true);
                } else {
                    showUpdateDialog();
                }
            } else {
                UiUtils.showToast(activity, getString(R.string.netException));
                showLoadFailed();
            }
        }

        // Runs in both branches, whether or not the database is present.
        scheduleStat();

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(shareButton, this);
        UiUtils.applyTitleTheme(titleText, this);
    }

    private TextView shareDreamText;

    /**
     * Creates the reporter and, 1000 ms later, uploads the current secondId through the handler's
     * delayed post.
     */
    private void scheduleStat() {
        statReporter = new RecentDreamRequest();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                statReporter.uploadDream(DreamResultActivity.this, secondId);
            }
        }, 1000);
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case msgUpdateText:
                resultText.setText(resultContent);

                if (resultType != 12) {
                    aboutText.setText(String.format(getString(R.string.dream_about_), secondName));
                    titleText.setText(secondName);
                } else {
                    aboutText.setText(secondName);
                    titleText.setText("梦的百科");
                }
                break;
            case msgCheckScroll:
                // If the position equals the last sample, scrolling has stopped: the check ends
                // and the ad view is rechecked. Example: the user scrolls to 300, so the check
                // stores 300 and retries after 500 ms; the next check reads 300 again, resets the
                // value to 0 and calls updateAdLayout. A scroll ending at 0 ends on the first
                // check.
                int scrollY = scrollView.getScrollY();
                if (scrollY == lastScrollY) {
                    lastScrollY = 0;
                    updateAdLayout();
                } else {
                    lastScrollY = scrollY;
                    handler.sendEmptyMessageDelayed(msgCheckScroll, 500);
                }
                break;
        }
    }

    /**
     * 分享链接
     */
    public String getShareUrl() {
        // Builds the share link from secondId alone.
        return "http://yun.dreamapp.example/jiemeng/main.html?id=" + secondId;
    }

    /**
     * 得到详细的数据
     */
    public void loadDreamData(final int id) {
        // Runs on the executor. Columns 1, 2 and 3 give the name, type and content, and the views
        // are updated only through msgUpdateText on the handler. When no row matches, no message
        // is sent and the earlier texts stay. The cursor is closed in both cases.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = DreamDatabase.getInstance(DreamResultActivity.this).queryById(id);
                if (cursor != null && cursor.moveToFirst()) {
                    secondName = cursor.getString(1);
                    resultType = cursor.getInt(2);
                    resultContent = cursor.getString(3);
                    handler.sendEmptyMessage(msgUpdateText);
                }
                if (cursor != null) cursor.close();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == shareButton) {
            // Created on the first share click and reused afterwards.
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this);
                shareDialog.setShareEventParams("share", -15321, 2);
            }
            // A null content (entry not loaded yet) is replaced by an empty string before it is
            // passed to the share text.
            if (resultContent == null) {
                resultContent = "";
            }
            shareDialog.shareText(getString(R.string.mr_zhou_by_zhwnl), resultContent, shareImageUrl, getShareUrl());
            shareDialog.setShareDescription(getString(R.string.mr_zhou_by_zhwnl));
            shareDialog.show();
        } else if (v == shareDreamText) {
            // The publish path needs the entry content to have loaded; until then the click does
            // nothing. The default text uses tips[3] for type 11, a fixed string for type 12, and
            // a random tip formatted with the name for any other type.
            if (isNeedShare == 1) {
                //进入详细后点击进行发布,需要即时分享,所以可以获取当前具体内容
                if (!TextUtils.isEmpty(resultContent)) {
                    String[] tips = getResources().getStringArray(R.array.dream_share_tips);
                    String content = resultType == 11 ?
                            String.format(tips[3], secondName) :
                            (resultType == 12 ?
                                    (getString(R.string.knowledge_about_dream)) :
                                    String.format(tips[new Random().nextInt(tips.length)], secondName));
                    ShareInfo info = new ShareInfo();
                    info.title = aboutText.getText().toString();
                    // The description takes at most the first 30 characters, then removes no-break
                    // spaces, ideographic spaces and newlines and trims. Example: a 100-character
                    // text whose first 30 characters hold two newlines yields 28 characters or
                    // fewer.
                    info.description = resultContent.substring(0, Math.min(30, resultContent.length()));
                    info.description = info.description.replace("\u00a0", "").replace("\u3000", "").replace("\n", "").trim();
                    info.imageUrl = shareImageUrl;
                    // The in-app link points back to this entry through secondId.
                    info.link = "zhwnl://tools/dream?parentid=" + secondId;
                    Intent intent = new Intent(this, LifePublishActivity.class);
                    intent.putExtra("flag", 0);
                    intent.putExtra("innerShareType", 1);
                    intent.putExtra("shareJson", info.toJson() + "");
                    intent.putExtra("defaultShareContent", content);
                    if (circleInfo != null) {
                        intent.putExtra("circle_id", circleInfo.actionUrl);
                        intent.putExtra("circle_name", circleInfo.title);
                    }
                    startActivity(intent);
                    PeacockEventLogger.logEvent("click", -15322, 2, 0, "", "");
                }
            } else {
                // Without the share flag, the button opens DreamActivity instead.
                startActivity(new Intent(this, DreamActivity.class));
                PeacockEventLogger.logEvent("click", -15323, 2, 0, "", "");
            }
        } else if (v == reloadButton) {
            // When the package URL is already known from an earlier info request, only the file
            // download is retried. Otherwise the info is requested again.
            if (!TextUtils.isEmpty(downloadInfo.data.url)) {
                //直接下载
                downloadPackage();
            } else {
                //显示下载数据包
                showLoading();
                downloadData(true);
            }
        }
    }

    private void showAd() {
        // peacockManager is set here, and loadCircleInfo relies on it.
        peacockManager = PeacockManager.getInstance(this, AppPaths.EXIT_PAGE_DIR);
        // Only the first item of the "jiemeng" list at position 54 is shown.
        final ActionList list = ActionList.parseList(peacockManager.getCommonADJSONData(this, 54, "jiemeng"), skinHelper);
        if (list != null && list.items.size() > 0) {
            final AdDex24Bean bean = list.items.get(0);
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setAdParams(bean.id, 2, bean.isAnchor);
            adLayout.setAdPosition("", "-3.3", "");
            adCover.loadImage(bean.iconUrl, R.drawable.blank);
            adTitle.setText(bean.title);
            adDesc.setText(bean.desc);
            adLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //检查点击事件的有效性
                    if (!TextUtils.isEmpty(bean.actionUrl)) {
                        if (!UiUtils.handleUrl(activity, bean.actionUrl)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("webUrl", bean.actionUrl);
                            intent.putExtra("webTitle", bean.title);
                            activity.startActivity(intent);
                        }
                        adLayout.trackClick();
                    }
                }
            });
            adLookButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //检查点击事件的有效性
                    if (!TextUtils.isEmpty(bean.actionUrl)) {
                        if (!UiUtils.handleUrl(activity, bean.actionUrl)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("webUrl", bean.actionUrl);
                            intent.putExtra("webTitle", bean.title);
                            activity.startActivity(intent);
                        }
                        adLayout.trackClick();
                    }
                }
            });

            // Checks the ad's view tracking right after it is filled in, without waiting for a
            // scroll or resume.
            updateAdLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -1532, 2, 0, "", "");
        // The first resume is skipped, since initViews already ran showAd, which ends with
        // updateAdLayout. Later resumes recheck the ad.
        if (firstResume) {
            firstResume = false;
        } else {
            updateAdLayout();
        }
    }

    private void updateAdLayout() {
        // Passes the content top minus 46dp and the screen height minus 50dp to checkAndTrackView.
        int scrollViewWidth = UiUtils.getContentTop(activity) - UiUtils.dipToPx(activity, 46 + 0);
        int scrollViewHeight = AppPaths.screenHeight - UiUtils.dipToPx(activity, 50);
        adLayout.checkAndTrackView(scrollViewWidth, scrollViewHeight);
    }

    private void loadCircleInfo() {
        // Reads peacockManager, which must already be set. Both callers call showAd first.
        ActionList list = ActionList.parseList(peacockManager.getCommonADJSONData(this, 54, "jiemeng_circle"), skinHelper);
        if (list != null && list.items.size() > 0) {
            circleInfo = list.items.get(0);
        }
    }

    private void downloadData(final boolean downloadDirectly) {
        // The request and its listener are built once. The listener therefore keeps the
        // downloadDirectly value from the first call, and later calls only issue a new request.
        if (downloader == null) {
            downloader = new DreamDownloadRequest(downloadInfo);
            downloader.setCallback(new ApiCallbacks.LoadListener() {
                @Override
                public void onStart(Object tag) {
                }

                @Override
                public void onSuccess(Object tag) {
                    if (!activity.isFinishing()) {
                        // A check-only request in update mode opens the dialog only when the
                        // server version is newer. Example: stored 3 and server 4 shows it; 3 and
                        // 3 shows nothing. Every other case goes straight to the package download.
                        if (downloadMode == modeUpdate && !downloadDirectly) {
                            //判断是否有更新，是否再次显示更新对话框
                            int dataVersion = skinHelper.getDreamDatabaseVercode();
                            if (downloadInfo.data.version_id > dataVersion) {
                                showUpdateDialog();
                            }
                        } else {
                            downloadPackage();
                        }
                    }
                }

                @Override
                public void onError(Object tag) {
                    if (!activity.isFinishing()) {
                        // In update mode the current content stays on screen and the error is not
                        // shown.
                        if (downloadMode == modeInit) {
                            UiUtils.showToast(activity, getString(R.string.download_failed));
                            showLoadFailed();
                        }
                    }
                }

                @Override
                public void onCancel(Object tag) {
                }

                @Override
                public void onFinish(Object tag) {
                }
            });
        }
        downloader.requestDownload(this);
    }

    private void showUpdateDialog() {
        NoticeDialog dialog = new NoticeDialog(activity);
        // The title, message and positive label all depend on downloadMode.
        dialog.setTitleText(downloadMode == modeInit ? getString(R.string.load_dream_data_package) : getString(R.string.data_package_update));
        dialog.setMessageText(downloadMode == modeInit ? getString(R.string.dream_using_4g_tips) : getString(R.string.dream_update_tips));
        dialog.setPositiveButton(downloadMode == modeInit ? getString(R.string.manager_continue) : getString(R.string.str_user_center_update), new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In init mode the package info is requested again. In update mode the info is
                // already loaded, so the file download starts directly.
                if (downloadMode == modeInit) {
                    //再次下载数据包
                    downloadData(true);
                } else {
                    //直接下载数据包
                    downloadPackage();
                }
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.stop), new OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果为本地无数据显示加载失败提示
                if (downloadMode == modeInit) {
                    showLoadFailed();
                }
            }
        });
        dialog.show();
    }

    private void downloadPackage() {
        // The loading screen is shown first, using the current mode's message.
        showLoading();
        File file = new File(AppPaths.DREAM_DIR);
        if (!file.exists()) {
            // mkdir creates only the last directory of DREAM_DIR.
            file.mkdir();
        }
        // The callback is set on the service statically, and it refers to this activity.
        DownloadMarketService.setDownloadCallback(new DownloadMarketService.DownloadCallback() {
            @Override
            public void onTaskUpdated(DownloadTask task) {
            }

            @Override
            public void onTaskCompleted(String filePath, String packageName) {
                // The new version is stored before the finishing check, so it is saved even if the
                // activity is closing.
                skinHelper.setDreamDatabaseVercode(downloadInfo.data.version_id);
                if (!activity.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(activity, getString(R.string.download_success));
                            showContent();
                            loadDreamData(secondId);
                            // The ad and circle info are loaded only in init mode, since update
                            // mode loaded them in initViews.
                            if (downloadMode == modeInit) {
                                showAd();
                                loadCircleInfo();
                            }
                        }
                    });
                }
            }

            @Override
            public void onTaskRemoved(String filePath) {
                // A removed download switches to the failed screen, where the reload button can
                // try again with the known URL.
                if (!activity.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showToast(activity, getString(R.string.netException));
                            showLoadFailed();
                        }
                    });
                }
            }

            @Override
            public void onTaskFailed(String filePath) {
            }
        });
        // Enqueues the package URL from downloadInfo into DREAM_DIR.
        DownloadMarketService.enqueueFileDownload(activity, getString(R.string.icon4), true, AppPaths.DREAM_DIR, downloadInfo.data.url, "", true);
    }

    private void showLoading() {
        scrollView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        // The message depends on downloadMode, so the mode must be set before this is called.
        loadingText.setText(downloadMode == modeInit ? getString(R.string.first_down_tips) : getString(R.string.update_download_tips));
        loadFailedLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        scrollView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
        loadFailedLayout.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        scrollView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    private void startLoadingAnimation() {
        // Turns 3600 degrees in 10 s, one turn per second at a linear rate. A repeat count of 10
        // gives 11 runs, about 110 s in all.
        RotateAnimation rotate = new RotateAnimation(0, 360 * 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(10 * 1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(10);
        loadingImage.startAnimation(rotate);
    }

    private void stopLoadingAnimation() {
        // Cancels only the animation that is currently running, if there is one.
        Animation anim = loadingImage.getAnimation();
        if (anim != null) {
            anim.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dream database when the activity is destroyed.
        DreamDatabase.getInstance(activity).close();
    }
}
