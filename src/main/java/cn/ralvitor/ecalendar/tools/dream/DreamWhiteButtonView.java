/*
 * Builds the outlined variant of the dream button from view_dream_button_white. Both the outer and
 * the inner shape are 1 dip accent outlines, and the four corner images are tinted with
 * AppPaths.COLOR_ACCENT. It is built entirely in the constructor, and DreamSearchView places it in
 * the search slot.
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

public class DreamWhiteButtonView {
    private Activity activity;
    private View rootView;

    public View getRootView() {
        return rootView;
    }

    public DreamWhiteButtonView(Activity activity){
        this.activity = activity;
        inflateView();
    }

    private void inflateView() {
        // Inflated with a null parent, so the root's layout_* attributes are not applied; the
        // caller attaches the view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_dream_button_white, null);
        bindImages();
    }

    private void bindImages() {
        ImageView outsideBg = (ImageView) rootView.findViewById(R.id.iv_bg_outside);
        ImageView insideBg = (ImageView) rootView.findViewById(R.id.iv_bg_inside);
        ImageView leftUp = (ImageView) rootView.findViewById(R.id.iv_left_top);
        ImageView leftDown = (ImageView) rootView.findViewById(R.id.iv_left_down);
        ImageView rightUp = (ImageView) rootView.findViewById(R.id.iv_right_top);
        ImageView rightDown = (ImageView) rootView.findViewById(R.id.iv_right_down);

        // A new GradientDrawable is a rectangle with no fill, so the stroke alone draws an outline
        // with a see-through middle.
        GradientDrawable gdOutside = new GradientDrawable();
        gdOutside.setStroke(UiUtils.dipToPx(activity, 1.0F),AppPaths.COLOR_ACCENT);
        outsideBg.setImageDrawable(gdOutside);

        // The inner shape is outlined too, where DreamButtonView fills it solid; besides the
        // layout, view ids and drawables, this is the only drawing difference.
        GradientDrawable gdInside = new GradientDrawable();
        gdInside.setStroke(UiUtils.dipToPx(activity, 1.0F),AppPaths.COLOR_ACCENT);
        insideBg.setImageDrawable(gdInside);

        // Corners use the middlepart_search_* drawables, not the *_button_* ones of
        // DreamButtonView, and are tinted with the same accent color.
        leftUp.setImageBitmap(UiUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.middlepart_search_up_left), AppPaths.COLOR_ACCENT));
        leftDown.setImageBitmap(UiUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.middlepart_search_down_left), AppPaths.COLOR_ACCENT));
        rightUp.setImageBitmap(UiUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.middlepart_search_up_right), AppPaths.COLOR_ACCENT));
        rightDown.setImageBitmap(UiUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.middlepart_search_down_right), AppPaths.COLOR_ACCENT));
    }
}
