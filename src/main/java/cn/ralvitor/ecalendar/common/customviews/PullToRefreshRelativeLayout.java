/*
 * Adds pull-to-refresh to its content: a PullHeaderView sits in a refreshThreshold-high strip
 * above the top edge and is revealed by scrolling the layout to a negative scrollY. Each down
 * records the point and whether the content is at its top, and the first move past the touch slop
 * decides whether this layout takes the gesture. Dragging moves the content at half the finger's
 * speed and swaps the header label at the threshold. A release far enough past it snaps to the
 * refreshing position and calls onRefresh once the snap ends, while collapse() or an upward push
 * returns to rest.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.VerticalPagerView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.pull.PullHeaderView;

public class PullToRefreshRelativeLayout extends RelativeLayout {
    private Context context;
    private PullHeaderView mHeaderView;
    private Scroller scroller;
    private float downX;
    private float downY;
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private boolean atTop;
    private boolean atBottom;
    private boolean canPullToRefresh = true;
    private int startScrollY = 0;
    private boolean scrolling = false;
    private boolean gestureDecided = false;
    private boolean isDragging = false;
    /**
     * 99dp in pixels, used as the header height, the refreshing scroll position and the pull
     * distance that arms a refresh.
     */
    private int refreshThreshold = 0;
    /**
     * 0 at rest, -1 while refreshing with the header shown at scrollY -refreshThreshold.
     */
    private int pullState;
    private OnRefreshListener refreshListener;
    private AbsListView listView = null;
    private ScrollView scrollView;
    private WebView webView;
    private VerticalPagerView pagerView = null;
    private int touchSlop;
    /**
     * 0 means the pull label is shown, 1 the release label, 2 refreshing; labels change only on a
     * 0/1 switch, so each text is set once per crossing.
     */
    private int refreshState = 0;
    /**
     * True only when a release starts a refresh that was not already running, so onRefresh fires
     * once per refresh.
     */
    private boolean notifyRefresh = false;

    public PullToRefreshRelativeLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        this.pullState = 0;
        this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        refreshThreshold = UiUtils.dipToPx(this.context, 99);
        mHeaderView = new PullHeaderView(context, 1, getResources().getString(R.string.pull_to_refresh_release_down),
                getResources().getString(R.string.pull_to_refresh_pull_label_down),
                getResources().getString(R.string.pull_to_refresh_refreshing_label));
        mHeaderView.setTag(Integer.valueOf(-1));
        // Added as a child so it scrolls with the content.
        addView(mHeaderView);
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setVerticalPagerView(VerticalPagerView pagerView) {
        this.pagerView = pagerView;
    }

    public void setHeaderLabels(String releaseLable, String pullLabel, String refreshingLable) {
        mHeaderView.setLabels(releaseLable, pullLabel, refreshingLable);
    }

    public void setSubLabels(String subLable) {
        mHeaderView.setSubLables(subLable);
    }

    /**
     * 1 selects white text; any other value selects black.
     */
    public void setTextColorType(int colorType) {
        if (colorType == 1) {
            mHeaderView.setTextColor(context.getResources().getColor(R.color.white));
            mHeaderView
                    .setSubTextColor(context.getResources().getColor(R.color.trans_white));
        } else {
            mHeaderView.setTextColor(context.getResources().getColor(R.color.black));
            mHeaderView
                    .setSubTextColor(context.getResources().getColor(R.color.trans_black));
        }
    }

    public void setIsCanPullToRefresh(boolean isCan) {
        canPullToRefresh = isCan;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mMeasuredWidth = getMeasuredWidth();
        mMeasuredHeight = getMeasuredHeight();
        // Places the header in the strip from -refreshThreshold to 0, so it shows only when the
        // layout is scrolled to a negative position.
        if (mHeaderView!=null)
            mHeaderView.layout(0, -refreshThreshold, mMeasuredWidth, 0);
    }

    /**
     * Starts a new gesture: stores the down point, refreshes the edge flags and clears the
     * previous decision.
     */
    private void recordDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        updateScrollState(ev.getY());
        gestureDecided = false;
        isDragging = false;
    }

    /**
     * Decides once per gesture, on the first move beyond the touch slop. It returns true only on
     * that move, for a downward pull at the top or an upward drag at the bottom, and records where
     * the drag starts; a horizontal move past the slop only settles the decision.
     */
    public boolean shouldIntercept(MotionEvent ev) {
        boolean result = false;

        float curX = ev.getX();
        float curY = ev.getY();

        if (!gestureDecided) {
            int distanceX = (int) Math.abs(downX - curX);// x移动距离
            int distanceY = (int) Math.abs(downY - curY);// y移动距离
            boolean notDecided = true;

            if (distanceY > touchSlop) {
                int distance = (int) (downY - curY);

                if (distance < 0) {
                    // 下拉
                    if (atTop)
                        result = true;
                } else if (distance > 0) {
                    // 上拉
                    if (atBottom)
                        result = true;
                }

                if (result) {
                    startScrollY = getNowScrollY();
                    setScrollingCacheEnabled(true);
                    isDragging = true;
                }

                notDecided = false;
            } else if (distanceX > touchSlop) {
                notDecided = false;
            }

            gestureDecided = !notDecided;
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;

        // Touches during a snap animation are left to the children.
        if (scroller.isFinished()) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                result = shouldIntercept(ev);
                break;
            default:
                break;
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // Also run here because a gesture that no child took reaches this handler without
            // passing through interception.
            shouldIntercept(event);
            if (isDragging) {
                int distance = (int) (y - downY);
                int endScrollY = 0;
                // While refreshing, drags run at half speed from the refreshing position.
                if (pullState == -1) {
                    endScrollY = startScrollY - (distance) / 2;
                } else {
                    endScrollY = startScrollY - distance;
                }
                // Above the rest position the content always moves at half the finger's speed;
                // e.g. 240px of pull from 0 gives -120. Past -refreshThreshold the release label
                // shows, and back within it the pull label.
                if (endScrollY < 0) {
                    endScrollY = startScrollY - (distance) / 2;
                    if (endScrollY > -refreshThreshold) {
                        if (mHeaderView != null && refreshState == 1) {
                            mHeaderView.showPullLabel();
                            refreshState = 0;
                        }
                    } else {
                        if (mHeaderView != null && refreshState == 0) {
                            mHeaderView.showReleaseLabel();
                            refreshState = 1;
                        }
                    }
                } else if (endScrollY > 0) {
                    // Upward drags stop at the rest position.
                    endScrollY = 0;
                }
                scrollToPosition(0, endScrollY);
            }
            break;
        case MotionEvent.ACTION_DOWN:
            recordDown(event);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (isDragging) {
                int distance = (int) (y - downY);
                // A pull of over 100px that scrolled past the threshold starts refreshing, and a
                // smaller scroll returns to rest. A push up of over 100px takes -1 to 0, ending a
                // refresh; shorter moves keep the state.
                if (distance > 100) {
                    if (getScrollY() < -refreshThreshold) {
                        notifyRefresh = pullState != -1;
                        pullState = -1;
                        refreshState = 2;
                        mHeaderView.showRefreshing();
                    } else {
                        pullState = 0;
                    }
                } else if (distance < -100) {
                    pullState += 1;
                    if (pullState > 0) {
                        pullState = 0;
                    }
                }
                // Snaps to the chosen state; onRelease is reported whenever the result is rest.
                scrollToState(pullState, true);
                if (refreshListener != null && pullState == 0) {
                    refreshListener.onRelease();
                }
            }
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * Ignored while a snap is running, so collapse() has no effect then. Duration is 300 ms per
     * refreshThreshold of travel, capped at 300 and raised to 100 when under 80; e.g. half the
     * threshold gives 150 ms.
     */
    private void scrollToState(int xScreen, boolean smooth) {
        if (scrolling)
            return;

        int toY = xScreen == -1 ? -refreshThreshold : xScreen == 0 ? 0 : 0;
        int scrollY = getNowScrollY();
        setScrollingCacheEnabled(true);
        int delta = toY - scrollY;
        float duration = (float) Math.abs(delta) / (float) refreshThreshold * 300.0f;
        pullState = xScreen;
        duration = Math.min(duration, 300);
        duration = duration < 80 ? 100 : duration;
        scrolling = true;
        scroller.startScroll(0, scrollY, 0, delta, (int) duration);
        invalidate();
    }

    /**
     * True from a refreshing release until collapse or an upward push returns the layout to rest.
     */
    public boolean isRefreshing() {
        return pullState == -1;
    }

    /**
     * Ends a refresh by snapping back to rest; onScrollFinished then resets the header.
     */
    public void collapse() {
        scrollToState(0, false);
    }

    public int getNowScrollY() {
        return getScrollY();
    }

    // 这个函数在整个平滑滚动的过程中会不断调用，直到返回为false。
    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollToPosition(scroller.getCurrX(), scroller.getCurrY());
            this.postInvalidate();
        } else if (scrolling) {
            onScrollFinished();
        }
    }

    /**
     * Runs once when a snap ends: it resets the header labels unless refreshing, and only now
     * calls onRefresh, once the header has reached its place.
     */
    private void onScrollFinished() {
        scrolling = false;
        if (pullState != -1) {
            if (refreshState != 0) {
                refreshState = 0;
                mHeaderView.reset();
            }
        }
        setScrollingCacheEnabled(false);
        if (refreshListener != null && pullState == -1 && notifyRefresh)
            refreshListener.onRefresh();
        notifyRefresh = false;
    }

    private void scrollToPosition(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * At rest a pull may start only at the content top, checking the pager, list, scroll view and
     * web view in that order, or always when none is set. While refreshing, both flags are true,
     * so any vertical drag is taken.
     */
    private void updateScrollState(float y) {
        if (pullState == 0) {
            if (canPullToRefresh) {
                if (pagerView != null) {
                    atTop = pagerView.isMonthPage();
                } else if (listView != null) {
                    if (listView.getFirstVisiblePosition() == 0) {
                        atTop = true;
                    } else {
                        atTop = false;
                    }
                } else {
                    if (scrollView != null) {
                        if (scrollView.getScrollY() == 0) {
                            atTop = true;
                        } else {
                            atTop = false;
                        }
                    } else {
                        if (webView != null) {
                            if (webView.getScrollY() == 0) {
                                atTop = true;
                            } else {
                                atTop = false;
                            }
                        } else {
                            atTop = true;
                        }
                    }
                }
            } else {
                atTop = false;
            }
            atBottom = false;
        } else {
            atTop = true;
            atBottom = true;
        }

    }

    public void setOnRefreshListener(OnRefreshListener o) {
        refreshListener = o;
    }

    /**
     * Turns drawing caches of visible children on for a drag or snap and off when the snap ends.
     */
    private void setScrollingCacheEnabled(boolean enabled) {
        final int size = getChildCount();
        for (int i = 0; i < size; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.setDrawingCacheEnabled(enabled);
            }
        }
    }

    public interface OnRefreshListener {
        public void onRefresh();

        public void onRelease();
    }
}
