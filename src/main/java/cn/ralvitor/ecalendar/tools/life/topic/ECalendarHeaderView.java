package cn.ralvitor.ecalendar.tools.life.topic;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.topic.model.TopicDetailResponse;

/**
 * The head of a topic's post list: cover, name and description of the topic, and its vote when it
 * has one (two sides as a PK, else a choice list).
 */
public class ECalendarHeaderView {
    private final Activity activity;
    private final View view;
    private final ETNetworkImageView coverView;
    private final TextView nameView;
    private final TextView descView;
    private final LinearLayout voteLayout;
    private VotePkView pkView;
    private VoteMultiSelectView selectView;

    public ECalendarHeaderView(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.topic_detail_header, null);
        coverView = (ETNetworkImageView) view.findViewById(R.id.iv_cover);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        descView = (TextView) view.findViewById(R.id.tv_desc);
        voteLayout = (LinearLayout) view.findViewById(R.id.ll_vote);
    }

    public View getView() {
        return view;
    }

    public void setTopicDetail(TopicDetailResponse detail) {
        if (detail == null || detail.info == null) {
            return;
        }
        nameView.setText("#" + detail.info.name + "#");
        descView.setText(detail.info.description);
        descView.setVisibility(TextUtils.isEmpty(detail.info.description) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(detail.info.cover)) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            coverView.loadImage(detail.info.cover, R.drawable.blank);
        }
        if (detail.options.isEmpty()) {
            voteLayout.setVisibility(View.GONE);
            return;
        }
        voteLayout.setVisibility(View.VISIBLE);
        if (detail.voteType != VoteMultiSelectView.singleSelectType
            && detail.voteType != VoteMultiSelectView.multiSelectType && detail.options.size() == 2) {
            if (pkView == null) {
                pkView = new VotePkView(activity);
                voteLayout.addView(pkView.getRootView());
            }
            pkView.bindData(detail.voteId, detail.options, detail.state, false);
        } else {
            if (selectView == null) {
                selectView = new VoteMultiSelectView(activity);
                voteLayout.addView(selectView.getRootView());
            }
            selectView.bindData(detail.voteId, detail.options, detail.voteType, detail.state, false);
        }
    }
}
