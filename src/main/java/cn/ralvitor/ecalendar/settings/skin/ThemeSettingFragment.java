/*
 * Shows the skin settings screen: two layout-style options, a grid of preset themes built from
 * resource arrays, and a grid of server skins that can be downloaded, updated, applied or deleted.
 * onCreate inflates the view once and loads the presets, then the last cached server reply, then
 * starts a background fetch. Every result reaches the UI as a handler message that rebuilds the
 * grids. Applying a skin writes its key and colors to CalendarSettings, copies the resulting
 * colors into the static AppPaths fields, sets MainActivity.themeChanged and notifies the
 * SkinChangeListener. A download is tracked in pendingSkins from enqueue until its service
 * callback.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.bean.SkinThemeBean;
import cn.ralvitor.ecalendar.bean.SkinThemeBean.DownloadStatus;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.device.AppInfo;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.FileHelper;
import cn.ralvitor.ecalendar.manager.HandlerUtils.MessageListener;
import cn.ralvitor.ecalendar.manager.HandlerUtils.WeakHandler;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.eloader.image.ETImageView.DisplayMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jallalor.mobi.market.download.DownloadMarketService;
import jallalor.mobi.market.download.DownloadTask;

public class ThemeSettingFragment extends BaseFragment implements View.OnClickListener, MessageListener {

    /**
     * Current layout style, 0 or 1. It is read from getLocationStatus and written back by onClick,
     * and initViews ticks the matching option.
     */
    public int style;
    private Activity activity;
    private CalendarSettings settings;
    private CalendarPreferences skinStore;
    private LayoutInflater inflater;
    /**
     * Set to true after a preset is applied and to false after a downloaded skin is applied.
     */
    public boolean usingPresetTheme = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity, inflater, settings and style must be set before initViews, which uses all
        // of them.
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        settings = CalendarSettings.getInstance(activity);
        skinStore = CalendarPreferences.getInstance(activity);
        style = settings.getLocationStatus();
        // Tile width for a four-column grid: screen width minus 56dp of margins, divided by 4.
        // Example at 3 px per dp on a 1080 px screen: (1080 - 168) / 4 = 228 px.
        itemWidth = (AppPaths.screenWidth - UiUtils.dipToPx(getActivity(), 56)) / 4;
        AppInfo appInfo = new AppInfo(activity);
        // Sent to the server as local_svc_version by fetchSkinsFromServer.
        localSvcVersion = "" + appInfo.getVersionCode();
        // The view is built here rather than in onCreateView, so the grids and the views the
        // handler updates exist before any message arrives, and the same view is returned whenever
        // the view is created again.
        initViews();
    }

    /********* UI **********/
    private View contentView;
    private ImageView halfTick, fullTick;
    private LinearLayout themeContainer, downloadContainer, downloadThemeContainer;
    private ImageView navImage1, navImage2, navImage3;
    private int itemWidth;

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        if (settings == null)
            settings = CalendarSettings.getInstance(activity);
        // Redraws only when a city key is set and does not start with bg_. Keys of downloaded
        // skins (bg_skin_<id>) skip the redraw here.
        if (!TextUtils.isEmpty(settings.getCityKey()) && !settings.getCityKey().startsWith("bg_")) {
            handler.sendEmptyMessage(18);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is reused each time the view is created, and Android refuses to add a view
        // that already has a parent, so it is detached from its old container first.
        if (contentView != null && contentView.getParent() != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(contentView);
        }
        return contentView;
    }

    private void initViews() {
        // Inflated with a null parent because onCreateView hands it to the container later.
        contentView = inflater.inflate(R.layout.view_themesetting, null);
        contentView.findViewById(R.id.rl_half).setOnClickListener(this);
        contentView.findViewById(R.id.rl_full).setOnClickListener(this);
        halfTick = (ImageView) contentView.findViewById(R.id.iv_half_tick);
        fullTick = (ImageView) contentView.findViewById(R.id.iv_full_tick);
        // A style other than 0 or 1 leaves both tick images as the layout defines them.
        switch (style) {
        case 0:
            halfTick.setImageResource(R.drawable.img_setting_theme_style_selected);
            fullTick.setImageResource(R.drawable.img_setting_theme_style_unchecked);
            break;
        case 1:
            halfTick.setImageResource(R.drawable.img_setting_theme_style_unchecked);
            fullTick.setImageResource(R.drawable.img_setting_theme_style_selected);
            break;
        }
        navImage1 = (ImageView) contentView.findViewById(R.id.iv_nav1);
        navImage2 = (ImageView) contentView.findViewById(R.id.iv_nav2);
        navImage3 = (ImageView) contentView.findViewById(R.id.iv_nav3);
        themeContainer = (LinearLayout) contentView.findViewById(R.id.ll_theme);
        downloadContainer = (LinearLayout) contentView.findViewById(R.id.ll_download);
        downloadThemeContainer = (LinearLayout) contentView.findViewById(R.id.ll_download_theme);
        // Presets come first (message 19), then the cached server list (message 21), then a fresh
        // server list that replaces it when it arrives.
        loadThemes();
        loadCachedSkins();
        fetchSkinsFromServer();
    }

    /********* preset skins **********/
    private ArrayList<SkinThemeBean> themes = new ArrayList<SkinThemeBean>();

    public void loadThemes() {
        String[] titles = activity.getResources().getStringArray(R.array.themes_name);
        String[] themeColors = activity.getResources().getStringArray(R.array.themes_icon);
        String[] fontColors = activity.getResources().getStringArray(R.array.themes_text);
        String[] dotColors = activity.getResources().getStringArray(R.array.themes_dot);
        // Uses the length of the shortest of the five parallel arrays, so every index i is valid
        // in each of them. Extra entries in longer arrays are ignored.
        int len = Math.min(Math.min(Math.min(Math.min(fontColors.length, themeColors.length), titles.length),
                SkinImageCache.avatarResIds.length), dotColors.length);
        for (int i = 0; i < len; i++) {
            SkinThemeBean theme = new SkinThemeBean();
            theme.description = titles[i];
            // For presets, isCurrent true and downloaded false mark a built-in theme:
            // bindThemeItem shows previewRes, and the click handler applies it with no download.
            theme.isCurrent = true;
            theme.downloaded = false;
            theme.fontColor = fontColors[i];
            theme.themeColor = themeColors[i];
            theme.previewRes = SkinImageCache.avatarResIds[i];
            theme.dotColor = dotColors[i];
            themes.add(theme);
        }
        // Although this runs on the UI thread inside onCreate, it still posts 19 so the grid is
        // built through the same handler path as later updates.
        handler.sendEmptyMessage(19);
    }

    /********* cached skins from server **********/
    public ArrayList<SkinThemeBean> skins = new ArrayList<SkinThemeBean>();
    private String localSvcVersion = "";

    /**
     * Reads the last successful server reply, which fetchSkinsFromServer saves under
     * BgSettingFragment_themeBg, so skins can appear before the network call finishes.
     */
    private void loadCachedSkins() {
        try {
            Cursor cursor = HistoryCacheManager.getInstance(getActivity()).queryHistory("BgSettingFragment_themeBg");
            String jsonStr = "";
            if (cursor != null) {
                if (cursor.moveToFirst())
                    jsonStr = cursor.getString(2);
                cursor.close();
            }
            // A missing or empty cached row leaves the downloaded grid untouched.
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                // getInt throws when status is absent, and the catch below then drops the whole
                // cache read.
                if (json.getInt("status") == 1000) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONArray arr = data.optJSONArray("skins");
                        if (arr != null && arr.length() > 0) {
                            ArrayList<SkinThemeBean> skinsCache = new ArrayList<SkinThemeBean>();
                            for (int i = 0; i < arr.length(); i++) {
                                SkinThemeBean theme = new SkinThemeBean();
                                theme.downloaded = true;
                                theme.isCurrent = false;
                                theme.parseJson(arr.optJSONObject(i));
                                // description becomes bg_skin_<id>, the same string written as the
                                // city key when this skin is applied. The selected tick and the
                                // already-applied check compare against it.
                                theme.description = "bg_skin_" + theme.id;
                                // Checks the local skin folder now, so each tile starts as
                                // NOT_DOWNLOAD, UPDATE or DOWNLOADED.
                                theme.downloadStatus = getSkinState(theme.id, theme.versionCode);
                                skinsCache.add(theme);
                            }
                            Message msg = handler.obtainMessage();
                            msg.obj = skinsCache;
                            msg.what = 21;
                            // Handled by case 21 of handlerMessage, which sorts the list and swaps
                            // it into skins.
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchSkinsFromServer() {
        // The request and parsing run on a pool thread, and only the finished list is posted to
        // the handler.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {
            public void run() {
                Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("local_svc_version", localSvcVersion);
                // Common parameters are added before signing so that app_sign covers them.
                // app_sign itself is added afterwards and is not part of the signed set.
                HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) params);
                String sign = UiUtils.buildSign(params);
                params.put("app_sign", sign);
                String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.peacockSkinsUrl, params);
                UiUtils.log("alex--->result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("status") == 1000) {
                            // Only replies with status 1000 are saved, so loadCachedSkins never
                            // replays a reply with another status.
                            HistoryCacheManager.getInstance(activity).saveHistory("BgSettingFragment_themeBg", result,
                                    System.currentTimeMillis());
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                JSONArray arr = data.optJSONArray("skins");
                                if (arr != null && arr.length() > 0) {
                                    ArrayList<SkinThemeBean> skinsCache = new ArrayList<SkinThemeBean>();
                                    for (int i = 0; i < arr.length(); i++) {
                                        SkinThemeBean theme = new SkinThemeBean();
                                        theme.downloaded = true;
                                        theme.isCurrent = false;
                                        theme.parseJson(arr.optJSONObject(i));
                                        theme.description = "bg_skin_" + theme.id;
                                        // getSkinState reads files here, on the background thread.
                                        theme.downloadStatus = getSkinState(theme.id, theme.versionCode);
                                        skinsCache.add(theme);
                                    }
                                    Message msg = handler.obtainMessage();
                                    msg.obj = skinsCache;
                                    msg.what = 21;
                                    // Uses the same message as the cache path, so whichever list
                                    // reaches case 21 last is the one shown.
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Derives a tile's state from disk. No bg_skin_<id> folder means NOT_DOWNLOAD; otherwise the
     * saved version is compared with the server's. Example: local 3 and server 5 give UPDATE;
     * local 5 and server 5 give DOWNLOADED.
     */
    private DownloadStatus getSkinState(long id, int versionCode) {
        DownloadStatus ret = DownloadStatus.NOT_DOWNLOAD;
        if (new File(AppPaths.BG_SKIN_DIR + "bg_skin_" + id).exists()) {
            // Reads the info that onTaskCompleted saved through BgFileManager.saveSkinInfo.
            String skinStr = BgFileManager.readSkinInfo(AppPaths.BG_SKIN_DIR + "bg_skin_" + id + "/");
            SkinThemeBean skinLocal = new SkinThemeBean();
            // If the info is empty or fails to parse, skinLocal keeps the versionCode of a new
            // SkinThemeBean, and that value is used in the comparison.
            if (!TextUtils.isEmpty(skinStr)) {
                try {
                    skinLocal.parseJson(new JSONObject(skinStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ret = skinLocal.versionCode < versionCode ? DownloadStatus.UPDATE : DownloadStatus.DOWNLOADED;
        }
        return ret;
    }

    /********* click listener **********/
    @Override
    public void onClick(View v) {
        // Each branch acts only when the style actually changes: it saves the new style and swaps
        // the two tick images.
        switch (v.getId()) {
        case R.id.rl_half:
            if (style != 0) {
                style = 0;
                settings.setLocationStatus(style);
                halfTick.setImageResource(R.drawable.img_setting_theme_style_selected);
                fullTick.setImageResource(R.drawable.img_setting_theme_style_unchecked);
            }
            break;
        case R.id.rl_full:
            if (style != 1) {
                style = 1;
                settings.setLocationStatus(style);
                halfTick.setImageResource(R.drawable.img_setting_theme_style_unchecked);
                fullTick.setImageResource(R.drawable.img_setting_theme_style_selected);
            }
            break;
        }
    }

    /********* init UI **********/
    private void populateThemeList() {
        // Clears the container first because every 18 or 19 message rebuilds it.
        themeContainer.removeAllViews();
        int lineCount;
        // Rows needed at four tiles per row, rounded up: 12 themes give 3 rows, and 13 give 4 rows
        // with three empty cells.
        if (themes.size() % 4 == 0)
            lineCount = themes.size() / 4;
        else
            lineCount = themes.size() / 4 + 1;
        for (int i = 0; i < lineCount; i++) {
            View view = inflater.inflate(R.layout.theme_line_item, null);
            LinearLayout[] allItem = { (LinearLayout) view.findViewById(R.id.ll_item0),
                    (LinearLayout) view.findViewById(R.id.ll_item1), (LinearLayout) view.findViewById(R.id.ll_item2),
                    (LinearLayout) view.findViewById(R.id.ll_item3) };
            for (int j = 0; j < 4; j++) {
                // Every cell gets the same list and row index. bindThemeItem works out the
                // position and hides cells past the end.
                bindThemeItem(allItem[j], j, i, themes);
            }
            themeContainer.addView(view);
        }
    }

    private void populateDownloadedSkins() {
        downloadThemeContainer.removeAllViews();
        // The whole downloaded section is hidden while the list is empty, for example before any
        // cached or server reply arrives.
        if (skins.size() > 0) {
            downloadContainer.setVisibility(View.VISIBLE);
            int lineCount;
            if (skins.size() % 4 == 0)
                lineCount = skins.size() / 4;
            else
                lineCount = skins.size() / 4 + 1;
            for (int i = 0; i < lineCount; i++) {
                View view = inflater.inflate(R.layout.theme_line_item, null);
                LinearLayout[] allItem = { (LinearLayout) view.findViewById(R.id.ll_item0),
                        (LinearLayout) view.findViewById(R.id.ll_item1), (LinearLayout) view.findViewById(R.id.ll_item2),
                        (LinearLayout) view.findViewById(R.id.ll_item3) };
                for (int j = 0; j < 4; j++) {
                    bindThemeItem(allItem[j], j, i, skins);
                }
                downloadThemeContainer.addView(view);
            }
        } else {
            downloadContainer.setVisibility(View.GONE);
        }
    }

    private void bindThemeItem(LinearLayout item, int column, int row, ArrayList<SkinThemeBean> themes) {
        // Example: row 2, column 1 gives position 9.
        int pos = row * 4 + column;
        RelativeLayout layBg = (RelativeLayout) item.findViewById(R.id.rl_bg);
        ETNetworkImageView imgBgColor = (ETNetworkImageView) item.findViewById(R.id.iv_bg_color);
        imgBgColor.setDisplayMode(DisplayMode.ROUNDED);
        imgBgColor.setImageRoundedPixel(UiUtils.dipToPx(getActivity(), 2));
        ImageView imgTick = (ImageView) item.findViewById(R.id.iv_tick);
        ImageView imgNew = (ImageView) item.findViewById(R.id.iv_new);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layBg.getLayoutParams();
        lp.width = itemWidth;
        RelativeLayout.LayoutParams lpImg = (RelativeLayout.LayoutParams) imgBgColor.getLayoutParams();
        lpImg.width = itemWidth - UiUtils.dipToPx(getActivity(), 6);
        // The image is 6/5 as tall as it is wide, and the tile adds 6dp to both sides of the size.
        // Example with itemWidth 228 at 3 px per dp: image 210 x 252, tile 228 x 270.
        lpImg.height = lpImg.width * 6 / 5;
        lp.height = lpImg.height + UiUtils.dipToPx(getActivity(), 6);
        // The first column gets a 16dp left margin and the others 10dp. Rows after the first get a
        // 15dp top margin.
        if (column == 0)
            lp.leftMargin = UiUtils.dipToPx(getActivity(), 16);
        else
            lp.leftMargin = UiUtils.dipToPx(getActivity(), 10);
        if (row != 0)
            lp.topMargin = UiUtils.dipToPx(getActivity(), 15);
        // Cells past the end of the list are made INVISIBLE rather than removed, so they keep
        // their space and the last row lines up.
        if (pos >= 0 && pos < themes.size()) {
            SkinThemeBean theme = themes.get(pos);
            // The tick marks the applied theme only once the user has changed the default
            // background. The stored key is lowercased before it is compared with description.
            if (settings.getCityKey().toLowerCase().equals(theme.description) && skinStore.isUserChangeDefaultBg()) {
                imgTick.setVisibility(View.VISIBLE);
                imgTick.setImageResource(R.drawable.img_setting_theme_selected);
            } else {
                imgTick.setVisibility(View.GONE);
            }
            if (theme.isCurrent) {
                imgNew.setVisibility(View.GONE);
                imgBgColor.setImageResource(theme.previewRes);
            } else if (theme.downloaded) {
                imgBgColor.loadImage(theme.cover, -1);
                // For a skin that is not yet DOWNLOADED, the tick image is reused as a download
                // marker in place of the selected tick. The new badge stays off once
                // isDownloadTheme is true for the skin's id.
                if (theme.downloadStatus != DownloadStatus.DOWNLOADED) {
                    imgTick.setVisibility(View.VISIBLE);
                    imgTick.setImageResource(R.drawable.img_setting_theme_down);
                    if (CalendarPreferences.getInstance(activity).isDownloadTheme(theme.id))
                        imgNew.setVisibility(View.GONE);
                    else
                        imgNew.setVisibility(View.VISIBLE);
                } else {
                    imgNew.setVisibility(View.GONE);
                }
            }
            // New listeners are made on every rebuild and hold the bean itself, so state set on
            // it, such as DOWNLOADING, is seen by the next click.
            item.setOnClickListener(new ThemeClickListener(theme));
            item.setOnLongClickListener(new ThemeLongClickListener(theme));
        } else {
            item.setVisibility(View.INVISIBLE);
        }
    }

    class ThemeClickListener implements View.OnClickListener {

        private SkinThemeBean theme;

        ThemeClickListener(SkinThemeBean theme) {
            this.theme = theme;
        }

        @Override
        public void onClick(View v) {
            if (theme == null)
                return;
            StatisticsHelper.trackSettings(activity, "calendar", "style" + theme.fontColor);
            if (theme.downloaded) {
                // A downloaded skin is applied only when it is not already the current key, so
                // clicking the applied tile does nothing.
                if (theme.downloadStatus == DownloadStatus.DOWNLOADED) {
                    if (!settings.getCityKey().toLowerCase().equals(theme.description)) {
                        settings.setCityKey("bg_skin_" + theme.id);
                        // setThemeColors must run before getThemeColor and getThemeColorAlt are
                        // read, because the AppPaths statics copy what settings now returns.
                        // setAccentColors likewise comes before the two accent reads.
                        settings.setThemeColors(theme.fontColor, theme.themeColor);
                        AppPaths.COLOR_PRIMARY = settings.getThemeColor();
                        AppPaths.COLOR_ACCENT = settings.getThemeColorAlt();
                        settings.setAccentColors(theme.subColor, theme.dotColor);
                        AppPaths.COLOR_DEFAULT_TEXT = settings.getAccentColor();
                        AppPaths.COLOR_ALERT = settings.getAccentHighlightColor();
                        MainActivity.themeChanged = true;
                        if (skinChangeListener != null) {
                            skinChangeListener.onSkinChanged();
                        }
                        // Redraws both grids so the tick moves and the nav images take the new
                        // COLOR_ACCENT.
                        handler.sendEmptyMessage(18);
                        ThemeSettingFragment.this.usingPresetTheme = false;
                    }
                } else if (theme.downloadStatus != DownloadStatus.DOWNLOADING) {
                    if (HttpRequestManager.isNetworkConnected(activity)) {
                        // On Wi-Fi the download starts at once; on other connections the user
                        // confirms first.
                        if (HttpRequestManager.isWifiConnected(activity)) {
                            if (theme.downloadStatus == DownloadStatus.UPDATE)
                                FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + "bg_skin_" + theme.id);
                            downloadSkin(theme);
                        } else {
                            confirmDownload(theme);
                        }
                    } else {
                        UiUtils.showToast((Context) activity, R.string.netException);
                    }
                }
            } else {
                // For presets, description itself is used as the city key.
                if (!settings.getCityKey().toLowerCase().equals(theme.description)) {
                    settings.setCityKey(theme.description);
                    settings.setThemeColors(theme.fontColor, theme.themeColor);
                    AppPaths.COLOR_PRIMARY = settings.getThemeColor();
                    AppPaths.COLOR_ACCENT = settings.getThemeColorAlt();
                    settings.setAccentColors(theme.subColor, theme.dotColor);
                    AppPaths.COLOR_DEFAULT_TEXT = settings.getAccentColor();
                    AppPaths.COLOR_ALERT = settings.getAccentHighlightColor();
                    MainActivity.themeChanged = true;
                    if (skinChangeListener != null) {
                        skinChangeListener.onSkinChanged();
                    }
                    handler.sendEmptyMessage(18);
                    ThemeSettingFragment.this.usingPresetTheme = true;
                }
            }
        }

    }

    class ThemeLongClickListener implements View.OnLongClickListener {

        private SkinThemeBean theme;

        ThemeLongClickListener(SkinThemeBean theme) {
            this.theme = theme;
        }

        @Override
        public boolean onLongClick(View arg0) {
            // The true returned below consumes the long press, so the click listener does not also
            // fire.
            if (theme.downloaded) {
                if (theme.downloadStatus == DownloadStatus.DOWNLOADED) {
                    String userSkinID = CalendarSettings.getInstance(activity).getCityKey();
                    // The match ignores case, and the skin currently in use cannot be deleted.
                    if (("bg_skin_" + theme.id).equalsIgnoreCase(userSkinID))
                        UiUtils.showToast((Context) activity, R.string.bg_skin_delete_tips3);
                    else
                        confirmDelete(theme);
                } else {
                    UiUtils.showToast((Context) activity, R.string.bg_skin_delete_tips2);
                }
            } else {
                UiUtils.showToast((Context) activity, R.string.bg_skin_delete_tips1);
            }
            return true;
        }

    }

    private void confirmDelete(final SkinThemeBean theme) {
        NoticeDialog dialog = new NoticeDialog(getActivity());
        dialog.setTitleText(ApplicationManager.appContext.getString(R.string.notice));
        dialog.setMessageText(ApplicationManager.appContext.getString(R.string.more_skin_4) + " ？");
        dialog.setPositiveButton(ApplicationManager.appContext.getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state and the grid change only if the folder was actually deleted.
                if (FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + "bg_skin_" + theme.id)) {
                    theme.downloadStatus = DownloadStatus.NOT_DOWNLOAD;
                    handler.sendEmptyMessage(18);
                }
            }
        });
        dialog.setNegativeButton(ApplicationManager.appContext.getString(R.string.btn_cancel), null);
        dialog.show();
    }

    private void confirmDownload(final SkinThemeBean theme) {
        NoticeDialog dialog = new NoticeDialog(getActivity());
        dialog.setTitleText(ApplicationManager.appContext.getString(R.string.notice));
        dialog.setMessageText(ApplicationManager.appContext.getString(R.string.more_skin_3));
        dialog.setPositiveButton(ApplicationManager.appContext.getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (theme.downloadStatus == DownloadStatus.UPDATE)
                    FileHelper.deleteRecursively(AppPaths.BG_SKIN_DIR + "bg_skin_" + theme.id);
                downloadSkin(theme);
            }
        });
        dialog.setNegativeButton(ApplicationManager.appContext.getString(R.string.btn_cancel), null);
        dialog.show();
    }

    /**
     * Skins being downloaded, keyed by theme.url when enqueued. Callbacks remove an entry by the
     * name or path they receive and ignore names they don't find. Collections.synchronizedMap
     * makes each single put and remove atomic.
     */
    private final Map<String, SkinThemeBean> pendingSkins = Collections
            .synchronizedMap(new HashMap<String, SkinThemeBean>());

    private void downloadSkin(final SkinThemeBean theme) {
        UiUtils.showToast((Context) activity, R.string.bg_skin_download_tips);
        // The tile is set to DOWNLOADING and redrawn before enqueue, which blocks repeat clicks
        // until a callback resets the state.
        theme.downloadStatus = DownloadStatus.DOWNLOADING;
        pendingSkins.put(theme.url, theme);
        handler.sendEmptyMessage(18);
        DownloadMarketService.setDownloadCallback(new DownloadMarketService.DownloadCallback() {
            @Override
            public void onTaskUpdated(DownloadTask task) {

            }

            @Override
            public void onTaskCompleted(String taskName, String downloadPath) {
                // An unknown path is ignored, so a callback for another task changes no tile.
                final SkinThemeBean theme = pendingSkins.remove(downloadPath);
                if (theme == null)
                    return;
                // Saving the bean's JSON in the skin folder lets getSkinState decide between
                // DOWNLOADED and UPDATE on later runs.
                BgFileManager.saveSkinInfo(AppPaths.BG_SKIN_DIR + "bg_skin_" + theme.id + "/", theme.toJson());
                // Sets the flag that hides the new badge for this id.
                CalendarPreferences.getInstance(activity).setDownloadTheme(theme.id, true);
                theme.downloadStatus = DownloadStatus.DOWNLOADED;
                // A finished download is applied right away, with the same settings and color
                // steps as a click on a downloaded skin.
                settings.setCityKey("bg_skin_" + theme.id);
                settings.setThemeColors(theme.fontColor, theme.themeColor);
                AppPaths.COLOR_PRIMARY = settings.getThemeColor();
                AppPaths.COLOR_ACCENT = settings.getThemeColorAlt();
                settings.setAccentColors(theme.subColor, theme.dotColor);
                AppPaths.COLOR_DEFAULT_TEXT = settings.getAccentColor();
                AppPaths.COLOR_ALERT = settings.getAccentHighlightColor();
                MainActivity.themeChanged = true;
                if (skinChangeListener != null) {
                    skinChangeListener.onSkinChanged();
                }
                handler.sendEmptyMessage(18);
                ThemeSettingFragment.this.usingPresetTheme = false;
            }

            @Override
            public void onTaskRemoved(String taskName) {
                UiUtils.log("bg skin 下载失败");
                // A removed task returns the tile to NOT_DOWNLOAD so it can be clicked again.
                // onTaskFailed does the same.
                final SkinThemeBean theme = pendingSkins.remove(taskName);
                if (theme == null)
                    return;
                theme.downloadStatus = DownloadStatus.NOT_DOWNLOAD;
                handler.sendEmptyMessage(18);
            }

            @Override
            public void onTaskFailed(String taskName) {
                // Same reset as in onTaskRemoved.
                final SkinThemeBean theme = pendingSkins.remove(taskName);
                if (theme == null)
                    return;
                theme.downloadStatus = DownloadStatus.NOT_DOWNLOAD;
                handler.sendEmptyMessage(18);
            }
        });
        // Files go into BG_SKIN_DIR/bg_skin_<id>/, the folder that getSkinState and the delete
        // path also use.
        DownloadMarketService.enqueueDownload(activity, theme.title, true, AppPaths.BG_SKIN_DIR + "bg_skin_"
                + theme.id + "/", theme.url, "");
    }

    /********* sort themes by download status **********/
    class DownloadedFirstComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            SkinThemeBean theme1 = (SkinThemeBean) arg0;
            SkinThemeBean theme2 = (SkinThemeBean) arg1;
            return compareDownloadState(theme1, theme2);
        }

        /**
         * Downloaded skins move ahead of the others; any other pair compares as equal, including
         * two DOWNLOADED skins.
         */
        public int compareDownloadState(SkinThemeBean theme1, SkinThemeBean theme2) {
            if (theme1.downloadStatus == theme2.downloadStatus) {
                return 0;
            } else if (theme1.downloadStatus == DownloadStatus.DOWNLOADED) {
                return -1;
            } else if (theme2.downloadStatus == DownloadStatus.DOWNLOADED) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /********* handler **********/
    private WeakHandler handler = new WeakHandler(this);

    @Override
    public void handlerMessage(Message msg) {
        // A message can arrive after the fragment has left its activity, for example from the
        // background fetch, and is then dropped.
        if (getActivity() == null || getActivity().isFinishing())
            return;
        switch (msg.what) {
        // 18 rebuilds both grids, 19 only the presets, and 20 only the downloaded skins. Each of
        // them also recolors the nav images with COLOR_ACCENT.
        case 18:
            navImage1.setBackgroundColor(AppPaths.COLOR_ACCENT);
            navImage2.setBackgroundColor(AppPaths.COLOR_ACCENT);
            navImage3.setBackgroundColor(AppPaths.COLOR_ACCENT);
            populateThemeList();
            populateDownloadedSkins();
            break;
        case 19:
            navImage1.setBackgroundColor(AppPaths.COLOR_ACCENT);
            navImage2.setBackgroundColor(AppPaths.COLOR_ACCENT);
            navImage3.setBackgroundColor(AppPaths.COLOR_ACCENT);
            populateThemeList();
            break;
        case 20:
            navImage1.setBackgroundColor(AppPaths.COLOR_ACCENT);
            navImage2.setBackgroundColor(AppPaths.COLOR_ACCENT);
            navImage3.setBackgroundColor(AppPaths.COLOR_ACCENT);
            populateDownloadedSkins();
            break;
        case 21:
            // skins is replaced only here, on the handler's thread, so the grids never read the
            // list while the fetch thread is filling it.
            ArrayList<SkinThemeBean> skinsReceived = (ArrayList<SkinThemeBean>) msg.obj;
            // Collections.sort is stable, so DOWNLOADED skins move to the front and the rest keep
            // the server's order. Example: [NOT_DOWNLOAD, DOWNLOADED, UPDATE] becomes [DOWNLOADED,
            // NOT_DOWNLOAD, UPDATE].
            Collections.sort(skinsReceived, new DownloadedFirstComparator());
            skins.clear();
            skins.addAll(skinsReceived);
            // The redraw is posted rather than called directly, so it runs as a separate message.
            handler.sendEmptyMessage(20);
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /********* listener for skin change **********/
    private SkinChangeListener skinChangeListener;

    /**
     * Called after any skin or preset is applied, whether by a click or by a finished download.
     */
    public interface SkinChangeListener {
        public void onSkinChanged();
    }

    /**
     * Only one listener is held, and a later call replaces it.
     */
    public void setOnSkinChangedListener(SkinChangeListener listener) {
        skinChangeListener = listener;
    }
}
