/*
 * Shows one recommended app from the JSON passed in the "AppsGamesData" extra: title, size,
 * descriptions, icon and a horizontal strip of screenshots loaded in the background. It compares
 * the installed versionCode with the advertised one to choose the install, upgrade or open label
 * and the needsInstall flag. Tapping the button either queues a download through
 * DownloadMarketService or launches the app. A static download callback, filtered by this screen's
 * URL, updates the progress. When the download completes, the callback swaps the button's listener
 * to one that installs or opens the app. onDestroy clears the callback, stops the image loader and
 * recycles the screenshot bitmaps.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AppAdBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.manager.AsyncImageLoader;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jallalor.mobi.market.download.DownloadDatabase;
import jallalor.mobi.market.download.DownloadMarketService;
import jallalor.mobi.market.download.DownloadTask;
import jallalor.mobi.market.download.TaskQueue;

public class AppsGamesDetailActivity extends EFragmentActivity implements View.OnClickListener {
    private RelativeLayout rootLayout;// 整个界面的布局
    private TextView titleView, nameView, sizeView, shortDescView, descView, installProgressText;
    private ProgressBar installProgressBar;
    private AppAdBean appInfo = new AppAdBean();
    private ETNetworkImageView iconView;
    private LinearLayout screenshotsLayout;
    private ImageView[] screenshots;
    /**
     * Keeps each screenshot bitmap tied to its view so that recycleBitmaps can free them all in
     * onDestroy.
     */
    private HashMap<ImageView, Bitmap> bitmapCache;
    /**
     * Maps each screenshot URL to its slot in screenshots, so the loader callback knows which view
     * to fill. If a URL appears twice, only the later slot is kept.
     */
    private HashMap<String, Integer> urlIndexMap;
    private ETIconButtonTextView backButton;
    private RelativeLayout installLayout;
    private AsyncImageLoader imageLoader;
    /**
     * The fixed strip height in pixels, 240 dp converted; screenshot widths are scaled from it.
     */
    private int imageHeight;
    private Intent launchIntent;
    /**
     * True means the button downloads the app; false means it opens the installed app through
     * launchIntent.
     */
    private boolean needsInstall = true;

    /**
     * downloadUrl is the trimmed link used to match download events. apkPath and downloadKey are
     * filled only when that download completes.
     */
    private String downloadUrl = "", apkPath = "", downloadKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmapCache = new HashMap<ImageView, Bitmap>();
        urlIndexMap = new HashMap<String, Integer>();
        setContentView(R.layout.activity_appsgamesdetail);
        imageHeight = UiUtils.dipToPx(getApplicationContext(), 240);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The callback is a static slot on the service, so it is cleared here to stop it from
        // calling into this finished screen.
        DownloadMarketService.setDownloadCallback(null);
        imageLoader.shutdownExecutor();
        recycleBitmaps();
        super.onDestroy();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.appsgamesRootLayout);
        setTheme(rootLayout);

        titleView = (TextView) findViewById(R.id.apptitle);
        nameView = (TextView) findViewById(R.id.appname);
        sizeView = (TextView) findViewById(R.id.appsize);
        shortDescView = (TextView) findViewById(R.id.appShortDesc);
        descView = (TextView) findViewById(R.id.appdesc);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        installLayout = (RelativeLayout) findViewById(R.id.layout_appinstall);
        installLayout.setOnClickListener(this);
        installProgressBar = (ProgressBar) findViewById(R.id.install_progressBar);
        installProgressText = (TextView) findViewById(R.id.install_progress);
        iconView = (ETNetworkImageView) findViewById(R.id.appicon);

        appInfo.fromJson(getIntent().getStringExtra("AppsGamesData"));
        downloadUrl = appInfo.downloadUrl.trim();
        titleView.setText(appInfo.title);
        nameView.setText(appInfo.title);
        sizeView.setText(appInfo.size);
        if (TextUtils.isEmpty(appInfo.shortDesc)) {
            shortDescView.setVisibility(View.GONE);
        } else {
            shortDescView.setVisibility(View.VISIBLE);
            shortDescView.setText(appInfo.shortDesc);
        }
        descView.setText(appInfo.description);
        iconView.loadImage(appInfo.iconUrl, -1);
        screenshotsLayout = (LinearLayout) findViewById(R.id.appscrollimages);
        imageLoader = new AsyncImageLoader(getApplicationContext());

        try {
            screenshotsLayout.setVisibility(View.VISIBLE);
            // Splitting a string with no commas gives one entry, so an empty list still creates
            // one placeholder view. Any exception while building the strip is logged, and the rest
            // of setup continues.
            final String urls[] = appInfo.imageUrls.split(",");
            int dirNum = urls.length;
            screenshots = new ImageView[dirNum];
            for (int i = 0; i < dirNum; i++) {
                screenshots[i] = new ImageView(this);
                screenshots[i].setImageResource(R.drawable.note_pic_loading);
                // The index is recorded before the load starts so the callback can find the slot
                // when the bitmap arrives.
                urlIndexMap.put(urls[i], i);
                imageLoader.loadBitmap(urls[i], imageCallback);
                screenshots[i].setScaleType(ImageView.ScaleType.FIT_XY);
                screenshotsLayout.addView(screenshots[i]);

                final int position = i;
                screenshots[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppsGamesDetailActivity.this, ImageViewer.class);
                        // Passes every URL plus the tapped index, so the viewer can open at that
                        // screenshot and page through the rest.
                        intent.putExtra("pic_paths", urls);
                        intent.putExtra("downloaderDir", AppPaths.TEMP_DIR);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null launch intent means the package is not installed, so the button offers an
        // install.
        launchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
        if (null == launchIntent) {
            installProgressText.setText(getApplicationContext().getResources().getString(R.string.apps_install));
            needsInstall = true;
        } else {
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(appInfo.packageName, 0);
                // For example, installed version 5 against advertised "7" gives the upgrade label.
                // Installed 7 against "7" gives the open label and needsInstall set to false.
                if (pi.versionCode < Integer.valueOf(appInfo.versionCode)) {
                    installProgressText.setText(getApplicationContext().getResources().getString(R.string.apps_upgrade));
                    needsInstall = true;
                } else {
                    installProgressText.setText(getApplicationContext().getResources().getString(R.string.apps_open));
                    needsInstall = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                installProgressText.setText(getApplicationContext().getResources().getString(R.string.apps_open));
                needsInstall = false;
                e.printStackTrace();
            } catch (NumberFormatException e) {
                installProgressText.setText(getApplicationContext().getResources().getString(R.string.apps_open));
                needsInstall = false;
                UiUtils.log("e", "NumberFormatException", "AppsGamesDetailActivity App: " + appInfo.title + ", vercode: " + appInfo.versionCode);
            }
        }

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(titleView, this);

        // Registered last, after downloadUrl is known, because every event is matched against it.
        DownloadMarketService.setDownloadCallback(downloadListener);
    }

    AsyncImageLoader.BitmapCallback imageCallback = new AsyncImageLoader.BitmapCallback() {
        @Override
        public void onLoaded(Bitmap bitmap, String url) {
            if (bitmap != null) {
                // The URL must already be a key in urlIndexMap; each loaded URL was put there in
                // initViews before its load started.
                int index = urlIndexMap.get(url);
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                bitmapCache.put(screenshots[index], bitmap);
                screenshots[index].setImageBitmap(bitmapCache.get(screenshots[index]));
                // Keeps the aspect ratio at the fixed height. For example, if imageHeight is 480
                // px and the bitmap is 320x640, the width is 480*320/640 = 240 px.
                int displayWidth = imageHeight * bitmapWidth / bitmapHeight;
                UiUtils.logDebug("AppsGamesDetailActivity", "bitmapWidth:" + bitmapWidth + ",bitmapHeight:" + bitmapHeight + ",displayWidth:" + displayWidth);
                LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(displayWidth, LinearLayout.LayoutParams.FILL_PARENT);
                Params.leftMargin = UiUtils.dipToPx(getApplicationContext(), 4);
                Params.rightMargin = UiUtils.dipToPx(getApplicationContext(), 4);
                screenshots[index].setLayoutParams(Params);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.layout_appinstall:
            if (needsInstall) {
                if (HttpRequestManager.isNetworkConnected(getApplicationContext())) {
                    // Uses the text after the last "/" as the file name, so ".../files/app.apk"
                    // becomes "app.apk". With no "/", lastIndexOf gives -1 and the whole URL is
                    // used.
                    String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                    DownloadMarketService.enqueueDownload(getApplicationContext(), fileName, false, "", downloadUrl, "");
                } else {
                    UiUtils.showToast(this, R.string.netException);
                }
            } else {
                // Reached only when the app was installed and up to date as checked in initViews.
                startActivity(launchIntent);
            }
            break;
        default:
            break;
        }
    }

    DownloadMarketService.DownloadCallback downloadListener = new DownloadMarketService.DownloadCallback() {

        @Override
        public void onTaskUpdated(DownloadTask task) {

            // Events are also delivered for other apps' downloads, so each handler first checks
            // that the screen is still live and that the URL is this app's.
            if (isAlive && !isFinishing() && downloadUrl.equals(task.netUrl)) {
                if (task.state == 1) {
                    // State 1 shows a percentage. For example, 250 of 1000 gives 25, and any value
                    // below 1 is shown as 1% so the bar shows movement.
                    double percentDouble = task.downloadedSize * 100 / task.totalSize;
                    int percent = percentDouble < 1 ? 1 : (int) percentDouble;
                    installProgressText.setText(percent + "%");
                    installProgressBar.setProgress(percent);
                } else if (task.state == 2) {
                    installProgressText.setText("下载完成");
                    installProgressBar.setProgress(100);
                } else if (task.state == 404) {
                    installProgressText.setText("下载失败");
                    installProgressBar.setProgress(0);
                }
            }
        }

        @Override
        public void onTaskCompleted(String savePath, String downloadUrl) {
            if (isAlive && !isFinishing() && AppsGamesDetailActivity.this.downloadUrl.equals(downloadUrl)) {
                installProgressText.setText("下载完成");
                installProgressBar.setProgress(100);
                apkPath = savePath;
                downloadKey = downloadUrl;
                // Later taps install the saved file or open the app instead of queuing another
                // download.
                installLayout.setOnClickListener(launchClickListener);
            }
        }

        @Override
        public void onTaskRemoved(String downloadUrl) {
            if (isAlive && !isFinishing() && AppsGamesDetailActivity.this.downloadUrl.equals(downloadUrl)) {
                installProgressText.setText("下载失败");
                installProgressBar.setProgress(0);
            }
        }

        @Override
        public void onTaskFailed(String downloadUrl) {
            if (isAlive && !isFinishing() && AppsGamesDetailActivity.this.downloadUrl.equals(downloadUrl)) {
                installProgressText.setText("重新安装");
                installProgressBar.setProgress(0);
            }
        }
    };

    private View.OnClickListener launchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the launch intent again at tap time, because the app may have been installed
            // since the screen opened.
            launchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
            if (null == launchIntent) {
                installApk(apkPath, downloadKey);
            } else {
                startActivity(launchIntent);
            }
        }
    };

    /**
     * Does nothing unless the path ends in ".apk", ignoring case. It then asks the system
     * installer to open the file in a new task. After that it records the download with its
     * package name, task name, icon URL and current time, but only if the archive can be parsed.
     */
    private void installApk(String installPath, String downloadKey) {
        if (installPath.toLowerCase().endsWith(".apk")) {
            Uri uri = Uri.fromFile(new File(installPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);

            PackageInfo packageInfo = getPackageManager().getPackageArchiveInfo(installPath, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                DownloadDatabase db = DownloadDatabase.getInstance(this);
                DownloadTask downloadTask = TaskQueue.getTask(downloadKey);
                db.saveDownload(downloadKey, packageInfo.packageName, downloadTask.name, downloadTask.iconUrl, System.currentTimeMillis(), 0L);
            }
        }
    }

    private void recycleBitmaps() {
        // Skips bitmaps that are already recycled, then clears the map so nothing refers to the
        // freed bitmaps.
        for (Map.Entry<ImageView, Bitmap> entry : bitmapCache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
    }
}
