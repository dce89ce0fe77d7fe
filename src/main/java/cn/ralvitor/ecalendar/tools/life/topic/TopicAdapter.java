package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.view.ViewHolder;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;
import cn.ralvitor.ecalendar.view.BaseListAdapter;

import java.util.ArrayList;

/**
 * The post list of the community pages (feed, topic, circle, a user's posts, followed users):
 * each PostBean row is a TopicPostCard; rows of any other kind (an ad slot with no post) show
 * nothing. listType is the card's source type for its ad position, funId its stats argument.
 */
public class TopicAdapter extends BaseListAdapter<Object> {

    /** Set by the topic page: its posts all belong to topicName. */
    public boolean isTopicDetail = false;

    private final int listType;
    private final String funId;
    private String topicName = "";
    private boolean showTopicName = true;
    private boolean showFocus = false;
    private boolean editable = true;
    private boolean circleMode = false;
    private boolean refreshed = false;

    public TopicAdapter(Activity activity, Context context, ArrayList<Object> list, String funId, int listType) {
        super(activity, context, list, null);
        this.funId = funId == null ? "" : funId;
        this.listType = listType;
    }

    /** The topic page's adapter: its posts carry topicName, source type 1. */
    public TopicAdapter(Activity activity, Context context, ArrayList<Object> list, String topicName) {
        this(activity, context, list, "", 1);
        setTopicName(topicName);
    }

    public void setData(ArrayList<Object> list) {
        replaceItems(list == null ? new ArrayList<Object>() : list);
    }

    public void setItems(ArrayList<Object> list) {
        setData(list);
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName == null ? "" : topicName;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setShowTopicName(boolean show) {
        showTopicName = show;
    }

    public void setShowTopic(boolean show) {
        showTopicName = show;
    }

    /** The feed shows a follow button beside each author. */
    public void setShowHeader(boolean show) {
        showFocus = show;
    }

    /** false on a user's own page: the author row does not open the same page again. */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** In a circle the cards show no follow button. */
    public void setCircleMode(boolean circleMode) {
        this.circleMode = circleMode;
    }

    /** Whether the rows came from the server rather than the cache. */
    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    @Override
    public boolean isSpecialItem(int position) {
        return true;
    }

    @Override
    public View getSpecialView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof PostBean)) {
            View empty = new View(context);
            empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return empty;
        }
        TopicPostCard card;
        if (convertView != null && convertView.getTag() instanceof TopicPostCard) {
            card = (TopicPostCard) convertView.getTag();
        } else {
            card = new TopicPostCard(activity, this, true);
            card.getRootView().setTag(card);
        }
        card.setShowFocus(showFocus && !circleMode);
        card.setMyThreadClickable(editable);
        card.bindData((PostBean) item, position, listType, funId);
        if (showTopicName && isTopicDetail) {
            card.setTopic(topicName);
        }
        return card.getRootView();
    }

    @Override
    public void convert(int position, ViewHolder vh, Object o) {
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof PostBean ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
