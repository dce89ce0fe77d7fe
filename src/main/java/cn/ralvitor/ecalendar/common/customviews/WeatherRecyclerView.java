/*
 * Horizontal list that keeps its gestures from the parent by default. It hands a gesture back when
 * the move is mostly vertical, or when the list already shows its first or last item at the edge
 * the finger moves toward. When a swipe the list kept ends, it sends a "scr-swipe" event carrying
 * the direction, path and components, but only if a path was set through setPeacockArgs.
 */
package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.psea.sdk.PeacockManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRecyclerView extends RecyclerView {


    private float downX, downY;
    private int leftPadding = 0;
    private int rightPadding = 0;
    /**
     * 滑动方向 0：无，1：左，2：右
     */
    private int swipeDirection = 0;
    /**
     * Set by setPeacockArgs; an empty path turns swipe reporting off.
     */
    private String peacockPath = "", peacockComponents = "";
    private int touchSlop;

    public WeatherRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public WeatherRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    }

    public WeatherRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Requested before every event, so a release made in onTouchEvent lasts only until the
        // next event reaches this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Paddings are taken at the down so the edge checks compare the children with the
            // padded bounds.
            leftPadding = getPaddingLeft();
            rightPadding = getPaddingRight();
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            boolean isDisallow = true;
            // 纵向滑动超过阈值且横向未超过时，交给父控件处理
            float disX = ev.getX() - downX;
            if (Math.abs(ev.getY() - downY) > touchSlop && Math.abs(disX) < touchSlop) {
                isDisallow = false;
                getParent().requestDisallowInterceptTouchEvent(isDisallow);

            }

            // Edge checks use the first and last attached children. At the start edge the first
            // must be adapter item 0; at the end edge the last must be the final item.
            if (getChildCount() > 0) {
                int left = getChildAt(0).getLeft();
                int right = getChildAt(getChildCount() - 1).getRight();

                // 到左边且向右滑时
                if (leftPadding == left && ev.getX() > downX) {
                    // The first child is at its left edge, and getChildAdapterPosition() returns 0
                    // for it, so the list cannot scroll further right.
                    if (getChildAdapterPosition(getChildAt(0)) == 0) {
                        isDisallow = false;
                        getParent().requestDisallowInterceptTouchEvent(isDisallow);
                    }
                }
                // 到右边时
                if (rightPadding == getWidth() - right && ev.getX() < downX) {
                    // E.g. width 1080 and right padding 20 need the last child's right edge at
                    // 1060.
                    if (getChildAdapterPosition(getChildAt(getChildCount() - 1)) == getAdapter().getItemCount() - 1) {
                        isDisallow = false;
                        getParent().requestDisallowInterceptTouchEvent(isDisallow);
                    }
                }
            }


            // Direction is recorded only on moves the list keeps; a move that hands over leaves
            // any earlier direction as it was.
            if (isDisallow) {
                // 右滑
                if (disX > 0) {
                    swipeDirection = 2;
                    // 左滑
                } else if (disX < 0) {
                    swipeDirection = 1;
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // At release or cancel, a recorded direction is reported once with the path, orient 1
            // for left or 2 for right, and the components.
            if (swipeDirection != 0) {
                if (!TextUtils.isEmpty(peacockPath)) {
                    JSONObject argObject = new JSONObject();
                    try {
                        argObject.put("path", peacockPath);
                        // 左滑
                        if (swipeDirection == 1) {
                            argObject.put("orient", "1");
                            // 右滑
                        } else {
                            argObject.put("orient", "2");
                        }
                        argObject.put("components", peacockComponents);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UiUtils.log("peacock---->args:" + argObject);
                    PeacockManager.getInstance(ApplicationManager.appContext, DisplayConstants.EXIT_PAGE_DIR).onEvent(ApplicationManager.appContext,
                            "scr-swipe", argObject);
                }
            }
            // Cleared at the end of every gesture, whether or not it was reported.
            swipeDirection = 0;
        }
        return super.onTouchEvent(ev);
    }

    public void setPeacockArgs(String pePath, String comp) {
        peacockPath = pePath;
        peacockComponents = comp;
    }
}
