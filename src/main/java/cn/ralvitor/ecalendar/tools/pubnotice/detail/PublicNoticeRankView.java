/*
 * Builds and fills a ranking strip for one public notice: the viewer's own slot, up to five
 * top-ranked avatars with medal icons, and a circular button that opens the full ranking. The
 * constructor inflates the layout and sizes every slot once from the screen width. bindData then
 * fills the slots and stores the notice id, type and remind type. onClick later puts those values
 * into the launch intent and the logged event, so a click before the first bind sends zeros.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CircleRingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.AccountPreferences;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.pubnotice.PublicNoticeAllRankActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.data.RankUser;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicNoticeRankView implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private AccountPreferences accountPrefs;

    private TextView titleView;
    private LinearLayout myRankItem;
    private ETNetworkImageView myAvatarView;
    private ImageView myRankIcon;
    private TextView myRankText;
    /**
     * Slot arrays are indexed by rank minus one. Their length matches rankCount and rankIconRes,
     * and the loops in initViews and bindData rely on that.
     */
    private LinearLayout[] rankItems = new LinearLayout[5];
    private ETNetworkImageView[] rankAvatars = new ETNetworkImageView[5];
    private ImageView[] rankIcons = new ImageView[5];
    private final int rankCount = 5;

    private RelativeLayout circleLayout;
    private LinearLayout allLayout;

    /**
     * Medal drawables for ranks one to five. Index i serves rank i + 1, both for the fixed top
     * slots and for the viewer's own slot.
     */
    private int[] rankIconRes = {R.drawable.icon_no1, R.drawable.icon_no2, R.drawable.icon_no3, R.drawable.icon_no4, R.drawable.icon_no5};

    public PublicNoticeRankView(Activity activity) {
        this.activity = activity;
        accountPrefs = AccountPreferences.getInstance(activity);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.public_notice_rank_view, null);
        titleView = rootView.findViewById(R.id.tv_title);
        myRankItem = rootView.findViewById(R.id.rank_item_me);
        myAvatarView = myRankItem.findViewById(R.id.iv_avatar);
        myAvatarView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        myRankIcon = myRankItem.findViewById(R.id.iv_rank);

        myRankText = rootView.findViewById(R.id.tv_my_rank);

        rankItems[0] = rootView.findViewById(R.id.rank_item0);
        rankItems[1] = rootView.findViewById(R.id.rank_item1);
        rankItems[2] = rootView.findViewById(R.id.rank_item2);
        rankItems[3] = rootView.findViewById(R.id.rank_item3);
        rankItems[4] = rootView.findViewById(R.id.rank_item4);

        allLayout = rootView.findViewById(R.id.ll_all);
        circleLayout = rootView.findViewById(R.id.rl_circle);
        circleLayout.setOnClickListener(this);

        // seven equal columns share the width left after the fixed margins
        int avatarWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 109.0F)) / 7;
        // With a 1080 px screen and 109 dp converting to 327 px, avatarWidth is (1080 − 327) / 7 =
        // 107 px after integer division. That width sizes the viewer's avatar, each top slot, the
        // "all" column and the circle. Each top slot and the "all" column also get this left
        // margin.
        int itemMarginPx = UiUtils.dipToPx(activity, 6);

        // Params are edited in place right after inflation, before any layout pass, so the new
        // sizes apply when the view is first measured.
        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) myAvatarView.getLayoutParams();
        avatarParams.width = avatarWidth;
        avatarParams.height = avatarWidth;

        for (int i = 0; i < rankCount; i++) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rankItems[i].getLayoutParams();
            layoutParams.width = avatarWidth;
            layoutParams.leftMargin = itemMarginPx;

            rankAvatars[i] = rankItems[i].findViewById(R.id.iv_avatar);
            rankAvatars[i].setDisplayMode(ETImageView.DisplayMode.CIRCLE);

            avatarParams = (RelativeLayout.LayoutParams) rankAvatars[i].getLayoutParams();
            avatarParams.width = avatarWidth;
            avatarParams.height = avatarWidth;

            rankIcons[i] = rankItems[i].findViewById(R.id.iv_rank);
            // Top-slot medals are set once here; bindData only swaps avatars and visibility.
            rankIcons[i].setImageResource(rankIconRes[i]);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) allLayout.getLayoutParams();
        layoutParams.leftMargin = itemMarginPx;
        layoutParams.width = avatarWidth;

        layoutParams = (LinearLayout.LayoutParams) circleLayout.getLayoutParams();
        layoutParams.width = avatarWidth;
        layoutParams.height = avatarWidth;

        CircleRingView circleRingView = rootView.findViewById(R.id.crv_circle);
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) circleRingView.getLayoutParams();
        relativeLayoutParams.width = avatarWidth;
        relativeLayoutParams.height = avatarWidth;
    }

    /**
     * Written by bindData and read only by onClick.
     */
    private int noticeType;
    private long noticeId;
    private int remindType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_circle:
                Intent intent = new Intent(activity, PublicNoticeAllRankActivity.class);
                intent.putExtra("id", noticeId);
                intent.putExtra("type", noticeType);
                activity.startActivity(intent);
                // The event id depends only on whether the notice type is 0; every other type logs
                // the second value.
                int aid = noticeType == 0 ? -6002 : -6001;
                JSONObject json = new JSONObject();
                try {
                    json.put("remind_id", noticeId);
                    json.put("remind_type", remindType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // json + "" passes the JSON object's string form as the event's extra payload.
                PeacockEventLogger.logEvent("get_more", aid, 24, 0, "", json + "");
                break;
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * If the first entry of list belongs to the signed-in account, it becomes the viewer's slot
     * and is removed from list itself, so the caller's list shrinks by one. The top slots then
     * show the remaining entries in order. list must not be null. An empty list leaves the viewer
     * unranked and hides every top slot.
     */
    public void bindData(ArrayList<RankUser> list, int type, long id, int remindType, int rank) {
        String account;
        this.noticeId = id;
        this.noticeType = type;
        this.remindType = remindType;
        // type 1 selects the daily-board title; any other value selects the overall-board title.
        titleView.setText(type == 1 ? "日榜" : "总榜");

        account = SyncSettings.getInstance(activity).getAccount();
        RankUser me = null;
        // Only index 0 is checked, after turning its uid into a string. A viewer entry further
        // down the list stays among the top slots.
        if (!TextUtils.isEmpty(account) && !list.isEmpty() && TextUtils.equals(account, list.get(0).uid + "")) {
            me = list.get(0);
            list.remove(0);
        }

        // For an unranked viewer, the avatar falls back from the stored logo URL, to a stored
        // random avatar resource, to the default picture. The rank text's margin keeps whatever an
        // earlier bind set.
        if (me == null) {
            if (!TextUtils.isEmpty(accountPrefs.getUserLogo())) {
                myAvatarView.loadImage(accountPrefs.getUserLogo(), R.drawable.person_default);
            } else if (accountPrefs.getRandomLogoResId() != -1) {
                myAvatarView.setImageResource(accountPrefs.getRandomLogoResId());
            } else {
                myAvatarView.setImageResource(R.drawable.person_default);
            }
            myRankIcon.setVisibility(View.GONE);
            myRankText.setText("暂无排名");
        } else {
            myAvatarView.loadImage(me.avatar, R.drawable.person_default);
            // Ranks 1 to 5 get the matching medal; for example, rank 3 uses rankIconRes[2]. Zero,
            // negative or higher ranks hide the medal.
            if (me.rank <= rankCount && me.rank > 0) {
                myRankIcon.setVisibility(View.VISIBLE);
                myRankIcon.setImageResource(rankIconRes[me.rank - 1]);
            } else {
                myRankIcon.setVisibility(View.GONE);
            }
            myRankText.setText(me.rank + "名");
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myRankText.getLayoutParams();
            // The margin shrinks as the label grows. Rank 7 gives "7名", two characters, so 12 dp;
            // rank 42 gives three characters, so 6 dp; rank 512 gives four, so 2 dp; anything
            // longer gets 0.
            if (myRankText.getText().length() == 2) {
                params.leftMargin = UiUtils.dipToPx(activity, 12);
            } else if (myRankText.getText().length() == 3) {
                params.leftMargin = UiUtils.dipToPx(activity, 6);
            } else if (myRankText.getText().length() == 4) {
                params.leftMargin = UiUtils.dipToPx(activity, 2);
            } else {
                params.leftMargin = 0;
            }
        }

        // The circle appears only when more entries remain than the five slots can show, for
        // example six after the viewer's own entry is removed. INVISIBLE rather than GONE keeps
        // its column's space.
        if (list.size() <= rankCount) {
            circleLayout.setVisibility(View.INVISIBLE);
        } else {
            circleLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < rankCount; i++) {
            // Slots past the list's end go INVISIBLE, so the filled slots keep their positions.
            if (i >= list.size()) {
                rankItems[i].setVisibility(View.INVISIBLE);
                continue;
            }
            rankItems[i].setVisibility(View.VISIBLE);

            RankUser user = list.get(i);
            rankAvatars[i].loadImage(user.avatar, R.drawable.person_default);
        }
    }
}
