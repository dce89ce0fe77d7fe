/*
 * Shows a splash ad described by an AdDex24Bean. Construction starts a countdown, prepares views
 * and layout scales, and requests an ad item from AdManager. When the item arrives, a center image
 * and a full-area content image are laid out and loaded. Layout comes either from the bean's JSON
 * shape config, given in units of a 1080×1520 or 640×832 design reference, or from built-in
 * fallback drawables and margins when that config is empty or unusable. showAd waits until both
 * images are ready, tracked by two flags set by the load listeners or by a local cached decode.
 * Clicks report to PeacockManager and StatisticsHelper, and finishing hands control back through
 * the callback.
 */
package cn.ralvitor.ecalendar.common.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.ImageCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;
import cn.ralvitor.eloader.image.ETNetCustomView;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdView extends BaseSplashAd {
	private PicLayoutConfig layoutConfig;
	protected ETNetworkCustomView contentImage;
	protected ETNetworkImageView centerImage;
	protected TextView titleText;
	private AdManager adManager;
	private long startTime;
	private AdManager.AdCallback adLoadListener;
	/**
	 * Null until the AdManager callback delivers an item; showAd dereferences it, so it must only
	 * run after that.
	 */
	private TouchableItem adData = null; // 曝光检测&&点击统计
	/**
	 * Set true from several places and never reset, so one failed check is enough to switch to the
	 * built-in layout.
	 */
	private boolean useFallbackLayout; // 是否使用广告的默认图
	private long displayDuration = 5000;
	/**
	 * Design-reference units per device dp. With scaleX 1 and a margin of 39, a 1080 px wide
	 * density-3 screen gets 39 dp = 117 px. A 720 px density-2 screen gets 1080/720 × 2/3 = 1, so
	 * 39 dp = 78 px, the same fraction of the width.
	 */
	private float scaleY;
	private float scaleX;
	private int normalImageRes;
	private int downloadImageRes;
	private int layoutType = 1;
	/**
	 * The center image's height is its width divided by this ratio.
	 */
	private final float aspectRatio = 16 / 9f;
	private String adSource = "";
	private Bitmap bitmap;

	@Override
	void loadAd() {
		if (adManager == null) {
			adManager = AdManager.getInstance(context);
			adLoadListener = new AdManager.AdCallback() {
				@Override
				public void onAdLoaded(String source, String placement, TouchableItem touchItem) {
					adData = touchItem;
					loadImage();
				}
			};
		}
		// For the "gdt" source no request is sent here, so adData stays null and nothing is loaded
		// by this view.
		if (!adSource.equals("gdt")) {
			adManager.request(adData, adLoadListener, adSource, "");
		}
	}

	private void initViews() {
		contentImage = container.findViewById(R.id.et_img_content);
		centerImage = container.findViewById(R.id.et_img_center);
		titleText = container.findViewById(R.id.tv_title);
		layoutConfig = new PicLayoutConfig();
		// With an empty shape config nothing is parsed, and the fallback layout is used.
		if (TextUtils.isEmpty(adBean.shapeJson)) {
			useFallbackLayout = true;
		} else {
			layoutConfig.parseConfig(adBean.shapeJson);
		}
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
		// A height/width ratio above 1.7 (2160×1080 gives 2.0) selects the tall 1080×1520
		// reference; 1280×800 gives 1.6 and selects 640×832. The vertical scale uses the
		// container's layout-param height, so that height must be an explicit pixel value.
		if (dm.heightPixels * 1.0f / dm.widthPixels > 1.7f) {
			layoutType = 1;
			scaleX = 1080f / dm.widthPixels;
			scaleY = 1520f / params.height;
		} else {
			layoutType = 0;
			scaleX = 640f / dm.widthPixels;
			scaleY = 832f / params.height;
		}
		// Multiplying by density/3 moves the reference from pixels at density 3 to dp.
		if (dm.density != 0) {
			scaleX *= dm.density / 3f;
			scaleY *= dm.density / 3f;
		}
	}

	public SplashAdView(Activity activity, ViewGroup container, RelativeLayout rootLayout, AdDex24Bean adBean, PeacockManager peacockManager,
			String adSource, AdCallback callback) {
		super(activity, container, callback);
		this.adBean = adBean;
		this.peacockManager = peacockManager;
		// Durations from 1 to 9999 ms are kept, 10000 ms or more is capped at 10000, and zero or
		// negative keeps the 5000 ms default.
		if (adBean.delayTime > 0 && adBean.delayTime < 10 * 1000) {
			displayDuration = adBean.delayTime;
		} else if (adBean.delayTime >= 10 * 1000) {
			displayDuration = 10 * 1000;
		}
		this.adSource = adSource;
		// The countdown starts first, so the timeout still ends the splash if no ad arrives.
		// initViews runs before loadAd because the load callback lays out views from layoutConfig
		// and the scale factors.
		startCountdown(rootLayout, displayDuration, skipListener);
		initViews();
		loadAd();
	}

	private final OnSkipListener skipListener = new OnSkipListener() {
		@Override
		public void onTimeout() {
			finishAd();
		}

		@Override
		public void onSkipClick() {
			onSkipped();
			finishAd();
			// Reports milliseconds elapsed since showAd recorded startTime.
			StatisticsHelper.trackSplash(context, "skipClick", "ad", (int) (System.currentTimeMillis() - startTime));
		}
	};

	private void loadImage() {
		if (adData != null) {
			// Enabled items use the dspDownload image and others the banner image; if the one
			// needed is empty, the built-in layout is used.
			if ((adData.isEnabled() && TextUtils.isEmpty(adBean.dspDownload)) || (!adData.isEnabled() && TextUtils.isEmpty(adBean.banner))) {
				useFallbackLayout = true;
			}
			// The center image is sized before loading so it appears at its final size.
			layoutImage();
			centerImage.setIsAnimationShow(true);
			centerImage.loadImage(adData.getImageUrl(), R.drawable.blank, centerImageListener);
			if (!useFallbackLayout) {
				// Looks up the image by URL and screen width.
				String path = ImageCacheManager.getInstance(context.getApplicationContext())
						.getCachedPath(adData.isEnabled() ? adBean.dspDownload : adBean.banner, AppPaths.screenWidth);
				// A cached path still starting with "http:" or "https:" means no local file, so the
				// image is fetched over the network instead.
				if (!path.startsWith("http:") && !path.startsWith("https:")) {
					BitmapFactory.Options option = new BitmapFactory.Options();
					// The first decode reads only the dimensions. inSampleSize is then the smaller
					// integer ratio to the screen width and container height: a 2160×3040 file on
					// a 1080 px screen with a 1520 px container gives min(2,2) = 2 and decodes at
					// 1080×1520. BitmapFactory treats ratios below 1 as 1.
					option.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeFile(path, option);
					ViewGroup.LayoutParams rl = container.getLayoutParams();
					int scaleX = option.outWidth / AppPaths.screenWidth;
					int scaleY = option.outHeight / rl.height;
					option.inSampleSize = Math.min(scaleY, scaleX);
					option.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, option);
					if (bitmap != null) {
						// If the center image is already loaded the ad shows now; otherwise
						// centerImageListener shows it once that image arrives.
						contentImageLoaded = true;
						if (centerImageLoaded) {
							showAd();
						}
					}
				} else {
					contentImage.setIsAnimationShow(true);
					contentImage.loadImage(adData.isEnabled() ? adBean.dspDownload : adBean.banner, R.drawable.blank, contentImageListener);
				}
			}
		}
	}

	@Override
	void showAd() {
		applyLayoutParams();
		// A bitmap exists only when the content image was decoded from a local file; the network
		// path already loaded its own image.
		if (!useFallbackLayout && bitmap != null) {
			contentImage.setImageBitmap(bitmap);
		}
		if (useFallbackLayout) {
			// The fallback drawable ids are set by applyLayoutParams just above, so that call must
			// come first.
			contentImage.setImageResource(adData.isEnabled() ? downloadImageRes : normalImageRes);
		}
		// For items whose id is "gdt", a 15×12 dp logo is pinned to the bottom-right corner of the
		// center image.
		if (adData.getId().equals("gdt")) {
			ImageView v = new ImageView(context);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UiUtils.dipToPx(context, 15), UiUtils.dipToPx(context, 12));
			rl.addRule(RelativeLayout.ALIGN_RIGHT, R.id.et_img_center);
			rl.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.et_img_center);
			container.addView(v, rl);
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setImageResource(R.drawable.gdt_logo);
		}
		adData.bindView(centerImage);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(adData.getTitle());
		contentImage.setOnClickListener(clickListener);
		startTime = System.currentTimeMillis();
		onAdShown();
		if (callback != null) {
			callback.onAdReady();
		}
	}

	/**
	 * Each flag is set by its own load path; whichever arrives second triggers showAd.
	 */
	private boolean centerImageLoaded = false, contentImageLoaded = false;
	private final ETNetImageView.OnImageLoadListener centerImageListener = new ETNetImageView.OnImageLoadListener() {
		@Override
		public void onLoadSuccess(ETNetImageView v) {
			centerImageLoaded = true;
			// With the fallback layout no content image is downloaded, so the center image alone
			// is enough.
			if (contentImageLoaded || useFallbackLayout) {
				showAd();
			}
		}

		@Override
		public void onLoadFailed(ETNetImageView v, String info) {
			// A failed image load ends the ad through onAdFinished, with no retry.
			if (callback != null) {
				callback.onAdFinished("alien 加载图片失败");
			}
		}
	};
	private final ETNetCustomView.OnImageLoadListener contentImageListener = new ETNetCustomView.OnImageLoadListener() {
		@Override
		public void onLoadSuccess(ETNetCustomView v) {
			contentImageLoaded = true;
			if (centerImageLoaded) {
				showAd();
			}
		}

		@Override
		public void onLoadFailed(ETNetCustomView v, String info) {
			if (callback != null) {
				callback.onAdFinished("alien 获取peacock投放图片失败");
			}
		}
	};

	@Override
	void finishAd() {
		if (callback != null) {
			callback.onReadyToJump();
		}
	}

	private final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == contentImage) {
				if (adData != null) {
					adData.handleClick(v);
					ADEventBean eventBean = new ADEventBean("click", System.currentTimeMillis(), adBean.id, 3, adBean.isAnchor);
					eventBean.tongji_type = 1;
					eventBean.tongji_url = "";
					// Reports the click to PeacockManager in addition to the ad item's own click
					// handling.
					peacockManager.addAdEventUGC(ApplicationManager.appContext, eventBean);
					StatisticsHelper.trackSplash(context, "postClick", "ad", (int) (System.currentTimeMillis() - startTime));
				}
			}
		}
	};

	private void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void scheduleRecycle() {
		// The decoded bitmap may still be set on contentImage, so recycling waits one second on
		// handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recycleBitmap();
			}
		}, 1000);
	}

	/**
	 * Offsets are in design-reference units and are divided by scaleX/scaleY when applied.
	 */
	private class PicLayoutConfig {
		double picTop, picLeft, picRight;
		double textTop, textLeft, textRight;
		public double textSize;
		public String textColor = "";

		void parseConfig(String json) {
			try {
				// Missing keys give 0, textSize defaults to 16 and textColor to an empty string.
				// Unparsable JSON, or all three picture offsets being zero, selects the fallback
				// layout.
				JSONObject jsonObject = new JSONObject(json);
				picTop = jsonObject.optDouble("picTop", 0);
				picLeft = jsonObject.optDouble("picLeft", 0);
				picRight = jsonObject.optDouble("picRight", 0);
				textTop = jsonObject.optDouble("textTop", 0);
				textLeft = jsonObject.optDouble("textLeft", 0);
				textRight = jsonObject.optDouble("textRight", 0);
				textSize = jsonObject.optDouble("textSize", 16);
				textColor = jsonObject.optString("textColor");
				if (picTop == 0 && picLeft == 0 && picRight == 0) {
					useFallbackLayout = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				useFallbackLayout = true;
			}
		}
	}

	protected void applyLayoutParams() {
		RelativeLayout.LayoutParams lpImg = (RelativeLayout.LayoutParams) contentImage.getLayoutParams();
		RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
		if (!useFallbackLayout) {
			lpImg.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			lpImg.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// The int cast applies to the offset before division: textTop 45.7 with scaleY 1.5
			// gives 45 / 1.5 = 30 dp.
			lpTitle.topMargin = UiUtils.dipToPx(context, (int) layoutConfig.textTop / scaleY);
			lpTitle.leftMargin = UiUtils.dipToPx(context, (int) layoutConfig.textLeft / scaleX);
			lpTitle.rightMargin = UiUtils.dipToPx(context, (int) layoutConfig.textRight / scaleX);
			titleText.setTextSize((int) layoutConfig.textSize);
			titleText.setTextColor(UiUtils.parseColor(layoutConfig.textColor, "FF"));
		} else {
			// The fallback layout picks drawables and fixed reference margins and text size for
			// the tall or short design.
			if (layoutType == 1) {
				normalImageRes = R.drawable.splash3_normal_big;
				downloadImageRes = R.drawable.splash3_download_big;
				lpTitle.topMargin = UiUtils.dipToPx(context, 15 / scaleY);
				lpTitle.leftMargin = UiUtils.dipToPx(context, 39 / scaleX);
				lpTitle.rightMargin = UiUtils.dipToPx(context, 39 / scaleX);
				titleText.setTextSize(16);
				titleText.setTextColor(context.getResources().getColor(R.color.color_513c00));
			} else {
				normalImageRes = R.drawable.splash3_normal_small;
				downloadImageRes = R.drawable.splash3_download_small;
				lpTitle.topMargin = UiUtils.dipToPx(context, 10 / scaleY);
				lpTitle.leftMargin = UiUtils.dipToPx(context, 24 / scaleX);
				lpTitle.rightMargin = UiUtils.dipToPx(context, 24 / scaleX);
				titleText.setTextSize(13);
				titleText.setTextColor(context.getResources().getColor(R.color.color_513c00));
			}
		}
	}

	protected void layoutImage() {
		RelativeLayout.LayoutParams lpImg = (RelativeLayout.LayoutParams) centerImage.getLayoutParams();
		if (!useFallbackLayout) {
			// Width is the screen width minus both side offsets, and height follows the 16:9
			// ratio. For the tall fallback on a 1080 px density-3 screen (scaleX 1), 84 dp = 252
			// px gives a width of 828 and height (int)(828 / 1.777…) = 465.
			lpImg.width = AppPaths.screenWidth - UiUtils.dipToPx(context, (int) (layoutConfig.picLeft + layoutConfig.picRight) / scaleX);
			lpImg.height = (int) (lpImg.width / aspectRatio);
			lpImg.topMargin = UiUtils.dipToPx(context, (int) layoutConfig.picTop / scaleY);
			lpImg.leftMargin = UiUtils.dipToPx(context, (int) layoutConfig.picLeft / scaleX);
			lpImg.rightMargin = UiUtils.dipToPx(context, (int) layoutConfig.picRight / scaleX);
		} else {
			if (layoutType == 1) {
				lpImg.width = AppPaths.screenWidth - UiUtils.dipToPx(context, 84 / scaleX);
				lpImg.height = (int) (lpImg.width / aspectRatio);
				lpImg.topMargin = UiUtils.dipToPx(context, 244 / scaleY);
				lpImg.leftMargin = UiUtils.dipToPx(context, 43 / scaleX);
				lpImg.rightMargin = UiUtils.dipToPx(context, 41 / scaleX);
			} else {
				lpImg.width = AppPaths.screenWidth - UiUtils.dipToPx(context, 44 / scaleX);
				lpImg.height = (int) (lpImg.width / aspectRatio);
				lpImg.topMargin = UiUtils.dipToPx(context, 120 / scaleY);
				lpImg.leftMargin = UiUtils.dipToPx(context, 22 / scaleX);
				lpImg.rightMargin = UiUtils.dipToPx(context, 22 / scaleX);
			}
		}
	}
}
