/*
 * Wraps one feed card holder in a vertical container that has its own background and margins, so a
 * feed section can appear as an ad card in the timeline. The constructor builds the container and
 * the card once. setData then binds the section's first item to that card and passes tracking keys
 * derived from the section. It hides the container when there is nothing to show or when binding
 * throws.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.ReadSource;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.FeedItem;
import cn.ralvitor.ecalendar.tools.life.bean.FeedSection;

import java.util.ArrayList;

import org.json.JSONObject;

public class TimelineAdView extends LinearLayout{
    private LifeCardHolder  card;
    private LinearLayout container;
    private Activity            activity;
    private FeedSection         adBean;

    public TimelineAdView(Activity activity, int listPosition) {
        super(activity);
        this.activity = activity;
        // 外层 套一层LinerLayout
        container = new LinearLayout(activity);
        container.setBackgroundResource(R.drawable.life_timeline_fl_bg);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置外层布局的外边距
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The container was first added with plain ViewGroup params. Replacing them here with
        // LinearLayout params is what lets these margins take effect inside this LinearLayout.
        lp.rightMargin = UiUtils.dipToPx(activity, 6.0F);
        lp.leftMargin = UiUtils.dipToPx(activity, 6.0F);
        lp.bottomMargin = UiUtils.dipToPx(activity, 8.0F);
        container.setLayoutParams(lp);
        // 设置卡片布局
        this.card = new LifeCardHolder(activity, listPosition, 1);
        container.addView(card.getView());
    }

    public View getRoot() {
        return this;
    }

    public FeedSection getLife_timeline_adBean() {
        return adBean;
    }

    /**
     * Only the first item is bound, and any others are ignored. The container collapses with GONE
     * when the list is null or empty, or when binding throws, including on a null bean. A reused
     * view therefore never keeps stale content on screen.
     */
    public void setData(FeedSection bean) {
        try {
            this.adBean = bean;
            ArrayList<FeedItem> items = bean.items;
            if (items != null && items.size() > 0) {
                container.setVisibility(View.VISIBLE);
                FeedItem feedItem = items.get(0);
                JSONObject extra = new JSONObject();
                extra.put("card_id", bean.id);

                // Both keys join -1, the section extra and its order with dots. For extra "a" and
                // order 3 this gives "-1.a.3.0" for the ad position and "-1.a.3" for the card
                // info.
                String trackKey = "-1." + bean.extra + "." + bean.order + "." + "0";
                String trackKey2 = "-1." + bean.extra + "." + bean.order;
                card.bind(feedItem, bean.order, 1, container);
                card.setSource(ReadSource.TIMELINE);
                card.setAdPosition(feedItem.contentModel, trackKey, "" + extra);
                card.setCardInfo(bean.id, trackKey2);
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            container.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
