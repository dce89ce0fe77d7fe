/*
 * Lets the user pick images from the device's MediaStore, browsed by folder, and returns the
 * chosen file paths with their rotation angles to the caller. On creation it reads the selection
 * limits from the launching intent and checks storage permission. A background thread then gathers
 * folder names, counts and covers, and its handler messages start a second background load of the
 * current folder's pictures. That load is cached per folder index and posted back to the main
 * thread for the grid. In the "all" folder at index 0, the first two grid cells open the camera or
 * a drawing screen instead of toggling a selection, and the result is built from two parallel
 * lists sent back under "pictures" and "orientation".
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Hosts the folder dropdown, the picture grid and the permission panel, and routes every
 * background result through its main-thread handler.
 */
public class SelectLocalPicturesActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Columns read for each picture, which later code reads by position: index 0 gives the file
     * path, index 4 (_ID) fills PictureInfo.dateAdded and index 5 gives the orientation, so
     * reordering this array changes what loadPictures stores.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID,
            MediaStore.Images.ImageColumns.ORIENTATION };
    private GridView pictureGrid = null;
    private ListView folderList;
    private TextView folderNameText;
    private TextView titleText;
    private LoadingView loadingView = null;
    /**
     * The list the grid is showing, replaced as a whole by handler message 15; for folder index 0
     * it starts with two placeholder entries for the camera and drawing cells.
     */
    private ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
    /**
     * Index 0 is the synthetic "全部图片" entry that loadFolders adds first, followed by one entry per
     * MediaStore bucket; a click position in the folder list is an index into this list.
     */
    private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
    private RelativeLayout rootLayout;
    /**
     * Picture lists keyed by folder index. The lists hold no placeholder entries, and all access
     * is synchronized on the map itself because loader threads and onDestroy both touch it.
     */
    private HashMap<Integer, ArrayList<PictureInfo>> pictureCache = new HashMap<Integer, ArrayList<PictureInfo>>();
    private PictureAdapter pictureAdapter = null;
    private FolderAdapter folderAdapter;
    private TextView countText;
    LayoutInflater inflater;
    private ETIconButtonTextView backButton;
    private LinearLayout completeLayout;
    private LinearLayout categoryHeadLayout;
    private ETIconButtonTextView arrowIcon;
    /**
     * -1 means no limit; any other value caps selectedPaths plus existingCount.
     */
    private int maxCount = -1;
    /**
     * Kept parallel with selectedOrientations: every add or remove touches both lists at the same
     * index, so entry i of each describes the same picture.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private ArrayList<Integer> selectedOrientations = new ArrayList<Integer>();
    /**
     * Decode width for one of three grid columns, taken from the screen width minus 24dp; for
     * example a 1080px screen at density 3 loses 72px, giving (1080 - 72) / 3 = 336.
     */
    private int itemWidth = 0;
    /**
     * False only while the grid is flinging; PictureAdapter passes its inverse to the image
     * loader, and returning to idle refreshes the grid.
     */
    private boolean scrollIdle = true;
    /**
     * When true, a single tap on a picture returns it at once instead of toggling a selection.
     */
    private boolean onlyOne = false;
    /**
     * Set together with folderIndex when a folder is chosen; loadPictures copies both before
     * starting its thread.
     */
    private String currentFolder = "";
    private int folderIndex = 0;
    private FrameLayout listLayout;
    /**
     * Used as the height of the folder dropdown list, not the grid.
     */
    private int gridHeight = 480;
    ContentResolver resolver;
    private ImageLoader imageLoader;
    private Cursor cursor;
    /**
     * File that the camera is asked to write to. It is returned on success and deleted on cancel
     * when it lies under ICON_DIR.
     */
    private String cameraPath = "";
    /**
     * Pictures the caller already holds; they count toward maxCount and are added into the counter
     * label.
     */
    private int existingCount = 0;
    private LinearLayout noPermissionLayout;
    private LinearLayout setPermissionLayout;
    /**
     * Remembers that permission was missing at startup, so onResume can start loading once it has
     * been granted.
     */
    private boolean hasPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlocalpictures);
        // The caller's limit; without the extra the default of -1 (unlimited) stays.
        maxCount = getIntent().getIntExtra("canselectPicNums", maxCount);
        onlyOne = getIntent().getBooleanExtra("only", false);
        existingCount = getIntent().getIntExtra("imagesNum", 0);
        resolver = getContentResolver();
        inflater = LayoutInflater.from(this);

        DisplayMetrics dm = new DisplayMetrics();
        // These metrics are only used for the dropdown height below.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        itemWidth = (AppPaths.screenWidth - UiUtils.dipToPx(getApplicationContext(), 24.0F)) / 3;
        // Two thirds of the screen height after 20dp is removed; a 1920px screen at density 3
        // gives (1920 - 60) * 2 / 3 = 1240.
        gridHeight = (int) (2.0f * (dm.heightPixels - 20 * dm.density) / 3);

        // Shared loader, cleared and released in onBeforeClose.
        imageLoader = ImageLoader.getInstance(getApplicationContext());

        initViews();
    }

    /**
     * Binds the views and wires their listeners, then shows the starting counter. Finally it
     * either reveals the no-permission panel or starts loadFolders.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        setTheme(rootLayout);

        countText = (TextView) findViewById(R.id.textView1);
        titleText = (TextView) findViewById(R.id.textView_title);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        completeLayout = (LinearLayout) findViewById(R.id.layout_complete);
        categoryHeadLayout = (LinearLayout) findViewById(R.id.layout_head_category);
        categoryHeadLayout.setOnClickListener(this);
        arrowIcon = (ETIconButtonTextView) findViewById(R.id.iv_arrow);
        folderList = (ListView) findViewById(R.id.listView1);
        // Choosing a folder stores its name and index before loadPictures runs, because the loader
        // copies them and the handler drops results tagged with any other index.
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                currentFolder = folders.get(position).folderName;
                folderIndex = position;
                if (folderAdapter != null) {
                    folderAdapter.notifyDataSetChanged();
                }

                // Index 0 is labelled "全部" in the header rather than with its list name.
                if (folderIndex == 0) {
                    folderNameText.setText("全部");
                } else {
                    folderNameText.setText(currentFolder);
                }

                loadPictures();
                listLayout.setVisibility(View.GONE);
                pictureGrid.setEnabled(true);
                // Rotation 0 marks the arrow as collapsed; onClick turns it to 180 when the
                // dropdown opens.
                com.nineoldandroids.view.ViewHelper.setRotation(arrowIcon, 0f);
            }
        });

        listLayout = (FrameLayout) findViewById(R.id.layout_listview);
        folderNameText = (TextView) findViewById(R.id.textView2);

        backButton.setOnClickListener(this);
        pictureGrid = (GridView) findViewById(R.id.gridView1);

        // With no limit the label shows only the held count; otherwise it reads held/max, for
        // example 2 held with a limit of 9 shows "2/9".
        if (existingCount > 0) {
            countText.setVisibility(View.VISIBLE);

            if (-1 == maxCount) {
                countText.setText("" + existingCount);
            } else {
                countText.setText(existingCount + "/" + maxCount);
            }
        } else {
            countText.setVisibility(View.GONE);
        }

        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        completeLayout.setOnClickListener(this);
        // Stays disabled until at least one picture is selected.
        completeLayout.setEnabled(false);
        listLayout.setVisibility(View.GONE);
        listLayout.setFocusable(false);
        listLayout.setClickable(false);
        // setOnClickListener makes the view clickable again, so a tap on the area around the
        // dropdown reaches onClick and collapses it.
        listLayout.setOnClickListener(this);

        noPermissionLayout = (LinearLayout) findViewById(R.id.ll_no_permission);
        setPermissionLayout = (LinearLayout) findViewById(R.id.ll_set_permission);
        setPermissionLayout.setOnClickListener(this);
        initGridListeners();

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(arrowIcon, this);
        UiUtils.applyTitleTheme(folderNameText, this);
        UiUtils.applyTitleTheme(countText, this);
        UiUtils.applyTitleTheme(titleText, this);
        // Without permission no query runs here; onResume retries after the user returns from
        // settings.
        if (!hasStoragePermission()) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            hasPermission = false;
        } else {
            hasPermission = true;
            noPermissionLayout.setVisibility(View.GONE);
            loadFolders();
        }
    }

    /**
     * Returns false only when the check reports the write-external-storage permission as not
     * granted; if the check throws, the result stays true.
     */
    public boolean hasStoragePermission() {
        boolean hasReadStorage = true;
        try {
            if (PermissionChecker.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PermissionChecker.PERMISSION_GRANTED) {
                hasReadStorage = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasReadStorage;
    }

    /**
     * Sizes the folder dropdown and installs the grid's scroll and tap handlers.
     */
    @SuppressWarnings("deprecation")
    private void initGridListeners() {
        // 文件夹列表高度为屏幕 2/3
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, gridHeight);
        // The dropdown takes gridHeight, about two thirds of the screen.
        folderList.setLayoutParams(params);

        // 图片显示
        pictureGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching idle refreshes the adapter so cells bound during a fling get their
                // images. A finger drag also counts as idle, so images keep loading while the user
                // drags slowly.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollIdle = true;
                    if (pictureAdapter != null) {
                        pictureAdapter.notifyDataSetChanged();
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    scrollIdle = false;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    scrollIdle = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                // The tap position indexes the list the grid is showing, including the two
                // placeholder cells in folder 0.
                PictureInfo info = pictures.get(arg2);
                // In folder 0, positions 0 and 1 are the camera and drawing cells that
                // PictureAdapter draws, so they never toggle a selection.
                if (folderIndex == 0 && arg2 == 0) {
                    openCamera();
                } else if (folderIndex == 0 && arg2 == 1) {
                    openPaintActivity();
                } else {
                    // Single mode adds this picture and finishes straight away with RESULT_OK.
                    if (onlyOne) {
                        selectedPaths.add(info.path);
                        selectedOrientations.add(Integer
                                .valueOf(info.orientation));
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("pictures",
                                selectedPaths);
                        intent.putIntegerArrayListExtra("orientation",
                                selectedOrientations);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // The flag flips first; if the limit is reached it is flipped back below.
                        info.selected = !info.selected;
                        pictureAdapter.notifyDataSetChanged();
                        int i = 0;
                        // Deselecting removes the matching path and the orientation at the same
                        // index, which keeps the two lists aligned.
                        if (!info.selected) {
                            for (; i < selectedPaths.size(); i++) {
                                if (selectedPaths.get(i).equals(
                                        info.path)) {
                                    selectedPaths.remove(i);
                                    selectedOrientations.remove(i);
                                    break;
                                }
                            }
                        } else {
                            if (selectedPaths.contains(info.path)) {
                                // Already picked from another folder's list.
                            } else if (-1 == maxCount) {
                                selectedPaths.add(info.path);
                                selectedOrientations.add(Integer.valueOf(info.orientation));
                            } else if (maxCount > selectedPaths.size()+ existingCount) {
                                selectedPaths.add(info.path);
                                selectedOrientations.add(Integer.valueOf(info.orientation));
                            } else {
                                info.selected = !info.selected;
                                UiUtils.showToast(getApplicationContext(), "图片已选满");
                            }
                        }

                        // The Complete button and the counter follow the selection size after
                        // every toggle.
                        if (selectedPaths.size() != 0) {
                            completeLayout.setEnabled(true);

                            countText.setVisibility(View.VISIBLE);

                            if (-1 == maxCount) {
                                countText.setText(""
                                        + (selectedPaths.size() + existingCount));
                            } else {
                                countText.setText(selectedPaths.size()
                                        + existingCount
                                        + "/" + maxCount);
                            }

                            UiUtils.applyTitleTheme(titleText, SelectLocalPicturesActivity.this);
                        } else {
                            // With nothing selected the counter falls back to showing only the
                            // held count, or hides when there is none.
                            completeLayout.setEnabled(false);
                            if (existingCount > 0) {
                                countText.setVisibility(View.VISIBLE);
                                if (-1 == maxCount) {
                                    countText.setText(""
                                            + (selectedPaths.size() + existingCount));
                                } else {
                                    countText.setText(selectedPaths.size()
                                            + existingCount
                                            + "/" + maxCount);
                                }
                            } else {
                                countText.setVisibility(View.GONE);
                            }

                            UiUtils.applyTitleTheme(titleText, SelectLocalPicturesActivity.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Prepares a millisecond-named JPEG path in ICON_DIR, creating the folder if needed, and falls
     * back to TEMP_DIR when ICON_DIR still does not exist. If neither folder exists, or no camera
     * app answers, message 5 shows a toast; otherwise capture starts with request code 0.
     */
    private void openCamera() {
        try {
            File path = new File(AppPaths.ICON_DIR);
            if (!path.exists()) {
                path.mkdirs();
            }
            cameraPath = AppPaths.ICON_DIR + new Date().getTime() + ".jpg";
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // A second existence check catches a mkdirs call that could not create the folder.
            if (!path.exists()) {
                cameraPath = AppPaths.TEMP_DIR + new Date().getTime()
                        + ".jpg";
                path = new File(AppPaths.TEMP_DIR);
                if (!path.exists()) {
                    handler.sendEmptyMessage(5);
                    return;
                }
            }
            // The camera writes the full-size image to cameraPath, which onActivityResult then
            // returns.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(cameraPath)));
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Request code 5; on success onActivityResult reads the "filePath" extra from the drawing
     * screen's result.
     */
    private void openPaintActivity() {
        startActivityForResult(new Intent(SelectLocalPicturesActivity.this, FingerPaintActivity.class), 5);
    }

    /**
     * Deletes the pre-allocated capture file only when its path lies under ICON_DIR, then uses
     * message 22 to set RESULT_CANCELED without finishing.
     */
    private void cancelCapture() {
        if (cameraPath != null && !cameraPath.equals("")
                && cameraPath.contains(AppPaths.ICON_DIR)) {
            File f = new File(cameraPath);
            if (f.exists()) {
                f.delete();
            }
        }
        handler.sendEmptyMessage(22);
    }

    /**
     * Created on the main thread, so loader threads post every UI change here: 2 attaches or
     * refreshes the folder adapter, 6 loads pictures, 14 shows the spinner, 15 delivers a picture
     * list, 22 sets a cancelled result and 5 shows the no-camera toast.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    if (folderAdapter == null) {
                        folderAdapter = new FolderAdapter();
                        folderList.setAdapter(folderAdapter);
                    } else {
                        folderAdapter.notifyDataSetChanged();
                    }

                    break;

                case 3:
                    if (folderAdapter != null) {
                        folderAdapter.notifyDataSetChanged();
                    }

                    break;
                case 6:
                    loadPictures();
                    break;

                case 14:
                    loadingView.setVisibility(View.VISIBLE);
                    break;

                case 15:
                    // A result tagged with a folder index other than the current one is dropped,
                    // so a slow load for a folder the user has left cannot overwrite the grid.
                    if (msg.arg1 != folderIndex) {
                        break;
                    }
                    loadingView.setVisibility(View.GONE);
                    // Swaps the activity's list reference; the grid's tap handler reads this same
                    // list.
                    SelectLocalPicturesActivity.this.pictures = (ArrayList<SelectLocalPicturesActivity.PictureInfo>) msg.obj;

                    // The first delivery creates and attaches the adapter; later ones only swap
                    // its list.
                    if (pictureAdapter == null) {
                        pictureAdapter = new PictureAdapter();
                        pictureAdapter.setPictures(pictures);
                        pictureGrid.setAdapter(pictureAdapter);
                    } else {
                        pictureAdapter.setPictures(pictures);
                        pictureAdapter.notifyDataSetChanged();
                    }

                    break;

                case 22:
                    SelectLocalPicturesActivity.this.setResult(
                            RESULT_CANCELED);
                    break;

                case 5:
                    UiUtils.showToast(SelectLocalPicturesActivity.this, getResources().getString(R.string.not_found_capture));
                    break;
            }
        };
    };

    /**
     * On RESULT_OK, code 100 finishes with no data, code 0 returns the captured file and code 5
     * returns the drawing's file, each replacing any earlier selection. Any other result goes to
     * cancelCapture, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                SelectLocalPicturesActivity.this.setResult(RESULT_OK);
                finish();
            } else if (requestCode == 0) {
                Intent intent = new Intent();
                selectedPaths.clear();
                selectedPaths.add(cameraPath);
                selectedOrientations.clear();
                // The angle comes from the captured file's EXIF data rather than from a MediaStore
                // row.
                selectedOrientations.add(Integer.valueOf(getExifOrientation(cameraPath)));
                intent.putStringArrayListExtra("pictures", selectedPaths);
                intent.putIntegerArrayListExtra("orientation", selectedOrientations);
                setResult(RESULT_OK, intent);

                finish();
            } else if (requestCode == 5){
                Intent intent = new Intent();
                // Code 5 depends on the drawing screen returning a non-null intent that carries
                // "filePath".
                String filePath = data.getStringExtra("filePath");
                selectedPaths.clear();
                selectedPaths.add(filePath);
                selectedOrientations.clear();
                selectedOrientations.add(Integer.valueOf(getExifOrientation(filePath)));
                intent.putStringArrayListExtra("pictures", selectedPaths);
                intent.putIntegerArrayListExtra("orientation", selectedOrientations);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            cancelCapture();
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; for example ORIENTATION_ROTATE_270 gives
     * 270. An unreadable file, a missing tag or any other value, flips included, gives 0.
     */
    public int getExifOrientation(String imagePath) {
        int degree = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }
            }
        }
        return degree;
    }

    /**
     * Back and Complete both collapse or close the screen. The header and the area around the
     * dropdown toggle the dropdown, and the permission panel opens the app's system settings page.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (listLayout.getVisibility() == View.VISIBLE) {
                listLayout.setVisibility(View.GONE);
                pictureGrid.setEnabled(true);
                com.nineoldandroids.view.ViewHelper.setRotation(arrowIcon, 0f);
            } else {
                setResult(RESULT_CANCELED);
                // Back with the dropdown closed cancels the screen, the same as the hardware back
                // key.
                close();
            }
        } else if (v == completeLayout) {
            // Complete returns the selection; with nothing selected it closes without setting a
            // result here.
            if (selectedPaths.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("pictures", selectedPaths);
                intent.putIntegerArrayListExtra("orientation", selectedOrientations);
                setResult(RESULT_OK, intent);
                close();
            }else{
                close();
            }

        } else if (v == categoryHeadLayout || v == listLayout) {
            if (listLayout.getVisibility() == View.VISIBLE) {
                pictureGrid.setEnabled(true);
                listLayout.setVisibility(View.GONE);
                com.nineoldandroids.view.ViewHelper.setRotation(arrowIcon, 0f);
            } else {
                listLayout.setVisibility(View.VISIBLE);
                // While the dropdown is open the grid is disabled, so taps cannot reach pictures
                // beneath it.
                pictureGrid.setEnabled(false);
                com.nineoldandroids.view.ViewHelper.setRotation(arrowIcon, 180f);
            }
        } else if (v == setPermissionLayout) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 9 the public app-details settings action is used; older releases open the
            // Settings app's details component directly, and the two conditions between them cover
            // every SDK level.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
        }
    }

    /**
     * 文件夹列表 Item Info
     */
    class FolderInfo {
        String folderName = "";
        /**
         * Path of the bucket's newest image, by date_added; for entry 0 it is filled by
         * loadPictures from the first row of the full query.
         */
        String coverPath;
        /**
         * Taken from the COUNT column; entry 0 never sets it, and its row hides the count.
         */
        int pictureCount;
        long coverId;
        int coverOrientation;
    }

    /**
     * Caches the row views so recycled folder rows skip findViewById.
     */
    class FolderViewHolder {
        TextView titleText;
        TextView countText;
        ETNetworkImageView coverImage;
    }

    /**
     * 图片信息
     */
    class PictureInfo {
        /**
         * Placeholder entries for the camera and drawing cells keep this empty path.
         */
        String path = "";
        /**
         * Holds the _ID column value and is passed to the image loader with the path.
         */
        long dateAdded;
        /**
         * Degrees taken from the MediaStore orientation column.
         */
        int orientation = 0;
        /**
         * Drives the check overlay. The objects live in pictureCache, so a selection stays marked
         * after switching folders and coming back.
         */
        boolean selected = false;
    }

    /**
     * 图片 List Item Info
     */
    class PictureViewHolder {
        TuKuImageView image;
        LinearLayout selectLayout;
        LinearLayout rootLayout;
    }

    /**
     * Rows are backed directly by the folders list, so a refresh message must follow each change
     * to it.
     */
    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.folder_select_item, null);
                holder = new FolderViewHolder();
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.countText = (TextView) convertView
                        .findViewById(R.id.tv_count);
                holder.coverImage = (ETNetworkImageView) convertView
                        .findViewById(R.id.imageView1);

                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }

            FolderInfo info = folders.get(position);
            holder.titleText.setText(info.folderName);

            // Row 0 is the "all" entry, which has no count to show.
            if (position == 0) {
                holder.countText.setVisibility(View.INVISIBLE);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
                // For example a bucket of 12 images shows "(12张)".
                holder.countText.setText("(" + info.pictureCount + "张)");
            }
            // Row 0 has no cover until loadPictures sets one from the first row of the full query.
            holder.coverImage.loadImage(info.coverPath, -1);

            return convertView;
        }
    }

    /**
     * Clears folders on the calling thread, then a worker adds the synthetic "all" entry and one
     * entry per bucket with its count and cover. Each bucket costs one extra cover query. When the
     * query returns a cursor or throws, it sends 6 to load the current folder and 2 to show the
     * list.
     */
    private void loadFolders() {
        folders.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Shows the spinner; message 15 hides it once pictures arrive.
                handler.sendEmptyMessage(14);
                ContentResolver mContentResolver = getContentResolver();
                FolderInfo info = new FolderInfo();
                info.folderName = "全部图片";
                folders.add(info);
                try {
                    // the selection closes the WHERE clause early to group images per folder
                    cursor = mContentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { "bucket_display_name",
                                    "COUNT(bucket_display_name)" },
                            "0==0) GROUP BY (bucket_display_name", null,
                            null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            FolderInfo folderInfo = new FolderInfo();
                            folderInfo.folderName = cursor.getString(0);
                            folderInfo.pictureCount = cursor.getInt(1);
                            loadFolderCover(folderInfo);
                            folders.add(folderInfo);
                        }

                        // Message 6 loads the grid for the current folderIndex and message 2
                        // attaches or refreshes the folder list. A failed query sends both too,
                        // leaving only the synthetic entry in the list.
                        handler.sendEmptyMessage(6);
                        handler.sendEmptyMessage(2);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(6);
                    handler.sendEmptyMessage(2);
                } finally {
                    // The shared field is cleared once the cursor is closed.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
            }
        }).start();

    }

    /**
     * Fills a folder's cover from the first row of its newest-first query, matched on the bucket
     * display name, taking path, _ID and orientation in that column order.
     */
    private void loadFolderCover(FolderInfo folder) {
        Cursor cc = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { "_data", "_id",
                                "orientation" },
                                "bucket_display_name=?",
                                new String[] { folder.folderName }, "date_added DESC");

        if (cc != null) {
            cc.moveToFirst();

            folder.coverPath = cc.getString(0);
            folder.coverId = cc.getLong(1);
            folder.coverOrientation = cc.getInt(2);

            cc.close();
        }
    }

    /**
     * Draws the list handed to setPictures. In folder 0, positions 0 and 1 become the camera and
     * drawing cells, and every other position shows a thumbnail with its check overlay.
     */
    private class PictureAdapter extends BaseAdapter {

        private ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
        /**
         * Reassigned on each getView call from the recycled view's tag.
         */
        private PictureViewHolder holder = null;

        public void setPictures(ArrayList<PictureInfo> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.select_pictures_from_device_activity_item, parent, false);

                holder = new PictureViewHolder();
                holder.image = (TuKuImageView) convertView.findViewById(R.id.imageView1);
                // Thumbnails decode at the width of one grid column.
                holder.image.setCustomBitmapWidth(itemWidth);
                holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_select);
                holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_root);

                convertView.setTag(holder);
            } else {
                holder = (PictureViewHolder) convertView.getTag();
            }

            PictureInfo info = pictures.get(position);

            // Action cells centre their icon on a coloured background and hide the overlay;
            // picture cells set the scale type and background back, because recycled views move
            // between the two kinds.
            if (folderIndex == 0 && position == 0) {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.rootLayout.setBackgroundColor(getResources().getColor(R.color.blue));

                holder.image.setImageResource(R.drawable.btn_ic_camera);
                holder.selectLayout.setVisibility(View.GONE);
            } else if(folderIndex == 0 && position == 1) {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.rootLayout.setBackgroundColor(getResources().getColor(R.color.green));

                holder.image.setImageResource(R.drawable.btn_ic_draw);
                holder.selectLayout.setVisibility(View.GONE);
            } else {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.rootLayout.setBackgroundColor(0);

                // The last argument is true during a fling, and the grid refresh on idle binds
                // these cells again.
                imageLoader.display(holder.image, info.path,
                        R.drawable.blank, info.dateAdded, !scrollIdle);

                // The overlay shows only for pictures whose selected flag is set.
                holder.selectLayout.setVisibility(info.selected ? View.VISIBLE : View.GONE);
            }

            return convertView;
        }

    }

    /**
     * After a trip to settings, a newly granted permission hides the panel and starts loading. The
     * hasPermission guard keeps loadFolders from running on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!hasPermission) {
            if (hasStoragePermission()) {
                hasPermission = true;
                noPermissionLayout.setVisibility(View.GONE);
                loadFolders();
            }
        }
    }

    /**
     * Clears and releases the shared image loader as the screen closes.
     */
    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        imageLoader.clearCache();
        imageLoader.release();
    }

    /**
     * Empties the picture cache under its lock, the same lock the loader threads use.
     */
    @Override
    protected void onDestroy() {
        if (pictureCache != null) {
            synchronized (pictureCache) {
                pictureCache.clear();
            }
        }
        super.onDestroy();
    }

    /**
     * The hardware back key first collapses an open dropdown, otherwise it cancels and closes;
     * either way the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            if (listLayout.getVisibility() == View.VISIBLE) {
                listLayout.setVisibility(View.GONE);
                pictureGrid.setEnabled(true);
                com.nineoldandroids.view.ViewHelper.setRotation(arrowIcon, 0f);
            } else {
                setResult(RESULT_CANCELED);
                close();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the folder index and name on the calling thread, so a later folder change cannot
     * alter this run, and tags the result with that index for the handler's check. Folder 0 gets
     * two placeholders plus every image whose file exists, while other folders get their bucket's
     * rows unchecked. The list without placeholders is cached per index.
     */
    private void loadPictures() {
        final int loadIndex = folderIndex;
        final String loadFolder = currentFolder;
        new Thread() {
            public void run() {
                @SuppressWarnings("unchecked")
                ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
                handler.sendEmptyMessage(14);

                if (loadIndex == 0) {
                    ArrayList<PictureInfo> infos = new ArrayList<PictureInfo>();

                    // These two empty entries fill grid positions 0 and 1, which the tap handler
                    // and the adapter treat as the camera and drawing cells.
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.selected = false;
                    infos.add(pictureInfo);

                    PictureInfo infoPaint = new PictureInfo();
                    infoPaint.selected = false;
                    infos.add(infoPaint);

                    ArrayList<PictureInfo> pictureCache;
                    synchronized (SelectLocalPicturesActivity.this.pictureCache) {
                        pictureCache = SelectLocalPicturesActivity.this.pictureCache.get(loadIndex);
                    }
                    // A cached list is reused as is, so files added or deleted since the first
                    // load do not show until the cache is emptied.
                    if (pictureCache != null) {
                        infos.addAll(pictureCache);
                    } else {
                        // Entry 0 is the "all" folder, whose cover is filled from this query when
                        // it has none.
                        FolderInfo folder = SelectLocalPicturesActivity.this.folders.get(0);
                        Cursor cursor = resolver.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                PROJECTION, null, null, "date_added DESC");

                        int index = 0;
                        ArrayList<PictureInfo> all_image_infos = new ArrayList<PictureInfo>();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                PictureInfo info = new PictureInfo();
                                info.path = cursor.getString(0);
                                info.dateAdded = cursor.getLong(4);
                                info.orientation = cursor.getInt(5);
                                // Rows with a null path are skipped; rows whose file is missing
                                // are left out of the list.
                                if (info.path != null) {
                                    File f = new File(info.path);
                                    if (f.exists()) {
                                        all_image_infos.add(info);
                                    }
                                    // index counts every row, so only the cursor's first row can
                                    // supply the cover, even when its file no longer exists.
                                    if (index == 0) {
                                        if (TextUtils.isEmpty(folder.coverPath)) {
                                            folder.coverPath = info.path;
                                        }
                                    }
                                }
                                index++;
                            } while (cursor.moveToNext());
                        }
                        infos.addAll(all_image_infos);
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Only the real images are cached; the placeholders are added again on
                        // every load.
                        synchronized (SelectLocalPicturesActivity.this.pictureCache) {
                            SelectLocalPicturesActivity.this.pictureCache.put(loadIndex, all_image_infos);
                        }
                    }
                    // arg1 carries the folder index this list belongs to.
                    Message msg = handler.obtainMessage();
                    msg.obj = infos;
                    msg.arg1 = loadIndex;
                    msg.what = 15;
                    handler.sendMessage(msg);
                } else {
                    ArrayList<PictureInfo> __pictureCache;
                    synchronized (SelectLocalPicturesActivity.this.pictureCache) {
                        __pictureCache = SelectLocalPicturesActivity.this.pictureCache.get(loadIndex);
                    }
                    if (__pictureCache == null) {
                        // The folder name is matched exactly.
                        Cursor cursor = resolver
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        PROJECTION,
                                        "bucket_display_name = ?",
                                        new String[] { loadFolder },
                                        "date_added DESC");
                        // Unlike folder 0, these rows are kept without checking that the file
                        // exists.
                        pictures = new ArrayList<PictureInfo>();
                        if (cursor != null && cursor.moveToFirst()) {

                            do {
                                PictureInfo info = new PictureInfo();
                                info.path = cursor.getString(0);
                                info.dateAdded = cursor.getLong(4);
                                info.orientation = cursor.getInt(5);
                                pictures.add(info);
                            } while (cursor.moveToNext());
                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                        synchronized (SelectLocalPicturesActivity.this.pictureCache) {
                            SelectLocalPicturesActivity.this.pictureCache.put(loadIndex, pictures);
                        }
                    } else {
                        // A cached list is the same object as before, so selected flags set
                        // earlier still show.
                        pictures = __pictureCache;
                    }

                    // Delivered through message 15, which discards it if the user has already
                    // chosen another folder.
                    Message msg = handler.obtainMessage();
                    msg.obj = pictures;
                    msg.arg1 = loadIndex;
                    msg.what = 15;
                    handler.sendMessage(msg);
                }
            };
        }.start();
    }
}
