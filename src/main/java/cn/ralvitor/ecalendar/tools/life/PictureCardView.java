/*
 * Builds and fills a feed card that shows a title, up to three thumbnail images, a subtitle or
 * view count, a source name and a subject tag, all inside an ETADLayout that opens the item and
 * reports stats. The constructor picks the inflated layout by style: style 1 uses the timeline
 * layout, and styles 0, 2, 3 and 4 use the picture card layout. initViews then finds the child
 * views, applies the style's text colors and sizes the images. bind must run before any click,
 * because the click and long-click handlers read the stored item. release frees the three images.
 */
package cn.ralvitor.ecalendar.tools.life;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.TitledItem;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;

public class PictureCardView extends LifeNewsItem implements View.OnClickListener {
    private TextView typeView;
    private LinearLayout picturesLayout;
    private ETADLayout adLayout;
    private TextView titleView3;
    private ETNetworkImageView picture0;
    private ETNetworkImageView picture1;
    private ETNetworkImageView picture2;
    private TextView subtitleView;
    private TextView fromView;
    private TextView subjectView;
    private int imageWidth;
    private RelativeLayout deleteLayout;
    private TextView countView;
    private FeedItem item;
    private int style;
    private View cardView;

    public PictureCardView(Activity activity) {
        this(activity, 0);
    }

