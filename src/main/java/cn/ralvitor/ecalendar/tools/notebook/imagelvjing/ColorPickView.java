/*
 * Draws a strip filled with a gradient, as wide as the screen and 100 pixels tall, and lets the
 * user pick a color by touching it. Each touch stores its x for drawing the marker bitmap and maps
 * x to a fraction of the width. pickColor then blends that fraction between neighbouring stops of
 * the same array the shader uses. Down and move events only recompute and redraw; a release also
 * hands the color to the listener set through setOnColorPicked.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;

public class ColorPickView extends View {

	private Shader gradientShader = null;
	/**
	 * Seven stops, passed to LinearGradient with null positions so they are spaced evenly;
	 * pickColor assumes the same even spacing over the same array, so the reported color matches
	 * the pixel under the finger.
	 */
	private int[] gradientColors = new int[] {
	Color.BLACK, 0xFFFF00FF, 0XFF0000FF, 0XFF00FFFF, 0XFF00FF00,0XFFFFFF00,	Color.RED};
	
	private DisplayMetrics displayMetrics;
	private Paint paint;
	
	private float touchX = 0;
	private int halfWidth;
	private Bitmap pickerBitmap;

	private OnColorPickedListener onColorPickedListener;
	public interface OnColorPickedListener {
		void onColorPicked(int color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setShader(gradientShader);
		canvas.drawRect(0, 0, displayMetrics.widthPixels, 100, paint);
		// The marker's left edge is drawn at the raw touch x, not centered on it. It is
		// decoded in both constructors.
		canvas.drawBitmap(pickerBitmap, touchX, 0, new Paint());
	}

	public ColorPickView(Context context) {
		super(context);

		displayMetrics = context.getResources().getDisplayMetrics();
		gradientShader = new LinearGradient(0f, 0f, displayMetrics.widthPixels, 100,gradientColors, null, Shader.TileMode.CLAMP);

		paint = new Paint();

		halfWidth = displayMetrics.widthPixels / 2;
		
		setLayoutParams(new LinearLayout.LayoutParams( displayMetrics.widthPixels, 100));
		pickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paint_picker);
	}
	public ColorPickView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		displayMetrics = context.getResources().getDisplayMetrics();
		gradientShader = new LinearGradient(0f, 0f, displayMetrics.widthPixels, 100,gradientColors, null, Shader.TileMode.CLAMP);

		paint = new Paint();

		halfWidth = displayMetrics.widthPixels / 2;
		
		setLayoutParams(new LinearLayout.LayoutParams( displayMetrics.widthPixels, 100));
		pickerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paint_picker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float moved = event.getX() - halfWidth;
		touchX = event.getX();
		// halfWidth + moved is just the raw x, so this clamps x to 0..2*halfWidth and divides by
		// that span: with halfWidth 540, x = 270 gives 0.25, and touches beyond either end give 0
		// or 1.
		float percent = Math.max(0, Math.min(halfWidth * 2, halfWidth + moved)) / (2f * halfWidth);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			pickColor(gradientColors, percent, false);
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			pickColor(gradientColors, percent, false);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			pickColor(gradientColors, percent, true);
			invalidate();
			break;
		}

		return true;
	}

	private int currentColor;

	private int pickColor(int[] colors, float position, boolean isTouchUp) {
		int color;
		if (position <= 0) {
			color = colors[0];
		} else if (position >= 1) {
			color = colors[colors.length - 1];
		} else {
			// Seven stops make six segments: 0.25 * 6 = 1.5, so i = 1, the blend runs from stop 1
			// to stop 2, and the fraction left is 0.5.
			float colorPosition = position * (colors.length - 1);
			int i = (int) colorPosition;
			colorPosition -= i;

			int c0 = colors[i];
			int c1 = colors[i + 1];
			int a = ave(Color.alpha(c0), Color.alpha(c1), colorPosition);
			int r = ave(Color.red(c0), Color.red(c1), colorPosition);
			int g = ave(Color.green(c0), Color.green(c1), colorPosition);
			int b = ave(Color.blue(c0), Color.blue(c1), colorPosition);

			// currentColor is stored only in this branch; at either end of the strip it keeps its
			// previous value.
			currentColor = Color.argb(a, r, g, b);

			color = currentColor;
		}
		// The listener only fires on ACTION_UP. It must be set before the first release, or
		// this call throws.
		if (isTouchUp) {
			onColorPickedListener.onColorPicked(color);
		}
		return color;
	}

	/**
	 * Linear blend of one 0..255 channel, rounded: s = 0, d = 255, p = 0.5 gives 0 + round(127.5)
	 * = 128.
	 */
	private int ave(int s, int d, float p) {
		return s + Math.round(p * (d - s));
	}

	public void setOnColorPicked(OnColorPickedListener colorPickedListener) {
		this.onColorPickedListener = colorPickedListener;
	}

}
