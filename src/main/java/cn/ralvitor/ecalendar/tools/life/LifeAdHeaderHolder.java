/*
 * Shows one ad in a header view. The constructor inflates the layout and sizes the picture area,
 * and load() asks the shared AdManager for an ad. The loader's callback stores the ad and binds
 * it: the loader gets the ad layout to display, the text views are filled, and the picture is
 * loaded. When the picture arrives, the layout is shown and gets a blurred copy of the image as
 * background; when it fails, the layout is hidden. refresh() cancels the listener's pending
 * requests and drops the listener.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;
import cn.ralvitor.eloader.image.ETNetImageView;

public class LifeAdHeaderHolder implements View.OnClickListener, RefreshCallback {

	private ETADLayout bottomAdLayout;
	private TextView tagView, downloadView, bottomAdTitle, fromView;
	private ImageView gdtIcon;
	private RelativeLayout deleteLayout;
	private TouchableItem adData = null;
	private Context context;
	private View rootView;
	private AdManager adLoader;
	private AdManager.AdCallback adListener;
	private String sourceId, sourceType;
	private ETNetworkImageView imageView;
	private LoadCallback actionHandler;

	public View getView() {
		return rootView;
	}

	public LifeAdHeaderHolder(Context context, LoadCallback actionHandler, String sourceId, String sourceType) {
		// The ad is stored before bindAdData reads it. sourceId and sourceType are replaced only
		// afterwards with the values the loader reports, so the next request() uses them.
		adListener = new AdManager.AdCallback() {

			@Override
			public void onAdLoaded(String id, String type, TouchableItem ad) {
				adData = ad;
				bindAdData();
				LifeAdHeaderHolder.this.sourceId = id;
				LifeAdHeaderHolder.this.sourceType = type;
			}
		};
		this.context = context;
		this.sourceId = sourceId;
		this.actionHandler = actionHandler;
		this.sourceType = sourceType;
		initViews();
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.guang_dian_tong_life_head, null);
		bottomAdLayout = (ETADLayout) rootView.findViewById(R.id.et_bottom_ad);
		bottomAdLayout.setOnClickListener(this);
		tagView = (TextView) rootView.findViewById(R.id.tv_tag);
		bottomAdTitle = (TextView) rootView.findViewById(R.id.tv_bottom_ad_title);
		downloadView = (TextView) rootView.findViewById(R.id.tv_download);
		deleteLayout = (RelativeLayout) rootView.findViewById(R.id.rl_del);
		deleteLayout.setOnClickListener(this);
		fromView = (TextView) rootView.findViewById(R.id.tv_from);
		gdtIcon = (ImageView) rootView.findViewById(R.id.img_gdt);

		imageView = (ETNetworkImageView) rootView.findViewById(R.id.imageView);
        // Picture height is 7/16 of the screen width less 30dp. Multiplying before dividing keeps
        // integer precision: for a 1080px screen at 3x density, (1080 - 90) * 7 / 16 = 433.
        int height = (AppPaths.screenWidth - UiUtils.dipToPx(context, 30)) * 7/16;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

    public void load() {
        requestAd();
    }

	private void requestAd() {
        if (adLoader == null) {
            // The holder must have been built with an Activity context; any other Context fails
            // this cast when loading starts.
            adLoader = AdManager.getInstance((Activity) context);
        }
        // The current ad, which is null before the first callback, is handed back to the loader
        // with the listener and source ids.
        adLoader.request(adData, adListener, sourceId, sourceType);
	}

	private void bindAdData() {
		if (adData != null) {

			if (adData.getId().equals("gdt")){
				gdtIcon.setVisibility(View.VISIBLE);
			} else {
				gdtIcon.setVisibility(View.GONE);
			}

			// The status bar height plus a 44dp bar gives the top offset passed to showAd together
			// with the full screen height.
			int topHeight = UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44);
			adLoader.showAd(adData, bottomAdLayout, topHeight, AppPaths.screenHeight);
			// The download label is shown only for ads whose isEnabled() is true.
			downloadView.setVisibility(adData.isEnabled() ? View.VISIBLE : View.GONE);
			tagView.setVisibility(View.VISIBLE);
			tagView.setText(context.getString(R.string.ad));
			bottomAdTitle.setText(adData.getTitle());
			fromView.setText(adData.getTitle());
			imageView.loadImage(adData.getImageUrl(), -1, new ETNetImageView.OnImageLoadListener() {
				@Override
				public void onLoadSuccess(ETNetImageView imageView) {
					// The ad layout becomes visible and is bound to the ad only once its picture
					// has loaded.
					bottomAdLayout.setVisibility(View.VISIBLE);
					adData.bindView(bottomAdLayout);
					try {
						// A shrunk, blurred copy of the loaded bitmap is placed behind the
						// FIT_CENTER image, so it fills the space the fitted picture leaves empty.
						// Any failure here is only logged and the ad stays visible.
						Bitmap overlay = BitmapUtils.scaleDown(LifeAdHeaderHolder.this.imageView.getImageBitmap(), 10);
						overlay = BitmapUtils.fastBlur(overlay, 8, true);

						// setBackground is used on API levels above 16, and the older
						// setBackgroundDrawable otherwise.
						if(Build.VERSION.SDK_INT > 16){
                            LifeAdHeaderHolder.this.imageView.setBackground(new BitmapDrawable(overlay));
                        }else{
                            LifeAdHeaderHolder.this.imageView.setBackgroundDrawable(new BitmapDrawable(overlay));
                        }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onLoadFailed(ETNetImageView imageView, String url) {
					bottomAdLayout.setVisibility(View.GONE);
				}
			});

		} else {
			bottomAdLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == bottomAdLayout) {
            // Before any ad has loaded, taps on the ad layout do nothing.
            if (adData != null) {
                adData.handleClick(bottomAdLayout);
            }
		} else if (v == deleteLayout) {
			// The delete area does not hide anything itself; it reports result 0 with the tag
			// "TieziDetailAd" to the LoadCallback.
			actionHandler.onResult(0, "TieziDetailAd");
		}
	}

	@Override
	public void refresh() {
		// After the first refresh adListener is null, so later refreshes skip the cancel.
		if (adLoader != null && adListener != null) {
			adLoader.cancelAll(adListener);
			adListener = null;
		}
	}
}
