package cn.ralvitor.ecalendar.common.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.psea.sdk.PeacockManager;
import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.eloader.image.ETNetCustomView;

/**
 * The splash screen's own picture (the banner of the item): shown in the splash image view for
 * the item's display time (5 s unless given, at most 10 s), with a skip button.
 */
public class ImageAdView extends BaseSplashAd {
    private long displayDuration = 5000;
    private ETNetworkCustomView imageView;

    public ImageAdView(Activity activity, ViewGroup container, RelativeLayout skipLayout, AdDex24Bean adData,
            PeacockManager peacockManager, AdCallback callback) {
        super(activity, container, callback);
        this.adBean = adData;
        this.peacockManager = peacockManager;
        if (adBean.delayTime > 0 && adBean.delayTime < 10 * 1000) {
            displayDuration = adBean.delayTime;
        } else if (adBean.delayTime >= 10 * 1000) {
            displayDuration = 10 * 1000;
        }
        startCountdown(skipLayout, displayDuration, skipListener);
        loadAd();
    }

    private final BaseSplashAd.OnSkipListener skipListener = new BaseSplashAd.OnSkipListener() {
        @Override
        public void onTimeout() {
            finishAd();
        }

        @Override
        public void onSkipClick() {
            onSkipped();
            finishAd();
        }
    };

    @Override
    void loadAd() {
        imageView = (ETNetworkCustomView) container.findViewById(R.id.et_img_content);
        imageView.loadImage(adBean.banner, R.drawable.loading_default, new ETNetCustomView.OnImageLoadListener() {
            @Override
            public void onLoadSuccess(ETNetCustomView v) {
                showAd();
            }

            @Override
            public void onLoadFailed(ETNetCustomView v, String info) {
                if (callback != null) {
                    callback.onAdFinished(info);
                }
            }
        });
    }

    @Override
    void showAd() {
        // A picture that arrives after the splash ended is not shown.
        if (!finished && !stopped) {
            onAdShown();
            if (callback != null) {
                callback.onAdReady();
            }
        }
    }

    @Override
    void finishAd() {
        if (callback != null) {
            callback.onReadyToJump();
        }
    }
}
