/*
 * Shows one ad at the bottom of the weather page: either a banner taken from the ad item, or an ad
 * loaded through AdManager when the item's key is "dsp". showAd first checks a stored close record
 * for the city and ad. renderAd then fills the tag and title and loads the image, showing the
 * layout only after the image loads and using a blurred, scaled-down copy of it as the background.
 * The close button hides the ad and saves the close time, which keeps it hidden for that city for
 * 12 hours. A tap opens the ad and logs a click event, and adjustLayout reports exposure while an
 * item is set.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HistoryCacheManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.BitmapUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;
import cn.ralvitor.ecalendar.tools.life.adloader.AdManager;
import cn.ralvitor.ecalendar.tools.life.bean.TouchableItem;
import cn.ralvitor.eloader.image.ETNetImageView;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import org.json.JSONObject;

/**
 * 展示天气底部广告
 *
 */
public class WeatherBottomAd implements View.OnClickListener {
    private Context context;
    private View rootView;
    private ETADLayout adLayout;
    private TextView tagText;
    private TextView titleText;
    private ETNetworkImageView adImage;
    private ETNetworkImageView adBackground;
    private ImageView gdtLogo;
    private TextView downloadText;
    private ImageView closeButton;
    
    private AdDex24Bean adItem;
    /**
     * Prefix of the close-record key, combined with the ad id so that closing an ad hides it only
     * for this city.
     */
    private String cityKey = "";    
    
    
    public View getView(){
        return rootView;
    }
    
    
    public WeatherBottomAd(Context context){
        this.context = context;
        bindViews();
    }
    
    private void bindViews(){
        rootView = LayoutInflater.from(context).inflate(R.layout.weather_bottom_ad, null);
        adLayout = (ETADLayout)rootView.findViewById(R.id.et_bottom_ad);
        adLayout.setOnClickListener(this);
        
        tagText = (TextView)rootView.findViewById(R.id.tv_tag);
        titleText = (TextView)rootView.findViewById(R.id.tv_bottom_ad_title);
        downloadText = (TextView)rootView.findViewById(R.id.tv_download);
        gdtLogo = (ImageView)rootView.findViewById(R.id.img_gdt);
        
        closeButton = (ImageView)rootView.findViewById(R.id.iv_bottom_close);
        closeButton.setOnClickListener(this);
        adImage = (ETNetworkImageView)rootView.findViewById(R.id.iv_bottom_ad);
        adBackground = (ETNetworkImageView)rootView.findViewById(R.id.iv_bottom_ad_bg);
        
        // Sizes derive from the screen width. With a 1080 px screen and 16dp = 48 px, width = 984,
        // height = 984 * 6 / 16 = 369, and the image width = 369 * 16 / 9 = 656, so the image is
        // 16:9 inside a background that is 6/16 as tall as it is wide.
        int width = AppPaths.screenWidth - UiUtils.dipToPx(context, 16.0F) * 2;
        int height = width * 6 / 16;
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        adBackground.setLayoutParams(bgLayoutParams);
        
        int adImageWidth = height * 16 / 9;
        RelativeLayout.LayoutParams adImgLayoutParams = new RelativeLayout.LayoutParams(adImageWidth, height);
        adImage.setLayoutParams(adImgLayoutParams);
        
    }
    
