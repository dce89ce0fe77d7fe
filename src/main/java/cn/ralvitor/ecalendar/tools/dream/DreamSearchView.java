/*
 * Builds the search area from view_dream_search and fills its two slots: an outlined
 * DreamWhiteButtonView in rl_search_bg and a solid DreamButtonView in rl_button_bg. Everything is
 * built in the constructor, so getRootView is ready at once.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;

public class DreamSearchView {
    private Activity activity;
    private View rootView;

    public DreamSearchView(Activity activity){
        this.activity = activity;
        inflateView();
    }

    public View getRootView() {
        return rootView;
    }

    private void inflateView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_dream_search, null);

        RelativeLayout rlSearchBg = (RelativeLayout) rootView.findViewById(R.id.rl_search_bg);
        RelativeLayout rlButtonBg = (RelativeLayout) rootView.findViewById(R.id.rl_button_bg);
        rlSearchBg.addView(new DreamWhiteButtonView(activity).getRootView());
        rlButtonBg.addView(new DreamButtonView(activity).getRootView());
    }
}
