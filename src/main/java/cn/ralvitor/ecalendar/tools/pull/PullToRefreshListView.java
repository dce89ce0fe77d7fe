package cn.ralvitor.ecalendar.tools.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.customviews.ETListView;

/**
 * Pull-to-refresh around an ETListView; the list is ready for a pull when its first row shows
 * from its top.
 */
public class PullToRefreshListView extends PullToRefreshBase<ETListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ETListView createRefreshableView(Context context, AttributeSet attrs) {
        ETListView listView = new ETListView(context);
        listView.setId(View.NO_ID);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        if (refreshableView.getChildCount() == 0) {
            return true;
        }
        View first = refreshableView.getChildAt(0);
        return refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= refreshableView.getPaddingTop();
    }
}
