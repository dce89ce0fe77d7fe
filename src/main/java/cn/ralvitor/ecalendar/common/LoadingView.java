/*
 * A loading placeholder that inflates a layout with an animated clock and switches between a
 * loading area, a message panel and hidden. showError and showEmpty show the panel with a custom
 * message, or with a string resource when none was set. showContent and hide both restore the
 * loading area, and hide also hides the whole view. Tapping the panel calls the retry listener and
 * then returns to the loading state. The clock animations are restarted when the view is
 * reattached to a window while visible.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.calendar.play.ResourceIds;

public class LoadingView extends LinearLayout {
	private LoadingRetryListener clickListener;
	RelativeLayout mainLayout;
	RelativeLayout emptyLayout;
	TextView emptyTextView;
	private ImageView minuteHand;
	private ImageView hourHand;
	/**
	 * Both messages start empty, so the show methods fall back to resource strings until a setter
	 * supplies non-empty text; setting null or "" falls back again.
	 */
	private String emptyMessage = "";
	private String errorMessage = "";
	TextView tipText;
	/**
	 * Set on detach so that the next attach knows the clock animations may need restarting.
	 */
	private boolean pendingAnimation = false;

	public interface LoadingRetryListener {
		public void onRetry();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void setClicklistener(LoadingRetryListener listener) {
		clickListener = listener;
	}
	
	public void setBackground(int imgsrc){
		mainLayout.setBackgroundResource(imgsrc);
	}
	
	public void setText(String str){
		tipText.setText(str);
	}
	
	public void setTextColor(int color){
		tipText.setTextColor(color);
	}
	
	
	private void init(Context context, AttributeSet attrs) {
		// Index 0 of the styleable supplies the initial tip text; getString returns null when the
		// attribute is absent, which leaves the tip blank.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				ResourceIds.Styleable.LoadingView);

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.simple_progress_dialog, null);
		
		emptyLayout = (RelativeLayout) root.findViewById(R.id.rl_empty);
		emptyLayout.setVisibility(View.GONE);
		emptyLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Without a listener the tap does nothing and the panel stays up.
				if(clickListener != null){
					clickListener.onRetry();
					showContent();
				}
			}
			
		});
		
		emptyTextView = (TextView) root.findViewById(R.id.tv_empty);
		mainLayout = (RelativeLayout) root.findViewById(R.id.rl_main);
		minuteHand = (ImageView) root.findViewById(R.id.iv_min);
		hourHand = (ImageView) root.findViewById(R.id.iv_hour);
		tipText = (TextView) root.findViewById(R.id.tipTextView);
		Animation animationMinute= AnimationUtils.loadAnimation(context, R.anim.loading_clock_min);
		Animation hourMinute= AnimationUtils.loadAnimation(context, R.anim.loading_clock_hour);
		minuteHand.startAnimation(animationMinute);
		hourHand.startAnimation(hourMinute);
		tipText.setText(a.getString(0));
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Recycled only after the last read from the attribute array.
		a.recycle();
	}
	
	private void restartAnimations() {
        // Loads fresh Animation instances instead of reusing the ones started in init.
        Animation animationMinute= AnimationUtils.loadAnimation(getContext(), R.anim.loading_clock_min);
        Animation hourMinute= AnimationUtils.loadAnimation(getContext(), R.anim.loading_clock_hour);
        minuteHand.startAnimation(animationMinute);
        hourHand.startAnimation(hourMinute);
	}
	
	public void showError(){
		String errorMsg = TextUtils.isEmpty(errorMessage)
				? getContext().getResources().getString(R.string.load_failed)
						: errorMessage;
		emptyTextView.setText(errorMsg);
		emptyLayout.setVisibility(View.VISIBLE);
		// Hiding the main area takes the clock out of view while the message shows.
		mainLayout.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);

	}
	
	public void showEmpty(){
		emptyLayout.setVisibility(View.VISIBLE);
		String errorMsg = TextUtils.isEmpty(emptyMessage)
				? getContext().getResources().getString(R.string.noData)
						: emptyMessage;
		emptyTextView.setText(errorMsg);
		mainLayout.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);

	}
	
	public void showContent(){
		emptyLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);

	}
	
	public void hide(){
		emptyLayout.setVisibility(View.GONE);
		mainLayout.setVisibility(View.VISIBLE);
		// The children are reset to the loading state first, so a later showContent only has to
		// make the view visible.
		setVisibility(View.GONE);
	}
	
	public void setEmptyText(String text){
		this.emptyMessage = text;
	}
	
	public void setErrorText(String text){
		this.errorMessage = text;
	}
	
	/**
	 * Still delegates to super; the deprecation only warns callers.
	 */
	@Override
	@Deprecated
	public void setOnClickListener(OnClickListener listener){
		// 不允许使用
		super.setOnClickListener(listener);
	}
	
	/**
	 * Still delegates to super; the show and hide methods themselves rely on this call.
	 */
	@Override
	@Deprecated
	public void setVisibility(int visibility) {
		// 不允许使用
		super.setVisibility(visibility);
	}
	
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // 从窗口分离后再次附加且可见时，重新启动加载动画
        if (pendingAnimation && getVisibility() == View.VISIBLE) {
            restartAnimations();
        }
        // Cleared in every case, so a reattach while hidden does not restart the clock later when
        // the view becomes visible.
        pendingAnimation = false;
    }
	
	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pendingAnimation = true;
    }
}
