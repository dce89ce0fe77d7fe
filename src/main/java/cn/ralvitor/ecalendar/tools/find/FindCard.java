/*
 * Base class for cards on the find page. The constructor stores the activity and gets a
 * PeacockManager for the application context. Each subclass fills its view in bind and returns
 * that view from getCardView.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.view.View;

import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.psea.sdk.PeacockManager;

public abstract class FindCard {
    protected Activity mActivity;
    protected PeacockManager peacockManager;
    public FindCard(Activity activity){
        mActivity = activity;
        peacockManager = PeacockManager.getInstance(activity.getApplicationContext(), DisplayConstants.EXIT_PAGE_DIR);
    }

    public abstract void bind(FindSection section, int extra);

    public abstract View getCardView();
}
