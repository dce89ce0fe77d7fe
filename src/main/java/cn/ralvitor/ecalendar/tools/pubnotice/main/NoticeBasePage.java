/*
 * Holds the state all the notice pages share: the hosting activity, the PublicNoticeManager
 * instance fetched for it, a visibility flag that subclasses read, and a pull-to-refresh layout.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.main;

import android.app.Activity;

import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.tools.pubnotice.control.PublicNoticeManager;

public abstract class NoticeBasePage {
    protected Activity activity;
    protected PublicNoticeManager dataManager;
    protected boolean visibleToUser = false;
    /**
     * Null here; each page subclass assigns it while inflating its views.
     */
    protected PullToRefreshRelativeLayout refreshLayout;

    public NoticeBasePage(Activity activity) {
        this.activity = activity;
        this.dataManager = PublicNoticeManager.getInstance(activity);
    }

    public void setVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }
}
