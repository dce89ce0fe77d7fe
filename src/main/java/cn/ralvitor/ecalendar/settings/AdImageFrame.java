/*
 * Wraps a network image in an ad layout inside this frame. initViews builds an ETADLayout holding
 * a full-size, center-cropped ETNetworkImageView that starts on a blank drawable. loadImage then
 * fetches the picture into that view while the loaded flag is false, and onDetached releases the
 * held AdBean when one is set. initViews must run before loadImage or getAdLayout, because both
 * views are created there.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AdBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.concurrent.ExecutorService;

public class AdImageFrame extends FrameLayout {

	private ETADLayout adLayout; 
	private Context context = null;
	private ETNetworkImageView adImage;
	private AdBean adBean = null;
	private boolean loaded = false;
	
	
	public AdImageFrame(Context context) {
		super(context);
		this.context = context;
	}
	
	public void loadImage(String imgUrl, ExecutorService executor){
		if(!loaded){
			adImage.loadImage(imgUrl,-1);
		}
	}
	
	public void initViews(){
		adLayout = new ETADLayout(context);
		adImage = new ETNetworkImageView(context);
		// Both children fill their parent: the image fills adLayout through params1, and adLayout
		// fills this frame.
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adImage.setLayoutParams(params1);
		adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		adLayout.addView(adImage,params1);
		this.addView(adLayout, frameLayoutParams);
		
		adImage.setImageResource(R.drawable.blank);
	}

	public ETADLayout getAdLayout(){
		return adLayout;
	}
	
	public void onDetached(){
		if(adBean != null)
			adBean.release();
	}
	
}
