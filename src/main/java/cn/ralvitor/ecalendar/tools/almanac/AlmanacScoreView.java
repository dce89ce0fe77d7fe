/*
 * Draws a circular score gauge: a pale full ring, and over it a darker arc that sweeps clockwise
 * from the top in proportion to a score from 0 to 100. setScore records the old target, clamps the
 * new one and restarts a message loop through the weak handler. Each handled message advances
 * frame and the decelerated progress, and onDraw places the arc between the old and new score by
 * that progress.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class AlmanacScoreView extends View implements HandlerUtils.MessageListener {
    private RectF arcBounds = new RectF();

    private Paint paint;

    private int strokeWidth;

    private int score;
    private int previousScore;

    private float progress;

    private int frame;
    /**
     * Animation length in frame units; each message adds 50, so one run takes 16 messages to go
     * from 0 to 800.
     */
    private final int duration = 800;
    private DecelerateInterpolator interpolator;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private final int animMessage = 100;


    public AlmanacScoreView(Context context){
        super(context);
        initPaint();
    }

    public AlmanacScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint(){
        strokeWidth = UiUtils.dipToPx(getContext(), 6);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(R.color.color_e04d31_10));
        paint.setStrokeCap(Paint.Cap.ROUND);

        interpolator = new DecelerateInterpolator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(getResources().getColor(R.color.color_e04d31_10));
        // The radius is inset by half the stroke so the ring's outer edge stays inside the view's
        // width.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth / 2, paint);

        paint.setColor(getResources().getColor(R.color.color_e04d31));
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = getWidth() - strokeWidth / 2;
        arcBounds.bottom = getHeight() - strokeWidth / 2;
        // The sweep is the interpolated score as a share of 360 degrees, starting at -90 (the
        // top). Going from 0 to 75 with progress 0.5, the score is 37.5, which gives a sweep of
        // 135 degrees.
        canvas.drawArc(arcBounds, -90, (previousScore + (score - previousScore) * progress) * 1.0f / 100 * 360, false, paint);
    }

    public void setScore(int score){
        // The comparison is made before clamping, so setScore(150) when the score is already 100
        // still restarts an animation, from 100 to 100.
        if(this.score != score){
            this.previousScore = this.score;
            this.score = score;
            if(this.score < 0){
                this.score = 0;
            }
            if(this.score > 100){
                this.score = 100;
            }
            frame = 0;
            // Removing pending messages first keeps a single loop running when the score changes
            // mid-animation. The new run starts from the last stored target, not from the arc
            // currently on screen.
            handler.removeMessages(animMessage);
            handler.sendEmptyMessage(animMessage);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what){
            case animMessage:
                if(frame < duration){
                    frame += 50;
                    progress = interpolator.getInterpolation(frame * 1.0f / duration);
                    invalidate();
                    handler.sendEmptyMessage(animMessage);
                }
                break;
        }
    }
}
