package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;

import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.ecalendar.tools.life.focus.FocusFansAdapter;

import java.util.ArrayList;

/**
 * The people who liked a post: the follow list's rows, with the follow button handing the row's
 * position to the screen, which asks the server and redraws the row itself.
 */
public class PeopleAdapter extends FocusFansAdapter {

    public interface OnFocusClickListener {
        void onFocusClick(int position);
    }

    public PeopleAdapter(Activity activity, final OnFocusClickListener listener) {
        super(activity);
        setFocusListener(new OnFollowClickListener() {
            @Override
            public void onFollowClick(int position, FocusFansAdapter.ViewHolder holder) {
                resetFollowButton(holder);
                listener.onFocusClick(position);
            }
        });
    }

    public void setPeople(ArrayList<PeopleItemBean> people) {
        setData(people);
    }
}
