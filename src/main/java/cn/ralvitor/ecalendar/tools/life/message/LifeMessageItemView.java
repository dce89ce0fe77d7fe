/*
 * Builds one list row for a life-circle message: the constructor inflates a layout and caches its
 * child views, and bind() fills them from a CommentItem on each call. bind() also works out how
 * wide the user name may grow, picks a label and reply-button state from msgType, and shows or
 * hides the selection marks for edit (check) mode. The checkMode field set by bind() is read later
 * by the click handlers. setReplyClickListener() reads that field when it is called, so call it
 * after bind(). The item clicked or long-pressed on is reported through the listeners given to
 * setItemClickListeners().
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeMyThreadActivity;
import cn.ralvitor.eloader.image.ETImageView;

import pl.droidsonroids.gif.GifImageView;

/**
 * 生活圈消息列表
 */

public class LifeMessageItemView extends MessageItemBase {
    private Context context;
    private View rootView;
    private TextView toDetailText;
    private TextView detailText;
    private TextView lifeDetailText;
    private TextView userNameText;
    private TextView timeText;
    private Button replyButton;
    private ETNetworkImageView userImage;
    private ETNetworkImageView detailImage;
    private TextView typeText;
    private TextView tagText;
    /**
     * Category labels in order, so category 1 maps to index 0 and category 8 to index 7 in bind().
     */
    private String[] typeNames;
    private LinearLayout postDetailLayout;
    /**
     * Width budget for the user name before the per-item deductions in bind(): screen width less
     * 91dp.
     */
    private int maxTextWidth;

    private CustomCircleView checkCircle;
    private ETADLayout adLayout;
    private RelativeLayout checkTrueLayout;
    private ImageView checkFalseView;
    private ImageView redPoint;
    /**
     * Set on every bind() and read at click time, so the row always acts on the mode of the last
     * bind.
     */
    private boolean checkMode;
    private ImageView darenIcon;
    private GifImageView vipIcon;

    /**
     * Builds the views at once, so getRootView() works before the first bind().
     */
    LifeMessageItemView(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent; the caller adds getRootView() to its own container.
        rootView = LayoutInflater.from(context).inflate(R.layout.life_msg_listview, null);
        typeNames = new String[]{context.getString(R.string.msg_type_life), context.getString(R.string.msg_type_lizhi),
                context.getString(R.string.msg_type_remind), context.getString(R.string.msg_type_weather),
                context.getString(R.string.msg_type_festival), context.getString(R.string.msg_type_credit),
                context.getString(R.string.msg_type_shop), context.getString(R.string.msg_type_private_message)};
        checkTrueLayout = (RelativeLayout) rootView.findViewById(R.id.rl_check_true);
        checkCircle = (CustomCircleView) rootView.findViewById(R.id.ccv_check);
        checkCircle.setRoundColor(AppPaths.COLOR_ACCENT);
        checkFalseView = (ImageView) rootView.findViewById(R.id.iv_check_false);
        adLayout = (ETADLayout) rootView.findViewById(R.id.ll_et_root);
        postDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_post_detials);
        redPoint = (ImageView) rootView.findViewById(R.id.iv_red_point);

        userImage = (ETNetworkImageView) rootView.findViewById(R.id.en_image_user);
        userImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        // threadClickListener is a field initializer, and those run before the constructor body,
        // so it is already assigned here.
        userImage.setOnClickListener(threadClickListener);
        detailImage = (ETNetworkImageView) rootView.findViewById(R.id.en_image_detials);
        detailImage.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
        detailImage.setImageRoundedPixel(4);

        userNameText = (TextView) rootView.findViewById(R.id.text_msg_userName);
        typeText = (TextView) rootView.findViewById(R.id.text_type);
        timeText = (TextView) rootView.findViewById(R.id.text_msg_time);
        detailText = (TextView) rootView.findViewById(R.id.text_msg_detials);
        toDetailText = (TextView) rootView.findViewById(R.id.text_tomsg_detials);
        lifeDetailText = (TextView) rootView.findViewById(R.id.text_life_detials);
        replyButton = (Button) rootView.findViewById(R.id.btn_msg_reply);

