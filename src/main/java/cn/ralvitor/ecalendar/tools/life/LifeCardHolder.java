/*
 * Builds one feed card in a big-picture layout and fills it either from a content item or from an
 * ad that arrives later. The caller binds a FeedItem. Content items fill the title, image, source
 * and counters straight away. Ad items ask the shared AdManager for an ad with this holder as
 * callback. When the ad comes back, onAdLoaded stores it on the bound item and refreshAd fills the
 * same views from it. Clicks either pass the ad back to AdManager, open the item (asking first for
 * downloads off Wi-Fi), report a close, or post a refresh event. The `item` field is the state all
 * these methods share: bind compares against it, and the ad path writes into it.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputFilter;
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

public class LifeCardHolder extends LifeNewsItem implements View.OnClickListener, AdManager.AdCallback, RefreshCallback {
    protected View rootView;
    protected FeedItem item;
    protected TextView titleText;
    protected ETNetworkImageView image;
    protected TextView typeView;
    protected TextView downloadView;
    protected TextView countView;
    protected TextView fromView;
    protected TextView subjectView;
    protected RelativeLayout delLayout;
    protected View cardView;
    /**
     * Picks the image box: 0 gives a 16:9 box, 1 gives a 16:7 box with a blurred backdrop, and any
     * other value keeps the size set in the layout.
     */
    private int layoutMode;
    protected NoticeDialog dialog;
    protected AdManager adManager;
    protected LinearLayout bottomLayout;
    private RelativeLayout.LayoutParams wideParams;
    private RelativeLayout.LayoutParams narrowParams;
    protected ETADLayout adLayout;
    protected ImageView delIcon;
    /**
     * Picks the inflated layout and text colours; styles 1 and 3 also use the shared scroll bounds
     * for ad exposure and grey out already-read titles.
     */
    private int style;
    /**
     * The screen width less 30 dp. For example, a 1080 px screen at density 3 gives 1080 - 90 =
     * 990 px.
     */
    private int contentWidth;
    protected ImageView gdtIcon;

    public LifeCardHolder(Activity activity, int layoutMode) {
        // Defaults to style 0.
        this(activity, layoutMode, 0);
    }

    public LifeCardHolder(Activity activity, int layoutMode, int style) {
        super(activity);
        this.layoutMode = layoutMode;
        this.style = style;
        // Styles 0, 2, 3 and 4 share one layout, and style 1 uses the ad-timeline layout.
        if (style == 0 || style == 2 || style == 3 || style == 4)
            rootView = inflater.inflate(R.layout.life_big_picture_style_t, null);
        else if (style == 1)
            rootView = inflater.inflate(R.layout.life_timeline_big_ad_style_1, null);
        contentWidth = AppPaths.screenWidth - UiUtils.dipToPx(activity, 30.0F);
        initViews();
    }

    protected void initViews() {
        // The container and titleView fields belong to the superclass and may be absent from the
        // inflated layout, so later uses check them for null.
        container = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
        titleView = (TextView) rootView.findViewById(R.id.tv_last_time);
        adLayout = (ETADLayout) rootView.findViewById(R.id.layout);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        image = (ETNetworkImageView) rootView.findViewById(R.id.imageView);
        typeView = (TextView) rootView.findViewById(R.id.tv_type);
        subjectView = (TextView) rootView.findViewById(R.id.tv_subject);
        fromView = (TextView) rootView.findViewById(R.id.tv_from);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        downloadView = (TextView) rootView.findViewById(R.id.tv_download);
        delLayout = (RelativeLayout) rootView.findViewById(R.id.rl_del);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        delIcon = (ImageView) rootView.findViewById(R.id.img_del);
        gdtIcon = (ImageView) rootView.findViewById(R.id.img_gdt);

        // Style 1 gets no colour here; bind sets its title colour on every call.
        if (style == 0 || style==3) {
            titleText.setTextColor(activity.getResources().getColor(R.color.gray1));
            countView.setTextColor(activity.getResources().getColor(R.color.gray3));
            fromView.setTextColor(activity.getResources().getColor(R.color.gray3));
        } else if (style == 2) {
            titleText.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            countView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            fromView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (style == 4) {
            titleText.setTextColor(activity.getResources().getColor(R.color.white));
            countView.setTextColor(activity.getResources().getColor(R.color.white_70));
            fromView.setTextColor(activity.getResources().getColor(R.color.white_70));
        }
        UiUtils.setRoundBackground(subjectView, 2, activity.getResources().getColor(R.color.color_e14d31),
                (activity.getResources().getColor((R.color.color_e14d31))));

        // Integer division rounds down. A 990 px width gives 990*9/16 = 556 px for the wide box
        // and 990*7/16 = 433 px for the narrow one.
        int wideHeight = contentWidth * 9 / 16;
        wideParams = new RelativeLayout.LayoutParams(contentWidth, wideHeight);
        int narrowHeight = contentWidth * 7 / 16;
        narrowParams = new RelativeLayout.LayoutParams(contentWidth, narrowHeight);

        if (layoutMode == 0)
            image.setLayoutParams(wideParams);
        else if (layoutMode == 1)
            image.setLayoutParams(narrowParams);

        // The whole ad layout is the click target, and this holder is also registered as its
        // destroy listener.
        adLayout.setOnClickListener(this);
        adLayout.setOnDestroyListener(this);
        delLayout.setOnClickListener(this);

        if (container != null)
            container.setOnClickListener(this);
    }

    /**
     * Needs an item to be bound first, because it reads item.touchItem. When an ad is attached,
     * its id is appended to the position before it is passed on.
     */
    public void setAdPosition(String channelToken, String pageToken, String position) {

        if (item.touchItem != null) {
            position = UiUtils.appendAdParam(position, item.touchItem.getId());
            adLayout.setAdPosition(channelToken, pageToken, position);
        } else {
            adLayout.setAdPosition(channelToken, pageToken, position);
        }
    }

    public void setCardInfo(int moduleId, String cardId) {
        adLayout.setCardInfo(moduleId, cardId);
    }

    public void bind(FeedItem item, int itemType, int position) {
        // Uses the ad layout itself as the card, so hiding the card hides the whole layout.
        bind(item, itemType, position, adLayout);
    }

    public void bind(FeedItem item, int itemType, int position, View cardView) {
        this.cardView = cardView;
        this.itemType = itemType;
        // Holders are reused, so the ad badge is cleared here; refreshAd turns it back on only for
        // matching ads.
        gdtIcon.setVisibility(View.GONE);
        // Resets the title colour first so that a reused holder does not keep the grey of an
        // earlier read item. It then greys the title again if the item's id is in the recent cache
        // that onClick fills.
        if (style == 3 || style == 1)
            titleText.setTextColor(activity.getResources().getColor(R.color.gray1));
        if (!item.actionType.equals("gdt") && (style == 3 || style == 1)) {
            boolean isCache = isRecentlyCached("" + item.itemId);
            if (isCache)
                titleText.setTextColor(activity.getResources().getColor(R.color.color_919191));
        }
        if (container != null && titleView != null) {
            titleView.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
            container.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
        }
        // Both the image and its loader take the superclass's loading flag.
        image.setIsRecyclerView(loading);
        // When the same item instance is bound again, the views are left as they are. Only ad
        // items request again, passing the ad they already hold.
        if (this.item == item) {
            if (item.actionType.equals("gdt")) {
                if (adManager == null)
                    adManager = AdManager.getInstance(activity);
                adManager.request(this.item.touchItem, this, item.gdtSdk, item.sdkTypes);
            }
            return;
        }

        this.item = item;

        adLayout.setAdParams(item.itemId, position, item.isAnchor);
        adLayout.setThirdStats(item.thirdStatsView, item.thirdStatsClick);
        // A closeEnable of 0 makes the close area INVISIBLE rather than GONE, so the card keeps
        // its layout width.
        delLayout.setVisibility(this.item.closeEnable == 0 ? View.INVISIBLE : View.VISIBLE);
        // For ad items the views are not filled here; they wait for onAdLoaded, and the card keeps
        // its earlier visibility until then.
        if (item.actionType.equals("gdt")) {
            if (adManager == null)
                adManager = AdManager.getInstance(activity);
            adManager.request(this.item.touchItem, this, item.gdtSdk, item.sdkTypes);
        } else {
            this.cardView.setVisibility(View.VISIBLE);
            if (item.isDownload == 1) {
                downloadView.setVisibility(View.VISIBLE);
            } else
                downloadView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.title))
                titleText.setVisibility(View.INVISIBLE);
            else {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(item.title);
            }

            // Only the first URL is shown. With no URLs the image stays INVISIBLE, so the card
            // keeps its height.
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                image.setVisibility(View.VISIBLE);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = item.imageUrls.get(0);
                image.loadImage(url, -1);
            } else
                image.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(item.sourceName)) {
                // refreshAd puts an 8-character limit on this same view, so the limit is cleared
                // here; otherwise a reused holder would cut long source names short.
                fromView.setFilters(new InputFilter[] {});
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(item.sourceName);
            } else {
                fromView.setVisibility(View.GONE);
            }

        }

        // This runs for both content and ad items. A subtitle of one or two characters shows as
        // the type tag, and a longer one goes in the count slot. With no subtitle, a positive
        // showNum is passed through formatCount into the view-count string; zero or less hides
        // both views.
        if (!TextUtils.isEmpty(item.subTitle)) {
            if (item.subTitle.length() <= 2) {
                typeView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
                typeView.setText(item.subTitle);
            } else {
                typeView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countView.setText(item.subTitle);
            }
        } else {
            if (item.showNum > 0) {
                typeView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.format(activity.getString(R.string.str_tag_see_num),
                        UiUtils.formatCount(item.showNum)));

            } else {
                typeView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }
        }

        // Only the subject badge's visibility depends on subjectName; its text is not set here.
        if (!TextUtils.isEmpty(item.subjectName)) {
            subjectView.setVisibility(View.VISIBLE);
        } else {
            subjectView.setVisibility(View.GONE);
        }
    }

    /**
     * Styles 1 and 3 track the ad's exposure within the shared scroll offsets; the others from
     * 46 dp plus the status bar height down to the screen bottom.
     */
    protected void refreshAd() {
        try {
            // A null ad hides the card. adManager is set in bind before any request, so it is
            // available once an ad has arrived.
            if (item.touchItem != null) {
                if (style == 1 || style == 3)
                    adManager.showAd(item.touchItem, adLayout, MainDataListController.scrollOffsetTop, MainDataListController.scrollOffsetBottom);
                else
                    adManager.showAd(item.touchItem, adLayout,
                            UiUtils.dipToPx(activity, 46.0F) + UiUtils.getStatusBarHeight(activity),
                            AppPaths.screenHeight);
                cardView.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(item.touchItem.getImageUrl()))
                    titleText.setText(item.touchItem.getTitle());
                else
                    titleText.setText(item.touchItem.getImageUrl());
                // The badge appears only when the ad's id is the literal "gdt".
                if (item.touchItem.getId().equals("gdt")) {
                    gdtIcon.setVisibility(View.VISIBLE);
                } else {
                    gdtIcon.setVisibility(View.GONE);
                }
                image.setVisibility(View.VISIBLE);
                // The wide box crops to fill. The narrow box fits the whole picture and fills the
                // margins with the blurred background set in the success callback.
                if (layoutMode == 0)
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                else if (layoutMode == 1)
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String imageUrl = item.touchItem.getPriceText();
                image.loadImage(imageUrl, -1, new ETNetImageView.OnImageLoadListener() {
                    @Override
                    public void onLoadSuccess(ETNetImageView view) {
                        try {
                            // the narrow layout fills the space around the fitted image with a blurred copy
                            if (layoutMode == 1) {
                                // Works on the bitmap the view now holds, scaled down by 10 and
                                // then passed through fastBlur with 8 and true. Any failure is
                                // only printed, so the image still shows, just without a backdrop.
                                Bitmap copyBitmap = BitmapUtils.scaleDown(image.getImageBitmap(), 10);
                                Bitmap resultBitmap = BitmapUtils.fastBlur(copyBitmap, 8, true);
                                // Uses setBackground above API 16 and the older
                                // setBackgroundDrawable otherwise.
                                if (Build.VERSION.SDK_INT > 16) {
                                    image.setBackground(new BitmapDrawable(resultBitmap));
                                } else {
                                    image.setBackgroundDrawable(new BitmapDrawable(resultBitmap));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoadFailed(ETNetImageView view, String url) {
                        image.setVisibility(View.INVISIBLE);
                    }
                });
                if (item.touchItem.isEnabled()) {
                    downloadView.setVisibility(View.VISIBLE);
                } else
                    downloadView.setVisibility(View.GONE);

                // The ad's title in the source slot is limited to 8 characters; bind removes this
                // limit for content items.
                fromView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(item.touchItem.getTitle());

            } else
                cardView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // For ad items the click goes to AdManager only after an ad has arrived. Content items are
        // added to the recent cache, and in styles 1 and 3 their title turns grey at once,
        // matching what bind shows next time.
        if (v == adLayout) {
            if (item.actionType.equals("gdt")) {
                if (adManager != null && item.touchItem != null)
                    adManager.bindAd(item.touchItem, adLayout);
            } else {
                if (style == 3 || style == 1)
                    titleText.setTextColor(activity.getResources().getColor(R.color.color_919191));
                cacheItem("" + item.itemId);
                if (item.isDownload == 1) {
                    String networkType = UiUtils.getNetworkType(activity);
                    // A download item opens at once on Wi-Fi; on any other network type it asks
                    // first.
                    if (networkType.equals("WIFI")) {
                        StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
                        adLayout.openLifeItem(item);
                    }
                    else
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
     * The dialog is built once and reused. Its positive button reads the `item` field when it is
     * clicked, so it always opens whatever item is bound at that moment.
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

    public View getView() {
        return rootView;
    }

    /**
     * Cancels every AdManager request made with this holder as callback.
     */
    @Override
    public void refresh() {
        if (adManager != null)
            adManager.cancelAll(this);
    }

    /**
     * Keeps the ad data on the bound FeedItem, so a later bind with the same instance can request
     * again with it. The callback is ignored if nothing has been bound.
     */
    @Override
    public void onAdLoaded(String sdkType, String sdkTypes, TouchableItem item) {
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
            // Frees the loaded image; any failure is printed and ignored.
            image.releaseImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
