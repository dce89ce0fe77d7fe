/*
 * Builds and fills a card for a fortune summary that can show a description, two participants with
 * avatar, name, wish and gender, and a relation tag. The constructor inflates the layout and wires
 * one shared click listener. bindData then shows, hides and fills parts of the card from a
 * Fortune, and stores that Fortune for later clicks and ad tracking. Refresh clicks pass a running
 * count to the RefreshListener, while wish and avatar clicks log an event and open
 * LifeMyThreadActivity for that participant's userKey. bindData and updateAdLayout report the ad
 * layouts with a top margin of the status bar height plus 44dp and the screen height.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Fortune;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.eloader.image.ETImageView;

/**
 * 有缘人
 *
 */
public class DestinedPeopleView {
    private Context context;
    private RefreshListener listener;
    /**
     * Number of refresh clicks that reached a listener; the first click passes 1.
     */
    private int refreshCount = 0;
    private View rootView;
    private ImageView navLine;
    private TextView refreshView;
    private TextView describeView;
    private TextView nameView1;
    private TextView wishView1;
    private TextView toWishView1;
    private TextView nameView2;
    private TextView wishView2;
    private TextView toWishView2;
    private ETNetworkImageView avatarView1;
    private ETNetworkImageView avatarView2;
    private ImageView avatarBg1;
    private ImageView avatarBg2;
    private LinearLayout userLayout1;
    private LinearLayout userLayout2;
    private LinearLayout userLayout;
    private ImageView genderView1;
    private ImageView genderView2;
    private TextView tagView;
    private ETADLayout avatarAd1;
    private ETADLayout avatarAd2;
    private ETADLayout wishAd1;
    private ETADLayout wishAd2;
    /**
     * Last non-null summary given to bindData; the click handlers and updateAdLayout read its
     * participants.
     */
    private Fortune wishSummary;


    /**
     * clickListener is a field initializer, which Java runs before this constructor body, so it is
     * already set when initViews attaches it to the views.
     */
    public DestinedPeopleView(Context context, RefreshListener listener) {
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        if (rootView == null) {
            // Inflated with no parent, so the root gets no layout params from a container until
            // the caller adds getRootView() to its own hierarchy.
            rootView = LayoutInflater.from(context).inflate(R.layout.view_destined_people, null);
        }
        refreshView = (TextView) rootView.findViewById(R.id.tv_refresh);
        refreshView.setOnClickListener(clickListener);
        describeView = (TextView) rootView.findViewById(R.id.tv_describe);
        nameView1 = (TextView) rootView.findViewById(R.id.tv_name1);
        wishView1 = (TextView) rootView.findViewById(R.id.tv_wish1);
        toWishView1 = (TextView) rootView.findViewById(R.id.tv_to_wish1);
        toWishView1.setOnClickListener(clickListener);
        nameView2 = (TextView) rootView.findViewById(R.id.tv_name2);
        wishView2 = (TextView) rootView.findViewById(R.id.tv_wish2);
        toWishView2 = (TextView) rootView.findViewById(R.id.tv_to_wish2);
        toWishView2.setOnClickListener(clickListener);
        avatarView1 = (ETNetworkImageView) rootView.findViewById(R.id.iv_avatar1);
        avatarView1.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        avatarView1.setOnClickListener(clickListener);
        avatarBg1 = (ImageView) rootView.findViewById(R.id.iv_avatar1_bg);
        avatarView2 = (ETNetworkImageView) rootView.findViewById(R.id.iv_avatar2);
        avatarView2.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        avatarView2.setOnClickListener(clickListener);
        avatarBg2 = (ImageView) rootView.findViewById(R.id.iv_avatar2_bg);
        userLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_user1);
        userLayout2 = (LinearLayout) rootView.findViewById(R.id.ll_user2);
        userLayout = (LinearLayout) rootView.findViewById(R.id.ll_user);
        tagView = (TextView) rootView.findViewById(R.id.tv_tag);
        genderView1 = (ImageView) rootView.findViewById(R.id.iv_gender1);
        genderView2 = (ImageView) rootView.findViewById(R.id.iv_gender2);

