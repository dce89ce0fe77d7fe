/*
 * Builds a feed card with the picture on the left and a blurred copy of that picture behind it,
 * filled from content or from an ad. bind fills content items straight away or asks AdManager for
 * an ad, and onAdLoaded then stores the ad and has refreshAd fill the views. Both paths load the
 * picture through the shared imageListener, which sets the blurred background on success and hides
 * both images on failure. Clicks, the download prompt and cancelling requests work as in the
 * big-picture card. Unlike that card, no read state is kept, and any error during bind hides the
 * card.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.MainDataListController;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;
import cn.ralvitor.eloader.image.ETNetImageView;

public class LifeFooterHolder extends LifeNewsItem implements View.OnClickListener, AdManager.AdCallback, RefreshCallback {
    protected View rootView;
    private FeedItem item;
    private TextView titleText;
    private ETNetworkImageView image;
    private ETNetworkImageView bgImage;
    private TextView typeView;
    private TextView downloadView;
    private TextView countView;
    private RelativeLayout delLayout;
    private View cardView;
    private NoticeDialog dialog;
    private AdManager adManager;
    private ETADLayout adLayout;
    /**
     * Set from whichever picture URL was loaded last, whether from content or from an ad.
     */
    private String imageUrl;
    private int style;
    private ImageView gdtIcon;
    /**
     * Shared by bind and refreshAd, so every picture load follows the same success and failure
     * handling.
     */
    public ETNetImageView.OnImageLoadListener imageListener = new ETNetImageView.OnImageLoadListener() {
        @Override
        public void onLoadSuccess(ETNetImageView view) {
            try {
                // a blurred, scaled-down copy of the image becomes the background
                Bitmap copyBitmap = BitmapUtils.scaleDown(image.getImageBitmap(), 10);
                Bitmap resultBitmap = BitmapUtils.fastBlur(copyBitmap, 8, true);
                if (Build.VERSION.SDK_INT > 16) {
                    bgImage.setBackground(new BitmapDrawable(resultBitmap));
                } else {
                    bgImage.setBackgroundDrawable(new BitmapDrawable(resultBitmap));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFailed(ETNetImageView view, String url) {
            // Both views are hidden, so a failed load leaves no empty backdrop.
            image.setVisibility(View.INVISIBLE);
            bgImage.setVisibility(View.INVISIBLE);
        }
    };

    public LifeFooterHolder(Activity activity) {
        // Defaults to style 1.
        this(activity, 1);
    }

    public LifeFooterHolder(Activity activity, int style) {
        super(activity);
        this.style = style;
        // Style 1 uses the big-left-picture layout; styles 0, 2, 3 and 4 share the tags layout.
        if (style == 1)
            rootView = inflater.inflate(R.layout.life_big_pic_left, null);
        else if (style == 0 || style == 2 || style == 3 || style == 4)
            rootView = inflater.inflate(R.layout.life_tags_more_left_pic, null);
        initViews();
    }

    private void initViews() {
        container = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
        titleView = (TextView) rootView.findViewById(R.id.tv_last_time);
        adLayout = (ETADLayout) rootView.findViewById(R.id.et_layout);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        image = (ETNetworkImageView) rootView.findViewById(R.id.imageView);
        gdtIcon = (ImageView) rootView.findViewById(R.id.img_gdt);
        bgImage = (ETNetworkImageView) rootView.findViewById(R.id.imageView_bg);
        typeView = (TextView) rootView.findViewById(R.id.tv_type);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        downloadView = (TextView) rootView.findViewById(R.id.tv_download);
        delLayout = (RelativeLayout) rootView.findViewById(R.id.rl_del);
        adLayout.setOnClickListener(this);
        adLayout.setOnDestroyListener(this);
        delLayout.setOnClickListener(this);
        // Takes a third of the screen less 36 dp as the text column, and gives the image the rest
        // less 30 dp, at 16:7. For example, at 1080 px and density 3: (1080-108)/3 = 324, then
        // 1080-324-90 = 666 wide and 666*7/16 = 291 high.
        int contentWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 36.0F)) / 3;
        int imageWidth = AppPaths.screenWidth - contentWidth - UiUtils.dipToPx(activity, 30.0F);
        int imageHeight = imageWidth * 7 / 16;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        // The backdrop spans the full width at the image's height, so the blurred copy shows on
        // both sides of the image.
        bgImage.setLayoutParams(params1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        image.setLayoutParams(params);

        // Only the count colour follows the style; the title keeps the colour from the layout.
        if (style == 0 || style == 3) {
            countView.setTextColor(activity.getResources().getColor(R.color.gray3));
        } else if (style == 2) {
            countView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (style == 4) {
            countView.setTextColor(activity.getResources().getColor(R.color.white_70));
        }

        if (container != null)
            container.setOnClickListener(this);
    }

    public void setAdPosition(String channelToken, String pageToken, String position) {

        if (item.touchItem != null) {
            position = UiUtils.appendAdParam(position, item.touchItem.getId());
            adLayout.setAdPosition(channelToken, pageToken, position);
        } else {
            adLayout.setAdPosition(channelToken, pageToken, position);
        }
    }

    public void bind(FeedItem item, int itemType, int position) {
        bind(item, itemType, position, adLayout);
    }

    public void bind(FeedItem item, int itemType, int position, View cardView) {
        // Any exception while binding is printed and the card is hidden. cardView is assigned
        // early so that the catch block can hide it.
        try {
            gdtIcon.setVisibility(View.GONE);
            this.itemType = itemType;
            this.cardView = cardView;
            if (container != null && titleView != null) {
                titleView.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
                container.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
            }
            image.setIsRecyclerView(loading);
            // Both image views get the superclass's loading flag.
            bgImage.setIsRecyclerView(loading);
            if (this.item == item) {
                if (this.item.actionType.equals("gdt")) {
                    if (adManager == null)
                        adManager = AdManager.getInstance(activity);
                    // When the same item instance is bound again, ad items request again, except
                    // in style 3 when gdtSdk is "gdt". gdtSdk must not be null here, because
                    // equals is called on it.
                    if (!(style == 3 && item.gdtSdk.equals("gdt")))
                        adManager.request(this.item.touchItem, this, item.gdtSdk, item.sdkTypes);
                }
                return;
            }
            this.item = item;

            adLayout.setAdParams(this.item.itemId, position, this.item.isAnchor);
            adLayout.setThirdStats(this.item.thirdStatsView, this.item.thirdStatsClick);
            // A closeEnable of 0 makes the close area INVISIBLE rather than GONE.
            delLayout.setVisibility(this.item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
            if (this.item.actionType.equals("gdt")) {
                if (adManager == null)
                    adManager = AdManager.getInstance(activity);
                adManager.request(this.item.touchItem, this, item.gdtSdk, item.sdkTypes);
            } else {
                this.cardView.setVisibility(View.VISIBLE);
                if (this.item.isDownload == 1) {
                    downloadView.setVisibility(View.VISIBLE);
                } else
                    downloadView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(this.item.title))
                    titleText.setVisibility(View.INVISIBLE);
                else {
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText(this.item.title);
                }
                // With a picture, both views are shown and imageListener builds the backdrop;
                // without one, both are INVISIBLE, so the card keeps its size.
                if (this.item.imageUrls != null && this.item.imageUrls.size() > 0) {
                    image.setVisibility(View.VISIBLE);
                    bgImage.setVisibility(View.VISIBLE);
                    imageUrl = this.item.imageUrls.get(0);
                    image.loadImage(this.item.imageUrls.get(0), -1, imageListener);
                }
                else {
                    image.setVisibility(View.INVISIBLE);
                    bgImage.setVisibility(View.INVISIBLE);
                }
            }
            // Any non-empty subtitle goes to the type tag whatever its length, unlike the
            // big-picture card.
            if (!TextUtils.isEmpty(item.subTitle)) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(item.subTitle);
            } else
                typeView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            this.cardView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs once an ad has arrived; styles 1 and 3 track its exposure within the shared scroll
     * offsets, the rest from 46 dp plus the status bar height down to the screen bottom.
     */
    protected void refreshAd() {
        try {
            // A null ad hides the card. Styles 1 and 3 measure exposure within the shared scroll
            // bounds; the others from 46 dp plus the status bar down to the screen height.
            if (item.touchItem != null) {
                if (style == 1 || style == 3)
                    adManager.showAd(item.touchItem, adLayout, MainDataListController.scrollOffsetTop, MainDataListController.scrollOffsetBottom);
                else
                    adManager.showAd(item.touchItem, adLayout,
                            UiUtils.dipToPx(activity, 46.0F) + UiUtils.getStatusBarHeight(activity),
                            AppPaths.screenHeight);
                cardView.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                // The title text comes from getImageUrl when that is not empty, otherwise from
                // getTitle.
                if (TextUtils.isEmpty(item.touchItem.getImageUrl()))
                    titleText.setText(item.touchItem.getTitle());
                else
                    titleText.setText(item.touchItem.getImageUrl());
                if (item.touchItem.getId().equals("gdt")) {
                    gdtIcon.setVisibility(View.VISIBLE);
                } else {
                    gdtIcon.setVisibility(View.GONE);
                }
                image.setVisibility(View.VISIBLE);
                bgImage.setVisibility(View.VISIBLE);
                // The ad's picture URL comes from getPriceText and goes through the same
                // imageListener as content pictures.
                imageUrl = item.touchItem.getPriceText();
                image.loadImage(imageUrl, -1, imageListener);
                if (item.touchItem.isEnabled()) {
                    downloadView.setVisibility(View.VISIBLE);
                } else
                    downloadView.setVisibility(View.GONE);
                // The ad's title goes in the count slot, with no length limit.
                countView.setText(item.touchItem.getTitle());
            } else
                cardView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Same routing as the big-picture card, but content clicks do not add the item to the
        // recent cache.
        if (v == adLayout) {
            if (item.actionType.equals("gdt")) {
                if (adManager != null && item.touchItem != null)
                    adManager.bindAd(item.touchItem, adLayout);
            } else {
                if (item.isDownload == 1) {
                    String networkType = UiUtils.getNetworkType(activity);
                    if (networkType.equals("WIFI")) {
                        StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
                        adLayout.openLifeItem(item);
                    } else
                        showDownloadDialog();
                } else {
                    StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
                    adLayout.openLifeItem(item);
                }
            }
        } else if (v == delLayout)
            trackItemClick(item.itemId);
        else if (v == container)
            postRefreshEvent();
    }

    /**
     * Built once and reused. The positive button opens whatever `item` is bound when it is
     * clicked.
     */
    protected void showDownloadDialog() {
        if (dialog == null) {
            dialog = new NoticeDialog(activity);
            dialog.setTitle(R.string.notice2);
            dialog.setMessageRes(R.string.str_downlod_dialog_msg);
            dialog.setPositiveButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
                    adLayout.openLifeItem(item);
                }
            });
            dialog.setNegativeButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    @Override
    public void refresh() {
        // Cancels every AdManager request made with this holder as callback.
        if (adManager != null)
            adManager.cancelAll(this);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onAdLoaded(String sdkType, String sdkTypes, TouchableItem item) {
        // Stores the ad on the bound item so that a later bind can reuse it; the callback is
        // ignored if nothing has been bound.
        if (this.item != null) {
            this.item.touchItem = item;
            this.item.gdtSdk = sdkType;
            this.item.sdkTypes = sdkTypes;
            refreshAd();
        }
    }

    @Override
    public void release() {
        try {
            // If the first release throws, the second is skipped, because both are inside the same
            // try block.
            image.releaseImage();
            bgImage.releaseImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
