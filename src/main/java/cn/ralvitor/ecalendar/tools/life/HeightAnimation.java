/*
 * Animates an ImageView's layout height over 500 ms, from the height the view has when the
 * animation is built to a given target. The overshoot interpolator makes the height pass the
 * target briefly before it settles.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class HeightAnimation extends Animation {

    private ImageView imageView;
    /**
     * Read once in the constructor, so the view should already be laid out. A view that has not
     * been measured reports 0, and the animation then grows from zero.
     */
    private int startHeight;
    private int targetHeight;


    public HeightAnimation(ImageView imageView, int targetHeight) {
        this.imageView = imageView;
        this.startHeight = imageView.getHeight();
        this.targetHeight = targetHeight;
        setDuration(500);
        setInterpolator(new OvershootInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Computes start + fraction × (target − start). For start 100, target 300 and fraction 0.5
        // this gives 200. Overshoot fractions above 1 give heights past 300.
        Integer current = new com.nineoldandroids.animation.IntEvaluator().evaluate(interpolatedTime, Integer.valueOf(startHeight), Integer.valueOf(targetHeight));
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = current;
        imageView.requestLayout();
    }
}
