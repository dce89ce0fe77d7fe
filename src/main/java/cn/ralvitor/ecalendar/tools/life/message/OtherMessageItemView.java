/*
 * Builds one list row for messages outside the life circle, such as private messages and category
 * notices. The constructor inflates a layout and caches its views, and bind() fills them from a
 * CommentItem. The avatar falls back to a category icon, and the title and description come from
 * different fields for private messages. bind() also sizes the title and shows the check-mode
 * marks. setItemClickListeners() wraps the caller's click listener so that it reads the checkMode
 * from the latest bind() at click time.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CommentItem;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;

import pl.droidsonroids.gif.GifImageView;

/**
 * 非生活圈消息列表
 */

public class OtherMessageItemView extends MessageItemBase {

    private Context context;
    private View rootView;
    private TextView tagText;
    private TextView descText;
    private TextView timeText;
    private TextView titleText;
    private TextView focusText;
    private ETNetworkImageView userImage;
    private String[] typeNames;

    private CustomCircleView checkCircle;
    private ETADLayout adLayout;
    private RelativeLayout checkTrueLayout;
    private ImageView checkFalseView;
    private ImageView redPoint;
    /**
     * Overwritten by every bind() and read when the row is clicked.
     */
    private boolean checkMode = false;
    private ImageView darenIcon;
    private GifImageView vipIcon;
    /**
     * Base width for the title before the per-item deductions: screen width less 88dp.
     */
    private int maxTextWidth;

    public OtherMessageItemView(Context mContext) {
        this.context = mContext;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent; the caller attaches getRootView() to its container.
        rootView = LayoutInflater.from(context).inflate(R.layout.life_msg_listview_other, null);
        adLayout = (ETADLayout) rootView.findViewById(R.id.ll_et_root);
        // Index i holds the label for category i+1, used by bind() for categories 1 to 8.
        typeNames = new String[]{context.getString(R.string.msg_type_life), context.getString(R.string.msg_type_lizhi),
                context.getString(R.string.msg_type_remind), context.getString(R.string.msg_type_weather),
                context.getString(R.string.msg_type_festival), context.getString(R.string.msg_type_credit),
                context.getString(R.string.msg_type_shop), context.getString(R.string.msg_type_private_message)};
        checkTrueLayout = (RelativeLayout) rootView.findViewById(R.id.rl_check_true);
        checkCircle = (CustomCircleView) rootView.findViewById(R.id.ccv_check);
        checkCircle.setRoundColor(AppPaths.COLOR_ACCENT);
        checkFalseView = (ImageView) rootView.findViewById(R.id.iv_check_false);
        redPoint = (ImageView) rootView.findViewById(R.id.iv_red_point);
        userImage = (ETNetworkImageView) rootView.findViewById(R.id.en_image_user);
        userImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);

        titleText = (TextView) rootView.findViewById(R.id.text_title);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        tagText = (TextView) rootView.findViewById(R.id.tv_message_tag);
        timeText = (TextView) rootView.findViewById(R.id.text_msg_time);
        darenIcon = (ImageView) rootView.findViewById(R.id.iv_daren);
        vipIcon = (GifImageView) rootView.findViewById(R.id.iv_vip);
        focusText = (TextView) rootView.findViewById(R.id.tv_focus);
        maxTextWidth = AppPaths.screenWidth - UiUtils.dipToPx(context, 88.0f);
    }

    /**
     * Fills the row from item and stores checkMode. The red point is changed only for readStatus 1
     * and 2, so other values keep its previous state on a reused row.
     */
    public void bind(CommentItem item, boolean checkMode) {
        this.item = item;
        this.checkMode = checkMode;

        if (item.id >= 0) {
            adLayout.setAdParams((int) item.id, 8, 0);
        }

        if (item.readStatus == 1) {
            redPoint.setVisibility(View.VISIBLE);
        } else if (item.readStatus == 2) {
            redPoint.setVisibility(View.INVISIBLE);
        }

        // A category icon is used only for categories 1 to 6. Category 7, category 8 and any other
        // value show person_default, the same placeholder used while an avatar loads.
        if (!TextUtils.isEmpty(item.avatar)) {//有头像时加载，否则按分类显示图标
            userImage.loadImage(item.avatar, R.drawable.person_default);
        } else {
            switch (item.category) {
                case 1:
                    userImage.setImageResource(R.drawable.icon_msg_life);
                    break;
                case 2:
                    userImage.setImageResource(R.drawable.icon_msg_lizhi);
                    break;
                case 3:
                    userImage.setImageResource(R.drawable.icon_msg_remind);
                    break;
                case 4:
                    userImage.setImageResource(R.drawable.icon_msg_weather);
                    break;
                case 5:
                    userImage.setImageResource(R.drawable.icon_msg_festival);
                    break;
                case 6:
                    userImage.setImageResource(R.drawable.icon_msg_credit);
                    break;
                default:
                    userImage.setImageResource(R.drawable.person_default);
                    break;
            }
        }

        // For this case the title comes from userName and the description from content, rather
        // than from title and desc. The follow marker is always hidden.
        if (item.category == 8 && item.msgType == 10) {//私信
            titleText.setText(item.userName);
            if (!TextUtils.isEmpty(item.content)) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(item.content.trim());
            } else {
                descText.setVisibility(View.GONE);
            }
            focusText.setVisibility(View.GONE);
        } else {
            // An empty desc hides the description line, so it takes no space.
            if (!TextUtils.isEmpty(item.desc)) {
                descText.setVisibility(View.VISIBLE);
                descText.setText(item.desc.trim());
            } else {
                descText.setVisibility(View.GONE);
            }
            // Example: a 10-character title shows its first 6 characters, and a title of 4
            // characters or fewer is shown whole. Unlike the other branch, this title is not
            // trimmed.
            if (TextUtils.equals(item.actionType, "personal")) {//个人关注，标题去掉末尾4个字符
                focusText.setVisibility(View.VISIBLE);
                if (item.title.length() > 4) {
                    titleText.setText(item.title.substring(0, item.title.length() - 4));
                } else {
                    titleText.setText(item.title);
                }
            } else {
                focusText.setVisibility(View.GONE);
                titleText.setText(item.title.trim());
            }
        }

        // Example: daren, vip and check mode together take 33+23+18 = 74dp, leaving the screen
        // width minus 162dp for the title.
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
        if (checkMode) {//列表编辑
            textMaxWidth -= UiUtils.dipToPx(context, 18.0f);
        }
        titleText.setMaxWidth(textMaxWidth);

        timeText.setText(item.timeText);
        // Categories 1 to 8 use the built-in labels; any other value shows the server-sent
        // categoryName.
        if (item.category > 0 && item.category <= typeNames.length) {
            tagText.setText(typeNames[item.category - 1]);
        } else {
            tagText.setText(item.categoryName);
        }

        // In check mode one mark shows, chosen by item.isChecked; otherwise both are hidden.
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


    public View getRootView() {
        return rootView;
    }

    /**
     * checkMode is read on each click, so the wrapper follows the latest bind(). trackClick() is
     * skipped in check mode, and clickListener always receives adLayout. The long-click listener
     * is attached unchanged.
     */
    public void setItemClickListeners(final View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        adLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkMode)
                    adLayout.trackClick();
                clickListener.onClick(adLayout);
            }
        });

        adLayout.setOnLongClickListener(longClickListener);
    }
}
