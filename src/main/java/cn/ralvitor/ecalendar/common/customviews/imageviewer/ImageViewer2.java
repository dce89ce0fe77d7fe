/*
 * Full-screen activity that pages through images whose paths arrive in the "pic_paths" intent
 * extra, with a horizontal thumbnail strip below the pager. Each pager page first shows a locally
 * cached smaller copy and then the full image once it loads; the strip highlights the current
 * page, and tapping a thumbnail jumps to it. currentIndex is the shared state: swipes, thumbnail
 * taps and deletions change it, then post handler messages that refresh the counter, pager and
 * strip on the main thread. Opened with "isAddData" true, the action button deletes pictures and
 * returns the deleted original indices as the result; otherwise it saves the current image to the
 * gallery.
 */
package cn.ralvitor.ecalendar.common.customviews.imageviewer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.customviews.CustomRecyclerView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.RecyclerItemClickListener;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.photoview.OnPhotoTapListener;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ImageViewer2 extends EFragmentActivity implements View.OnClickListener {
    /**
     * Binds the thumbnail strip from pictures; the item at currentIndex gets a highlight border,
     * so the whole adapter is rebound whenever the index changes.
     */
    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
        class ThumbnailHolder extends RecyclerView.ViewHolder {
            ETNetworkImageView avatarView;
            RelativeLayout     contentLayout;

            /**
             * Thumbnails get 3dp rounded corners, the same radius as the highlight border drawn
             * around the current one.
             */
            ThumbnailHolder(View itemView) {
                super(itemView);
                contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_content);
                avatarView = (ETNetworkImageView) itemView.findViewById(R.id.iv_avatar);
                avatarView.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
                avatarView.setImageRoundedPixel(UiUtils.dipToPx(activity, 3f));
            }
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailHolder(LayoutInflater.from(activity).inflate(R.layout.view_item_img, parent, false));
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            // The current item gets a 2dp border in the primary color at alpha 127 of 255; other
            // items have their background cleared because holders are recycled.
            if (position == currentIndex) {
                GradientDrawable gd = new GradientDrawable();
                gd.setStroke(UiUtils.dipToPx(activity, 2), UiUtils.withAlpha(127, AppPaths.COLOR_PRIMARY));
                gd.setCornerRadius(UiUtils.dipToPx(activity, 3));
                holder.contentLayout.setBackgroundDrawable(gd);
            } else {
                holder.contentLayout.setBackgroundDrawable(null);
            }
            LinearLayout.LayoutParams lvLayoutParams = (LinearLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            // thumbWidth is used as the gap between items, and the first item gets twice it so the
            // strip starts indented: with thumbWidth 27 px the first margin is 54 and the rest 27.
            // When thumbWidth is zero or less, fixed 20dp and 10dp margins are used instead.
            if (thumbWidth > 0) {
                lvLayoutParams.leftMargin = position == 0 ? thumbWidth * 2 : thumbWidth;
            } else {
                lvLayoutParams.leftMargin = UiUtils.dipToPx(activity, position == 0 ? 20f : 10f);
            }
            // Only the last item gets a right margin; every other holder has it cleared, because
            // recycled holders keep their old margins.
            if (position == pictures.size() - 1)
                lvLayoutParams.rightMargin = UiUtils.dipToPx(activity, 15f);
            else
                lvLayoutParams.rightMargin = 0;
            holder.avatarView.loadImage(pictures.get(position).path, -1);
        }


        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }

    /**
     * One pager page: a plain ImageView at the back shows a cached smaller preview, a PhotoView on
     * top stays hidden until the full image loads, and a small spinner sits centered while
     * loading.
     */
    class PhotoPageView extends RelativeLayout {
        private PhotoView        photoView;
        private ImageView        imageView;
        private ProgressBar      progressBar;
        private View.OnClickListener clickListener;
        private Bitmap           bitmap = null;
        /**
         * Set once the full image has loaded; the save action refuses to save a page until then.
         */
        private boolean          loaded = false;
        Context context;
        /**
         * On success the PhotoView is revealed and the preview is detached from its ImageView
         * before it is recycled, so the ImageView never draws a recycled bitmap. On failure only
         * the spinner is hidden, leaving any preview visible and loaded false.
         */
        ETNetImageView.OnImageLoadListener loadListener = new ETNetImageView.OnImageLoadListener() {

            @Override
            public void onLoadSuccess(ETNetImageView iv) {
                loaded = true;
                photoView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(null);
                releaseBitmap();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(ETNetImageView iv, String url) {
                progressBar.setVisibility(View.GONE);
            }

        };
        /**
         * Forwards taps on the photo to the listener given to setOnClickListener, with the page
         * itself as the clicked view.
         */
        OnPhotoTapListener tapListener = new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (clickListener != null)
                    clickListener.onClick(PhotoPageView.this);
            }
        };

        PhotoPageView(Context context) {
            super(context);
            setupViews(context);
        }

        public boolean isLoaded() {
            return loaded;
        }

        private void setupViews(Context context) {
            this.context = context;
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(progressBar, params);
            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView = new ImageView(context);
            // The preview ImageView is inserted at index 0 so it draws beneath both the spinner
            // and the PhotoView.
            addView(imageView, 0, params1);
            photoView = new PhotoView(context);
            photoView.setOnPhotoTapListener(tapListener);
            // Hidden with INVISIBLE rather than GONE, so it keeps its layout while the preview
            // shows through.
            photoView.setVisibility(View.INVISIBLE);
            addView(photoView, params1);
        }

        /**
         * Starts the full load into the PhotoView and, in parallel, the search for a cached
         * preview.
         */
        public void loadImage(String url) {
            progressBar.setVisibility(View.VISIBLE);
            photoView.loadImage(url, R.drawable.blank, loadListener);
            decodeCachedImage(url);
        }

        // Shows an already cached smaller version while the full image is loading
        private void decodeCachedImage(final String path) {
            // Any previous preview is taken off the view before it is recycled.
            imageView.setImageBitmap(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
            // The cache lookup and decode run off the main thread; only the final setImageBitmap
            // is posted back through the view's handler.
            new Thread() {

                public void run() {
                    try {
                        // Only network urls are looked up in the cache; local paths get no preview
                        // and rely on the full load alone.
                        if (path.startsWith("http") || path.startsWith("ftp")) {
                            final ImageCacheManager mgr = ImageCacheManager.getInstance(ImageViewer2.this);
                            int total = UiUtils.IMAGE_SIZES.length;
                            String bestUrl;
                            // Walks the size list from its third-from-last entry down to the
                            // first, so with five sizes it tries indices 2, 1 and 0. It stops at
                            // the first lookup that returns a file under AppPaths.ROOT_DIR, or as
                            // soon as a lookup returns the url unchanged.
                            for (int index = total - 3; index >= 0; index--) {
                                bestUrl = mgr.getCachedPath(path, UiUtils.IMAGE_SIZES[index]);
                                if (bestUrl.equals(path)) {
                                    break;
                                } else if (bestUrl.startsWith(AppPaths.ROOT_DIR)) {
                                    try {
                                        bitmap = BitmapFactory.decodeFile(bestUrl);
                                    } catch (OutOfMemoryError oom) {
                                        oom.printStackTrace();
                                        bitmap = null;
                                        System.gc();
                                        break;
                                    }
                                    getHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });

                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any other failure is only logged, leaving the page without a preview.
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public void setOnClickListener(View.OnClickListener l) {
            // Keeps the listener so photo taps can forward it, and also attaches it to the
            // PhotoView and to the page itself.
            clickListener = l;
            photoView.setOnClickListener(clickListener);
            super.setOnClickListener(l);
        }

        public Bitmap getBitmap() {
            // Returns the full image from the PhotoView, not the preview bitmap.
            return photoView.getImageBitmap();
        }

        public void releaseBitmap() {
            // Only the preview is recycled here; the full image held by the PhotoView is left
            // alone.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }

        /**
         * Pages removed by the pager free their preview when they leave the window.
         */
        @Override
        protected void onDetachedFromWindow() {
            releaseBitmap();
            super.onDetachedFromWindow();
        }

    }

    /**
     * Builds a fresh PhotoPageView for each position on demand; page views are never reused
     * between positions.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        public View createPage(ViewGroup container, int position) {
            PhotoPageView tempView = new PhotoPageView(container.getContext());
            // the save action looks the current page up by its position
            tempView.setTag(position);
            tempView.loadImage(pictures.get(position).path);
            container.addView(tempView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return tempView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all live
         * pages, which keeps each page's tag and image in line with pictures after a deletion
         * shifts the indices.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * instantiateItem returns the page view itself, so identity comparison is enough.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Keeps currentIndex in step with swipes, then refreshes the counter and the thumbnail
         * highlight through the handler.
         */
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            handler.sendEmptyMessage(MSG_UPDATE_COUNT);
            handler.sendEmptyMessage(MSG_REFRESH_THUMBS);
        }
    }

    /**
     * Orders values largest first by parsing each one's toString as an int; a value that does not
     * parse is treated as equal to the other one.
     */
    class IntegerDescComparator implements java.util.Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            try {
                int o1 = Integer.valueOf(lhs.toString()).intValue();
                int o2 = Integer.valueOf(rhs.toString()).intValue();
                if (o1 > o2) {
                    return -1;
                }
                if (o1 < o2) {
                    return 1;
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }
    }

    /**
     * position is the index in the original pic_paths array and never changes, so it still
     * identifies a picture after earlier ones were removed from pictures.
     */
    class PictureItem {
        public String path     = "";
        public int    position = 0;
    }

    /**
     * Original indices of deleted pictures, created on the first deletion and read only when
     * picDeleted is true.
     */
    ArrayList<Integer> deletedPositions;
    private Activity         activity;
    private HackyViewPager   viewPager;
    private TextView         pageCountView;
    private ImageView        deleteButton;
    private boolean          picDeleted   = false;
    /**
     * True when the action button deletes pictures, false when it saves the current image.
     */
    private boolean          deleteMode   = false;
    /**
     * Index into pictures of the shown page; it is also the tag used to find the shown page view.
     */
    private int              currentIndex = 0;
    private ArrayList<PictureItem> pictures = new ArrayList<>();
    private PhotoPagerAdapter photoAdapter;
    private ThumbnailAdapter  thumbAdapter;
    /**
     * Horizontal gap between thumbnails in pixels, computed in initViews; it can be zero or
     * negative on narrow screens.
     */
    private int               thumbWidth;
    private CustomRecyclerView thumbnailList;

    private final int MSG_SAVE_FAIL      = 1;
    private final int MSG_INIT_PAGER     = 2;
    private final int MSG_UPDATE_COUNT   = 3;
    private final int MSG_SET_PAGE       = 4;
    private final int MSG_REFRESH_THUMBS = 5;

    /**
     * Every UI refresh goes through this handler, so each path that changes currentIndex just
     * posts a message; nothing runs once the activity is finishing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing())
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_FAIL:
                    UiUtils.showToast(ImageViewer2.this, R.string.save_fail);
                    break;
                // Used at start-up: the pager jumps to the requested page without animation, and
                // only when that page is not the first.
                case MSG_INIT_PAGER:
                    if (photoAdapter == null)
                        viewPager.setAdapter(photoAdapter = new PhotoPagerAdapter());
                    else
                        photoAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(MSG_REFRESH_THUMBS);
                    if (currentIndex > 0)
                        viewPager.setCurrentItem(currentIndex, false);
                    break;
                case MSG_UPDATE_COUNT:
                    pageCountView.setText(String.valueOf(currentIndex + 1) + "/" + pictures.size());
                    break;
                // Used after a thumbnail tap or a deletion; unlike start-up, the move to
                // currentIndex is animated.
                case MSG_SET_PAGE:
                    if (photoAdapter == null)
                        viewPager.setAdapter(photoAdapter = new PhotoPagerAdapter());
                    else
                        photoAdapter.notifyDataSetChanged();
                    handler.sendEmptyMessage(MSG_REFRESH_THUMBS);
                    viewPager.setCurrentItem(currentIndex);
                    break;
                case MSG_REFRESH_THUMBS:
                    // Rebinding the whole strip moves the highlight border to currentIndex, then
                    // the strip scrolls to it.
                    if (thumbAdapter == null) {
                        thumbAdapter = new ThumbnailAdapter();
                        thumbnailList.setAdapter(thumbAdapter);
                    } else thumbAdapter.notifyDataSetChanged();
                    thumbnailList.smoothScrollToPosition(currentIndex);
                    break;
            }
        }
    };

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(cn.ralvitor.calendar.play.R.layout.image_viewer2);
        activity = this;
        String[] picFilePaths = getIntent().getStringArrayExtra("pic_paths");
        // Closes at once when pic_paths is missing or empty, so pictures holds at least one item
        // whenever the views are set up.
        if (picFilePaths != null && picFilePaths.length >= 1) {
            deleteMode = getIntent().getBooleanExtra("isAddData", false);
            currentIndex = getIntent().getIntExtra("position", 0);
            for (int i = 0; i < picFilePaths.length; i++) {
                PictureItem item = new PictureItem();
                item.path = picFilePaths[i];
                item.position = i;
                pictures.add(item);
            }
            initViews();
        } else
            close();
    }

    private void initViews() {
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        ETIconButtonTextView backButton = (ETIconButtonTextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(ImageViewer2.this);
        pageCountView = (TextView) findViewById(R.id.textView_count);
        viewPager = (HackyViewPager) findViewById(R.id.hackyViewPager1);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        pageCountView.setText((currentIndex + 1) + "/" + pictures.size());
        deleteButton = (ImageView) findViewById(R.id.iv_del);
        deleteButton.setOnClickListener(ImageViewer2.this);
        // Space left after 4.5 thumbnails of 68dp, split into six gaps. With AppPaths.screenWidth
        // 1080 px at density 3, 68dp is 204 px, 4.5 of them take 918 px, and (1080 - 918) / 6
        // gives 27 px.
        thumbWidth = (int) ((AppPaths.screenWidth - UiUtils.dipToPx(activity, 68) * 4.5) / 6.0);
        thumbnailList = (CustomRecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions outside pictures are ignored, so currentIndex always stays a valid
                // index.
                if (position >= 0 && position < pictures.size()) {
                    currentIndex = position;
                    handler.sendEmptyMessage(MSG_SET_PAGE);
                }
            }
        }));
        // The pager is set up through the handler rather than directly, so it runs after the rest
        // of initViews has finished.
        handler.sendEmptyMessage(MSG_INIT_PAGER);

        UiUtils.applyTitleTheme(backButton, ImageViewer2.this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_nav_title), ImageViewer2.this);
        Bitmap bitmap;
        // The same button shows a delete icon in delete mode and a download icon otherwise;
        // onClick branches on the same flag.
        if (deleteMode) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fun_delete);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fun_download);
        }
        // Skins whose key starts with bg_skin_ get the default text color for the icon, all others
        // white.
        if (CalendarSettings.getInstance(ImageViewer2.this).getCityKey().toLowerCase().startsWith("bg_skin_")) {
            deleteButton.setImageBitmap(UiUtils.tintBitmap(bitmap, AppPaths.COLOR_DEFAULT_TEXT));
        } else {
            deleteButton.setImageBitmap(UiUtils.tintBitmap(bitmap, getResources().getColor(R.color.white)));
        }
        // The decoded source icon is recycled once it has been tinted.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                close();
                break;
            case R.id.iv_del:
                // In delete mode the button asks for confirmation first; otherwise it saves the
                // shown page's full image.
                if (deleteMode) {
                    final Resources resources = getResources();
                    NoticeDialog del_dialog = new NoticeDialog(ImageViewer2.this);
                    del_dialog.setTitleText(resources.getString(R.string.notice));
                    del_dialog.setMessageText(resources.getString(R.string.confirm_delete_pic));
                    del_dialog.setPositiveButton(resources.getString(R.string.delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            picDeleted = true;
                            if (deletedPositions == null)
                                deletedPositions = new ArrayList<>();
                            // The original index is recorded, not currentIndex, because earlier
                            // removals shift indices: with paths a, b, c, deleting b records 1,
                            // then c sits at index 1 and deleting it records 2.
                            deletedPositions.add(pictures.get(currentIndex).position);
                            pictures.remove(currentIndex);
                            int size = pictures.size();
                            // Removing the last remaining picture closes the viewer; otherwise
                            // currentIndex is clamped, so deleting the final item shows the new
                            // final one.
                            if (size == 0)
                                close();
                            else {
                                if (currentIndex > size - 1)
                                    currentIndex = size - 1;
                                handler.sendEmptyMessage(MSG_SET_PAGE);
                                handler.sendEmptyMessage(MSG_UPDATE_COUNT);
                            }
                        }
                    });
                    del_dialog.setNegativeButton(resources.getString(R.string.btn_cancel), null);
                    del_dialog.show();
                } else {
                    // Finds the shown page by its Integer tag; a page whose full image has not
                    // loaded yet reports a save failure instead of saving.
                    PhotoPageView pageView = (PhotoPageView) viewPager.findViewWithTag(currentIndex);
                    if (pageView != null) {
                        if (pageView.isLoaded())
                            saveBitmapToGallery(pageView.getBitmap());
                        else
                            handler.sendEmptyMessage(MSG_SAVE_FAIL);
                    }
                }
                break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through close(), the same path as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override protected void onBeforeClose() {
        super.onBeforeClose();
        // A result is set only when something was deleted: the original indices, sorted largest
        // first. Removing items in that order from a list matching pic_paths leaves the indices
        // still to remove unchanged, so [2, 1] removes c and then b from a, b, c.
        if (picDeleted) {
            java.util.Collections.sort(deletedPositions, new IntegerDescComparator());
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("DelPositionArray", deletedPositions);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }
    private void saveBitmapToGallery(final Bitmap bitmap) {
        // Saving runs on a background thread; a null bitmap reports an error at once without
        // starting it.
        if (bitmap != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        ContentResolver contentResolver = getContentResolver();
                        // Both the DCIM/Camera and Pictures folders are created if missing before
                        // the image is inserted.
                        File file = new File("" + Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                        if (!file.exists())
                            file.mkdirs();
                        File videoFile = new File("" + Environment.getExternalStorageDirectory() + "/Pictures");
                        if (!videoFile.exists())
                            videoFile.mkdirs();
                        // insertImage returns a content URI string, which is resolved to a file
                        // path so the media scanner can be asked to index that file.
                        String url = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "", "");
                        String path = getPathFromUri(ImageViewer2.this, Uri.parse(url));
                        if (!TextUtils.isEmpty(path)) {
                            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(new File(path));
                            scanIntent.setData(contentUri);
                            sendBroadcast(scanIntent);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(ImageViewer2.this, R.string.save_to_photo_success);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception, including the one getPathFromUri throws for a null
                        // cursor, shows the failure toast instead of the success one.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(ImageViewer2.this, R.string.save_to_photo_fail);
                            }
                        });
                    }                }
            }.start();
        } else {
            UiUtils.showToast(ImageViewer2.this, R.string.save_to_photo_error);
        }
    }

    private String getPathFromUri(Context context, Uri uri) {
        // Resolves a MediaStore content URI to its file path from the DATA column. A null uri
        // yields null, a null cursor throws, and anything other than exactly one row yields null;
        // the cursor is closed in every case.
        String path = null;
        if (uri != null) {
            Cursor cursor = context
                    .getContentResolver()
                    .query(uri,
                            null,
                            null,
                            null,
                            null);
            if (cursor == null) {
                throw new IllegalArgumentException("Query on " + uri + " returns null result.");
            }
            try {
                if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                    path = null;
                } else {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }
}
