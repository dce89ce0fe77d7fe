/*
 * A concrete progress bar on BaseRoundCornerProgressBar. It supplies the layout, finds the cursor
 * text view and gives it a gray background when isGray is set. It also styles the progress layout
 * as a rounded gradient whose width follows the size/maxSize ratio. initAttributes and onPostInit
 * do nothing here.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

public class RoundCornerProgressBar extends BaseRoundCornerProgressBar {

	private TextView cursorText;

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_round_corner_progress_bar;
	}

	@Override
	protected void initAttributes(Context context, AttributeSet attrs) {}

	@Override
	protected void initViews() {
		cursorText = (TextView) findViewById(R.id.tv_cursor);
		// Only the gray case changes the cursor background; otherwise the layout's own background
		// stays.
		if (isGray) {
			cursorText.setBackgroundResource(R.drawable.vote_progress_xiejiao_gray);
		}
	}

	@Override
	protected void onPostInit() {

	}

	public void setCursorVisibility(int visibility) {
		// Before initViews runs cursorText is null, and the call does nothing.
		if (cursorText != null) {
			cursorText.setVisibility(visibility);
		}
	}

	@Override
	protected void applyProgressStyle(LinearLayout progress, float size, float maxSize,
			float containerWidthWithoutPadding, int dpRadius, int dpPadding, int progressCol, boolean isHalfRadius) {
		GradientDrawable gd = createGradientDrawable(progressCol);
		// The radius shrinks by half the padding so the inner bar's corners sit inside the
		// container, e.g. radius 10 with padding 4 gives 8.
		dpRadius -= dpPadding / 2;  // px之间间隙
		// Eight values are x and y radii for the four corners, all equal here.
		gd.setCornerRadii(new float[]{dpRadius, dpRadius, dpRadius, dpRadius, dpRadius, dpRadius, dpRadius, dpRadius});
		// setBackground needs API 16 (JELLY_BEAN); older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			progress.setBackground(gd);
		} else {
			progress.setBackgroundDrawable(gd);
		}
		// Width is scaled by the size/maxSize ratio, e.g. 300 usable px, padding 4 and ratio 0.5
		// give (300-8)*0.5 = 146; a zero size gives a zero width.
		int progressWidth = (int)((containerWidthWithoutPadding - dpPadding * 2) * (size / maxSize));
		// The progress view's existing layout params are reused, and only the width changes.
		ViewGroup.LayoutParams params = progress.getLayoutParams();
		params.width = progressWidth;
		progress.setLayoutParams(params);
	}

}
