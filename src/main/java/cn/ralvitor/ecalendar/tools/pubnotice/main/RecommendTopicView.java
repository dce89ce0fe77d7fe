/*
 * Builds one card of the recommend page for a notice section: a header with a title and an
 * optional "see all" link, then a row of up to three notice items, each with a subscribe toggle.
 * The constructor inflates the card once, and setTopic stores the section and calls refresh, which
 * rebuilds the header and items from the current data. A successful subscribe or unsubscribe
 * changes the notice in place and reruns refresh on the UI thread. All click handlers, logging
 * calls and item layouts share the extra JSON object and position strings of the form
 * "-1.<section>" and "-1.<section>.<item>".
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.TopicAndCategoryActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.control.NoticeDialogs;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeSection;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.eloader.image.ETImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐页的话题模块视图
 */
public class RecommendTopicView {
    /**
     * Used to inflate layouts, look up strings, start screens and post work to the UI thread.
     */
    private Activity activity;
    private View rootView;
    private TextView titleView;
    private TextView seeAllView;
    private LinearLayout navLayout;
    private LinearLayout contentLayout;
    private ImageView iv_nav;
    private ImageView lineImg;
    /**
     * Set only by setTopic; refresh and the shared subscribe listener both read it, so setTopic
     * must be called before any item view exists.
     */
    private NoticeSection topic;
    private PublicNoticeManager noticeManager;

    /**
     * Zero-based, but written one-based into position strings: index 2 gives "-1.3".
     */
    private int sectionIndex;
    /**
     * Created once per view and reused across refreshes, so each refresh overwrites topic_id and
     * topic_type rather than adding keys.
     */
    private JSONObject extra = new JSONObject();

