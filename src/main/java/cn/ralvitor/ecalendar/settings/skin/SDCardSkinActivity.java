/*
 * Lists widget skins found in AppPaths.WIDGET_SKIN_DIR and lets the user install or delete them. A
 * worker thread scans for skin_ folders holding both logo.png and widgetSettings.xml, builds a
 * SkinInfo from each one's widget settings, and posts message 2 so the UI thread binds
 * SkinAdapter. Install and delete also run on worker threads and report back to uiHandler through
 * message codes; an install renders time digits, then the handler stores the skin path with
 * setSearchKey and broadcasts a widget skin-change intent. Each skin's md5 field holds its folder
 * path, and the settings values compared against it decide which row shows as in use. Both actions
 * set DiySkinActivity.skinChanged.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.widget.weather.WidgetLayout;
import cn.ralvitor.ecalendar.widget.weather.WidgetRenderer;

import java.io.File;
import java.util.ArrayList;

public class SDCardSkinActivity extends EFragmentActivity implements View.OnClickListener {
    private ETIconButtonTextView backButton;
    private RelativeLayout rootLayout;
    private LoadingView loadingView;
    private ListView skinList;
    private LinearLayout emptyLayout;

    /**
     * Filled by the scan thread before message 2 is posted; after that the adapter reads it and
     * the delete dialog removes from it on the UI thread.
     */
    private ArrayList<SkinInfo> skinItems = new ArrayList<SkinInfo>();
    private SkinAdapter adapter;
    /**
     * Kept in portrait order by initViews and passed to every WidgetSettingsLoader.
     */
    private int screenWidth;
    private int screenHeight;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sdcard_skin_activity);

        initViews();
        setTheme(rootLayout);
    }

    public void initViews() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Puts the shorter side in screenWidth: 1920 by 1080 becomes 1080 by 1920.
        if (screenWidth > screenHeight) {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        inflater = LayoutInflater.from(this);

        rootLayout = (RelativeLayout) findViewById(R.id.LinearLayout_bg);
        backButton = (ETIconButtonTextView) this.findViewById(R.id.button1);
        backButton.setOnClickListener(this);
        loadingView = (LoadingView) this.findViewById(R.id.layout_loading);

        skinList = (ListView) this.findViewById(R.id.listView1);
        // Stays visible until message 2 arrives after the scan.
        loadingView.setVisibility(View.VISIBLE);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        skinList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Offers deletion only for rows that are not NOT_DOWNLOAD and not isCurrent;
                // otherwise returns false so the long press is not consumed.
                if (skinItems.get(position).status != SkinInfo.DownloadStatus.NOT_DOWNLOAD
                        && !skinItems.get(position).isCurrent) {
                    NoticeDialog removeD = new NoticeDialog(SDCardSkinActivity.this);
                    removeD.setTitleText(getString(R.string.notice));
                    removeD.setMessageText(getString(R.string.more_skin_4) + skinItems.get(position).description + " ？");
                    removeD.setPositiveButton(getString(R.string.btn_ok), new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Deletion runs on its own thread, so the row is removed from the list
                            // below without waiting for the files to go.
                            deleteSkinFiles(skinItems.get(position).md5);

                            // If the deleted folder is the skin stored as search key, the token,
                            // name and search key are all cleared and widgets are told to change
                            // skin.
                            if (skinItems.get(position).md5.equals(calendarSettings.getSearchKeyOrEmpty())) {
                                calendarSettings.setUserToken("");
                                calendarSettings.setUserName("");
                                calendarSettings.setSearchKey("");
                                //通知widget换肤
                                Intent intent = new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WIDGET_SKIN_CHANGE");
                                sendBroadcast(intent);
                            }

                            skinItems.remove(position);
                            // Refreshes the list now; deleteSkinFiles posts message 8 again once
                            // its files are gone.
                            uiHandler.sendEmptyMessage(8);

                            DiySkinActivity.skinChanged = true;
                        }

                    });

                    removeD.setNegativeButton(getString(R.string.btn_cancel), null);
                    removeD.show();
                    return true;
                }
                return false;
            }
        });

        // Starts the background scan; results reach the list through message 2.
        loadLocalSkins(getApplicationContext());

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                this.finish();
                break;
        }
    }

    /**
     * Even when the folder is missing or listFiles returns null, message 2 is still sent, so the
     * loading view hides and the empty layout appears. A folder missing logo.png or
     * widgetSettings.xml is skipped.
     */
    private void loadLocalSkins(final Context context) {
        new Thread() {
            public void run() {
                File directory = new File(AppPaths.WIDGET_SKIN_DIR);
                if (directory.exists()) {
                    File[] skins = directory.listFiles();
                    for (File skin : skins != null ? skins : new File[0]) {
                        if (skin.isDirectory() && skin.getName().startsWith("skin_")) {
                            if (!new File(skin.getAbsolutePath() + "/logo.png").exists()) {
                                continue;
                            }
                            if (!new File(skin.getAbsolutePath() + "/widgetSettings.xml").exists()) {
                                continue;
                            }
                            WidgetSettingsLoader loader = new WidgetSettingsLoader(context, skin.getAbsolutePath() +
                                    "/", screenWidth,
                                    screenHeight);
                            WidgetLayout widgetLayout = loader.loadWidgetSettings();

                            SkinInfo skinInfo = new SkinInfo();
                            // replace strips every "skin_" occurrence: "skin_blue" becomes "blue".
                            skinInfo.name = skin.getName().replace("skin_", "");
                            skinInfo.description = widgetLayout.note;
                            skinInfo.version = widgetLayout.extraB;
                            skinInfo.versionCode = widgetLayout.version;
                            // The folder path with a trailing slash; this exact string is what the
                            // settings store and compare, what WidgetSettingsLoader reads and what
                            // deleteSkinFiles removes.
                            skinInfo.md5 = skin.getAbsolutePath() + "/";
                            skinInfo.localPath = skin.getAbsolutePath() + "/logo.png";
                            skinInfo.status = SkinInfo.DownloadStatus.DOWNLOADED;
                            skinItems.add(skinInfo);
                        }
                    }
                }
                uiHandler.sendEmptyMessage(2);
            }
        }.start();
    }

    /**
     * Posts 5 before deleting, then 6 for the toast and 8 to refresh the list; the toast is shown
     * whether or not every file was removed.
     */
    private void deleteSkinFiles(final String path) {
        new Thread() {
            public void run() {
                uiHandler.sendEmptyMessage(5);
                File file = new File(path);
                if (file.exists()) {
                    deleteRecursive(file);
                }
                uiHandler.sendEmptyMessage(6);
                uiHandler.sendEmptyMessage(8);
            }

            // Depth first: children are removed before their folder, and the return value is the
            // result of deleting the top entry itself, or false if it did not exist.
            public boolean deleteRecursive(File fileOrDirectory) {
                if (fileOrDirectory.exists()) {
                    if (fileOrDirectory.isFile()) {
                        fileOrDirectory.delete();
                    } else if (fileOrDirectory.isDirectory()) {
                        File[] files = fileOrDirectory.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            deleteRecursive(files[i]);
                        }
                    }

                    return fileOrDirectory.delete();
                }
                return false;
            }
        }.start();
    }

    /**
     * Adapts skinItems directly; the item id is just the position.
     */
    private class SkinAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return skinItems.size();
        }

        @Override
        public Object getItem(int position) {
            return skinItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holds a row's views and is stored as the row's tag so recycled rows skip
            // findViewById.
            class ViewHolder {
                RelativeLayout iconArea;
                ETNetworkImageView iconImage;
                TextView titleText;
                TextView userCountText;
                TextView useButton;
                LinearLayout usingLabel;
            }

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.widget_select_item, null);
                holder.iconArea = (RelativeLayout) convertView.findViewById(R.id.rl_icon_area);
                holder.iconImage = (ETNetworkImageView) convertView.findViewById(R.id.imageView1);
                holder.userCountText = (TextView) convertView.findViewById(R.id.tv_how_many_user);
                holder.titleText = (TextView) convertView.findViewById(R.id.textView_title);
                holder.useButton = (TextView) convertView.findViewById(R.id.tv_to_use);
                holder.usingLabel = (LinearLayout) convertView.findViewById(R.id.ll_now_use);
                UiUtils.applyAdButtonStyle(holder.useButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SkinInfo skin = skinItems.get(position);

            holder.titleText.setText(skin.description);
            // A lastModified of 0 hides the count line; otherwise twice the value is formatted
            // into how_many_user, so 150 shows as 300.
            if (skin.lastModified == 0) {
                holder.userCountText.setVisibility(View.GONE);
            } else {
                holder.userCountText.setVisibility(View.VISIBLE);
                holder.userCountText.setText(String.format(getResources().getString(R.string.how_many_user),
                        skin.lastModified * 2));
            }
            // The isCurrent row gets a colored icon area and a fixed drawable instead of the
            // skin's logo.
            if (skin.isCurrent) {
                holder.iconArea.setBackgroundColor(getResources().getColor(R.color.color_007e8c));
                holder.iconImage.setImageResource(R.drawable.widget_4_2);
            } else {
                holder.iconArea.setBackgroundColor(getResources().getColor(R.color.trans));
                holder.iconImage.loadImage(skin.localPath, R.drawable.blank);
            }

            // NOT_DOWNLOAD and DOWNLOADING rows show neither control; the row matching the stored
            // search key shows the in-use label; every other row shows the use button.
            if (skin.status == SkinInfo.DownloadStatus.NOT_DOWNLOAD) {
                holder.useButton.setVisibility(View.GONE);
                holder.usingLabel.setVisibility(View.GONE);
            } else if (skin.status == SkinInfo.DownloadStatus.DOWNLOADING) {
                holder.useButton.setVisibility(View.GONE);
                holder.usingLabel.setVisibility(View.GONE);
            } else if (skin.md5.equals(calendarSettings.getSearchKeyOrEmpty())) {
                holder.useButton.setVisibility(View.GONE);
                holder.usingLabel.setVisibility(View.VISIBLE);
            } else {
                holder.useButton.setVisibility(View.VISIBLE);
                holder.usingLabel.setVisibility(View.GONE);
            }

            // Set again on every bind because rows are recycled, so the listener always captures
            // this row's skin and position.
            holder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No dialog appears if this skin's path is already stored as user name; on
                    // confirm, description and path are saved before the install thread starts.
                    if (!calendarSettings.getUserName().equals(skin.md5)) {
                        NoticeDialog dialog = new NoticeDialog(SDCardSkinActivity.this);
                        dialog.setTitle(R.string.more_skin_18);
                        dialog.setPositiveButtonRes(R.string.more_skin_17, new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                calendarSettings.setUserToken(skin.description);
                                calendarSettings.setUserName(skin.md5);
                                installSkin(skin.md5, position);

                                DiySkinActivity.skinChanged = true;
                            }
                        });
                        dialog.setNegativeButtonRes(R.string.btn_cancel, null);
                        dialog.setMessageRes(R.string.use_widget_skin);
                        dialog.show();

                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Posts 3 to show loading, renders the time digits into a ".temp/" folder inside the skin
     * folder, for example .../skin_blue/.temp/, then posts 4 with the path in obj and the position
     * in arg2.
     */
    public void installSkin(final String skinPath, final int position) {
        new Thread() {
            public void run() {
                uiHandler.sendEmptyMessage(3);
                // 安装
                WidgetSettingsLoader loader = new WidgetSettingsLoader(SDCardSkinActivity.this, skinPath, screenWidth,
                        screenHeight);
                WidgetLayout tempLayout = loader.loadWidgetSettings();
                WidgetRenderer renderer = new WidgetRenderer();
                renderer.saveTimeDigits(SDCardSkinActivity.this, skinPath, tempLayout, skinPath + ".temp/");

                Message message = new Message();
                message.what = 4;
                message.arg2 = position;
                message.obj = skinPath;
                uiHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created with the activity on the main thread, so every code the worker threads post is
     * handled there.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.setVisibility(View.VISIBLE);
                    skinList.setVisibility(View.GONE);
                    break;
                case 2:
                    loadingView.setVisibility(View.GONE);
                    skinList.setVisibility(View.VISIBLE);

                    // A fresh adapter is bound once the scan has filled skinItems; the empty
                    // layout is shown only when no skin was found.
                    adapter = new SkinAdapter();
                    skinList.setAdapter(adapter);

                    if (skinItems == null || skinItems.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:// 开始安装
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    loadingView.setVisibility(View.GONE);
                    // msg.obj holds the path of the skin that was installed.
                    calendarSettings.setSearchKey((String) msg.obj);
                    //通知widget换肤
                    Intent i = new Intent("cn.ralvitor.ecalendar.play_CN_ETOUCH_ECALENDAR_WIDGET_SKIN_CHANGE");
                    sendBroadcast(i);
                    // The adapter exists here because installs start only from a use button on a
                    // bound row.
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    UiUtils.showToast(getApplicationContext(), R.string.more_skin_11);
                    break;
                case 7:
                    UiUtils.showToast(getApplicationContext(), R.string.more_skin_12);
                    break;
                case 8:
                    // Covers a delete refresh that arrives before message 2 has bound an adapter.
                    if (adapter == null) {
                        adapter = new SkinAdapter();
                        skinList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    if (skinItems == null || skinItems.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    };

}
