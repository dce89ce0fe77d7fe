/*
 * Shows one group of ads as a card with a title bar. The group's first ad gets a large slot, and
 * the rest go in rows of two. The first row is always shown, and any later rows sit in a container
 * whose height the title bar animates between zero and its full size. bindGroup builds the rows
 * and fills the slot arrays, and onClick uses the view tags set by createRow to find which ad a
 * tapped slot holds.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ActionList;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;

public class HotAdCard extends AlmanacBaseHolder implements View.OnClickListener {

    private ActionList group;
    private LinearLayout.LayoutParams contentParams;

    private View rootView;
    private ETADLayout adLayout;
    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView arrowImage;
    private TextView seeMoreText;
    private ETNetworkImageView titleImage;
    private ETADLayout firstAdLayout;
    private ETNetworkImageView firstAdImage;
    private TextView firstAdName;
    private TextView firstAdDesc;
    private TextView firstAdClick;
    private LinearLayout twoContent;
    private LinearLayout moreContent;

    /**
     * Parallel arrays indexed by slot number, where slot i shows moreAds.get(i). They are sized to
     * whole rows, so an odd ad count leaves one spare slot.
     */
    private ETADLayout[] adLayouts;
    private ETNetworkImageView[] adImages;
    private TextView[] adNames;
    private ArrayList<AdDex24Bean> moreAds;

    private final int itemsPerRow = 2;
    /**
     * expandable is true only for groups of three or more ads. expanded tracks whether the extra
     * rows are shown, and the title click toggles it.
     */
    private boolean expandable = false;
    private boolean expanded = false;

    /**
     * Rows are 60 dp tall. expandedHeight is the pixel height of every row after the first, the
     * height that moreContent animates to.
     */
    private int itemHeight;
    private LinearLayout.LayoutParams dividerParams;
    private int expandedHeight;
    private com.nineoldandroids.animation.ValueAnimator expandAnimator;
    private com.nineoldandroids.animation.ValueAnimator collapseAnimator;

    public HotAdCard(Activity activity) {
        super(activity);
        rootView = inflater.inflate(R.layout.almanac_hot_ad_card, null);
        initView();
    }

    public View getView() {
        return rootView;
    }

    private void initView() {
        // Dividers are 1 px tall with 15 dp side margins and are added before each row.
        dividerParams = new LinearLayout.LayoutParams(-1, 1);
        dividerParams.leftMargin = UiUtils.dipToPx(activity, 15);
        dividerParams.rightMargin = UiUtils.dipToPx(activity, 15);
        itemHeight = UiUtils.dipToPx(activity, 60);
        moreAds = new ArrayList<AdDex24Bean>();
        adLayout = (ETADLayout) rootView.findViewById(R.id.et_layout);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        arrowImage = (ImageView) rootView.findViewById(R.id.img_arrow);
        titleImage = (ETNetworkImageView) rootView.findViewById(R.id.img_title);
        seeMoreText = (TextView) rootView.findViewById(R.id.tv_see_more);
        firstAdLayout = (ETADLayout) rootView.findViewById(R.id.rl_0);
        firstAdImage = (ETNetworkImageView) rootView.findViewById(R.id.img_bg_0);
        firstAdName = (TextView) rootView.findViewById(R.id.tv_name_0);
        firstAdDesc = (TextView) rootView.findViewById(R.id.tv_des_0);
        firstAdClick = (TextView) rootView.findViewById(R.id.tv_click_0);
        twoContent = (LinearLayout) rootView.findViewById(R.id.ll_two_content);
        moreContent = (LinearLayout) rootView.findViewById(R.id.ll_more_content);
        firstAdLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        // moreContent's own layout params. The card changes their height in place and sets them
        // back on the view to resize it.
        contentParams = (LinearLayout.LayoutParams) moreContent.getLayoutParams();
        adLayout.setAdParams(-131, 4, 0);
    }

    /**
     * A null or empty group returns at once and leaves the previous binding. Otherwise all state
     * and rows are reset, so a card can be bound again.
     */
    public void bindGroup(ActionList group, int groupIndex) {
        int total = (group == null ? 0 : group.items.size());
        if (total < 1) return;
        this.group = group;
        expandable = false;
        expanded = false;
        moreAds.clear();
        twoContent.removeAllViews();
        moreContent.removeAllViews();
        titleText.setText(group.items.get(0).keyName);
        titleImage.setBackgroundColor(AppPaths.COLOR_ACCENT);
        if (total > 1) {
            // Every ad after the first goes to the row slots.
            moreAds.addAll(group.items.subList(1, total));
        }
        int moreCount = moreAds.size();
        // Rounds up to whole rows. For example, 5 extra ads give 3 rows and arrays of 6 slots.
        int groups = moreCount / 2 + (moreCount % 2 == 0 ? 0 : 1);
        adLayouts = new ETADLayout[groups * 2];
        adImages = new ETNetworkImageView[groups * 2];
        adNames = new TextView[groups * 2];
        AdDex24Bean firstAd = group.items.get(0);
        firstAdLayout.setAdParams(firstAd.id, 4, firstAd.isAnchor);
        // Position strings have the form "-1.3.<group number>.<slot>", counted from 1. The first
        // ad is slot 1 and row slots start at 2.
        firstAdLayout.setAdPosition("", "-1.3." + (groupIndex + 1) + ".1" , "");
        firstAdImage.loadImage(firstAd.iconUrl, -1);
        firstAdName.setText(firstAd.title);
        if (!TextUtils.isEmpty(firstAd.subtitle)) {
            firstAdDesc.setVisibility(View.VISIBLE);
            firstAdDesc.setText(firstAd.subtitle);
        } else {
            firstAdDesc.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(firstAd.actionTitle)) {
            firstAdClick.setVisibility(View.VISIBLE);
            firstAdClick.setText(firstAd.actionTitle);
        } else {
            // INVISIBLE rather than GONE, so the action label keeps its space when there is no
            // text.
            firstAdClick.setVisibility(View.INVISIBLE);
        }

        if (total == 1) {
            arrowImage.setVisibility(View.GONE);
            seeMoreText.setVisibility(View.GONE);
            twoContent.setVisibility(View.GONE);
            moreContent.setVisibility(View.GONE);
        } else if (total > 1 && total < itemsPerRow + 1) {
            arrowImage.setVisibility(View.GONE);
            seeMoreText.setVisibility(View.GONE);
            twoContent.setVisibility(View.VISIBLE);
            moreContent.setVisibility(View.GONE);
            twoContent.addView(createDivider(), dividerParams);
            View view = createRow(0);
            twoContent.addView(view);
        } else if (total >= itemsPerRow + 1) {
            expandable = true;
            expanded = true;
            seeMoreText.setText(expanded ? activity.getString(R.string.str_fold) : activity.getString(R.string.more));
            com.nineoldandroids.view.ViewHelper.setRotation(arrowImage, expanded ? 180f : 0f);
            arrowImage.setVisibility(View.VISIBLE);
            seeMoreText.setVisibility(View.VISIBLE);
            twoContent.setVisibility(View.VISIBLE);
            moreContent.setVisibility(View.VISIBLE);
            // For example, 6 ads in total give 5 extra, which is 3 rows. Rows 2 and 3 live in
            // moreContent, so expandedHeight is 2 × itemHeight.
            expandedHeight = (groups - 1) * itemHeight;
            View view = createRow(0);
            twoContent.addView(createDivider(), dividerParams);
            twoContent.addView(view);
            contentParams.height = expandedHeight;
            moreContent.setLayoutParams(contentParams);
            for (int i = 1; i < groups; i++) {
                moreContent.addView(createDivider(), dividerParams);
                View v = createRow(i);
                moreContent.addView(v);
            }
        }
        // Fills each slot that has an ad and hides the spare one. For example, with 5 extra ads
        // slot index 5 is set INVISIBLE, so its row keeps the two-column layout.
        for (int i = 0; i < adLayouts.length; i++) {
            if (i < moreAds.size()) {
                adLayouts[i].setOnClickListener(this);
                adLayouts[i].setVisibility(View.VISIBLE);
                AdDex24Bean ad = moreAds.get(i);
                if (ad != null) {
                    adLayouts[i].setAdParams(ad.id, 4, ad.isAnchor);
                    adLayouts[i].setAdPosition("", "-1.3." + (groupIndex + 1) + "." + (i + 2) , "");
                    adImages[i].loadImage(ad.iconUrl, -1);
                    adNames[i].setText(ad.title);
                }
            } else {
                adLayouts[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Inflates one two-slot row and stores its views at indexes 2 × index and 2 × index + 1. It
     * also tags each slot with that index for onClick.
     */
    private View createRow(int index) {
        View view = inflater.inflate(R.layout.almanac_hot_ad_item, null);
        adLayouts[index * itemsPerRow] = (ETADLayout) view.findViewById(R.id.rl_0);
        adLayouts[index * itemsPerRow + 1] = (ETADLayout) view.findViewById(R.id.rl_1);
        adImages[index * itemsPerRow] = (ETNetworkImageView) view.findViewById(R.id.img_bg_0);
        adImages[index * itemsPerRow + 1] = (ETNetworkImageView) view.findViewById(R.id.img_bg_1);
        adNames[index * itemsPerRow] = (TextView) view.findViewById(R.id.tv_name_0);
        adNames[index * itemsPerRow + 1] = (TextView) view.findViewById(R.id.tv_name_1);
        adLayouts[index * itemsPerRow].setTag(Integer.valueOf(index * itemsPerRow));
        adLayouts[index * itemsPerRow + 1].setTag(Integer.valueOf(index * itemsPerRow + 1));
        return view;
    }

    private View createDivider() {
        ImageView line = new ImageView(activity);
        line.setBackgroundColor(Color.parseColor("#efefef"));
        return line;
    }

    @Override
    public void onClick(View v) {
        try {
            Object tag = v.getTag();
            if (tag != null) {
                // more
                int index = (Integer) tag;
                adLayouts[index].openAd(moreAds.get(index));
            } else {
                if (v == firstAdLayout) {
                    // 第一个广告位点击
                    firstAdLayout.openAd(group.items.get(0));
                } else if (v == titleLayout) {
                    // title
                    if (!expandable) return;
                    if (!expanded) {
                        expanded = true;
                        if (expandAnimator == null) {
                            // Each animator is created once. Its range is refreshed from
                            // expandedHeight before every start.
                            expandAnimator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{0, expandedHeight});
                            expandAnimator.setDuration(200L);
                            expandAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                                    int height = (Integer) animation.getAnimatedValue();
                                    contentParams.height = height;
                                    moreContent.setLayoutParams(contentParams);
                                }
                            });
                        }
                        expandAnimator.setIntValues(0, expandedHeight);
                        expandAnimator.start();
                    } else {
                        expanded = false;
                        if (collapseAnimator == null) {
                            collapseAnimator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{expandedHeight, 0});
                            collapseAnimator.setDuration(200L);
                            collapseAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                                    int height = (Integer) animation.getAnimatedValue();
                                    contentParams.height = height;
                                    moreContent.setLayoutParams(contentParams);
                                }
                            });
                        }
                        collapseAnimator.setIntValues(expandedHeight, 0);
                        collapseAnimator.start();
                    }
                    // The toggle click is reported through the card's outer ad layout, which
                    // initView set up with fixed parameters.
                    adLayout.trackClick();
                    seeMoreText.setText(expanded ? activity.getString(R.string.str_fold) : activity.getString(R.string.more));
                    com.nineoldandroids.view.ViewHelper.setRotation(arrowImage, expanded ? 180f : 0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
