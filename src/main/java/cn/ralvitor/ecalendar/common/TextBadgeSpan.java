/*
 * Shows a short text as an inline badge: white 9 sp text on a rounded accent-coloured background.
 * The constructor builds a TextView inside a LinearLayout once. Each getDrawable call measures and
 * lays out that container and wraps its drawing cache bitmap in a BitmapDrawable, which
 * DynamicDrawableSpan places on the text baseline.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.style.DynamicDrawableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.UiUtils;

public class TextBadgeSpan extends DynamicDrawableSpan {
    /**
     * Size 0 with UNSPECIFIED lets the container take whatever size its content asks for.
     */
    private final static int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private final Resources resources;
    private final LinearLayout container;
    private final LinearLayout.LayoutParams layoutParams;
    private TextView textView;
    private Context context;

    public TextBadgeSpan(Context context, String text) {
        super(ALIGN_BASELINE);

        this.context = context;
        resources = context.getResources();

        int padding = UiUtils.dipToPx(context, 2);
        int horipadding = UiUtils.dipToPx(context, 4);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(AppPaths.COLOR_ACCENT);
        // The 2 dp value doubles as the corner radius.
        bg.setCornerRadius(padding);

        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(9);
        // Vertical padding is 1 raw pixel, while horizontal padding is 4 dp.
        textView.setPadding(horipadding, 1, horipadding, 1);
        textView.setTextColor(Color.WHITE);
        // View.setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            textView.setBackground(bg);
        } else {
            textView.setBackgroundDrawable(bg);
        }
        textView.setGravity(Gravity.CENTER);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // These margins add 4 dp of transparent space on each side of the badge inside the bitmap,
        // separating it from the surrounding text.
        layoutParams.leftMargin = horipadding;
        layoutParams.rightMargin = horipadding;

        container = new LinearLayout(context);
        container.addView(textView, layoutParams);

        // Required for getDrawingCache to produce a bitmap in getDrawable.
        container.setDrawingCacheEnabled(true);
    }

    @Override
    public Drawable getDrawable() {
        // The container has no parent, so it must be measured and laid out by hand before its
        // drawing cache has a size.
        container.measure(unspecifiedSpec, unspecifiedSpec);
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
        Bitmap bitmap = container.getDrawingCache();

        Drawable d = new BitmapDrawable(resources, bitmap);
        // The bounds equal the drawable's intrinsic size, so the span is as wide as the rendered
        // badge.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        return d;
    }
}
