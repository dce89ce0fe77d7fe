package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a whole number counting from one value to another over a set time.
 */
public class RiseNumberTextView extends TextView {
	private int from, to;
	private long duration = 1000;
	private ValueAnimator animator;
	private OnEndListener onEndListener;

	public interface OnEndListener {
		void onEnd();
	}

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRange(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnEndListener(OnEndListener listener) {
		onEndListener = listener;
	}

	public boolean isRunning() {
		return animator != null && animator.isRunning();
	}

	public void startAnimation() {
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(String.valueOf(animation.getAnimatedValue()));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (onEndListener != null) onEndListener.onEnd();
			}
		});
		animator.start();
	}
}
