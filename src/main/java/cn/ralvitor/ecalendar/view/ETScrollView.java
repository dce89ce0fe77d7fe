/*
 * A ScrollView that passes every scroll position change on to one optional listener, set through
 * setScrollViewListener.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ETScrollView extends ScrollView {

    private ScrollListener listener = null;

    public ETScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ETScrollView(Context context) {
        super(context);
    }

    public ETScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after super, so the listener sees the new position; arguments are the new x and y,
        // then the old x and y.
        if (null != listener) {
            listener.onScrollChanged4(l, t, oldl, oldt);
        }
    }

    public interface ScrollListener {
        void onScrollChanged4(int mx, int my, int pmx, int pmy);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.listener = scrollListener;
    }

}