    public PictureCardView(Activity activity, int style) {
        super(activity);
        this.style = style;
        if (style == 0 || style == 2 || style == 3 || style == 4) {
            cardView = inflater.inflate(R.layout.life_more_picture_card, null);
        } else if (style == 1) {
            cardView = inflater.inflate(R.layout.life_timeline_more_picture, null);
        }
        // Three images share the screen width minus 36dp, using integer division. For example, a
        // 1080px screen at density 3 gives (1080 - 108) / 3 = 324px per image.
        imageWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 36)) / 3;

        initViews();
    }

    private void initViews() {
        container = (LinearLayout) cardView.findViewById(R.id.ll_last_read);
        titleView = (TextView) cardView.findViewById(R.id.tv_last_time);
        adLayout = (ETADLayout) cardView.findViewById(R.id.layout);
        titleView3 = (TextView) cardView.findViewById(R.id.tv_title);
        picturesLayout = (LinearLayout) cardView.findViewById(R.id.ll_pictures);
        picture0 = (ETNetworkImageView) cardView.findViewById(R.id.imageView0);
        picture1 = (ETNetworkImageView) cardView.findViewById(R.id.imageView1);
        picture2 = (ETNetworkImageView) cardView.findViewById(R.id.imageView2);
        typeView = (TextView) cardView.findViewById(R.id.tv_type);
        subjectView = (TextView) cardView.findViewById(R.id.tv_subject);
        subtitleView = (TextView) cardView.findViewById(R.id.tv_subtitle);
        countView = (TextView) cardView.findViewById(R.id.tv_count);
        fromView = (TextView) cardView.findViewById(R.id.tv_from);
        deleteLayout = (RelativeLayout) cardView.findViewById(R.id.rl_del);
        typeView.setVisibility(View.GONE);
        if (style == 0 || style == 3) {
            //默认样式
            titleView3.setTextColor(activity.getResources().getColor(R.color.gray1));
            countView.setTextColor(activity.getResources().getColor(R.color.gray3));
            fromView.setTextColor(activity.getResources().getColor(R.color.gray3));
        } else if (style == 2) {
            titleView3.setTextColor(activity.getResources().getColor(R.color.color_D2D2D3));
            countView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
            fromView.setTextColor(activity.getResources().getColor(R.color.color_BABABA));
        } else if (style == 4) {
            titleView3.setTextColor(activity.getResources().getColor(R.color.white));
            countView.setTextColor(activity.getResources().getColor(R.color.white_70));
            fromView.setTextColor(activity.getResources().getColor(R.color.white_70));
        }

        // The subject tag gets a 2px stroke, and the same color is passed for both color
        // arguments.
        UiUtils.applyStrokeStyle(subjectView, 2, activity.getResources().getColor(R.color.color_e14d31),
            activity.getResources().getColor(R.color.color_e14d31));
        // Heights keep a 113:74 aspect ratio; for example, 324 * 74 / 113 = 212px. Multiplying
        // before dividing avoids losing precision to integer truncation.
        int height = imageWidth * 74 / 113;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, height);
        layoutParams.leftMargin = 0;
        picture0.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(imageWidth, height);
        // The second and third images get a 3dp gap on their left, while the first sits flush.
        layoutParams.leftMargin = UiUtils.dipToPx(activity, 3);
        picture1.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(imageWidth, height);
        layoutParams.leftMargin = UiUtils.dipToPx(activity, 3);
        picture2.setLayoutParams(layoutParams);

        adLayout.setOnClickListener(this);
        // The long-click handler posts a TitledItem carrying the item id and source. Nothing is
        // posted before bind has stored an item, and returning true consumes the press.
        adLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != item) {
                    EventBus.getDefault().post(new TitledItem(item.itemId, source));
                }
                return true;
            }
        });
        deleteLayout.setOnClickListener(this);

        // The last-read row may be absent from the inflated layout, so it only gets a click
        // handler when it was found.
        if (null != container) {
            container.setOnClickListener(this);
        }
    }


    public void setAdData(String positionName, String resourceName, String positionId) {
        adLayout.setAdPosition(positionName, resourceName, positionId);
    }

    public void setNeedTongji(boolean need) {
        adLayout.setIsNeedTongji(need);
    }

    public void bind(FeedItem item, int source, int position) {
        itemType = source;
        // The title color persists across repeated binds, so styles 1 and 3 reset it to the normal
        // color first. It then turns grey if the item id was cached as read.
        if (style == 3 || style == 1) {
            titleView3.setTextColor(activity.getResources().getColor(R.color.gray1));
        }

        // 判断是否为浏览过
        if ((style == 1 || style == 3)
            && isRecentlyCached("" + item.itemId)) {
            titleView3.setTextColor(activity.getResources().getColor(R.color.color_919191));
        }

        if (null != container && null != titleView) {
            // The last-read row shows the formatted read time and is visible only for pinned
            // items.
            titleView.setText(formatTimeAgo(item.readTime) + activity.getString(R.string.str_last_read_time));
            container.setVisibility(item.pinned ? View.VISIBLE : View.GONE);
        }
        // Must be set before the click handlers run, since they read item.itemId.
        this.item = item;

        adLayout.setAdParams(item.itemId, position, item.isAnchor);

        adLayout.setThirdStats(item.thirdStatsView, item.thirdStatsClick);

        // When closeEnable is 0 the delete button becomes INVISIBLE rather than GONE, so it still
        // reserves its space.
        if (this.item.closeEnable == 0) {
            deleteLayout.setVisibility(View.INVISIBLE);
        } else {
            deleteLayout.setVisibility(View.VISIBLE);
        }

        titleView3.setText(item.title);

        picture0.setIsRecyclerView(loading);
        picture1.setIsRecyclerView(loading);
        picture2.setIsRecyclerView(loading);

        String imagePath;
        // With one URL only picture0 loads, and with two URLs picture0 and picture1 load. Three or
        // more URLs load the first three and ignore the rest. Unused slots stay INVISIBLE to keep
        // the row's spacing, and with no URLs the whole row is hidden.
        if (item.imageUrls != null && item.imageUrls.size() > 0) {
            picturesLayout.setVisibility(View.VISIBLE);
            if (item.imageUrls.size() == 1) {
                picture0.setVisibility(View.VISIBLE);
                imagePath = item.imageUrls.get(0);
                picture0.loadImage(imagePath, -1);
                picture1.setVisibility(View.INVISIBLE);
                picture2.setVisibility(View.INVISIBLE);
            } else if (item.imageUrls.size() == 2) {
                picture0.setVisibility(View.VISIBLE);
                picture1.setVisibility(View.VISIBLE);
                imagePath = item.imageUrls.get(0);
                picture0.loadImage(imagePath, -1);
                imagePath = item.imageUrls.get(1);
                picture1.loadImage(imagePath, -1);
                picture2.setVisibility(View.INVISIBLE);
            } else {
                picture0.setVisibility(View.VISIBLE);
                picture1.setVisibility(View.VISIBLE);
                picture2.setVisibility(View.VISIBLE);
                imagePath = item.imageUrls.get(0);
                picture0.loadImage(imagePath, -1);
                imagePath = item.imageUrls.get(1);
                picture1.loadImage(imagePath, -1);
                imagePath = item.imageUrls.get(2);
                picture2.loadImage(imagePath, -1);
            }
        } else {
            picturesLayout.setVisibility(View.INVISIBLE);
        }

        // A subtitle of at most two characters goes in subtitleView, and a longer one goes in
        // countView. Without a subtitle, a positive showNum is formatted into countView; when
        // showNum is 0, both views are hidden.
        if (!TextUtils.isEmpty(item.subTitle)) {
            if (item.subTitle.length() <= 2) {
                subtitleView.setVisibility(View.VISIBLE);
                countView.setVisibility(View.GONE);
                subtitleView.setText(item.subTitle);
            } else {
                subtitleView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countView.setText(item.subTitle);
            }
        } else {
            if (item.showNum > 0) {
                subtitleView.setVisibility(View.GONE);
                countView.setVisibility(View.VISIBLE);
                countView.setText(String.format(activity.getString(R.string.str_tag_see_num),
                    UiUtils.formatCount(item.showNum)));
            } else {
                subtitleView.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(item.sourceName)) {
            fromView.setVisibility(View.VISIBLE);
            fromView.setText(item.sourceName);
        } else {
            fromView.setVisibility(View.GONE);
        }

        // Only visibility is set here, so the subject view keeps whatever text its layout gives
        // it.
        if (!TextUtils.isEmpty(item.subjectName)) {
            subjectView.setVisibility(View.VISIBLE);
        } else {
            subjectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == adLayout) {
            if (style == 3 || style == 1) {
                titleView3.setTextColor(activity.getResources().getColor(R.color.color_919191));
            }
            // Caching the id makes later binds of styles 1 and 3 grey this title through
            // isRecentlyCached, which matches the color set just above.
            cacheItem("" + item.itemId);
            StatisticsHelper.trackFeedInfinite(activity, "read", "postClick");
            adLayout.openLifeItem(item);
        } else if (v == deleteLayout) {//点击删除
            // The delete button passes the stored item's id to trackItemClick.
            trackItemClick(item.itemId);
        } else if (v == container) {
            // The pinned last-read row posts a refresh event instead of opening the item.
            postRefreshEvent();
        }
    }

    public View getCardView() {
        return cardView;
    }

    @Override
    public void release() {
        // An exception from any image is printed and skips the releases that follow it.
        try {
            picture0.releaseImage();
            picture1.releaseImage();
            picture2.releaseImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
