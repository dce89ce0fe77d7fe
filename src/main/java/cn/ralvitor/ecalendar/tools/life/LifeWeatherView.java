/*
 * Shows a single notice card with a title, a two-part time line and an optional "more" row.
 * setDataToView fills it from an Item or hides it when given null, and keeps the Item so that a
 * tap on the data area can open its detail screen. The more row opens the notice list screen
 * instead.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Item;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;

public class LifeWeatherView extends LinearLayout implements View.OnClickListener {
    private Activity activity;
    private View root;
    private LinearLayout dataLayout;
    private LinearLayout moreLayout;
    private TextView titleView;
    private Item notice;
    private TextView timeView;
    public LifeWeatherView(Activity activity) {
        super(activity);
        this.activity = activity;
        root = LayoutInflater.from(activity).inflate(R.layout.life_public_notice_item, null);
        addView(root, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The margins go on the inflated root, so the card is inset 6dp at each side and 8dp
        // below.
        params.rightMargin = UiUtils.dipToPx(activity,6);
        params.leftMargin = UiUtils.dipToPx(activity,6);
        params.bottomMargin = UiUtils.dipToPx(activity,8);
        root.setLayoutParams(params);
        dataLayout = (LinearLayout) root.findViewById(R.id.ll_data);
        dataLayout.setOnClickListener(this);
        titleView = (TextView) root.findViewById(R.id.textView_title);
        timeView = (TextView) root.findViewById(R.id.text_time);
        moreLayout = (LinearLayout) root.findViewById(R.id.ll_more);
        moreLayout.setOnClickListener(this);
    }

    public View getRoot() {
        return this;
    }


    @Override
    public void onClick(View v) {
        // The detail id is parsed from itemTitle. If notice is null or the text is not a long,
        // nothing opens and the exception is dropped.
        if (v == dataLayout) {
            try {
                if (notice != null) {
                    Intent intent = new Intent(activity, PublicNoticeDetailActivity.class);
                    intent.putExtra("id", Long.parseLong(notice.itemTitle));
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
            }
        } else if (v == moreLayout) {
            Intent intent = new Intent(activity, PublicNoticeMainActivity.class);
            // Opens the list screen with cur_position set to 2.
            intent.putExtra("cur_position", 2);
            activity.startActivity(intent);
        }

    }

    public void setDataToView(Item data) {
        if (data != null) {
            root.setVisibility(View.VISIBLE);
            this.notice = data;
            // endYear and endMonth each pass through UiUtils.formatTwoDigits and are joined with a
            // colon, endYear first.
            timeView.setText(UiUtils.formatTwoDigits(this.notice.endYear) + ":" + UiUtils.formatTwoDigits(this.notice.endMonth));
            // An empty location falls back to the public_notice string.
            if (TextUtils.isEmpty(notice.location)) {
                titleView.setText(activity.getResources().getString(R.string.public_notice));
            } else {
                titleView.setText(notice.location);
            }
            // The more row shows only when isDone is set.
            if (this.notice.isDone) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        } else {
            // With null data the card is hidden, but the previous notice stays stored.
            root.setVisibility(View.GONE);
        }

    }
}
