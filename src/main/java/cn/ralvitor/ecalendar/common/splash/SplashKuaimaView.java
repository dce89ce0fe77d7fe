/*
 * Shows one full-screen splash ad fetched by KuaimaLoader for a slot. Construction starts the
 * countdown and the load. The first returned record is displayed, and showAd stretches the image
 * over the container and attaches touch and click handlers. Non-GIF images are decoded from the
 * local cache and scaled to the container when possible; otherwise the image view downloads them
 * and its listener calls showAd. Touch coordinates from down and up are handed to the record on
 * click, after which the activity closes. The base class's finished flag stops display and showing
 * once the splash has ended.
 */
package cn.ralvitor.ecalendar.common.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.ads.kuaima.KuaimaCallback;
import cn.ralvitor.ecalendar.ads.kuaima.KuaimaLoader;
import cn.ralvitor.ecalendar.ads.kuaima.LotteryDrawRecord;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import java.io.File;
import java.util.List;

public class SplashKuaimaView extends BaseSplashAd {
	private KuaimaLoader kuaimaLoader;
	private LotteryDrawRecord adItem;
	private String adSlot;
	private long startTime;
	/**
	 * Written by touchListener and read by clickListener when the record is told about a click.
	 */
	private float touchDownX, touchDownY, touchUpX, touchUpY;
	private ETNetworkCustomView adImageView;
	private Bitmap adBitmap;
	private long displayDuration = 5000;

	public SplashKuaimaView(Activity activity, String slot, AdDex24Bean adData, PeacockManager peacockManager, ViewGroup container,
			RelativeLayout rlAdFather, AdCallback callback) {
		super(activity, container, callback);
		adSlot = slot;
		this.adBean = adData;
		this.peacockManager = peacockManager;
		// Durations from 1 to 9999 ms are kept, 10000 ms or more is capped at 10000, and zero or
		// negative keeps the 5000 ms default.
		if (adBean.delayTime > 0 && adBean.delayTime < 10 * 1000) {
			displayDuration = adBean.delayTime;
		} else if (adBean.delayTime >= 10 * 1000) {
			displayDuration = 10 * 1000;
		}
		startCountdown(rlAdFather, displayDuration, skipListener);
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
			// Skipping before showAd leaves startTime at 0, so 0 is reported instead of an elapsed
			// time.
			StatisticsHelper.trackSplash(context, "skipClick", "ad", startTime > 0 ? (int) (System.currentTimeMillis() - startTime) : 0);
		}
	};

	/**
	 * 获取kuaima开屏数据
	 */
	@Override
	void loadAd() {
		kuaimaLoader = new KuaimaLoader(context, adSlot, 1, new KuaimaCallback() {
			@Override
			public void onLoaded(List<LotteryDrawRecord> list) {
				// Only the first record is used. A null or empty list triggers neither display nor
				// onAdFinished, so the countdown ends the splash.
				if (list != null && list.size() > 0) {
					adItem = list.get(0);
					displayImage();
				}
			}

			@Override
			public void onError() {
				if (callback != null) {
					callback.onAdFinished("kuaima 获取开屏数据失败");
				}
			}
		});
		kuaimaLoader.load();
	}

	@Override
	void showAd() {
		// Nothing is shown if the splash has already finished, for example by timeout while the
		// image was loading.
		if (!finished) {
			RelativeLayout.LayoutParams lpImg = (RelativeLayout.LayoutParams) adImageView.getLayoutParams();
			lpImg.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			lpImg.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			adImageView.setLayoutParams(lpImg);
			adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			TextView tv_ad_text = container.findViewById(R.id.tv_ad_text);
			tv_ad_text.setVisibility(View.VISIBLE);
			onAdShown();
			adImageView.setOnTouchListener(touchListener);
			adImageView.setOnClickListener(clickListener);
			startTime = System.currentTimeMillis();
			// Impression is reported only after the view is laid out and handlers are attached.
			adItem.onShow();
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
		// The image view may still draw the bitmap, so recycling waits one second after the
		// callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recycleBitmap();
			}
		}, 1000);
	}

	private final ETNetCustomView.OnImageLoadListener imageLoadListener = new ETNetCustomView.OnImageLoadListener() {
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
	};

	private void displayImage() {
		if (!finished) {
			adImageView = container.findViewById(R.id.et_img_content);
			// GIFs always go through the loader with animation enabled, since BitmapFactory would
			// decode only a static frame.
			if (adItem.imageUrl.toLowerCase().endsWith(".gif")) {
				adImageView.setIsAnimationShow(true);
				adImageView.loadImage(adItem.imageUrl, R.drawable.loading_default, imageLoadListener);
			} else {
				String path = ImageCacheManager.getInstance(context.getApplicationContext()).getCachedPath(adItem.imageUrl, AppPaths.screenWidth);
				// A path not starting with "http:" is treated as a cached local file.
				if (!path.startsWith("http:")) {
					adBitmap = BitmapFactory.decodeFile(path);
					RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) container.getLayoutParams();
					if (adBitmap != null) {
						// Scaled to screen width × container height without keeping aspect ratio,
						// matching the FIT_XY scale type set in showAd.
						adBitmap = Bitmap.createScaledBitmap(adBitmap, AppPaths.screenWidth, rl.height, true);
					}
					if (adBitmap != null) {
						adImageView.setImageBitmap(adBitmap);
						showAd();
					} else {
						// A cached file that fails to decode is deleted so later lookups do not
						// return it, and the image is downloaded instead.
						File f = new File(path);
						if (f.exists()) {
							f.delete();
						}
						adImageView.setIsAnimationShow(true);
						adImageView.loadImage(adItem.imageUrl, R.drawable.loading_default, imageLoadListener);
					}
				} else {
					adImageView.setIsAnimationShow(true);
					adImageView.loadImage(adItem.imageUrl, R.drawable.loading_default, imageLoadListener);
				}
			}
		}
	}

	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				touchDownY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				touchUpX = event.getX();
				touchUpY = event.getY();

				break;

			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the coordinates are recorded.
			return false;
		}
	};

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.et_img_content:
				if (adItem != null) {
					// The record receives the click time plus the down and up coordinates captured
					// by touchListener.
					adItem.setClickInfo(System.currentTimeMillis(), touchDownX, touchDownY, touchUpX, touchUpY);
					adItem.handleClick(true);
					onSkipped();
					ADEventBean eventBean = new ADEventBean("click", System.currentTimeMillis(), adBean.id, 3, adBean.isAnchor);
					eventBean.tongji_type = 1;
					eventBean.tongji_url = "";
					peacockManager.addAdEventUGC(ApplicationManager.appContext, eventBean);
					StatisticsHelper.trackSplash(context, "postClick", "ad", (int) (System.currentTimeMillis() - startTime));
					// A click closes the activity directly with a fade transition rather than
					// going through onReadyToJump.
					context.finish();
					context.overridePendingTransition(R.anim.alpha_show, R.anim.alpha_gone);
				}
				break;
			}
		}
	};

	private void recycleBitmap() {
		// The reference is kept after recycling; the isRecycled check makes a repeated call do
		// nothing.
		if (adBitmap != null) {
			if (!adBitmap.isRecycled()) {
				adBitmap.recycle();
			}
		}
	}

}
