/*
 * Binds a list of PeopleItemBean users into rows that show avatar, gender, name, fan and post
 * counts, two badge icons and a follow button whose look comes from the item's status. Tapping a
 * row opens that user's thread page. Tapping follow first requires login, then puts the row into a
 * pending state, with the spinner shown and the button hidden, and hands the position and
 * ViewHolder to the OnFollowClickListener. The pending state lives on the recycled ViewHolder and
 * is tied to one item, so getView clears it when the holder is rebound to another item, and
 * resetFollowButton clears it on request.
 */
package cn.ralvitor.ecalendar.tools.life.focus;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.RegistAndLoginActivity;
import cn.ralvitor.ecalendar.sync.account.LoginStateChecker;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class FocusFansAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by setData, which keeps the caller's list rather than copying it, so
     * later changes the caller makes to that list show up on the next redraw.
     */
    private ArrayList<PeopleItemBean> people = new ArrayList<>();
    /**
     * Indexed by PeopleItemBean.sex: 0 picks the female icon and 1 the male icon.
     */
    private int[] genderIcons = {R.drawable.icon_sex_female, R.drawable.icon_sex_male};
    private Activity activity;
    private OnFollowClickListener presenter;

    public FocusFansAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<PeopleItemBean> list) {
        people = list;
        notifyDataSetChanged();
    }

    public void setFocusListener(OnFollowClickListener listener) {
        presenter = listener;

    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard holder reuse: views are looked up once per inflated row and cached in the tag,
        // so a recycled row skips every findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_focus_fans, null);
            holder = new ViewHolder();
            holder.avatarView = (ETNetworkImageView) convertView.findViewById(R.id.iv_avatar);
            holder.avatarView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
            holder.genderView = (ImageView) convertView.findViewById(R.id.iv_gender);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.fansCountView = (TextView) convertView.findViewById(R.id.tv_fans_count);
            holder.postCountView = (TextView) convertView.findViewById(R.id.tv_post_count);
            holder.followButton = (TextView) convertView.findViewById(R.id.tv_focus);
            holder.darenView = (ImageView) convertView.findViewById(R.id.iv_daren);
            holder.vipView = (GifImageView) convertView.findViewById(R.id.iv_vip);
            holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
            // Giving the spinner a click listener makes it clickable, so taps on it are consumed
            // there and never reach the row's listener that opens the user page.
            holder.loadingBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //only for intercept click event
                }
            });
            holder.loadingBar.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PeopleItemBean item = people.get(position);
        // A recycled holder may still be pending for the item it showed before; comparing by
        // identity drops that spinner, so it never appears on an unrelated row. If the same item
        // comes back while still pending, the spinner stays.
        if (holder.pendingItem != item) {
            holder.pendingItem = null;
            holder.loadingBar.setVisibility(View.GONE);
        }
        // The avatar image is loaded into a circular view, with person_default as the fallback
        // image.
        holder.avatarView.loadImage(item.avatar, R.drawable.person_default);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user key is added only for other people; opening one's own entry sends no
                // key.
                Intent intent = new Intent(activity, LifeMyThreadActivity.class);
                if (!item.isSelf) {
                    intent.putExtra("userKey", item.userKey);
                }
                activity.startActivity(intent);
            }
        });
        // Any sex value other than 0 or 1 hides the gender icon entirely instead of showing a
        // default.
        if (item.sex == 0) {
            holder.genderView.setVisibility(View.VISIBLE);
            holder.genderView.setImageResource(genderIcons[0]);
        } else if (item.sex == 1) {
            holder.genderView.setVisibility(View.VISIBLE);
            holder.genderView.setImageResource(genderIcons[1]);
        } else {
            holder.genderView.setVisibility(View.GONE);
        }
        holder.nameView.setText(item.nick);
        String fans;
        // Fan counts go through UiUtils.formatCount, while post counts below are shown as the raw
        // number; zero or negative counts both print as "0".
        if (item.stats.fansCount > 0) {
            fans = UiUtils.formatCount(item.stats.fansCount) + activity.getString(R.string.fans);
        } else {
            fans = "0" + activity.getString(R.string.fans);

        }
        holder.fansCountView.setText(fans);
        String post;
        if (item.stats.postCount > 0) {
            post = item.stats.postCount + activity.getString(R.string.post);
        } else {
            post = "0" + activity.getString(R.string.post);
        }
        holder.postCountView.setText(post);
        // One's own entry never has a follow button. For others, a pending row keeps the button
        // INVISIBLE, which holds its layout space while the spinner sits on top.
        if (item.isSelf) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            // Visibility is set before updateFollowButton, so an unknown status still ends up
            // hidden because that method overrides it to INVISIBLE.
            holder.followButton.setVisibility(holder.pendingItem != null ? View.INVISIBLE : View.VISIBLE);
            updateFollowButton(item.status, holder);
        }
        holder.darenView.setVisibility(item.expertStatus == 1 ? View.VISIBLE : View.GONE);
        holder.vipView.setVisibility(item.vipStatus == 1 ? View.VISIBLE : View.GONE);
        final ViewHolder holderRef = holder;
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login the tap goes to the login screen and no pending state is entered.
                if (LoginStateChecker.isLoggedIn(activity)) {
                    // The pending state is only entered when a listener is set; otherwise the tap
                    // does nothing for a logged-in user.
                    if (presenter != null && holderRef != null) {
                        holderRef.pendingItem = item;
                        holderRef.loadingBar.setVisibility(View.VISIBLE);
                        holderRef.followButton.setVisibility(View.INVISIBLE);
                        // The holder is passed along so the listener can later call
                        // resetFollowButton on the same row.
                        presenter.onFollowClick(position, holderRef);
                    }
                } else {
                    Intent intent = new Intent(activity, RegistAndLoginActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Maps the follow status to a button style. 0 and 2 give an accent outline with the "focus"
     * label. 3 gives a grey outline with the mutual label, and 1 a grey outline with the "focused"
     * label. Each outline has a transparent fill and 4dp corners.
     */
    private void updateFollowButton(int status, ViewHolder holder) {
        if (status == 0 || status == 2) {
            UiUtils.setRoundBackground(holder.followButton, 1,
                    AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT,
                    activity.getResources().getColor(R.color.trans),
                    activity.getResources().getColor(R.color.trans),
                    UiUtils.dipToPx(activity, 4f));
            holder.followButton.setText(activity.getString(R.string.focus));
            holder.followButton.setTextColor(AppPaths.COLOR_ACCENT);
        } else if (status == 3) {
            UiUtils.setRoundBackground(holder.followButton, 1,
                    activity.getResources().getColor(R.color.color_999999),
                    activity.getResources().getColor(R.color.color_999999),
                    activity.getResources().getColor(R.color.trans),
                    activity.getResources().getColor(R.color.trans),
                    UiUtils.dipToPx(activity, 4f));
            holder.followButton.setText(activity.getString(R.string.attention_mutual));
            holder.followButton.setTextColor(activity.getResources().getColor(R.color.color_999999));
        } else if (status == 1) {
            UiUtils.setRoundBackground(holder.followButton, 1,
                    activity.getResources().getColor(R.color.color_999999),
                    activity.getResources().getColor(R.color.color_999999),
                    activity.getResources().getColor(R.color.trans),
                    activity.getResources().getColor(R.color.trans),
                    UiUtils.dipToPx(activity, 4f));
            holder.followButton.setText(activity.getString(R.string.focused));
            holder.followButton.setTextColor(activity.getResources().getColor(R.color.color_999999));
        } else {
            // Any other status hides both the button and the spinner, leaving no control for that
            // row.
            holder.followButton.setVisibility(View.INVISIBLE);
            holder.loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the holder is pending. Otherwise it clears the pending item, hides the
     * spinner and shows the button again.
     */
    public void resetFollowButton(ViewHolder holder) {
        if (holder.pendingItem == null) {
            return;
        }
        holder.pendingItem = null;
        holder.loadingBar.setVisibility(View.GONE);
        holder.followButton.setVisibility(View.VISIBLE);
    }

    public class ViewHolder {
        private ETNetworkImageView avatarView;
        private ImageView genderView, darenView;
        private GifImageView vipView;
        private TextView nameView, fansCountView, postCountView;
        private TextView followButton;
        private ProgressBar loadingBar;
        /**
         * The item whose follow request is in flight for this row, or null when idle.
         */
        private PeopleItemBean pendingItem;
    }

    /**
     * Receives the list position and the row holder on each accepted follow tap.
     */
    public interface OnFollowClickListener {
        void onFollowClick(int position, ViewHolder holder);
    }

}
