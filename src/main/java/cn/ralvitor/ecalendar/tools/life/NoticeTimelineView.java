package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

/**
 * The day's festivals and events at the top of the timeline, one line each; a tap opens the
 * event the way the calendar's lists do.
 */
public class NoticeTimelineView {
    private final Activity activity;
    private final LinearLayout root;
    private final CalendarItemActionHandler actionHandler;

    public NoticeTimelineView(Activity activity) {
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.drawable.life_timeline_fl_bg);
        int pad = UiUtils.dipToPx(activity, 12f);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        actionHandler = new CalendarItemActionHandler(activity);
    }

    public View getRoot() {
        return root;
    }

    public void setDataToView(ArrayList list) {
        root.removeAllViews();
        if (list == null) {
            return;
        }
        int pad = UiUtils.dipToPx(activity, 6f);
        for (Object o : list) {
            if (!(o instanceof CalendarEvent)) {
                continue;
            }
            final CalendarEvent event = (CalendarEvent) o;
            TextView line = new TextView(activity);
            line.setTextSize(15);
            line.setPadding(0, pad, 0, pad);
            line.setText(TextUtils.isEmpty(event.subtitle) ? event.title : event.title + "  " + event.subtitle);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionHandler.onItemClick(event);
                }
            });
            root.addView(line);
        }
    }
}
