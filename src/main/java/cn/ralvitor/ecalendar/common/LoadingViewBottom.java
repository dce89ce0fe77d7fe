/*
 * A footer-style loading indicator that inflates a layout with a clock whose hour and minute hands
 * are animated. It keeps one pair of Animation objects, created in init, and startAnimations
 * reattaches and restarts them both at construction and when the view is reattached to a window
 * while visible. The other public methods change the inner dialog container, the tip text and the
 * bottom padding.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

public class LoadingViewBottom extends LinearLayout {
	private ImageView minuteHand;
	private ImageView hourHand;
	TextView tipText;
	LinearLayout dialogView;
	private boolean pendingAnimation = false;
	private Animation hourAnimation;
	private Animation minuteAnimation;

	public LoadingViewBottom(Context context){
		// Passes null attributes; both constructors share init.
		super(context, null);
		init(context, null);
	}

	public LoadingViewBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Looks up rl_main inside the dialog container, returning null if the layout has no such view.
	 */
	public View getControlVisiableVG(){
		return dialogView.findViewById(R.id.rl_main);
	}
	
	public void setDialogVisibility(int visibility){
		dialogView.setVisibility(visibility);
	}
	
	public void setBackground(int imgsrc){
		dialogView.setBackgroundResource(imgsrc);
	}
	
	public void setText(String str){
		tipText.setText(str);
	}
	
	public void setTextColor(int color){
		tipText.setTextColor(color);
	}

	/** The space, in dp, kept below the loading clock (a list footer clears the bar under it). */
	public void setLoadingHeight(int margin){
		// Converts dp to pixels by screen density and truncates, so 10 dp at density 1.33 gives 13
		// px; left, top and right padding are reset to 0.
		setPadding(0, 0, 0, (int) (margin * getResources().getDisplayMetrics().density));
	}
	
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.loading_bottom_progress, null);
		dialogView = (LinearLayout) root.findViewById(R.id.dialog_view);
		minuteHand = (ImageView) root.findViewById(R.id.iv_min);
		hourHand = (ImageView) root.findViewById(R.id.iv_hour);
		tipText = (TextView) root.findViewById(R.id.tipTextView);
		minuteAnimation= AnimationUtils.loadAnimation(context, R.anim.loading_clock_min);
		hourAnimation= AnimationUtils.loadAnimation(context, R.anim.loading_clock_hour);
		startAnimations();
		addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * setAnimation only schedules the animation, and start resets its start time, so the same
	 * instances run again from the beginning after a reattach.
	 */
	private void startAnimations() {
		minuteHand.setAnimation(minuteAnimation);
        hourHand.setAnimation(hourAnimation);
        minuteAnimation.start();
        hourAnimation.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (pendingAnimation && getVisibility() == View.VISIBLE) {
			startAnimations();
		}
		// Cleared whether or not the animations restarted, so only a reattach while visible
		// restarts them.
		pendingAnimation = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pendingAnimation = true;
	}
}
