/*
 * A text view that draws a 2dp rounded outline around its bounds in AppPaths.COLOR_PRIMARY, sets
 * its text to that colour, and always reports itself focused.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class LifeRoundTextView extends TextView {

	private Paint paint;
	private int cornorSize = 0;

	public LifeRoundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LifeRoundTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		// Corner radius is 2dp in pixels, fixed at construction.
		cornorSize = UiUtils.dipToPx(getContext(), 2);
		paint.setAntiAlias(true);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	private int lastTextColor = -1;

	@Override
	protected void onDraw(Canvas canvas) {
		// Text and outline colour are read from AppPaths.COLOR_PRIMARY at each draw, so they
		// follow that value when it changes.
		if (lastTextColor != AppPaths.COLOR_PRIMARY) {
			setTextColor(AppPaths.COLOR_PRIMARY);
		}
		paint.setColor(AppPaths.COLOR_PRIMARY);
		RectF rect = new RectF();
		rect.left = 0;
		rect.top = 0;
		rect.right = getWidth();
		rect.bottom = getHeight();
		// The outline is drawn before super.onDraw so the text is painted over it.
		canvas.drawRoundRect(rect, cornorSize, cornorSize, paint);
		super.onDraw(canvas);
	}
}
