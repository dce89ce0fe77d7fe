/*
 * A RelativeLayout that reports every size change to at most one listener, logging the new and old
 * heights first. The callback fires after the base class has handled the change, with the new
 * width and height followed by the old ones. setResizeableScrollViewListener replaces any earlier
 * listener, and passing null stops the callbacks.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.common.MLog;

public class LifePublishRelativeLayout extends RelativeLayout {

    public LifePublishRelativeLayout(Context context) {
        super(context);
        setContext(context);
    }

    public LifePublishRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public LifePublishRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    public void setResizeableScrollViewListener(OnResizeListener l) {
        resizeListener = l;
    }


    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        MLog.e("h-->" + h);
        MLog.e("oldh-->" + oldh);
        if (resizeListener != null)
            resizeListener.onResize(w, h, oldw, oldh);
    }

    /**
     * Parameters follow onSizeChanged's order: the new width and height, then the old ones.
     * Comparing h with oldh shows whether the layout grew or shrank.
     */
    public interface OnResizeListener {
        public void onResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener resizeListener;

    private Context context;
}