        tagText = (TextView) rootView.findViewById(R.id.tv_message_tag);
        darenIcon = (ImageView) rootView.findViewById(R.id.iv_daren);
        vipIcon = (GifImageView) rootView.findViewById(R.id.iv_vip);

        // Everything starts visible; bind() then hides what a given item does not need.
        postDetailLayout.setVisibility(View.VISIBLE);
        detailImage.setVisibility(View.VISIBLE);
        userNameText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.VISIBLE);
        toDetailText.setVisibility(View.VISIBLE);
        lifeDetailText.setVisibility(View.VISIBLE);
        replyButton.setVisibility(View.VISIBLE);
        userImage.setVisibility(View.VISIBLE);
        typeText.setVisibility(View.VISIBLE);
        detailText.setVisibility(View.VISIBLE);
        maxTextWidth = AppPaths.screenWidth - UiUtils.dipToPx(context, 91.0f);
    }

    /**
     * Fills every view from item and remembers checkMode. The branches below only touch what they
     * set, so a reused row keeps any state a branch leaves alone.
     */
    public void bind(CommentItem item, boolean checkMode) {
        this.item = item;
        this.checkMode = checkMode;

        // The id is narrowed to int. Negative ids skip the call and keep the params from the
        // previous bind.
        if (item.id >= 0) {
            adLayout.setAdParams((int) item.id, 8, 0);
        }

        // Only 1 (show) and 2 (hide) are handled; other values leave the red point as it was.
        if (item.readStatus == 1) {
            redPoint.setVisibility(View.VISIBLE);
        } else if (item.readStatus == 2) {
            redPoint.setVisibility(View.INVISIBLE);
        }

        userImage.loadImage(item.avatar, R.drawable.person_default);

        // The name width starts at maxTextWidth and shrinks for each extra element on the row.
        // Example: daren, vip and msgType 1 outside check mode take 33+23+56 = 112dp, leaving the
        // screen width minus 203dp.
        int textMaxWidth = maxTextWidth;

        if (item.daren == 1) {
            darenIcon.setVisibility(View.VISIBLE);
            textMaxWidth -= UiUtils.dipToPx(context, 33.0f);
        } else {
            darenIcon.setVisibility(View.GONE);
        }
        if (item.vip == 1) {
            vipIcon.setVisibility(View.VISIBLE);
            textMaxWidth -= UiUtils.dipToPx(context, 23.0f);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        userNameText.setText(item.nick);

        // Types 1 and 6 show the reply button and the comment text and reserve 56dp for the
        // button, but only outside check mode. Type 2 hides both, and type 9 shows only the text.
        // Any other type keeps the label and visibility from the previous bind.
        if (item.msgType == 1) {
            replyButton.setVisibility(View.VISIBLE);
            if (!checkMode) {
                textMaxWidth -= UiUtils.dipToPx(context, 56.0f);
            }
            typeText.setText(context.getResources().getString(R.string.life_msg_type_1));
            detailText.setVisibility(View.VISIBLE);
        } else if (item.msgType == 6) {
            replyButton.setVisibility(View.VISIBLE);
            if (!checkMode) {
                textMaxWidth -= UiUtils.dipToPx(context, 56.0f);
            }
            typeText.setText(context.getResources().getString(R.string.life_msg_type_2));
            detailText.setVisibility(View.VISIBLE);
        } else if (item.msgType == 2) {
            typeText.setText(context.getResources().getString(R.string.life_msg_type_3));
            replyButton.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
        } else if (item.msgType == 9) {
            replyButton.setVisibility(View.GONE);
            typeText.setText(context.getResources().getString(R.string.life_msg_type_4));
            detailText.setVisibility(View.VISIBLE);
        }

        // In check mode the reply button is always hidden, so the 56dp above was not taken; 18dp
        // is reserved for the check mark instead.
        if (checkMode) {//列表编辑
            replyButton.setVisibility(View.GONE);
            textMaxWidth -= UiUtils.dipToPx(context, 18.0f);
        }

        userNameText.setMaxWidth(textMaxWidth);
        // Categories 1 to 8 use the built-in labels, so category 3 gives typeNames[2]. Zero,
        // negative or larger values fall back to the server-sent categoryName.
        if (item.category > 0 && item.category <= typeNames.length) {
            tagText.setText(typeNames[item.category - 1]);
        } else {
            tagText.setText(item.categoryName);
        }

        timeText.setText(item.timeText);
        // The comment or reply the message is about.
        detailText.setText(item.comment.trim());

        // The quoted comment is shown only when there is one, and the text is cleared first
        // because append() adds to what is already there.
        if (TextUtils.isEmpty(item.toComment)) {
            toDetailText.setVisibility(View.GONE);
        } else {
            toDetailText.setVisibility(View.VISIBLE);
            toDetailText.setText("");
            if (!TextUtils.isEmpty(item.toCommentNick)) {
                // htmlEncode keeps markup in the nickname from being read as HTML, so only the
                // coloured "@nick:" prefix is formatted.
                toDetailText.append(Html.fromHtml("<font color='#1170d9'>@" + TextUtils.htmlEncode(item.toCommentNick) + ":</font>"));
            }
            toDetailText.append(item.toComment.trim());
        }
        //生活圈帖子
        if (TextUtils.isEmpty(item.postSummary)) {
            lifeDetailText.setText(context.getString(R.string.no_title));
        } else {
            lifeDetailText.setText(item.postSummary.trim());
        }
        // The existing layout params object is edited in place to set the summary height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lifeDetailText.getLayoutParams();
        // Without a cover image the summary gets one line at 24dp; with a cover it gets two lines
        // at 48dp next to the image.
        if (TextUtils.isEmpty(item.coverUrl)) {
            detailImage.setVisibility(View.GONE);
            lifeDetailText.setMaxLines(1);
            params.height = UiUtils.dipToPx(context, 24.0f);
        } else {
            detailImage.setVisibility(View.VISIBLE);
            detailImage.loadImage(item.coverUrl, -1);
            lifeDetailText.setMaxLines(2);
            params.height = UiUtils.dipToPx(context, 48.0f);
        }

        // Outside check mode both marks are hidden. Inside it, exactly one shows, chosen by
        // item.isChecked.
        if (checkMode) {
            if (item.isChecked) {
                checkTrueLayout.setVisibility(View.VISIBLE);
                checkFalseView.setVisibility(View.GONE);
            } else {
                checkTrueLayout.setVisibility(View.GONE);
                checkFalseView.setVisibility(View.VISIBLE);
            }
        } else {
            checkTrueLayout.setVisibility(View.GONE);
            checkFalseView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the thread list of the message's user when the avatar is tapped. It reads the item
     * from the last bind() and does nothing when userKey is empty.
     */
    private View.OnClickListener threadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!TextUtils.isEmpty(item.userKey)) {
                Intent intent = new Intent(context, LifeMyThreadActivity.class);
                intent.putExtra("userKey", item.userKey);
                context.startActivity(intent);
            }
        }
    };

    /**
     * checkMode is read now, not at click time, so call this after bind(). In check mode any
     * earlier listener is removed.
     */
    public void setReplyClickListener(View.OnClickListener listener) {
        if (!checkMode)
            replyButton.setOnClickListener(listener);
        else
            replyButton.setOnClickListener(null);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The wrapper reads checkMode on each click, so it follows the latest bind(). trackClick()
     * runs only outside check mode, and clickListener always receives adLayout as the view. The
     * long-click listener is attached as given.
     */
    public void setItemClickListeners(final View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        adLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMode)
                    adLayout.trackClick();
                clickListener.onClick(adLayout);
            }
        });

        adLayout.setOnLongClickListener(longClickListener);
    }
}
