package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The water pipe above the flower: a pipe across the top and a stream falling from it, both drawn
 * to the flower size given by setWaterSize (the same 240-unit design as WishHeadView).
 */
public class WishPraiseWaterView extends View {
	private final Paint pipePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float waterSize;

	public WishPraiseWaterView(Context context) {
		this(context, null);
	}

	public WishPraiseWaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pipePaint.setColor(Color.rgb(0x8a, 0x8a, 0x8a));
		waterPaint.setColor(Color.argb(0x99, 0x4f, 0xa8, 0xe8));
	}

	public void setWaterSize(float size) {
		waterSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (waterSize <= 0) return;
		float unit = waterSize / 240f;
		float w = getWidth();
		float pipeHeight = 12 * unit;
		canvas.drawRect(0, 0, w, pipeHeight, pipePaint);
		float streamWidth = 8 * unit;
		canvas.drawRect((w - streamWidth) / 2, pipeHeight, (w + streamWidth) / 2, getHeight(), waterPaint);
	}
}
