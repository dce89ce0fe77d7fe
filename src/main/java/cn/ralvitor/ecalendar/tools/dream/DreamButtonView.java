/*
 * Builds a standalone button view from view_dream_button and paints it in AppPaths.COLOR_ACCENT:
 * an outlined outer shape, a solid inner shape and four tinted corner images. The constructor does
 * all the work, so getRootView returns a finished view as soon as the object exists, and
 * DreamSearchView only has to attach it.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class DreamButtonView {
    private Activity activity;
    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public DreamButtonView(Activity activity){
        this.activity = activity;
        inflateView();
    }

    private void inflateView() {
        // Inflated with a null parent, so the root's layout_* attributes are not applied and
        // nothing is attached here; the caller adds the view to its own container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_dream_button, null);
        bindImages();
    }

    private void bindImages() {
        ImageView outsideBg = (ImageView) rootView.findViewById(R.id.iv_bg_outside_btn);
        ImageView insideBg = (ImageView) rootView.findViewById(R.id.iv_bg_inside_btn);
        ImageView leftUp = (ImageView) rootView.findViewById(R.id.iv_left_top_btn);
        ImageView leftDown = (ImageView) rootView.findViewById(R.id.iv_left_down_btn);
        ImageView rightUp = (ImageView) rootView.findViewById(R.id.iv_right_top_btn);
        ImageView rightDown = (ImageView) rootView.findViewById(R.id.iv_right_down_btn);

        // A new GradientDrawable is a rectangle with no fill, so setStroke alone draws a 1 dip
        // accent outline with a see-through middle.
        GradientDrawable gdOutside = new GradientDrawable();
        gdOutside.setStroke(UiUtils.dipToPx(activity, 1.0F),AppPaths.COLOR_ACCENT);
        outsideBg.setImageDrawable(gdOutside);

        // Unlike the outer shape, the inner one is filled solid with the accent color and has no
        // stroke; DreamWhiteButtonView outlines both instead.
        GradientDrawable gdInside = new GradientDrawable();
        gdInside.setColor(AppPaths.COLOR_ACCENT);
        insideBg.setImageDrawable(gdInside);

        // Each corner bitmap is decoded from its drawable and passed through UiUtils.tintBitmap
        // with the same accent color as the shapes.
        leftUp.setImageBitmap(UiUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.middlepart_search_button_up_left), AppPaths.COLOR_ACCENT));
        leftDown.setImageBitmap(UiUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.middlepart_search_button_down_left), AppPaths.COLOR_ACCENT));
        rightUp.setImageBitmap(UiUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.middlepart_search_button_up_right), AppPaths.COLOR_ACCENT));
        rightDown.setImageBitmap(UiUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.middlepart_search_button_down_right), AppPaths.COLOR_ACCENT));
    }
}
