/*
 * Displays a long summary that starts clipped to five lines, with a fold control that appears only
 * when the text runs longer. Tapping the control flips folded, swaps the label and calls
 * animateToggle. animateToggle rotates the arrow icon and animates the text height between five
 * lines and full height through the shared heightAnimation. setSummary resets everything to the
 * folded state, so it can be called again on a recycled instance.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

public class FestivalDetailsIntroduceView extends LinearLayout implements
		View.OnClickListener {

	private Context context;
	private TextView summaryText;
	private TextView unfoldText;
	private LinearLayout foldLayout;
	private ImageView foldIcon;
	private RotateAnimation unfoldAnimation;
	private RotateAnimation foldAnimation;
	/**
	 * True while the text is clipped to maxLines. onClick flips it before animateToggle reads it,
	 * so inside animateToggle false means the text is now expanding.
	 */
	private boolean folded = true;
	private final int maxLines = 5;
	/**
	 * Bound to the looper of the thread that builds the view, so construction must happen on the
	 * UI thread for the posted line check to run there.
	 */
	private Handler handler = new Handler();
	/**
	 * heightDelta and collapsedHeight are set by animateToggle and read by heightAnimation on
	 * every frame.
	 */
	private int heightDelta;
	private int collapsedHeight;

	public FestivalDetailsIntroduceView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FestivalDetailsIntroduceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.festival_introduce_view, this);
		summaryText = (TextView) convertView.findViewById(R.id.tv_content);
		unfoldText = (TextView) convertView.findViewById(R.id.tv_unfold);
		foldLayout = (LinearLayout) convertView.findViewById(R.id.ll_fold);
		foldLayout.setOnClickListener(this);
		foldIcon = (ImageView) convertView.findViewById(R.id.iv_fold);
	}

	public void setSummary(String summary) {
		summaryText.clearAnimation();
		foldIcon.clearAnimation();
		folded = true;
		unfoldText.setText(context.getResources().getString(
				R.string.unfold_all));
		// setHeight during an earlier animation pins both min and max height in pixels, so the min
		// height is cleared and the line limit reapplied before the new text goes in.
		summaryText.setMinHeight(0);
		summaryText.setMaxLines(maxLines);
		summaryText.setText(summary);
		// The line count is only known after layout, so the check is posted to run once the new
		// text has been measured.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (summaryText.getLineCount() > maxLines) {
					foldLayout.setVisibility(View.VISIBLE);
				} else {
					foldLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	private void animateToggle() {
		summaryText.clearAnimation();
		// The animation starts from the current measured height, so a toggle in the middle of an
		// animation continues from wherever the text is.
		collapsedHeight = summaryText.getHeight();
		if (!folded) {
			// Unfolding grows the text to all its lines: with a 40px line height, 12 lines and a
			// 200px start, heightDelta is 280 and the text ends at 480px.
			heightDelta = summaryText.getLineHeight()
					* summaryText.getLineCount() - collapsedHeight;
			if (null == foldAnimation) {
				foldAnimation = new RotateAnimation(0f, 180f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				foldAnimation.setFillAfter(true);
				foldAnimation.setDuration(500l);
			}

			foldIcon.startAnimation(foldAnimation);
		} else {
			// Folding shrinks the text back to five lines: from 480px with 40px lines, heightDelta
			// is 200 - 480 = -280.
			heightDelta = summaryText.getLineHeight() * maxLines
					- collapsedHeight;

			if (null == unfoldAnimation) {
				unfoldAnimation = new RotateAnimation(180f, 0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				unfoldAnimation.setFillAfter(true);
				unfoldAnimation.setDuration(500l);
			}

			foldIcon.startAnimation(unfoldAnimation);

		}

		heightAnimation.setDuration(500l);
		summaryText.startAnimation(heightAnimation);
	}

	/**
	 * On each frame the height is collapsedHeight plus the interpolated share of heightDelta; at
	 * interpolatedTime 0.5 in the unfold example this gives 340px.
	 */
	private Animation heightAnimation = new Animation() {

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			summaryText.setHeight((int) (collapsedHeight + heightDelta
					* interpolatedTime));
		}
	};

	@Override
	public void onClick(View v) {
		if (foldLayout == v) {
			folded = !folded;
			if (!folded) {
				unfoldText.setText(context.getResources().getString(
						R.string.fold_all));
			} else {
				unfoldText.setText(context.getResources().getString(
						R.string.unfold_all));
			}

			animateToggle();
		}
	}
}
