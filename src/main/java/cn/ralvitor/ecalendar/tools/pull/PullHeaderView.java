package cn.ralvitor.ecalendar.tools.pull;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部：一行提示（下拉刷新/松开刷新/正在刷新），下面可带一行小字，刷新时转圈
 */
public class PullHeaderView extends LinearLayout {

    /** 从上往下拉 */
    public static final int MODE_PULL_DOWN = 1;
    /** 从下往上拉 */
    public static final int MODE_PULL_UP = 2;

    private final int mode;
    private String releaseLabel, pullLabel, refreshingLabel;
    private final ProgressBar progressBar;
    private final TextView labelText;
    private final TextView subText;

    /**
     * @param mode MODE_PULL_DOWN 或 MODE_PULL_UP
     * @param releaseLabel 拉够了，松开即刷新时的提示
     * @param pullLabel 还要继续拉时的提示
     * @param refreshingLabel 正在刷新的提示
     */
    public PullHeaderView(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel) {
        super(context);
        this.mode = mode;
        setOrientation(HORIZONTAL);
        setGravity(mode == MODE_PULL_UP ? Gravity.CENTER_HORIZONTAL | Gravity.TOP : Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER_VERTICAL;
        progressParams.rightMargin = pad;
        addView(progressBar, progressParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        labelText = new TextView(context);
        labelText.setTextSize(14);
        subText = new TextView(context);
        subText.setTextSize(11);
        subText.setVisibility(GONE);
        texts.addView(labelText);
        texts.addView(subText);
        addView(texts);
        setLabels(releaseLabel, pullLabel, refreshingLabel);
    }

    public int getMode() {
        return mode;
    }

    public void setLabels(String releaseLabel, String pullLabel, String refreshingLabel) {
        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;
        reset();
    }

    /**
     * 第二行小字，空时不显示
     */
    public void setSubLables(String subLabel) {
        subText.setText(subLabel);
        subText.setVisibility(TextUtils.isEmpty(subLabel) ? GONE : VISIBLE);
    }

    public void setTextColor(int color) {
        labelText.setTextColor(color);
    }

    public void setSubTextColor(int color) {
        subText.setTextColor(color);
    }

    public void showPullLabel() {
        progressBar.setVisibility(GONE);
        labelText.setText(pullLabel);
    }

    public void showReleaseLabel() {
        progressBar.setVisibility(GONE);
        labelText.setText(releaseLabel);
    }

    public void showRefreshing() {
        progressBar.setVisibility(VISIBLE);
        labelText.setText(refreshingLabel);
    }

    /**
     * 回到初始的"继续拉"状态
     */
    public void reset() {
        showPullLabel();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            progressBar.setVisibility(GONE);
        }
    }
}
