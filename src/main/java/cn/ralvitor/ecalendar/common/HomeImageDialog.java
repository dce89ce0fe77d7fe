/*
 * Shows a full-screen dialog with one home-screen advertisement image from an AdDex24Bean inside
 * an ETADLayout; touching outside does not close it. showAd opens the dialog and starts loading
 * the banner. On success it records the ad id as shown in CalendarPreferences and, 400 ms later,
 * posts message 1000 so that handlerMessage can track an ad view and log a page_view event; on
 * failure the dialog closes. show and dismiss keep AdManager's home-dialog-showing flag in step
 * with the dialog.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.manager.AdManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETNetImageView;

public class HomeImageDialog extends Dialog implements android.view.View.OnClickListener, HandlerUtils.MessageListener{
	private Context context;
	private CalendarPreferences cacheManager;
	private ETADLayout adLayout;
	private ETNetworkImageView image;
	private ImageView closeButton;
	private View contentView;
	private AdDex24Bean adData;
	
	/**
	 * Delivers the delayed 1000 message to handlerMessage through the MessageListener interface.
	 */
	private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
	
	public HomeImageDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		cacheManager = CalendarPreferences.getInstance(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_home_image, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		bindViews();
		
		// The window is centred, stripped of decor padding and sized to the screen dimensions
		// stored in AppPaths, with a 0.7 dim behind it.
		final Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			window.setDimAmount(0.7f);
		}
		lp.width = AppPaths.screenWidth;
		lp.height = AppPaths.screenHeight;
		window.setAttributes(lp);
		setCanceledOnTouchOutside(false);
		setContentView(contentView);
	}
	
	private void bindViews(){
		adLayout = (ETADLayout) contentView.findViewById(R.id.et_ad);
		LinearLayout.LayoutParams adLp = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
		// The ad area is the screen width minus a 60 dp margin.
		int width = AppPaths.screenWidth - UiUtils.dipToPx(context, 60);
		// The computed pixel width is written to width; height keeps a 3:4 ratio, e.g.
		// 300px wide gives 400px tall.
		adLp.width = width;
		adLp.height = width * 4 / 3;
		image = (ETNetworkImageView) contentView.findViewById(R.id.image_home);
		image.setOnClickListener(this);
		closeButton = (ImageView) contentView.findViewById(R.id.image_close);
		closeButton.setOnClickListener(this);
	}
	
	/**
	 * A null bean does nothing. The dialog is shown before adData is assigned, and onClick checks
	 * adData for null before opening it.
	 */
	public void showAd(AdDex24Bean data){
		if(data != null){
			show();
			adData = data;
			adLayout.setAdParams(adData.id,18, adData.isAnchor);
			adLayout.setAdPosition("", "0", "");
			image.loadImage(adData.banner, R.drawable.trans, new ETNetImageView.OnImageLoadListener() {
				
				@Override
				public void onLoadSuccess(ETNetImageView view) {
					// The shown flag is stored only after the image loads, so a failed load leaves
					// it unset for this id.
					cacheManager.setHomeImageIsShow(adData.id, true);
					handler.sendEmptyMessageDelayed(1000, 400);
				}
				
				@Override
				public void onLoadFailed(ETNetImageView view, String imagePath) {
					// This goes through the overridden dismiss, so the AdManager flag is cleared
					// on failure too.
					dismiss();
				}
			});
		}
	}
	
	@Override
	public void show() {
		super.show();
		// Every show and dismiss updates AdManager's flag, whichever path triggers it.
		AdManager.getInstance().setHomeDialogShowing(true);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		AdManager.getInstance().setHomeDialogShowing(false);
	}
	
	@Override
	public void onClick(View v) {
		if(v == closeButton){
			dismiss();
		}else if(v == image){
			if(adData != null){
				// The ad opens only when showAd supplied data, and the dialog closes in either
				// case.
				adLayout.openAd(adData);
			}
			dismiss();
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1000:
			// Passes 0 and the screen height as the vertical range checked for the ad's view
			// tracking.
			adLayout.checkAndTrackView(0, AppPaths.screenHeight);
			PeacockEventLogger.logEvent("page_view", -1, 18, 0, "", "");
			break;
		default:
			break;
		}
	}
}
