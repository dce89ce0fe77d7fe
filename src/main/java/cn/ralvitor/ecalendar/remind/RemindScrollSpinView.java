/*
 * Draws a centre button bitmap with a labelled arrow above and below it. The upper arrow is the
 * same downward bitmap turned 180 degrees on the canvas. Paints, bitmaps and node positions are
 * built once, on the first onDraw, from the view's width and height at that moment. Each arrow's
 * label is placed from that arrow's position and bitmap height.
 */
package cn.ralvitor.ecalendar.remind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class RemindScrollSpinView extends View {

	private Paint topPaint;             // 顶部文字
	private Paint bottomPaint;          // 底部文字

	/**
	 * Default label above the upper arrow; setTopText can replace it, while bottomText keeps its
	 * default.
	 */
	private String topText = "知道了,去看看";

	private String bottomText = "关闭提醒";

	private SpinNode centerButton;      // 中间按钮
	private SpinNode topArrow;
	private SpinNode bottomArrow;

	private Bitmap buttonBitmap;
	/**
	 * Both slots are decoded from the same downward arrow; onDraw rotates the top one instead of
	 * using a second drawable.
	 */
	private Bitmap[] arrowBitmaps = new Bitmap[2];

	private int arrowSpacing;           	// 箭头到中心的距离
	private int centerX, centerY;
	private int textMargin;          		// 文字跟箭头之间的距离

	private boolean initialized = false;

	public RemindScrollSpinView(Context context, AttributeSet attrs){
		super(context, attrs);

	}

	private void initViews(){
		topPaint = new Paint();
		topPaint.setStyle(Paint.Style.FILL);
		topPaint.setTextSize(UiUtils.dipToPx(getContext(), 15));
		topPaint.setAntiAlias(true);
		topPaint.setColor(getContext().getResources().getColor(R.color.white));
		topPaint.setShadowLayer(UiUtils.dipToPx(getContext(), 6), UiUtils.dipToPx(getContext(), 1), UiUtils.dipToPx(getContext(), 1), getContext().getResources().getColor(R.color.color_222222_60));

		bottomPaint = new Paint();
		bottomPaint.setStyle(Paint.Style.FILL);
		bottomPaint.setTextSize(UiUtils.dipToPx(getContext(), 15));
		bottomPaint.setAntiAlias(true);
		bottomPaint.setColor(getContext().getResources().getColor(R.color.white));
		bottomPaint.setShadowLayer(UiUtils.dipToPx(getContext(), 6), UiUtils.dipToPx(getContext(), 1), UiUtils.dipToPx(getContext(), 1), getContext().getResources().getColor(R.color.color_222222_60));

		// Taken at first draw, when the size is known; positions are not recomputed if the size
		// changes later.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

        arrowSpacing = UiUtils.dipToPx(getContext(), 45);
        textMargin = UiUtils.dipToPx(getContext(), 10);

		arrowBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_remind_arrow_down);
		arrowBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.icon_remind_arrow_down);
		buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_remind_button);

		initNodes();
	}

    /**
     * Any AT_MOST side becomes 200dp. When neither side is AT_MOST, the size super.onMeasure set
     * is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize =  MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(UiUtils.dipToPx(getContext(),200), UiUtils.dipToPx(getContext(),200));
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(UiUtils.dipToPx(getContext(),200), heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, UiUtils.dipToPx(getContext(),200));
        }
    }

    // 中间按钮，箭头节点信息
	class SpinNode{
		Bitmap bitmap;
		int angle;         			// 该点相对中心的角度
		float x, y;       		// 坐标
	}

	private void initNodes(){
		centerButton = new SpinNode();
		centerButton.x = centerX;
		centerButton.y = centerY;
		centerButton.angle = 0;
		centerButton.bitmap = buttonBitmap;

		topArrow = new SpinNode();
		topArrow.angle = -90;
		bottomArrow = new SpinNode();
		bottomArrow.angle = 90;

		updateNodePositions();
	}

	private void updateNodePositions(){
		topArrow.x = centerX;
		// The arrow's centre sits half its height past arrowSpacing, so its near edge is exactly
		// arrowSpacing from the centre. Example: centre y 300, spacing 135, bitmap 60 high gives y
		// = 300 - 135 - 30 = 135, with the near edge at 165.
		topArrow.y = centerY - arrowSpacing - (arrowBitmaps[0]).getHeight() / 2;
		topArrow.bitmap = arrowBitmaps[0];
		topArrow.angle = calculateAngle(topArrow.x, topArrow.y);

		bottomArrow.x = centerX;
		bottomArrow.y = centerY + arrowSpacing + (arrowBitmaps[1]).getHeight() / 2;
		bottomArrow.bitmap = arrowBitmaps[1];
		bottomArrow.angle = calculateAngle(bottomArrow.x, bottomArrow.y);
	}

	/**
	 * acos of dx/distance gives 0 to 180 degrees, and points above the centre get the negative
	 * value. A point straight above: dx 0, acos 0 = 90, so -90. At the centre itself the distance
	 * is 0, the result is NaN, and the int cast gives 0.
	 */
	private int calculateAngle(float x, float y){
		float distance = (float) Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
		int k = (int) (Math.acos((x - centerX) / distance) * 180 / Math.PI);
		return y < centerY ? -k : k;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The flag makes initViews run only once, and running it here guarantees getWidth and
		// getHeight are already set.
		if(!initialized){
			initialized = true;
			initViews();
		}

		drawBitmapCentered(canvas, centerButton.bitmap, centerButton.x, centerButton.y);
		canvas.save();
		// Rotating 180 degrees about the arrow's own centre flips it to point up without moving
		// it. save/restore keeps the rotation off the later drawing.
		canvas.rotate(180, topArrow.x, topArrow.y);
		drawBitmapCentered(canvas, topArrow.bitmap, topArrow.x, topArrow.y);
		canvas.restore();
		drawBitmapCentered(canvas, bottomArrow.bitmap, bottomArrow.x, bottomArrow.y);


		drawTexts(canvas);

	}

	private void drawBitmapCentered(Canvas canvas, Bitmap bitmap, float centerX, float centerY){

		// Halving with integer division centres each bitmap on (centerX, centerY) to within a
		// pixel.
		canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, null);
	}


	private void drawTexts(Canvas canvas){
		// Both labels are drawn when either one is non-empty.
		if(!TextUtils.isEmpty(topText) || !TextUtils.isEmpty(bottomText)){
			// The top baseline sits textMargin above the arrow's upper edge. The bottom baseline
			// adds one text size, so the glyphs hang below the lower arrow plus margin. Example:
			// bottom arrow y 465, height 60, margin 30, size 45 gives a baseline at 465 + 30 + 30
			// + 45 = 570.
			canvas.drawText(topText, topArrow.x - UiUtils.measureTextWidth(topPaint, topText) / 2, topArrow.y - textMargin - (topArrow.bitmap).getHeight() / 2, topPaint);
			canvas.drawText(bottomText, bottomArrow.x - UiUtils.measureTextWidth(bottomPaint, bottomText) / 2, bottomArrow.y + bottomArrow.bitmap.getHeight() / 2 + textMargin + bottomPaint.getTextSize(), bottomPaint);
		}
	}


	public void  setTopText(String topText) {
		this.topText = topText;
		// postInvalidate may be called from any thread to request a redraw.
		postInvalidate();
	}

}