    public void showAd(String cityKey, AdDex24Bean adItem) {
		try {
			this.cityKey = cityKey;
			this.adItem = adItem;
			if(adItem != null){
				if(!TextUtils.isEmpty(this.cityKey)){
					// A matching record means this ad was closed for this city. The key is the
					// city key plus the ad id with type "WeatherAd", the same key that onClick
					// saves.
					Cursor cursor = HistoryCacheManager.getInstance(context).queryCloseAd(this.cityKey+adItem.id, "WeatherAd");
					// With no cursor there is nothing to check, so the ad is shown.
					if (cursor == null) {
						renderAd(adItem);
						return;
					}
					if (cursor.moveToNext()) {
						// Column 3 is read as a millisecond time. 12 * 60 * 60 * 1000 = 43200000,
						// so an ad closed 11 hours ago stays hidden, while one closed 13 hours ago
						// shows again and its record is deleted.
						long time = cursor.getLong(3);
						if (System.currentTimeMillis() > time + 12 * 60 * 60 * 1000) {
							renderAd(adItem);
							HistoryCacheManager.getInstance(context).deleteCloseAd(this.cityKey+adItem.id, "WeatherAd");
						} else {
							adLayout.setVisibility(View.GONE);
						}
					} else {
						renderAd(adItem);
					}
					cursor.close();
				}else{
					// The ad is shown only when there is a non-empty city key.
					adLayout.setVisibility(View.GONE);
				}
			}else{
				adLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			adLayout.setVisibility(View.GONE);
		}
	}
    
    private void renderAd(final AdDex24Bean adItem){
    	// The logo is hidden by default. refreshSdkAd shows it only for an SDK item whose id is
    	// "gdt".
    	gdtLogo.setVisibility(View.GONE);
    	
    	// The value 13 is also used for the click event and the web page extras in onClick.
    	adLayout.setAdParams(adItem.id, 13, adItem.isAnchor);
    	String ad_sdk_type = "";
        try {
            // sdkAdItem is set only after an SDK load. On the first render the position gets an
            // empty type string, and a later render gets the SDK id wrapped in JSON.
            if (sdkAdItem != null) {
                JSONObject object = new JSONObject();
                object.put("sdk_type", sdkAdItem.getId());
                ad_sdk_type = object.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adLayout.setAdPosition("", "L.1", ad_sdk_type);
        // With no hint, the tag falls back to the generic ad string. Either way the tag is shown.
        if(TextUtils.isEmpty(adItem.hint)){
        	tagText.setVisibility(View.VISIBLE);
        	tagText.setText(R.string.ad);
        }else{
        	tagText.setVisibility(View.VISIBLE);
        	tagText.setText(adItem.hint);
        }
        if(TextUtils.equals(adItem.key, "dsp")){
        	loadSdkAd();
        }else{
        	titleText.setText(adItem.title);
        	downloadText.setVisibility(View.GONE);
    	    // The layout keeps its current visibility until the banner loads. A successful load
    	    // shows it and a failed one hides it.
    	    adImage.loadImage(adItem.banner, R.drawable.blank, new ETNetImageView.OnImageLoadListener() {
                
                @Override
                public void onLoadSuccess(ETNetImageView view) {
                	adLayout.setVisibility(View.VISIBLE);
                	try {
                        Bitmap bgBitmap = adImage.getImageBitmap();
                        // For the background, the banner bitmap is scaled down by 10 and passed to
                        // fastBlur with 8. A failure here only leaves the background unset; the ad
                        // stays visible.
                        Bitmap smallBitmap = BitmapUtils.scaleDown(bgBitmap, 10);
                        Bitmap blurBitmap = BitmapUtils.fastBlur(smallBitmap, 8, true);
                        // setBackground is used above API level 16, and the older
                        // setBackgroundDrawable otherwise.
                        if(Build.VERSION.SDK_INT > 16){
                            adBackground.setBackground(new BitmapDrawable(blurBitmap));
                        }else{
                            adBackground.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onLoadFailed(ETNetImageView view, String url) {
                	adLayout.setVisibility(View.GONE);
                }
            });
        }
    }
    
    private AdManager sdkAdLoader;
    private AdManager.AdCallback sdkAdListener;
    private TouchableItem sdkAdItem = null;
	/**
	 * 请求SDK的广告
	 */
	private void loadSdkAd() {
		// The loader and callback are created once and reused for every request. The context must
		// be an Activity, or the cast throws.
		if (null == sdkAdLoader) {
			sdkAdLoader = AdManager.getInstance((Activity) context);
			sdkAdListener = new AdManager.AdCallback() {
				@Override
				public void onAdLoaded(final String adId, String requestKey,
						final TouchableItem item) {
					// Stores the loaded item, records its id as the ad's SDK type, then renders
					// it.
					sdkAdItem = item;
					adItem.sdkType = adId;
					refreshSdkAd();
					
				}

			};
		}
		sdkAdLoader.request(sdkAdItem, sdkAdListener, adItem.sdkType, "");
	}

    
    private void refreshSdkAd(){
    	// A load that produced no item hides the ad.
    	if(sdkAdItem == null){
    		adLayout.setVisibility(View.GONE);
    		return;
    	}
    	if(sdkAdItem.getId().equals("gdt")){
    		gdtLogo.setVisibility(View.VISIBLE);
    	}else{
    		gdtLogo.setVisibility(View.GONE);
    	}
    	// The visible range starts at the status bar height plus 44dp and ends at the screen
    	// height. adjustLayout uses the same bounds for exposure.
    	int minTop =  UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44.0F);
    	sdkAdLoader.showAd(sdkAdItem, adLayout, minTop, AppPaths.screenHeight);
    	
        downloadText.setVisibility(sdkAdItem.isEnabled() ?  View.VISIBLE : View.GONE);
        titleText.setText(sdkAdItem.getPriceText());
        // Same image and blur handling as the banner path. The layout becomes visible only when
        // the SDK image loads.
        adImage.loadImage(sdkAdItem.getImageUrl(), R.drawable.blank, new ETNetImageView.OnImageLoadListener() {
			
			@Override
			public void onLoadSuccess(ETNetImageView view) {
				adLayout.setVisibility(View.VISIBLE);
				try {
					Bitmap bgBitmap = adImage.getImageBitmap();
					Bitmap smallBitmap = BitmapUtils.scaleDown(bgBitmap, 10);
					Bitmap blurBitmap = BitmapUtils.fastBlur(smallBitmap, 8, true);
					if(Build.VERSION.SDK_INT > 16){
						adBackground.setBackground(new BitmapDrawable(blurBitmap));
					}else{
						adBackground.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoadFailed(ETNetImageView view, String url) {
				adLayout.setVisibility(View.GONE);
			}
		});
    }
    
    @Override
    public void onClick(View view) {
    	if(view == adLayout){
    		if(adItem != null){
	    		// SDK items handle their own click. Otherwise the action URL goes to handleUrl
	    		// first and opens in WebViewActivity only when handleUrl returns false.
	    		if(TextUtils.equals(adItem.key, "dsp") && sdkAdItem != null){
	    			sdkAdItem.handleClick(adLayout);
	    		}else if (!TextUtils.isEmpty(adItem.actionUrl)) {
	                if(UiUtils.handleUrl(context, adItem.actionUrl)){
	                	
	                }else{
	                	Intent intent = new Intent(context, WebViewActivity.class);
		                intent.putExtra("webUrl", adItem.actionUrl);
		                intent.putExtra("webTitle", adItem.title);
		                intent.putExtra("md", 13);
		                intent.putExtra("ad_item_id", adItem.id);
		                intent.putExtra("is_anchor", adItem.isAnchor);
		                context.startActivity(intent);
	                }
	            }
    			// The click event is logged whenever an item is set, whichever path handled the
    			// click and even when there is no action URL.
    			ADEventBean bean = new ADEventBean("click", System
    					.currentTimeMillis(), adItem.id, 13, adItem.isAnchor);
    			String page_position = "L.1";
    			bean.pos = page_position;
    			bean.tongji_type = 1;
    			bean.tongji_url = "";
    			PeacockManager.getInstance(context.getApplicationContext(), AppPaths.EXIT_PAGE_DIR).addAdEventUGC(ApplicationManager.appContext, bean);
    		}
    		
        } else if(view == closeButton){
        	adLayout.setVisibility(View.GONE);
        	if(adItem != null){
        		// Saves the close time that showAd compares against the 12-hour window.
        		HistoryCacheManager.getInstance(context).saveCloseAd(this.cityKey + adItem.id, "WeatherAd",System.currentTimeMillis());
        	}
        }
    }
    
    public void adjustLayout(){
    	int minTop =  UiUtils.getStatusBarHeight(context) + UiUtils.dipToPx(context, 44.0F);
    	// Exposure is reported only after showAd has been given an item.
    	if(adItem != null){
    		ExposureUtils.reportExposure(adLayout, minTop, AppPaths.screenHeight);
    	}
    }
}
