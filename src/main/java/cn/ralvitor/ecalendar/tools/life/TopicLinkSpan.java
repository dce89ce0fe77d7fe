package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.tools.life.topic.TopicDetailActivity;

import java.util.Map;

/**
 * A "#topic#" in a post's text: a tap opens the topic's posts, unless the text is shown on that
 * very topic's page (setLastTopic). topicIds maps a topic's name to its id, when known.
 */
public class TopicLinkSpan extends ClickableSpan {
    private final Context context;
    private final String label;
    private final Map<String, String> topicIds;
    private final String address;
    private String lastTopic = "";
    private boolean pressed;

    public TopicLinkSpan(Context context, String label, Map<String, String> topicIds, String address) {
        this.context = context;
        this.label = label;
        this.topicIds = topicIds;
        this.address = address;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setLastTopic(String topic) {
        lastTopic = topic == null ? "" : topic;
    }

    @Override
    public void onClick(View widget) {
        String name = label.replace("#", "").trim();
        if (TextUtils.isEmpty(name) || name.equals(lastTopic.replace("#", "").trim())) {
            return;
        }
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String id = topicIds == null ? null : topicIds.get(name);
        TopicDetailActivity.putTopicExtras(intent, id == null ? "" : id, name);
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra("address", address);
        }
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.bgColor = pressed ? Color.LTGRAY : 0;
        ds.setColor(AppPaths.COLOR_PRIMARY);
        ds.setUnderlineText(false);
    }
}