        // AppPaths.COLOR_PRIMARY is read once here. Both wish buttons get the same rounded
        // background, built from the primary colour, the trans colour resource, 1dp and 4dp.
        toWishView1.setTextColor(AppPaths.COLOR_PRIMARY);
        toWishView2.setTextColor(AppPaths.COLOR_PRIMARY);
        UiUtils.setRoundBackground(toWishView1, UiUtils.dipToPx(context, 1.0F), AppPaths.COLOR_PRIMARY,
                AppPaths.COLOR_PRIMARY, context.getResources().getColor(R.color.trans),context.getResources().getColor(R.color.trans),
                UiUtils.dipToPx(context, 4.0F));
        UiUtils.setRoundBackground(toWishView2, UiUtils.dipToPx(context, 1.0F), AppPaths.COLOR_PRIMARY,
                AppPaths.COLOR_PRIMARY, context.getResources().getColor(R.color.trans),context.getResources().getColor(R.color.trans),
                UiUtils.dipToPx(context, 4.0F));

        navLine = (ImageView) rootView.findViewById(R.id.iv_nav_line0);
        navLine.setBackgroundColor(AppPaths.COLOR_PRIMARY);

        wishAd1 = (ETADLayout) rootView.findViewById(R.id.et_ad_to_wish1);
        // The ids passed here, −243 for the wish buttons and −242 for the avatars, are the same
        // ones onClick logs for those views, so any change must be made in both places.
        wishAd1.setAdParams(-243, 4,0);
        wishAd2 = (ETADLayout) rootView.findViewById(R.id.et_ad_to_wish2);
        wishAd2.setAdParams(-243, 4,0);
        avatarAd1 = (ETADLayout) rootView.findViewById(R.id.et_ad_avatar1);
        avatarAd1.setAdParams(-242, 4,0);
        avatarAd2 = (ETADLayout) rootView.findViewById(R.id.et_ad_avatar2);
        avatarAd2.setAdParams(-242, 4,0);
    }

    public void bindData(Fortune wishSummary) {
        // A null summary hides the whole card but leaves the previously stored summary in place,
        // so updateAdLayout still tracks ads for it.
        if (wishSummary == null) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            this.wishSummary = wishSummary;
            // participants is used below without a null check, so a non-null Fortune must carry a
            // participants list.
            if (!TextUtils.isEmpty(this.wishSummary.fortuneDesc)) {
                describeView.setVisibility(View.VISIBLE);
                describeView.setText(this.wishSummary.fortuneDesc);
            } else {
                describeView.setVisibility(View.GONE);
            }
            // Only the first two participants are shown; with fewer than two, the whole user block
            // is hidden and nothing is reported to the avatar ads.
            if (this.wishSummary.participants.size() >= 2) {
                userLayout.setVisibility(View.VISIBLE);
                Fortune.Participant participant1 = this.wishSummary.participants.get(0);
                avatarView1.loadImage(participant1.avatar, R.drawable.person_default);
                nameView1.setText(participant1.name);
                // The wish line is the R.string.wish text followed directly by the participant's
                // wish.
                wishView1.setText(context.getString(R.string.wish) +participant1.wish);
                // sex −1 hides the gender icon and tints the avatar ring color_eeeeee. 0 shows the
                // female icon with color_fecfc6, and 1 shows the male icon with color_b7d3fe. Any
                // other value shows the icon but keeps the image and ring colour from the previous
                // bind.
                if(participant1.sex != -1){
                    genderView1.setVisibility(View.VISIBLE);
                    if(participant1.sex == 0){
                        genderView1.setImageResource(R.drawable.icon_sex_female);
                        avatarBg1.setColorFilter(context.getResources().getColor(R.color.color_fecfc6));
                    }else if(participant1.sex == 1){
                        genderView1.setImageResource(R.drawable.icon_sex_male);
                        avatarBg1.setColorFilter(context.getResources().getColor(R.color.color_b7d3fe));
                    }
                }else{
                    avatarBg1.setColorFilter(context.getResources().getColor(R.color.color_eeeeee));
                    genderView1.setVisibility(View.GONE);
                }
                userLayout2.setVisibility(View.VISIBLE);
                Fortune.Participant participant2 = this.wishSummary.participants.get(1);
                avatarView2.loadImage(participant2.avatar, R.drawable.person_default);
                nameView2.setText(participant2.name);
                wishView2.setText(context.getString(R.string.wish) +participant2.wish);
                // Same gender rules as for the first participant.
                if(participant2.sex != -1){
                    genderView2.setVisibility(View.VISIBLE);
                    if(participant2.sex == 0){
                        genderView2.setImageResource(R.drawable.icon_sex_female);
                        avatarBg2.setColorFilter(context.getResources().getColor(R.color.color_fecfc6));
                    }else if(participant2.sex == 1){
                        genderView2.setImageResource(R.drawable.icon_sex_male);
                        avatarBg2.setColorFilter(context.getResources().getColor(R.color.color_b7d3fe));
                    }
                }else{
                    avatarBg2.setColorFilter(context.getResources().getColor(R.color.color_eeeeee));
                    genderView2.setVisibility(View.GONE);
                }

                // Only the avatar ads are reported here; the wish-button ads are reported only
                // through updateAdLayout.
                int topMargin = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44.0F);
                int screenHeight = AppPaths.screenHeight;
                updateAvatarAd(topMargin, screenHeight);
            } else {
                userLayout.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(wishSummary.relationDesc)){
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(wishSummary.relationDesc);
            }else{
                tagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reports all four ad layouts, but only when the stored summary has at least two participants,
     * the same condition under which bindData shows them.
     */
    public void updateAdLayout() {
        int topMargin = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44.0F);
        int screenHeight = AppPaths.screenHeight;
        if(wishSummary != null && wishSummary.participants != null && wishSummary.participants.size() >= 2){
            wishAd1.checkAndTrackView(topMargin, screenHeight);
            wishAd2.checkAndTrackView(topMargin, screenHeight);
            updateAvatarAd(topMargin, screenHeight);
        }
    }

    /**
     * Shared by bindData and updateAdLayout so both report the two avatar ads with the same margin
     * and height.
     */
    private void updateAvatarAd(int topMargin, int screenHeight){
        avatarAd1.checkAndTrackView(topMargin, screenHeight);
        avatarAd2.checkAndTrackView(topMargin, screenHeight);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views are told apart by id; any other id does nothing.
            switch (v.getId()) {
                case R.id.tv_refresh:
                    // Without a listener the count does not advance.
                    if (listener != null) {
                        refreshCount++;
                        listener.onRefresh(refreshCount);
                    }
                    break;
                case R.id.tv_to_wish1:
                    PeacockEventLogger.logEvent("click",-243, 4, 0, "", "");
                    // Reads participants directly, so these clicks rely on bindData having stored
                    // a summary with at least two participants; when userKey is empty, the click
                    // is only logged.
                    String id1 = wishSummary.participants.get(0).userKey;
                    if (!TextUtils.isEmpty(id1)) {
                        Intent intent1 = new Intent(context, LifeMyThreadActivity.class);
                        intent1.putExtra("userKey", id1);
                        // Wish buttons also pass select_tab 1; the avatar clicks below open the
                        // same activity without it.
                        intent1.putExtra("select_tab", 1);
                        context.startActivity(intent1);
                    }
                    break;
                case R.id.tv_to_wish2:
                    PeacockEventLogger.logEvent("click",-243, 4, 0, "", "");
                    String id2 = wishSummary.participants.get(1).userKey;
                    if (!TextUtils.isEmpty(id2)) {
                        Intent intent2 = new Intent(context, LifeMyThreadActivity.class);
                        intent2.putExtra("userKey", id2);
                        intent2.putExtra("select_tab", 1);
                        context.startActivity(intent2);
                    }
                    break;
                case R.id.iv_avatar1:
                    PeacockEventLogger.logEvent("click",-242, 4, 0, "", "");
                    String id3 = wishSummary.participants.get(0).userKey;
                    if (!TextUtils.isEmpty(id3)) {
                        Intent intent3 = new Intent(context, LifeMyThreadActivity.class);
                        intent3.putExtra("userKey", id3);
                        context.startActivity(intent3);
                    }
                    break;
                case R.id.iv_avatar2:
                    PeacockEventLogger.logEvent("click",-242, 4, 0, "", "");
                    String id4 = wishSummary.participants.get(1).userKey;
                    if (!TextUtils.isEmpty(id4)) {
                        Intent intent4 = new Intent(context, LifeMyThreadActivity.class);
                        intent4.putExtra("userKey", id4);
                        context.startActivity(intent4);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public View getRootView() {
        return rootView;
    }

    /**
     * The int passed to onRefresh is refreshCount after the click, not a list position.
     */
    public interface RefreshListener {
        void onRefresh(int pos);
    }
}
