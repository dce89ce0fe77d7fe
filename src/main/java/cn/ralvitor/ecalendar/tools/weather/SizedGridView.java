/*
 * Grid view that forwards every size change to one optional listener after the superclass has
 * handled it, and logs the new width when a listener is set.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.MyGridView;

public class SizedGridView extends MyGridView {

    private OnSizeChangedListener sizeChangedListener;

    public SizedGridView(Context context) {
        super(context);
    }

    public SizedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // No listener means no log line either.
        if (sizeChangedListener != null) {
            UiUtils.log("sziechanged----" + w);
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