    /**
     * Views are ready when this returns, but nothing is filled in until setTopic is called.
     */
    public RecommendTopicView(Activity activity, int index) {
        this.activity = activity;
        this.noticeManager = PublicNoticeManager.getInstance(activity);
        this.sectionIndex = index;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the caller is expected to add getRootView() to its own
        // container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.recommend_fragment_topic_view, null);
        titleView = (TextView) rootView.findViewById(R.id.tv_topic_title);
        seeAllView = (TextView) rootView.findViewById(R.id.tv_see_all);
        navLayout = (LinearLayout) rootView.findViewById(R.id.ll_nav);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        iv_nav = (ImageView) rootView.findViewById(R.id.iv_nav);
        iv_nav.setBackgroundColor(AppPaths.COLOR_ACCENT);
        lineImg = (ImageView) rootView.findViewById(R.id.iv_line);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The topic must not be null, because refresh reads its fields directly.
     */
    public void setTopic(NoticeSection topic) {
        this.topic = topic;
        refresh();
    }

    private void refresh() {
        // A null or empty list hides the whole card, header included, and returns early, so any
        // item views from an earlier refresh stay in contentLayout but are not visible.
        if(topic.items == null || topic.items.size() == 0) {
            // 没有条目 不显示任何东西
            rootView.setVisibility(View.GONE);
            return;
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
        // The header is hidden only when the title is empty and hasMore is 0; a title alone, or
        // any hasMore other than 0, shows it.
        if (TextUtils.isEmpty(topic.title) && topic.hasMore == 0) {
            navLayout.setVisibility(View.GONE);
            lineImg.setVisibility(View.GONE);
        } else {
            titleView.setText(topic.title);
            navLayout.setVisibility(View.VISIBLE);
            lineImg.setVisibility(View.VISIBLE);

        }

        // Needed because refresh runs again after every subscribe change; without it the item row
        // would grow with each call.
        contentLayout.removeAllViews();

        final String pos = "-1." + (sectionIndex + 1);
        // On a JSONException the trace is printed and extra keeps its earlier values.
        try {
            extra.put("topic_id", topic.id);
            extra.put("topic_type", topic.layout);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Only a value of exactly 1 shows the link; other nonzero values show the header without
        // it.
        if(topic.hasMore == 1) {
            // 有查看全部按钮
            seeAllView.setVisibility(View.VISIBLE);
            seeAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 根据跳转类型打开对应页面
                    if (TextUtils.isEmpty(topic.actionType)) {
                        return;
                    } else {
                        PeacockEventLogger.logEvent("topic_more", (int)topic.id, 24, 0,pos,""+ String.valueOf(extra));
                    }
                    // This check is separate from the else-if chain below, but the three action
                    // values differ, so at most one branch starts a screen.
                    if (TextUtils.equals(topic.actionType, "tab")) {
                        Intent intent = new Intent(activity, TopicAndCategoryActivity.class);
                        // A clickUrl that does not parse as a long leaves categoryId out of the
                        // intent; the screen still opens.
                        try {
                            long id = Long.parseLong(topic.clickUrl);
                            intent.putExtra("categoryId",id);
                        } catch (Exception e) {
                        }
                        intent.putExtra("title", topic.title);
                        intent.putExtra("md", 24);
                        intent.putExtra("ad_item_id", (int) topic.id);
                        intent.putExtra("pos", pos);
                        intent.putExtra("args", "" + String.valueOf(extra));
                        intent.putExtra("topic_id", topic.id);
                        activity.startActivity(intent);
                    }
                    if (TextUtils.equals(topic.actionType, "webview")) {
                        // handleUrl gets the first chance at the URL; WebViewActivity opens only
                        // when it returns false.
                        if (!UiUtils.handleUrl(activity, topic.clickUrl)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("webUrl", topic.clickUrl);
                            intent.putExtra("md", 24);
                            intent.putExtra("ad_item_id", (int) topic.id);
                            intent.putExtra("pos", pos);
                            intent.putExtra("args", "" + String.valueOf(extra));
                            activity.startActivity(intent);
                        }
                    } else if (TextUtils.equals(topic.actionType, "post")) {
                        Intent intent = new Intent(activity, LifeDetailsActivity.class);
                        intent.putExtra("tid", topic.clickUrl);
                        intent.putExtra("md", 24);
                        intent.putExtra("ad_item_id", (int) topic.id);
                        intent.putExtra("pos", pos);
                        intent.putExtra("args", "" + String.valueOf(extra));
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            seeAllView.setVisibility(View.GONE);
        }


        int size = topic.items.size();

        // Three items share the screen width minus 54dp. For example, a 1080px screen at density 3
        // gives (1080 - 162) / 3 = 306px per item.
        int itemWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 54.0f)) / 3;
        int margin = UiUtils.dipToPx(activity, 12.0f);

        // Shows at most three items, even when the section holds more.
        for(int i = 0; i < 3 && i < size; i++) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.recommend_fragment_topic_item, null);
            ETADLayout itemRoot = itemView.findViewById(R.id.et_layout);
            ETNetworkImageView image = (ETNetworkImageView) itemView.findViewById(R.id.iv_image);
            TextView title = (TextView) itemView.findViewById(R.id.tv_title);
            TextView subscriptionText = (TextView) itemView.findViewById(R.id.tv_subscription_text);
            ImageView iv_subscribe = (ImageView) itemView.findViewById(R.id.iv_subscribe);

            image.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
            image.setImageRoundedPixel(8);
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            // Setting the image height to the item width makes the image square; the params are
            // changed in place before the item is added.
            imageParams.height = itemWidth;

            final NoticeActivity notice = topic.items.get(i);
            image.loadImage(notice.img, -1);
            title.setText(notice.title);
            // The subscriber line is shown only for a positive count.
            if (notice.ptcpCount > 0) {
                subscriptionText.setVisibility(View.VISIBLE);
                subscriptionText.setText(UiUtils.formatCount(notice.ptcpCount) + activity.getString(R.string.how_many_people_subscribe));
            } else {
                subscriptionText.setVisibility(View.GONE);
            }

            // A state of 1 gets the remove look and any other value gets the add look, while the
            // click listener subscribes only on state 0.
            iv_subscribe.setBackgroundResource(notice.state == 1 ?
                    R.drawable.bg_public_notice_cancel : R.drawable.bg_public_notice_add);
            iv_subscribe.setImageResource(notice.state == 1 ?
                    R.drawable.icon_notice_reduce : R.drawable.icon_notice_add1);

            // The tag holds the item index so the single shared listener can find the matching
            // notice.
            iv_subscribe.setTag(i);
            iv_subscribe.setOnClickListener(itemClickListener);
            // For example, section index 2 and item index 1 give "-1.3.2".
            final String itemPos = "-1." + (sectionIndex + 1) + "." + (i + 1);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PublicNoticeDetailActivity.class);
                    intent.putExtra("id", notice.id);
                    intent.putExtra("md", 24);
                    intent.putExtra("ad_item_id", (int) notice.id);
                    intent.putExtra("c_m", notice.contentModel);
                    intent.putExtra("pos",itemPos);
                    intent.putExtra("args",""+ String.valueOf(extra));
                    activity.startActivity(intent);
                    PeacockEventLogger.logEvent("click", (int) notice.id, 24, 0, itemPos, "" + String.valueOf(extra), notice.contentModel);

                }
            });

            // The first item has no left margin and each later one has 12dp, so three items plus
            // two gaps use the width computed above.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i != 0) {
                itemParams.leftMargin = margin;
            }

            // The same module value 24 is passed as md in every intent and log call in this view.
            itemRoot.setAdParams((int) notice.id, 24, 0);
            itemRoot.setAdPosition(notice.contentModel, itemPos, "" + extra);
            itemRoot.setCardData("topic_view",(int) topic.id,pos,""+extra);

            contentLayout.addView(itemView, itemParams);
        }

    }

    /**
     * Shared by every subscribe button; it works out which notice was tapped from the view tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index refers to topic.items as of the last refresh, which also set the tags, so
            // the two agree.
            final int pos = (Integer) v.getTag();
            final NoticeActivity notice = topic.items.get(pos);
            // Only state 0 starts a subscribe; any other value goes to the unsubscribe
            // confirmation.
            if (notice.state == 0) {
                // The event is logged before the outcome of the request is known.
                PeacockEventLogger.logEvent("subscribe", (int) notice.id, 24, 0,"-1."+ (sectionIndex + 1)+ "." + (pos + 1), ""+ String.valueOf(extra), notice.contentModel);
                noticeManager.subscribeNotice(notice, activity, new PublicNoticeManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {

                        // UI work is posted with runOnUiThread so refresh and toasts touch views
                        // on the main thread, whatever thread delivers the callback.
                        if (success) {
                            // The notice object is changed in place, so the refresh below draws
                            // the new state and count from it.
                            notice.state = 1;
                            ++notice.ptcpCount;
                            // 更新UI
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(activity, activity.getString(R.string.subscribe_success));
                                    refresh();
                                }
                            });

                        } else {
                            // On failure the state and count are unchanged and the card is not
                            // refreshed.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(activity, activity.getString(R.string.subscribe_failed_retry));
                                }
                            });

                        }
                    }
                });
            } else {
                // 已经订阅，去取消订阅
                NoticeDialogs.showUnsubscribeConfirm(activity, notice.id, notice.title, noticeManager, new PublicNoticeManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // Mirrors the subscribe path: on success the notice returns to state 0 and
                        // its count drops by one before the card is rebuilt.
                        if(success) {
                            notice.state = 0;
                            --notice.ptcpCount;
                            // 更新UI
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refresh();
                                    UiUtils.showToast(activity, activity.getString(R.string.unsubscribe_success));
                                }
                            });

                        } else {
                            // A failed unsubscribe only shows a toast and leaves the notice and
                            // card as they were.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.showToast(activity, activity.getString(R.string.unsubscribe_failed_retry));

                                }
                            });
                        }
                    }
                });

            }
        }
    };
}
