/*
 * Shows a notice's intro text with a fold button that appears only when the text runs past four
 * lines. Tapping the button flips expanded, swaps the button label and calls toggleAnimation. That
 * method measures the current height, targets either all lines or four lines, rotates the arrow
 * and runs heightAnim to resize the text over 500 ms. toggleFold triggers the same path, but only
 * while the button is visible.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;

public class NoticeIntroView implements View.OnClickListener {
    private Activity activity;

    private View root;
    private TextView contentText;
    private TextView unfoldText;
    private LinearLayout foldLayout;
    private ImageView foldIcon;
    private ImageView navImage;
    private RotateAnimation unfoldAnim;
    private RotateAnimation foldAnim;
    /**
     * Height at the start of each toggle, whichever direction; heightAnim adds a growing share of
     * heightDelta to it.
     */
    private int collapsedHeight;
    private int heightDelta;
    /**
     * After a tap, false leads to the full-height animation and true to the four-line one, so the
     * first tap animates to full height.
     */
    private boolean expanded = true;
    private final int collapsedLines = 4;
    private final int animDuration = 500;

    public NoticeIntroView(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        root = LayoutInflater.from(activity).inflate(R.layout.public_notice_introduce_view, null);
        navImage = (ImageView) root.findViewById(R.id.iv_nav);
        navImage.setBackgroundColor(AppPaths.COLOR_ACCENT);
        contentText = (TextView) root.findViewById(R.id.tv_content);
        unfoldText = (TextView) root.findViewById(R.id.tv_unfold);
        foldLayout = (LinearLayout) root.findViewById(R.id.ll_fold);
        foldLayout.setOnClickListener(this);
        foldIcon = (ImageView) root.findViewById(R.id.iv_fold);
    }

    public void setContent(String content) {
        contentText.setText(content);

        // 布局完成后根据行数决定是否显示折叠按钮
        contentText.post(new Runnable() {
            @Override
            public void run() {
                if (contentText.getLineCount() > collapsedLines) {
                    foldLayout.setVisibility(View.VISIBLE);
                } else {
                    foldLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 折叠/展开时的文字高度动画
     */
    private Animation heightAnim = new Animation() {
        @Override
        protected void applyTransformation(float percent, Transformation t) {
            // percent runs from 0 to 1, so the height moves linearly; e.g. a 200px start with
            // delta -80 is 160px halfway through.
            contentText.setHeight((int) (collapsedHeight + heightDelta * percent));
        }
    };

    private void toggleAnimation() {
        // Stopping any running height animation first makes getHeight return the height reached so
        // far, so a mid-animation tap continues from there.
        contentText.clearAnimation();
        collapsedHeight = contentText.getHeight();
        if (!expanded) {
            // Target is the height of every line; e.g. 10 lines of 40px from a current 160px gives
            // a delta of 240.
            heightDelta = contentText.getLineHeight() * contentText.getLineCount() - collapsedHeight;
            if (foldAnim == null) {
                foldAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                // FillAfter keeps the arrow at its end angle; each rotation is built once and
                // reused on later toggles.
                foldAnim.setFillAfter(true);
                foldAnim.setDuration(animDuration);
            }
            foldIcon.startAnimation(foldAnim);
        } else {
            // Target is four lines; from a taller height the delta is negative and the text
            // shrinks.
            heightDelta = contentText.getLineHeight() * collapsedLines - collapsedHeight;
            if (unfoldAnim == null) {
                unfoldAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                unfoldAnim.setFillAfter(true);
                unfoldAnim.setDuration(animDuration);
            }
            foldIcon.startAnimation(unfoldAnim);
        }

        heightAnim.setDuration(animDuration);
        contentText.startAnimation(heightAnim);

    }

    public View getView() {
        return root;
    }

    public void toggleFold() {
        // With four lines or fewer the button is hidden and this does nothing.
        if (foldLayout.getVisibility() == View.VISIBLE) {
            onClick(foldLayout);
        }
    }

    @Override
    public void onClick(View v) {
        if (foldLayout == v) {
            expanded = !expanded;
            if (!expanded) {
                unfoldText.setText(activity.getString(R.string.fold_all));
            } else {
                unfoldText.setText(activity.getString(R.string.unfold_all));
            }
            toggleAnimation();
        }
    }

}
