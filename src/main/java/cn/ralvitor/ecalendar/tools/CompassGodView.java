/*
 * Draws a filled circle centred in the view, with an optional ring stroke around it and an
 * optional line of text centred on it. Sizes and colours come from the styled XML attributes or
 * from the setters. The attribute values must be read before initPaints runs, because the three
 * paints copy them when they are built. Each setter updates both the field and its paint, so the
 * new value shows on the next draw.
 */
package cn.ralvitor.ecalendar.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.calendar.play.ResourceIds;

public class CompassGodView extends View {
    private int ringWidth, circleContentColor, ringColor, textSize, textColor;

    private Paint ringPaint, circlePaint, textPaint;

    private String text;

    private int textHeight;

    public CompassGodView(Context context) {
        super(context);
        initPaints();
    }

    public CompassGodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CompassGodView);
        // Attributes are read by position in the styleable array, so indices 0 to 5 must match the
        // declared order. The colours default to the trans colour resource. Dimensions come back
        // in pixels and are cast down to ints.
        ringWidth = (int) array.getDimension(0, 0.0f);
        ringColor = array.getColor(1, getResources().getColor(R.color.trans));
        circleContentColor = array.getColor(2,
                getResources().getColor(R.color.trans));
        // The default of 15.0f is used as-is, so it means 15 pixels, not 15 sp.
        textSize = (int) array.getDimension(3, 15.0f);
        textColor = array.getColor(4, getResources().getColor(R.color.trans));
        text = array.getString(5);
        array.recycle();
        initPaints();
    }

    private void initPaints() {
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ringWidth);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(circleContentColor);
        circlePaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        // textHeight takes the text size in pixels and is used as an approximate glyph height when
        // centring the text vertically.
        textHeight = (int) textPaint.getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The radius is half the shorter side, so the circle fits a non-square view. For example,
        // 200x120 gives r = 60.
        int r = Math.min(width, height) / 2;
        // The fill is drawn first so the ring stroke lands on top. With ringWidth 4 and r 60 the
        // radius is 56, and the centred stroke spans 54 to 58, which stays inside r.
        canvas.drawCircle(width / 2, height / 2, r - ringWidth, circlePaint);
        if (ringWidth > 0) {
            canvas.drawCircle(width / 2, height / 2, r - ringWidth, ringPaint);
        }
        if (!TextUtils.isEmpty(text)) {
            // Align.CENTER centres the text horizontally at x. The baseline is pushed down by half
            // textHeight so the glyphs sit roughly on the centre line: height 120 and size 30 give
            // baseline 75.
            canvas.drawText(text, width / 2, height / 2 + textHeight / 2, textPaint);
        }

    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
        ringPaint.setStrokeWidth(this.ringWidth);
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        ringPaint.setColor(this.ringColor);
    }

    public void setCircleContentColor(int circleContentColor) {
        this.circleContentColor = circleContentColor;
        circlePaint.setColor(this.circleContentColor);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
    }

    public void setText(String text) {
        this.text = text;
    }
}
