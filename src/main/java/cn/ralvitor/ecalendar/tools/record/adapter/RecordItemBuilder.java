/*
 * Base class for list-row builders. Each subclass inflates or reuses a row in getView and keeps
 * its view holder in the public holder field. applyPadding sets padding and background from a
 * position type code.
 */
package cn.ralvitor.ecalendar.tools.record.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.record.adapter.RecordViewFactory.ViewHolder;

abstract public class RecordItemBuilder {

    @SuppressWarnings("unused")
	private final int viewType = 0;

    /**
     * Overwritten by each getView call, so it refers to the last row bound, not to a particular
     * row.
     */
    public ViewHolder holder;

    public abstract View getView(Activity cx,
                                 CalendarEvent cal,
                                 BaseAdapter adapter,
                                 View convertView,
                                 boolean mInvisible, int position);

    /**
     * Sets padding and cell background by position type; other types clear both.
     */
    public void applyPadding(ViewGroup viewGroup, View cellView, int type) {
        // Only type 0 differs: it has a 6 dp top inset. Types 1 to 3 ask for 0 dp on every side;
        // all four use the same selector background.
        if (type == 0) {
            viewGroup.setPadding(UiUtils.dipToPx(ApplicationManager.appContext, 0),
                    UiUtils.dipToPx(ApplicationManager.appContext, 6),
                    UiUtils.dipToPx(ApplicationManager.appContext, 0),
                    0);
            cellView.setBackgroundResource(R.drawable.selector_list_bg2);
        } else if (type == 1) {
            viewGroup.setPadding(UiUtils.dipToPx(ApplicationManager.appContext, 0)
                    , 0
                    , UiUtils.dipToPx(ApplicationManager.appContext, 0)
                    , 0);
            cellView.setBackgroundResource(R.drawable.selector_list_bg2);
        } else if (type == 2) {
            viewGroup.setPadding(UiUtils.dipToPx(ApplicationManager.appContext, 0)
                    , 0
                    , UiUtils.dipToPx(ApplicationManager.appContext, 0),
                    UiUtils.dipToPx(ApplicationManager.appContext, 0));
            cellView.setBackgroundResource(R.drawable.selector_list_bg2);
        } else if (type == 3) {
            viewGroup.setPadding(UiUtils.dipToPx(ApplicationManager.appContext, 0),
                    UiUtils.dipToPx(ApplicationManager.appContext, 0),
                    UiUtils.dipToPx(ApplicationManager.appContext, 0),
                    UiUtils.dipToPx(ApplicationManager.appContext, 0));
            cellView.setBackgroundResource(R.drawable.selector_list_bg2);
        } else {
            viewGroup.setPadding(0, 0, 0, 0);
            // Clears the background of a recycled cell that an earlier type had set.
            cellView.setBackgroundDrawable(null);
        }
    }

}
