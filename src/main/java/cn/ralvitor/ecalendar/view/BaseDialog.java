package cn.ralvitor.ecalendar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 从屏幕底部弹出的对话框：铺满宽度贴底显示，显示时内容(setRootLayout)自下而上滑入
 */
public class BaseDialog extends Dialog {

    private LinearLayout rootLayout;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * @param rootLayout 滑入的内容
     */
    protected void setRootLayout(LinearLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
        if (rootLayout != null) {
            TranslateAnimation slideIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                    TranslateAnimation.RELATIVE_TO_SELF, 0);
            slideIn.setDuration(250);
            rootLayout.startAnimation(slideIn);
        }
    }
}
