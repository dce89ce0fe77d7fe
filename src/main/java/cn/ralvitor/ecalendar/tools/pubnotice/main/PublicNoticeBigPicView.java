/*
 * Builds the large-image card for one recommended topic section, and only the first item of the
 * section is shown. The constructor inflates and sizes the layout. setTopic stores the section and
 * binds it, and hides the card when there is nothing to show. A tap logs a click event, then opens
 * the detail, web, post or category screen according to the item's action type. Every screen it
 * opens gets the same set of tracking extras.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.TopicAndCategoryActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.data.NoticeSection;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/// 推荐大图view
public class PublicNoticeBigPicView {

    /**
     * Host activity used to inflate the layout, read strings and start screens from the click
     * handler.
     */
    private Activity activity;
    private View contentView;

    /**
     * Zero-based index of this section in the header's list. bindData turns it into one-based
     * tracking paths, so position 2 gives "-1.3".
     */
    private int position;

    private NoticeSection topic;

    private ETADLayout adLayout;
    private RelativeLayout rootLayout;
    private ETNetworkImageView coverImage;
    private TextView titleView;
    private TextView subscriptionView;

    /**
     * Tracking arguments shared by the ad layout, the click log and every intent. Each use passes
     * the object's string form through string concatenation.
     */
    private JSONObject statArgs = new JSONObject();

    public PublicNoticeBigPicView(Activity activity, int position) {
        this.activity = activity;
        this.position = position;
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent, so a caller must add getContentView() to a
        // container. The header's bindList does this.
        contentView = LayoutInflater.from(activity).inflate(R.layout.public_notice_recommend_big_pic, null);
        adLayout = contentView.findViewById(R.id.et_layout);
        rootLayout = contentView.findViewById(R.id.rl_root);
        RelativeLayout.LayoutParams BigPicParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // The height is 8/25 of the screen width, using integer division. A 1080-pixel width gives
        // 8640 / 25 = 345. The params object is changed in place.
        BigPicParams.height = DisplayConstants.screenWidth * 8 / 25;
        coverImage = contentView.findViewById(R.id.iv_cover);
        titleView = contentView.findViewById(R.id.tv_title);
        subscriptionView = contentView.findViewById(R.id.tv_subscription);
    }

    /**
     * Can be called again with another section. Each call rebinds the same views and replaces the
     * click listener.
     */
    public void setTopic(NoticeSection topic) {
        this.topic = topic;
        bindData();
    }

    private void bindData() {
        // A null section, a null item list or an empty list hides the whole card. The early return
        // leaves statArgs and any earlier click listener as they were.
        if (topic == null || topic.items == null || topic.items.size() == 0) {
            contentView.setVisibility(View.GONE);
            return;
        }
        String topicPos = "-1." + (position + 1);
        try {
            // The id is narrowed to int for the tracking payload. put overwrites earlier keys, so
            // a rebind updates the same object.
            statArgs.put("topic_id", (int) topic.id);
            statArgs.put("topic_type", topic.layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NoticeActivity item = topic.items.get(0);
        // The item path always ends in ".1" because only the first item is bound, for example
        // "-1.3.1".
        String itemPos = topicPos + "." + 1;
        contentView.setVisibility(View.VISIBLE);
        // The values 24 and 0 passed here also appear in the click log, and 24 is passed as the
        // "md" extra of each intent.
        adLayout.setAdParams((int) item.id, 24, 0);
        adLayout.setAdPosition(item.contentModel, itemPos, statArgs + "");
        adLayout.setCardData("topic_view", (int) topic.id, topicPos, statArgs + "");
        coverImage.loadImage(item.img, -1);
        titleView.setText(item.title);
        // The count goes through UiUtils.formatCount before the localized suffix is appended.
        subscriptionView.setText(UiUtils.formatCount(item.ptcpCount) + activity.getString(R.string.how_many_people_subscribe));
        // The listener captures item and itemPos from this bind. After a rebind, the new listener
        // replaces it.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeacockEventLogger.logEvent("click", (int) item.id, 24, 0, itemPos, statArgs + "", item.contentModel);
                // An empty or null action type opens the notice detail by id. "webview" first
                // tries UiUtils.handleUrl and opens WebViewActivity only when that returns false.
                // "post" passes clickUrl as "tid". "tab" opens the category screen. Any other
                // value only logs the click.
                if (TextUtils.isEmpty(item.actionType)) {
                    Intent intent = new Intent(activity, PublicNoticeDetailActivity.class);
                    intent.putExtra("md", 24);
                    intent.putExtra("ad_item_id", (int) item.id);
                    intent.putExtra("pos", itemPos);
                    intent.putExtra("args", statArgs + "");
                    intent.putExtra("c_m", item.contentModel);
                    intent.putExtra("id", item.id);
                    activity.startActivity(intent);
                } else if (TextUtils.equals(item.actionType, "webview")) {
                    if (!UiUtils.handleUrl(activity, item.clickUrl)) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("webUrl", item.clickUrl);
                        intent.putExtra("md", 24);
                        intent.putExtra("ad_item_id", (int) item.id);
                        intent.putExtra("pos", itemPos);
                        intent.putExtra("args", statArgs + "");
                        intent.putExtra("c_m", item.contentModel);
                        activity.startActivity(intent);
                    }
                } else if (TextUtils.equals(item.actionType, "post")) {
                    Intent intent = new Intent(activity, LifeDetailsActivity.class);
                    intent.putExtra("tid", item.clickUrl);
                    intent.putExtra("md", 24);
                    intent.putExtra("ad_item_id", (int) item.id);
                    intent.putExtra("pos", itemPos);
                    intent.putExtra("args", statArgs + "");
                    intent.putExtra("c_m", item.contentModel);
                    activity.startActivity(intent);
                } else if (TextUtils.equals(item.actionType, "tab")) {
                    Intent intent = new Intent(activity, TopicAndCategoryActivity.class);
                    // clickUrl must be a decimal number for this branch, because Long.parseLong
                    // throws NumberFormatException otherwise.
                    intent.putExtra("categoryId", Long.parseLong(item.clickUrl));
                    intent.putExtra("title", item.title);
                    intent.putExtra("md", 24);
                    intent.putExtra("ad_item_id", (int) item.id);
                    intent.putExtra("pos", itemPos);
                    intent.putExtra("args", statArgs + "");
                    intent.putExtra("c_m", item.contentModel);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * add to list
     */
    public View getContentView() {
        // Returns the inflated card even when bindData set it to GONE.
        return contentView;
    }
}
