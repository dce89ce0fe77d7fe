/*
 * Draws the wishing screen's header: a flower scene and a badge that counts new praises. The
 * constructor sizes every child from one computed flowerSize. setData fills the images from a Wish
 * through WishingApi.getFlowerImages, showEmpty shows a placeholder scene, and setAddWishData
 * plays a seed-falling animation for a newly added wish. The handler is shared by setData and
 * onClick: it shakes the badge two seconds after the badge is shown. Clicking the root clears the
 * count, cancels any pending shake and opens the praise record screen. wishData keeps the last
 * wish given to setData or setAddWishData.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.pubnotice.detail.PublicNoticePunchAnimationView;

public class WishHeadView extends RelativeLayout implements View.OnClickListener {
    private View rootView;
    private RelativeLayout rootLayout;

    private Activity activity;
    private float flowerSize;

    private Wish wishData;
    private ImageView bgImage, levelImage, terraImage, flowerpotImage;
    private TextView praiseNumText;
    private RelativeLayout praiseNumLayout;
    /**
     * Message 1000 shakes the praise badge, and nothing else is handled. The shake swings between
     * -6 and 6 degrees around the badge centre, 100 ms per swing, repeated 10 more times in
     * reverse, so it lasts about 1.1 s.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (shakeAnimation == null) {
                        shakeAnimation = new RotateAnimation(-6, 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        shakeAnimation.setDuration(100);
                        shakeAnimation.setRepeatCount(10);
                        shakeAnimation.setRepeatMode(RotateAnimation.REVERSE);
                    }

                    // The shake is skipped if the badge was hidden during the delay.
                    // clearAnimation restarts a shake that is still running instead of stacking a
                    // second one.
                    if (praiseNumLayout != null && praiseNumLayout.getVisibility() == View.VISIBLE) {
                        praiseNumLayout.clearAnimation();
                        praiseNumLayout.startAnimation(shakeAnimation);
                    }
                    break;
            }
        }
    };
    /**
     * Built on the first 1000 message and reused by every later shake.
     */
    private RotateAnimation shakeAnimation;

    /**
     * The layout is inflated into this view, so the view itself is the root.
     */
    public View getRoot() {
        return this;
    }

    public WishHeadView(Activity activity, boolean isShowNavigationBar) {
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.wish_main_head_item_view, this);

        // The space left for the flower is the screen height minus 150 dp, 46 dp and 196 dp, and
        // minus the system bar height when the navigation bar is shown.
        float tempHeight = AppPaths.screenHeight - UiUtils.dipToPx(activity, 150) - (isShowNavigationBar ? UiUtils.getSystemBarHeight(activity.getApplication()) : 0) - UiUtils.dipToPx(activity, 46)
                - UiUtils.dipToPx(activity, 196);
        // The height is capped at three fifths of the screen width minus 16 dp. Example at 3 px
        // per dp, 1080x1920, no bar: 1920-450-138-588 = 744, the cap is 648-48 = 600, so
        // tempHeight is 600 and flowerSize is 600-12 = 588.
        tempHeight = tempHeight > (AppPaths.screenWidth / 5 * 3 - UiUtils.dipToPx(activity, 16)) ? AppPaths.screenWidth / 5 * 3 - UiUtils.dipToPx(activity, 16) : tempHeight;
        flowerSize = tempHeight - UiUtils.dipToPx(activity, 4);
        // The outer square takes tempHeight and the inner square takes flowerSize, so they differ
        // by 4 dp.
        RelativeLayout rlWishStatusBg2 = (RelativeLayout) rootView.findViewById(R.id.rl_wish_status_bg_1);
        RelativeLayout.LayoutParams wishStatusParams2 = (LayoutParams) rlWishStatusBg2.getLayoutParams();
        wishStatusParams2.width = (int) tempHeight;
        wishStatusParams2.height = (int) tempHeight;

        RelativeLayout rlWishStatusBg = (RelativeLayout) rootView.findViewById(R.id.rl_wish_status_bg);
        RelativeLayout.LayoutParams wishStatusParams = (LayoutParams) rlWishStatusBg.getLayoutParams();
        wishStatusParams.width = (int) flowerSize;
        wishStatusParams.height = (int) flowerSize;

        bgImage = (ImageView) rootView.findViewById(R.id.image_bg);

        levelImage = (ImageView) rootView.findViewById(R.id.image_level);
        RelativeLayout.LayoutParams levelParams = (LayoutParams) levelImage.getLayoutParams();
        // Each child size is a ratio of a 240-unit design. With flowerSize 588 the level image is
        // 588/240*150 = 367 px and its bottom margin is 588/240*68 = 166 px.
        levelParams.width = (int) (flowerSize / 240f * 150f);
        levelParams.height = (int) (flowerSize / 240f * 150f);
        levelParams.bottomMargin = (int) (flowerSize / 240f * 68f);

        terraImage = (ImageView) rootView.findViewById(R.id.image_terra);
        RelativeLayout.LayoutParams terraParams = (LayoutParams) terraImage.getLayoutParams();
        terraParams.width = (int) (flowerSize / 240f * 90f);
        terraParams.height = (int) (flowerSize / 240f * 25f);
        terraParams.bottomMargin = (int) (flowerSize / 240f * 68f);

        flowerpotImage = (ImageView) rootView.findViewById(R.id.image_flowerpot);
        RelativeLayout.LayoutParams flowerpotParams = (LayoutParams) flowerpotImage.getLayoutParams();
        flowerpotParams.width = (int) (flowerSize / 240f * 120f);
        flowerpotParams.height = (int) (flowerSize / 240f * 120f);

        WishPraiseWaterView praiseWaterView = (WishPraiseWaterView) rootView.findViewById(R.id.wish_praise_water);
        LayoutParams praiseWaterParams = (LayoutParams) praiseWaterView.getLayoutParams();
        praiseWaterParams.width = (int) (flowerSize / 240f * 90f);
        praiseWaterParams.height = (int) (flowerSize / 240f * 260f);
        praiseWaterParams.bottomMargin = (int) (flowerSize / 240f * 48f);
        //设置水管
        praiseWaterView.setWaterSize(flowerSize);

        PublicNoticePunchAnimationView punchAnimationView = (PublicNoticePunchAnimationView) rootView.findViewById(R.id.lever_ani);
        RelativeLayout.LayoutParams punchParams = (LayoutParams) punchAnimationView.getLayoutParams();
        punchParams.width = (int) (flowerSize / 240f * 150f);
        punchParams.height = (int) (flowerSize / 240f * 150f);
        punchParams.bottomMargin = (int) (flowerSize / 240f * 40f);

        praiseNumLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wish_praise_number);
        UiUtils.setBorderBackground(praiseNumLayout, 0, activity.getResources().getColor(R.color.color_Fa7C3F), activity.getResources().getColor(R.color.color_Fa7C3F),
                activity.getResources().getColor(R.color.color_Fa7C3F), activity.getResources().getColor(R.color.color_Fa7C3F), UiUtils.dipToPx(activity, 13));
        praiseNumText = (TextView) rootView.findViewById(R.id.text_wish_praise_number);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        // Tapping anywhere in rl_root runs onClick.
        rootLayout.setOnClickListener(this);
    }

    /**
     * A null wish is ignored and the current scene stays. From getFlowerImages, index 1 is the
     * level image, 2 the soil and 3 the flowerpot.
     */
    public void setData(Wish data) {
        if (data != null) {
            wishData = data;
            terraImage.setVisibility(View.VISIBLE);
            int[] result = new WishingApi(activity).getFlowerImages(data);
            //更新花背景
            bgImage.setImageResource(data.background);
            //更新等级图片
            levelImage.setImageResource(result[1]);
            // A level of -1 means there is no level image, so the view is hidden.
            if (result[1] == -1) {
                levelImage.setVisibility(View.GONE);
            } else {
                levelImage.setVisibility(View.VISIBLE);
                levelImage.setImageResource(result[1]);
            }
            //更新土地
            terraImage.setImageResource(result[2]);
            //更新瓶子
            flowerpotImage.setImageResource(result[3]);

            //更新点赞数
            if (data.newPraiseCount > 0) {
                praiseNumLayout.setVisibility(View.VISIBLE);
                // Counts above 99 show as "+..." to keep the badge short: 5 gives "+5", 120 gives
                // "+...".
                if (data.newPraiseCount > 99) {
                    praiseNumText.setText("+...");
                } else {
                    praiseNumText.setText("+" + data.newPraiseCount);
                }
                // Each call with a positive count queues another shake. onClick removes all queued
                // shakes.
                handler.sendEmptyMessageDelayed(1000, 2000);
            } else {
                praiseNumLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * wishData is left as it was, so a tap after this still opens the praise records of the last
     * wish set.
     */
    public void showEmpty() {
        bgImage.setImageResource(R.drawable.wish_flower_background_3);
        levelImage.setVisibility(View.GONE);
        terraImage.setVisibility(View.GONE);
        flowerpotImage.setImageResource(R.drawable.wish_flowerpot_1);
        praiseNumLayout.setVisibility(View.GONE);
    }

    /**
     * 设置新增的点赞数目的显示隐藏
     */
    public void setNewPraiseNumVisible(boolean visible) {
        // Hiding the badge also zeroes newPraiseCount on the shared Wish object, so passing the
        // same object to setData later does not show the badge again.
        if (praiseNumLayout != null) {
            praiseNumLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

            //隐藏时将列表数据中的新增点赞数置为0
            if (wishData != null && !visible) {
                wishData.newPraiseCount = 0;
            }
        }
    }

    /**
     * 延迟500ms后执行新增许愿的动画
     */
    public void setAddWishData(final Wish wish) {
        if (wish == null) {
            return;
        }

        wishData = wish;

        //更新花背景
        bgImage.setImageResource(wish.background);
        //更新土地等数据
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] result = new WishingApi(activity).getFlowerImages(wish);
                //点赞数目隐藏
                praiseNumLayout.setVisibility(View.GONE);
                //更新等级图片为种子
                levelImage.setImageResource(R.drawable.wish_level_seed_0);
                levelImage.setVisibility(GONE);
                //创建移动的过程
                TranslateAnimation moveAnim = new TranslateAnimation(0, 0, -(flowerSize / 240f * 120f), flowerSize / 240f * 25);
                moveAnim.setDuration(800);
                moveAnim.setInterpolator(new DecelerateInterpolator());
                moveAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        levelImage.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        levelImage.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                levelImage.startAnimation(moveAnim);

                //生成花，土地出现
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, flowerSize / 240f * 25, 0);
                translateAnimation.setDuration(600);
                translateAnimation.setInterpolator(new AccelerateInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        terraImage.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        terraImage.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                //更新土地
                terraImage.setImageResource(result[2]);
                // The soil is hidden before its animation starts. The listener shows it at the
                // start and keeps it visible at the end.
                terraImage.setVisibility(GONE);
                terraImage.startAnimation(translateAnimation);

                //更新瓶子
                flowerpotImage.setImageResource(result[3]);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        // Only the root layout is handled, and only once a wish has been set. The count is cleared
        // on the Wish itself before the record screen opens with its id as "wishID".
        if (v == rootLayout) {
            if (wishData != null) {
                //重置数据
                wishData.newPraiseCount = 0;
                //数字隐藏
                praiseNumLayout.setVisibility(GONE);
                //去掉handler发来的消息
                if (handler.hasMessages(1000)) {
                    handler.removeMessages(1000);
                }
                //跳转到许愿树的祝福列表页面
                Intent intent = new Intent(activity, WishingPraiseRecordActivity.class);
                intent.putExtra("wishID", wishData.id);
                activity.startActivity(intent);
            }
        }
    }
}
