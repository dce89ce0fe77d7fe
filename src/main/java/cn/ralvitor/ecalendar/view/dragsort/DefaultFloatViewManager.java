/*
 * Builds the floating drag image by copying the dragged list row into a bitmap, shown in an
 * ImageView that is reused across drags, and vibrates briefly when a drag starts. The bitmap lives
 * from onCreateFloatView until onDestroyFloatView recycles it.
 */
package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;

/**
 * Simple implementation of the FloatViewManager class. Uses list items as they
 * appear in the ListView to create the floating View.
 */
public class DefaultFloatViewManager implements DragSortListView.FloatViewManager {
 
    private int floatBackgroundColor = Color.BLACK;
    private boolean vibrateEnabled = true;
    private int floatAlpha = 0;
    private ImageView floatView;
    private Bitmap dragBitmap;
    private ListView listView;
    private Vibrator vibrator;

    public void setFloatBackgroundColor(int floatBackgroundColor) {
        this.floatBackgroundColor = floatBackgroundColor;
    }

    public void setFloatAlpha(int floatAlpha) {
        this.floatAlpha = floatAlpha;
    }

    public DefaultFloatViewManager(ListView listView) {
        this.listView = listView;
    }

    @Override
    public View onCreateFloatView(int position) {
        // Converts an adapter position to a child index: with position 5, one header and first
        // visible position 3, the child is 5 + 1 - 3 = 3.
        View v = listView.getChildAt(position + listView.getHeaderViewsCount()
                - listView.getFirstVisiblePosition());

        if (v == null) {
            // A row scrolled off screen has no child, so no float view is made.
            return null;
        }

        if (vibrateEnabled) {
            if (vibrator == null) {
                // The vibrator is looked up once and kept.
                vibrator = (Vibrator) listView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(50);
        }

        v.setPressed(false);
        if (v.findViewById(R.id.group_cover) != null) {
            v.findViewById(R.id.group_cover).setPressed(true);
        }

        // Create a copy of the drawing cache
        v.setDrawingCacheEnabled(true);
        // The cache is copied because disabling it on the next line releases the cached bitmap.
        dragBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        if (floatView == null) {
            floatView = new ImageView(listView.getContext());
        }
        floatView.setBackgroundColor(floatBackgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(dragBitmap);
        // The float view takes the row's exact size.
        floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
        return floatView;
    }

    @Override
    public void onDragFloatView(View floatView, Point position, Point touch) {
        // do nothing
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        // Needs an earlier successful onCreateFloatView; the bitmap is recycled only after the
        // image view no longer shows it.
        dragBitmap.recycle();
        dragBitmap = null;
    }

    @Override
    public int getFloatAlpha() {
        // Stays 0 unless setFloatAlpha is called.
        return floatAlpha;
    }
}
