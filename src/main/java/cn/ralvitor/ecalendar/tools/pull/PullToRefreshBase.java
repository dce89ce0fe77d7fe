package cn.ralvitor.ecalendar.tools.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;

/**
 * A view that can be pulled down to refresh: a PullHeaderView above the refreshable view T.
 * Pulling while T shows its top moves the header into sight; let go past the header's height it
 * shows "refreshing" and tells the listener, until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onPullUpToRefresh();

        void onPullDownToRefresh();
    }

    /** The pull distance is this many times the finger's move, so the pull feels heavy. */
    private static final float FRICTION = 2.0f;

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    protected T refreshableView;
    private final PullHeaderView headerView;
    private OnRefreshListener listener;
    private int state = STATE_PULL;
    private float lastMotionY;
    private float initialMotionY;
    private boolean isBeingDragged;
    private final int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new PullHeaderView(context, PullHeaderView.MODE_PULL_DOWN,
            context.getString(R.string.pull_to_refresh_release_down),
            context.getString(R.string.pull_to_refresh_pull_label_down),
            context.getString(R.string.pull_to_refresh_refreshing_label));
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header sits above the top edge until pulled.
        headerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setPadding(0, -headerView.getMeasuredHeight(), 0, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down starts a refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public void onRefreshComplete() {
        state = STATE_PULL;
        headerView.reset();
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = initialMotionY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastMotionY;
                if (dy > touchSlop && isReadyForPull()) {
                    lastMotionY = event.getY();
                    isBeingDragged = true;
                }
                break;
        }
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With nothing under the finger taking the touch, this view follows it itself.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && event.getY() - initialMotionY > touchSlop && isReadyForPull()) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    int pull = (int) Math.max(0, (lastMotionY - initialMotionY) / FRICTION);
                    scrollTo(0, -pull);
                    if (pull >= headerView.getHeight() && state == STATE_PULL) {
                        state = STATE_RELEASE;
                        headerView.showReleaseLabel();
                    } else if (pull < headerView.getHeight() && state == STATE_RELEASE) {
                        state = STATE_PULL;
                        headerView.showPullLabel();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == STATE_RELEASE) {
                        setRefreshing();
                    } else {
                        scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** Shows the refreshing header and tells the listener, as a pull let go would. */
    public void setRefreshing() {
        state = STATE_REFRESHING;
        headerView.showRefreshing();
        scrollTo(0, -headerView.getHeight());
        if (listener != null) {
            listener.onPullDownToRefresh();
        }
    }
}
