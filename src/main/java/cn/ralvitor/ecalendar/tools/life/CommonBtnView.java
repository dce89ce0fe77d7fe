/*
 * Draws a button-like view: a rounded-rectangle outline in the primary color, spanning the whole
 * view, with optional centered text at 12 dp. Calling setViewText sets the text and redraws.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class CommonBtnView extends View{
	private final Paint paint;
	private String viewText = "";
	private int textColor;
	private final Context context;

	public CommonBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		textColor = AppPaths.COLOR_PRIMARY;
		// Stroke style draws only the outline of the rectangle.
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setViewText(String viewText) {
		this.viewText = viewText;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		paint.setColor(textColor);
		RectF rectF = new RectF();
		rectF.left = 0;
		rectF.top = 0;
		rectF.right = width ;
		rectF.bottom = height ;
		// Corner radius is 3 dp on both axes.
		canvas.drawRoundRect(rectF, UiUtils.dipToPx(context, 3.0F) , UiUtils.dipToPx(context, 3.0F), paint);
		if (!TextUtils.isEmpty(viewText)){
			paint.setTextSize(UiUtils.dipToPx(context, 12.0F));
			paint.setColor(textColor);
			int textWidth = getTextWidth(paint, viewText);
			// The baseline sits half the text size below the vertical center. Example: height 40
			// px and 24 px text give baseline (40+24)/2 = 32.
			canvas.drawText(viewText, (width-textWidth)/2, (height+UiUtils.dipToPx(context, 12.0F))/2, paint);
		}

		super.onDraw(canvas);
	}

	/**
	 * Sums the per-character advances and truncates to int after each addition, which can come out
	 * slightly below the exact total.
	 */
	private int getTextWidth(Paint paint, String str) {
		float[] widths = new float[str.length()];
		paint.getTextWidths(str, widths);
		int iRet = 0;
		for (float w : widths) {
			iRet = (int) (iRet + w);
		}
		return iRet;
	}

}
