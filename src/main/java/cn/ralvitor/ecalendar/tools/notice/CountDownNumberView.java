package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 倒计时数字：数值变化时新数字从上方滑入；数值不变（每秒刷新时常见）则不重绘也不动画。
 */
public class CountDownNumberView extends TextView {
    private static final long ANIM_DURATION = 300;

    public CountDownNumberView(Context context) {
        super(context);
    }

    public CountDownNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        CharSequence old = getText();
        if (text != null && text.contentEquals(old)) {
            return;
        }
        super.setText(text);
        // The first value (nothing shown yet) appears without animation.
        if (old != null && old.length() > 0) {
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(ANIM_DURATION);
            startAnimation(set);
        }
    }
}
