/*
 * Builds a dialog as wide as the screen with two styled button areas and a close icon. Each of
 * these reacts only after its setter registers the dialog as its click listener. onClick then runs
 * the matching caller listener and always dismisses, and show and dismiss report the dialog's
 * visibility to AdManager.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.AdManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * 三按钮对话框（两个按钮加一个关闭图标）
 */
public class ThreeButtonDialog extends Dialog implements View.OnClickListener {
    
    private Context context;
    private LinearLayout rootLayout;
    private LinearLayout firstButtonLayout;
    private TextView okButton;
    private LinearLayout secondButtonLayout;
    private TextView closeButton;
    private ImageView closeIcon;

    private View.OnClickListener firstButtonListener = null;
    private View.OnClickListener secondButtonListener = null;
    private View.OnClickListener closeListener = null;
    private boolean touchDismissEnabled = true;

    public ThreeButtonDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        
        // 初始化布局
        rootLayout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.three_btn_dialog, null);
        firstButtonLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_btn1);
        okButton = (TextView) rootLayout.findViewById(R.id.btn_ok);
        secondButtonLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_btn2);
        closeButton = (TextView) rootLayout.findViewById(R.id.btn_close);
        closeIcon = (ImageView) rootLayout.findViewById(R.id.iv_close);
        
        // 设置第一个按钮样式（纯色填充）
        UiUtils.setBorderBackground(firstButtonLayout, 0, 0, 0,
                AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT,
                UiUtils.dipToPx(this.context, 18.0F));
        // -1 is opaque white as an ARGB colour int.
        okButton.setTextColor(-1);
        
        // 设置第二个按钮样式（白色背景）
        UiUtils.setBorderBackground(secondButtonLayout, 2, AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT,
                this.context.getResources().getColor(R.color.white),
                this.context.getResources().getColor(R.color.white),
                UiUtils.dipToPx(this.context, 18.0F));
        closeButton.setTextColor(AppPaths.COLOR_PRIMARY);
        
        // 设置对话框宽度为屏幕宽度
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // The layout was inflated without a parent, so explicit params are set: the full screen
        // width in pixels, and -2 (WRAP_CONTENT) for the height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(metrics.widthPixels, -2);
        rootLayout.setLayoutParams(params);
        setContentView(rootLayout);
    }

    public void setFirstButtonListener(View.OnClickListener listener) {
        this.firstButtonListener = listener;
        // Registering here rather than in the constructor means an area whose setter is never
        // called ignores clicks and leaves the dialog open.
        firstButtonLayout.setOnClickListener(this);
    }

    public void setSecondButtonListener(View.OnClickListener listener) {
        this.secondButtonListener = listener;
        secondButtonLayout.setOnClickListener(this);
    }

    public void setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
        closeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == firstButtonLayout) {
            if (firstButtonListener != null) {
                firstButtonListener.onClick(v);
            }
        } else if (v == secondButtonLayout) {
            if (secondButtonListener != null) {
                secondButtonListener.onClick(v);
            }
        } else if (v == closeIcon) {
            if (closeListener != null) {
                closeListener.onClick(v);
            }
        }
        // Runs after the caller's listener, so that listener still sees the dialog showing; a
        // click on an area with a null listener still dismisses.
        this.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // The AdManager flag is set after the dialog shows and cleared on every dismiss, including
        // those that come from onClick and onTouchEvent.
        AdManager.getInstance().setDialogShowing(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        AdManager.getInstance().setDialogShowing(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Dialog.onTouchEvent only receives touches that no view consumed. With this flag on, any
        // such touch dismisses the dialog and returns the superclass result; with it off, false is
        // returned.
        if (touchDismissEnabled) {
            this.dismiss();
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
