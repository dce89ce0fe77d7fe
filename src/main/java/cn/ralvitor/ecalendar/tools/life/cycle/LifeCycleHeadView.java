/*
 * Builds the header shown above a life-circle post list: a banner carousel, a list of top posts
 * and a horizontally scrolling row of recommended topics. The constructor inflates the layout,
 * caches the child views and converts fixed dp sizes to pixels. bindData then stores the circle id
 * in statsJson before filling the sections, so the ad positions set during binding carry that id.
 * Each section is hidden when its list is empty; otherwise its children are cleared and rebuilt.
 * Clicks open post, web or topic screens and report through ETADLayout, and topic exposure is
 * reported from resizeTopicLayout whenever the horizontal scroll stops.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.HoriScrollViewContainer4GestureActivity;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;
import cn.ralvitor.ecalendar.tools.life.topic.TopicDetailActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeCycleHeadView {

    private Context context;
    private View headView;

    private LinearLayout bannerLayout;

    private ETADLayout adLayout;
    private ETBannerView bannerView;
    private LinearLayout indicatorLayout;

    private LinearLayout contentLayout;
    private LinearLayout topPostContainer;

    private LinearLayout hotTopicLayout;
    private HoriScrollViewContainer4GestureActivity horiScrollView;
    private LinearLayout recmTopicLayout;

    /**
     * Fixed topic card size in pixels, converted from 163 by 79 dp in the constructor and applied
     * as the layout params of every card in addTopicView.
     */
    private int topicItemWidth;
    private int topicItemHeight;
    /**
     * Topic card margins in pixels. The first card gets marginLeft on its left and later cards get
     * marginItem, so cards sit 5 dp apart after a 14 dp lead-in. Every card gets marginTop above
     * and below.
     */
    public int marginTop;
    public int marginLeft;
    public int marginItem;

    // 埋点相关
    private JSONObject statsJson = new JSONObject();

    public LifeCycleHeadView(Context context) {
        this.context = context;

        // Inflated with no parent, so this root is the view that getHeadView hands out for the
        // host list to add as a header.
        headView = LayoutInflater.from(context).inflate(R.layout.view_life_cycle_details_head, null);

        //banner部分
        bannerLayout = (LinearLayout) headView.findViewById(R.id.ll_banner);
        adLayout = (ETADLayout) headView.findViewById(R.id.et_layout);
        bannerView = (ETBannerView) headView.findViewById(R.id.et_banner);
        // Keeps the banner at a 3:1 aspect ratio across the screen, e.g. a 1080 px wide screen
        // gives a 360 px tall banner.
        bannerView.getLayoutParams().height = AppPaths.screenWidth / 3;
        indicatorLayout = (LinearLayout) headView.findViewById(R.id.ll_indicator);

        //头条推荐部分
        contentLayout = (LinearLayout) headView.findViewById(R.id.ll_content);
        topPostContainer = (LinearLayout) headView.findViewById(R.id.ll_top_post_container);

        //推荐话题部分
        hotTopicLayout = (LinearLayout) headView.findViewById(R.id.vg_hot_topic);
        horiScrollView = (HoriScrollViewContainer4GestureActivity) headView.findViewById(R.id.hori_sc);
        horiScrollView.setOnScrollChangedListener(new HoriScrollViewContainer4GestureActivity.OnScrollChangedListener() {
            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollStopped() {
                // Exposure is reported only once scrolling settles, not on every scroll step.
                resizeTopicLayout();
            }

            @Override
            public void onEdgeReached(boolean isScrolling) {

            }
        });
        recmTopicLayout = (LinearLayout) headView.findViewById(R.id.ll_rcm_topic);


        topicItemWidth = UiUtils.dipToPx(context, 163);
        topicItemHeight = UiUtils.dipToPx(context, 79);

        marginTop = UiUtils.dipToPx(context, 10);
        marginLeft = UiUtils.dipToPx(context, 14);
        marginItem = UiUtils.dipToPx(context, 5);
    }

    /**
     * 填充数据
     */
    public void bindData(ArrayList<LifeCycleDetailBean.BannerBean> bannerBeans, ArrayList<PostBean> postBeans, ArrayList<TopicItem> topicItems, String circleId) {

        // Must run before the sections are bound, because each setAdPosition call serialises
        // statsJson at that moment.
        try {
            statsJson.put("circle_id", circleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // banner
        bindBanner(bannerBeans);

        // 头条推荐
        bindHotPosts(postBeans);

        // bind Topic
        bindTopics(topicItems);
    }


    private void bindBanner(final ArrayList<LifeCycleDetailBean.BannerBean> bannersBeans) {
        // banner部分
        if (bannersBeans == null || bannersBeans.size() == 0) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
            // banner View
            View[] bannerViews;
            // Both containers are cleared first so that binding again replaces the old pages and
            // dots instead of appending to them.
            bannerView.removeAllViews();
            indicatorLayout.removeAllViews();
            int count = bannersBeans.size();
            bannerViews = new View[count];
            // Two dp of horizontal padding on each side of every indicator dot.
            final int padding = UiUtils.dipToPx(context, 2);

            for (int i = 0; i < count; i++) {
                final LifeCycleDetailBean.BannerBean bannerItem = bannersBeans.get(i);
                bannerViews[i] = LayoutInflater.from(context).inflate(R.layout.view_cycle_head_banner, null);
                ETNetworkImageView banner = (ETNetworkImageView) bannerViews[i].findViewById(R.id.iv_image);
                TextView desc = (TextView) bannerViews[i].findViewById(R.id.text_desc);

                if (TextUtils.isEmpty(bannerItem.title)) {
                    desc.setVisibility(View.GONE);
                } else {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(bannerItem.title);
                }

                banner.loadImage(bannerItem.image, -1);

                // The first page is visible before any page-selected callback fires, so the ad
                // params for banner 0 are set here. Its position "-31.1.1" follows the same i + 1
                // scheme as onPageSelected.
                if (i == 0) {
                    adLayout.setAdParams((int)bannerItem.id, 7, 0);
                    adLayout.setAdPosition("", "-31.1.1", statsJson.toString());
                }

                // Dots are created only when there is more than one banner. A single banner has no
                // indicator, which is why onPageSelected tolerates missing children.
                if (count > 1) {
                    ImageView _indicator = new ImageView(context);
                    if (i == 0) {
                        _indicator.setImageResource(R.drawable.banner_point_g_sel);
                    } else {
                        _indicator.setImageResource(R.drawable.banner_point_g_bg);
                    }
                    _indicator.setPadding(padding, 0, padding, 0);
                    indicatorLayout.addView(_indicator);
                }

            }
            bannerView.setIndicatorListener(new ETBannerView.BannerIndicatorListener() {
                @Override
                public void onPageSelected(int i) {
                    // Ignores page indexes outside the bound list.
                    if (i < 0 || i >= bannersBeans.size())
                        return;

                    ImageView _indicator;
                    for (int k = 0; k < bannersBeans.size(); k++) {
                        _indicator = (ImageView) indicatorLayout.getChildAt(k);
                        // Null when the indicator row was never filled, as with a single banner.
                        if (_indicator == null)
                            continue;
                        if (k == i) {
                            _indicator.setImageResource(R.drawable.banner_point_g_sel);
                        } else {
                            _indicator.setImageResource(R.drawable.banner_point_g_bg);
                        }
                    }

                    LifeCycleDetailBean.BannerBean bannerItem = bannersBeans.get(i);
                    adLayout.setAdParams((int)bannerItem.id, 7, 0);
                    // Re-targets the shared adLayout at the newly shown banner, e.g. page index 2
                    // gives position "-31.1.3".
                    adLayout.setAdPosition("", "-31.1." + (i + 1), statsJson.toString());
                }

                @Override
                public void onItemClick(int i) {
                    if (i < 0 || i >= bannersBeans.size())
                        return;

                    LifeCycleDetailBean.BannerBean bannerItem = bannersBeans.get(i);
                    // For "post", action_url is passed as the post tid. For "webview",
                    // UiUtils.handleUrl gets the URL first, and WebViewActivity opens only when it
                    // returns false. Any other action_type opens nothing but still records the
                    // click.
                    if (TextUtils.equals(bannerItem.action_type, "post")) {
                        Intent intent = new Intent(context, LifeDetailsActivity.class);
                        intent.putExtra("isFromLifeCircle", true);
                        intent.putExtra("tid", bannerItem.action_url);
                        context.startActivity(intent);
                    } else if (TextUtils.equals(bannerItem.action_type, "webview")) {
                        if (!UiUtils.handleUrl(context, bannerItem.action_url)) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", bannerItem.action_url);
                            context.startActivity(intent);
                        }
                    }
                    // Records the click on adLayout, whose params were last set for the selected
                    // page in onPageSelected, or for the first banner during binding.
                    adLayout.trackClick();
                }
            });
            // The pages are handed over after the listener is installed.
            bannerView.setADCustomView(bannerViews);
        }
    }

    /**
     * 绑定热门帖子
     */
    private void bindHotPosts(ArrayList<PostBean> postBeans) {
        if (postBeans == null || postBeans.size() == 0) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            // Clears the previous posts so that a rebind does not duplicate them.
            topPostContainer.removeAllViews();
            for (int i = 0; i < postBeans.size(); i++) {
                final PostBean postItem = postBeans.get(i);
                View itemView = LayoutInflater.from(context).inflate(R.layout.view_life_hot_post, null);
                TextView vipTag = (TextView) itemView.findViewById(R.id.tv_today_topic);
                UiUtils.setTagStyle(vipTag, 1, 2);
                TextView desText = (TextView) itemView.findViewById(R.id.tv_des);
                desText.setText(postItem.getDisplayTitle().trim());

                // Only the last post hides its divider, so no line is left under the section.
                if (i == postBeans.size() - 1) {
                    itemView.findViewById(R.id.post_divider).setVisibility(View.GONE);
                }

                // This is the item's own ad layout and shadows the banner field of the same name.
                // Its position "-31.2.N" counts posts from 1.
                ETADLayout adLayout = (ETADLayout) itemView.findViewById(R.id.et_ad);
                adLayout.setOnClickListener(new HotPostClickListener(postItem, i));
                adLayout.setAdParams(postItem.postId, 7, postItem.isAnchor);
                adLayout.setAdPosition(postItem.contentModel, "-31.2." + (i + 1), statsJson.toString());

                topPostContainer.addView(itemView);
            }
        }
    }


    /**
     * Keeps the post and its index so that the click event is logged under the same "-31.2.N"
     * position that bindHotPosts set on the item.
     */
    class HotPostClickListener implements View.OnClickListener {
        int position;
        PostBean itemBean;

        public HotPostClickListener(PostBean bean, int i) {
            this.position = i;
            this.itemBean = bean;
        }

        @Override
        public void onClick(View v) {
            if (null != itemBean) {
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.putExtra("tid", "" + itemBean.postId);
                // Passes the post's raw JSON along with the tid so the detail screen receives the
                // full item data.
                intent.putExtra("objstring", itemBean.rawJson.toString());
                intent.putExtra("isForbiden", itemBean.forbidden);
                intent.putExtra("isFromLifeCircle", true);
                context.startActivity(intent);

                PeacockEventLogger.logEvent("click", itemBean.postId, 7,
                        itemBean.isAnchor, "-31.2." + (position + 1),"" + statsJson);
            }
        }
    }


    /**
     * Lets the banner cooperate with scrolling of the host ListView. Call it after construction,
     * once the header belongs to that list.
     */
    public void bindScrollListener(ListView listView) {
        bannerView.setScrollParents(adLayout, listView);
    }

    /**
     * 拿到整个头部的view
     */
    public View getHeadView() {
        return headView;
    }


    /**
     * 绑定话题
     */
    private void bindTopics(ArrayList<TopicItem> topicItems) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Expects a non-null list. An empty list hides the whole topic section.
        if (topicItems.size() > 0) {
            hotTopicLayout.setVisibility(View.VISIBLE);
            // Old topic cards are removed before the new ones are added.
            recmTopicLayout.removeAllViews();
            int topicSize = topicItems.size();
            for (int i = 0; i < topicSize; i++) {
                addTopicView(topicItems, inflater, i);

            }
        } else {
            hotTopicLayout.setVisibility(View.GONE);
        }

    }

    private void addTopicView(ArrayList<TopicItem> topicItems, LayoutInflater inflater, final int i) {
        final TopicItem topic = topicItems.get(i);
        View layout = inflater.inflate(R.layout.view_life_hot_topic, null);

        // The shared hot-topic layout has a "more" icon, which this row never shows.
        layout.findViewById(R.id.iv_more).setVisibility(View.GONE);
        ETNetworkImageView topIc = (ETNetworkImageView) layout.findViewById(R.id.iv_avatar);
        topIc.loadImage(topic.cover, R.drawable.blank);
        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        title.setText(topic.name);
        TextView pepNum = (TextView) layout.findViewById(R.id.tv_desc);
        // Formats the join_count string with the topic's focus count.
        String peopleNum = String.format(context.getString(R.string.join_count), topic.foucusNum);
        pepNum.setText(peopleNum);
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(topicItemWidth, topicItemHeight);

        if (i == 0) {
            pm.setMargins(marginLeft, marginTop, 0, marginTop);
        } else {
            pm.setMargins(marginItem, marginTop, 0, marginTop);
        }

        final ETADLayout adView = (ETADLayout) layout.findViewById(R.id.et_ad);
        adView.setAdParams(topic.id, 7, 0);
        // Topic positions are "-31.4.N" with N counted from 1. Unlike banners and posts, they
        // carry an empty stats string instead of statsJson.
        adView.setAdPosition("", "-31.4." + (i + 1), "");
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent topicIntent = new Intent(context, TopicDetailActivity.class);
                TopicDetailActivity.putTopicExtras(topicIntent, topic.id + "", topic.name);
                context.startActivity(topicIntent);
                adView.trackClick();
            }
        });

        // Added with pm so the fixed card size and margins apply.
        recmTopicLayout.addView(layout, pm);
    }

    /**
     * Treats the area below the status bar plus an 86 dp toolbar, down to the screen height, as
     * the visible band when checking topic exposure. Any exception is printed and swallowed so the
     * scroll callback keeps running.
     */
    public void resizeTopicLayout() {
        try {
            int statusBarHeight = UiUtils.getStatusBarHeight(context);//状态栏高度
            int toolbarHeight = UiUtils.dipToPx(context, 86);//toolbar高度
            int screenHeight = AppPaths.screenHeight;//屏幕高度
            ExposureUtils.reportExposure(recmTopicLayout, statusBarHeight + toolbarHeight , screenHeight);//曝光
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
