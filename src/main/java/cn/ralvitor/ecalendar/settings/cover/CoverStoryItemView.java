/*
 * Builds one card for the cover-story pager. It inflates the card layout, sizes the cover image
 * with the same card-size formula the activity uses, and loads the story's cover image. A tap
 * opens the story's target according to its action type. A long press offers to save the cover
 * bitmap to the gallery on a background thread, and the handler posts the result toast back to the
 * main thread.
 */
package cn.ralvitor.ecalendar.settings.cover;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;

import java.io.File;

import org.json.JSONObject;

public class CoverStoryItemView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private CoverStoryItem item;
    private ETADLayout itemLayout;
    private ETNetworkImageView coverImage;
    private NoticeDialog shareDialog;
    /**
     * Created along with the view on the main thread; the save thread posts its toasts through it.
     */
    Handler handler = new Handler();

    /**
     * item stays null until setData is called, and until then both click handlers do nothing.
     */
    CoverStoryItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.view_cover_story_item, this);
        // Same sizing formula as the activity's pager, so the card image fits the pager width set
        // there.
        int width = DisplayConstants.screenWidth - UiUtils.dipToPx(context, 56f) * 2;
        int height = DisplayConstants.screenHeight - UiUtils.dipToPx(context, 164f) - UiUtils.getStatusBarHeight(context);
        int pagerViewWidth = width;
        int pagerViewHeight = width * 16 / 9;
        if (pagerViewHeight > height) {
            pagerViewHeight = height;
            pagerViewWidth = height * 9 / 16;
        }

        itemLayout = (ETADLayout) view.findViewById(R.id.rl_image);
        LayoutParams pParams = (LayoutParams) itemLayout.getLayoutParams();
        // The card container is 16dp taller than the cover image.
        pParams.height = pagerViewHeight + UiUtils.dipToPx(context, 16f);
        ImageView image = (ImageView) view.findViewById(R.id.image_shadow);
        if (image.getBackground() != null) {
            // 70 * 255 / 100 is 178 in integer arithmetic, about 70% opacity for the shadow
            // background.
            image.getBackground().setAlpha(70 * 255 / 100);
        }
        coverImage = (ETNetworkImageView) view.findViewById(R.id.iv_cover);

        LayoutParams layoutParams = (LayoutParams) coverImage.getLayoutParams();
        layoutParams.width = pagerViewWidth;
        layoutParams.height = pagerViewHeight;

        itemLayout.setOnLongClickListener(this);
        itemLayout.setOnClickListener(this);
    }

    /**
     * A null item is ignored, and the previously set item stays in place.
     */
    public void setData(CoverStoryItem item) {
        if (item != null) {
            this.item = item;
            coverImage.loadImage(item.cover, -1);
            itemLayout.setAdParams((int) item.id, 15, 0);
            itemLayout.setAdPosition(item.contentModel,"","");
        }
    }

    private void showSaveDialog() {
        // The dialog is built on the first long press and then reused.
        if (shareDialog == null) {
            shareDialog = new NoticeDialog(context);
            shareDialog.setMessageRes(R.string.pic_save_to_photo);
            shareDialog.setPositiveButtonRes(R.string.note_save, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                ContentResolver cr = context.getContentResolver();
                                // Creates the camera and pictures folders under external storage
                                // if they are absent, before inserting the image.
                                File picPath = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
                                if (!picPath.exists()) {
                                    picPath.mkdirs();
                                }
                                picPath = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                                if (!picPath.exists()) {
                                    picPath.mkdirs();
                                }
                                // insertImage returns a content URI string, which queryFilePath
                                // turns into a file path for the media-scanner broadcast; any
                                // exception along the way ends in the failure toast.
                                String name = MediaStore.Images.Media.insertImage(cr, coverImage.getImageBitmap(), "", "");
                                String filepath = queryFilePath(context, Uri.parse(name));
                                if (!TextUtils.isEmpty(filepath)) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.fromFile(new File(filepath));
                                    intent.setData(uri);
                                    context.sendBroadcast(intent);
                                }
                                // A zero delay is used to run the toast on the handler's main
                                // thread rather than on this worker thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showToast(context, R.string.save_to_photo_success);
                                    }
                                }, 0);

                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showToast(context, R.string.save_to_photo_fail);
                                    }
                                }, 0);
                            }
                        };
                    }.start();
                }
            });

            shareDialog.setNegativeButtonRes(R.string.btn_cancel, new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
        shareDialog.show();
    }

    /**
     * 从uri获取文件路径
     */
    private String queryFilePath(Context context, Uri uri) {
        // Returns null for a null URI or for a result that is not exactly one row. It throws
        // IllegalArgumentException if the query returns no cursor, and getColumnIndexOrThrow
        // throws if the data column is absent. The cursor is closed in every case.
        String path = null;
        if (uri != null) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                throw new IllegalArgumentException("Query on " + uri + " returns null result.");
            }

            try {
                if ((cursor.getCount() != 1) || !cursor.moveToFirst()) {
                    return null;
                }
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press is consumed only when a cover URL exists; otherwise it returns false.
        if (v == itemLayout) {
            if (item != null && !TextUtils.isEmpty(item.cover)) {
                showSaveDialog();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == itemLayout) {
            if (item != null && !TextUtils.isEmpty(item.actionUrl)) {
                handleAction(item);
            }
        }
    }

    private void handleAction(CoverStoryItem item) {
        // The click is tracked before any action. "post" opens the detail screen with actionUrl as
        // the tid; "webview" stops if handleUrl reports the URL handled; any other type does
        // nothing.
        itemLayout.trackClick();
        if ("post".equals(item.actionType)) {
            Intent it = new Intent(context, LifeDetailsActivity.class);
            it.putExtra("tid", "" + item.actionUrl);
            context.startActivity(it);
        } else if ("webview".equals(item.actionType)) {
            if (UiUtils.handleUrl(context, item.actionUrl)) {
                return;
            }
            String url = item.actionUrl;
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // For URLs containing this host string, lon and lat from the stored location JSON
                // are appended: a URL without '?' gets "?lon=..&lat=..", and one that already has
                // a query gets "&lon=..&lat=..".
                if (url.contains("58.com")) {
                    JSONObject json = CalendarSettings.getInstance(context).getLocationJson();
                    StringBuilder sb = new StringBuilder();
                    sb.append(url);
                    sb.append(url.contains("?") ? "&" : "?").append("lon=").append(json.optString("lon", "")).append("&lat=")
                            .append(json.optString("lat", ""));
                    url = sb.toString();
                }
                intent.putExtra("webUrl", url);
                context.startActivity(intent);
            }
        }
    }
}
