/*
 * Reports when scrolling has settled after a touch ends. On finger lift it polls getScrollY, first
 * after 100 ms and then every 200 ms, and calls the OnScrollStopListener once two readings match.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NotebookScrollerView extends ScrollView {

    private int lastScrollY = 0;
    private ScrollCheckHandler scrollCheckHandler;
    private OnScrollStopListener listener;

    public NotebookScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NotebookScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshImageListener(OnScrollStopListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (scrollCheckHandler == null) {
                    scrollCheckHandler = new ScrollCheckHandler();
                }
                // The handler is created on the first lift. postCheck drops any pending check, so
                // repeated lifts keep a single poll running.
                scrollCheckHandler.postCheck(100);
                break;
        }

        return super.onTouchEvent(event);
    }

    public interface OnScrollStopListener {
        void onScrollStop(int scrollY);
    }

    class ScrollCheckHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
            // A fling from 500 to 800 records each new value and reschedules. The listener fires
            // only when a reading repeats the previous one, e.g. 800 then 800.
            if (scrollY == lastScrollY) {
                if (listener != null) {
                    listener.onScrollStop(scrollY);
                }
            } else {
                lastScrollY = scrollY;
                postCheck(200);
            }
        }

        public void postCheck(long delayMillis) {
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

    }
}
