package cn.ralvitor.ecalendar.common.libs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和一行提示文字
 */
public class LoadingProgressDialog extends Dialog {

    private final TextView tipText;

    public LoadingProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);
        root.addView(new ProgressBar(context));
        tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        tipText.setGravity(Gravity.CENTER);
        tipText.setPadding(0, padding / 2, 0, 0);
        tipText.setVisibility(View.GONE);
        root.addView(tipText);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置提示文字，空时隐藏
     */
    public void setTipText(CharSequence text) {
        tipText.setText(text);
        tipText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public CharSequence getTipText() {
        return tipText.getText();
    }
}
