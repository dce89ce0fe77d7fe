/*
 * Draws one centred circle that shows a checked state: filled with the primary colour when
 * checked, or else a thin grey outline. Calling setIsChecked stores the flag and queues a redraw.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class RepeatStatusCircleView extends View {
	private int roundColor = AppPaths.COLOR_ACCENT;
	private Paint paint;
	private boolean checked = false;
	private Context context;

	public RepeatStatusCircleView(Context context) {
		this(context,null);
		this.context = context;
	}

	/**
	 * Each constructor chains to the three-argument one, which creates the paint with a 1dp
	 * stroke.
	 */
	public RepeatStatusCircleView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		this.context = context;
	}

	public RepeatStatusCircleView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		paint = new Paint();
		paint.setStrokeWidth(UiUtils.dipToPx(this.context, 1));
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Colour and style are reset from checked on every draw.
		if(checked){
			paint.setColor(AppPaths.COLOR_PRIMARY);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}else{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(context.getResources().getColor(R.color.color_999999));
		}
		// The radius is half the smaller side minus 2dp; for example, a 40x30 px view at density 1
		// gives min(20-2, 15-2) = 13.
		int radius = Math.min(getWidth() / 2 - UiUtils.dipToPx(context,2),
				getHeight() / 2 - UiUtils.dipToPx(context,2));
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
		paint.setColor(roundColor);
		// postInvalidate lets this be called off the UI thread.
		postInvalidate();
	}
	
	public void setIsChecked(boolean checked){
		this.checked = checked;
		postInvalidate();
	}

}
