/*
 * A ScrollView that forwards every scroll position change to one optional listener, passing itself
 * and the new and old offsets.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SimpleObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged3(
                SimpleObservableScrollView who, int left, int top, int oldLeft, int oldTop);
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops forwarding.
     */
    private OnScrollChangedListener scrollListener = null;

    public SimpleObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleObservableScrollView(Context context, AttributeSet attrs,int def) {
        super(context, attrs,def);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollListener = l;
    }

    @Override
    protected void onScrollChanged(int l,int t,int ol,int ot){
        // super runs first so the view's own scroll handling finishes before the listener is told.
        super.onScrollChanged(l,t,ol,ot);
        if(scrollListener != null) {
            scrollListener.onScrollChanged3(this, l,t,ol,ot);
        }
    }
}
