package cn.ralvitor.ecalendar.common.splash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.psea.sdk.PeacockManager;

/**
 * 开屏广告的基类：在跳过区域显示"跳过 N"倒计时，倒计时到或点跳过时通知OnSkipListener。
 * 子类负责加载(loadAd)、显示(showAd)和结束(finishAd)。
 */
public abstract class BaseSplashAd extends AdDisplay {

    /**
     * 倒计时的监听
     */
    public interface OnSkipListener {
        /**
         * 显示时间到
         */
        void onTimeout();

        /**
         * 点了跳过
         */
        void onSkipClick();
    }

    protected final Activity context;
    protected final ViewGroup container;
    protected final AdCallback callback;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected AdDex24Bean adBean;
    protected PeacockManager peacockManager;
    /** 广告已结束（倒计时到或跳过），迟到的加载结果不再显示 */
    protected boolean finished = false;
    protected boolean skipped = false;
    protected boolean shown = false;

    private RelativeLayout skipLayout;
    private TextView skipText;
    private OnSkipListener skipListener;
    private long remainMillis;
    private boolean paused = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (stopped || finished || paused) {
                return;
            }
            remainMillis -= 1000;
            if (remainMillis <= 0) {
                finished = true;
                if (skipListener != null) {
                    skipListener.onTimeout();
                }
            } else {
                updateSkipText();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public BaseSplashAd(Activity activity, ViewGroup container, AdCallback callback) {
        this.context = activity;
        this.container = container;
        this.callback = callback;
    }

    abstract void loadAd();

    abstract void showAd();

    abstract void finishAd();

    /**
     * 开始倒计时，跳过按钮在广告显示(onAdShown)后出现
     *
     * @param skipLayout 放跳过按钮的区域
     * @param duration 显示时长（毫秒）
     * @param listener 倒计时的监听
     */
    protected void startCountdown(RelativeLayout skipLayout, long duration, OnSkipListener listener) {
        this.skipLayout = skipLayout;
        this.skipListener = listener;
        this.remainMillis = duration;
        if (skipLayout != null) {
            skipText = new TextView(context);
            skipText.setTextColor(Color.WHITE);
            skipText.setTextSize(13);
            skipText.setGravity(Gravity.CENTER);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            skipText.setPadding(pad * 2, pad, pad * 2, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x80000000);
            bg.setCornerRadius(pad * 2);
            skipText.setBackgroundDrawable(bg);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finished && skipListener != null) {
                        finished = true;
                        skipListener.onSkipClick();
                    }
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            skipLayout.addView(skipText, lp);
            skipLayout.setVisibility(View.GONE);
            updateSkipText();
        }
        handler.postDelayed(tick, 1000);
    }

    private void updateSkipText() {
        if (skipText != null) {
            skipText.setText("跳过 " + ((remainMillis + 999) / 1000));
        }
    }

    /**
     * 广告显示出来了：显示跳过按钮
     */
    protected void onAdShown() {
        shown = true;
        if (skipLayout != null) {
            skipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用户跳过了广告（点跳过或点广告离开）：停止倒计时
     */
    protected void onSkipped() {
        skipped = true;
        finished = true;
        handler.removeCallbacks(tick);
    }

    @Override
    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    /**
     * 广告图片用完后释放，子类按需覆盖
     */
    public void scheduleRecycle() {
    }
}
