/*
 * A ListView that lets the user drag a card row as a floating bitmap copy and reports moves to a
 * DragListener. onInterceptTouchEvent records each down point. A later setIsLongClick(true) runs
 * beginDrag, which checks the row's CardBean and the touch point, opens the overlay window through
 * showDragImage, fades the row and sets isDragging. While dragging, onTouchEvent moves the
 * overlay, scrolls near the screen edges, calls onDragMove over each eligible row and onDragEnd on
 * release. dragPosition carries the current row between these steps and is read through
 * getDropPosition.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CardBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

import com.nineoldandroids.animation.ObjectAnimator;

public class DragListView extends ListView {
    private WindowManager windowManager;

    private ImageView dragImageView;
    /**
     * Adapter position of the dragged row, -1 when none; it follows each accepted target in
     * onTouchEvent.
     */
    private int dragPosition = -1;
    private int downX;
    /**
     * View-local y of the down point; during a drag it is replaced by each move's y, so it holds
     * the previous pointer y.
     */
    private int downY;
    private int rawDownY;

    private DragListener dropListener;
    private boolean isDragging = false;
    private boolean isLongClick = false;
    private int itemHeight;
    /**
     * Distance from screen top to list top, used to turn the overlay's screen y back into list
     * coordinates.
     */
    private int pointerOffset;
    private Vibrator vibrator;
    private boolean scrollUp;
    private int scrollZone;

    /**
     * Overlay window layout; its y is in screen coordinates and changes on every move.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * onDragMove gets the old and new positions each time the dragged row passes over an eligible
     * row; onDragEnd is called when the gesture is released or cancelled.
     */
    public interface DragListener {
        void onDragMove(boolean scrollUp, int fromPosition, int toPosition);

        void onDragEnd();
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture starts not dragging, and the down point is kept for beginDrag, which
        // runs later from the long click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isDragging = false;
            scrollUp = false;
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            rawDownY = (int) ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        // While dragging, every event is consumed here and the ListView's own touch handling is
        // skipped.
        if (isDragging) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dropListener != null) {
                        dropListener.onDragEnd();
                    }
                    // Removing the overlay window ends the floating copy.
                    if (dragImageView != null) {
                        windowManager.removeView(dragImageView);
                        dragImageView = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveY = (int) ev.getY();
                    // dy is the step since the previous event; the overlay moves by 80% of it,
                    // e.g. dy 10 moves it 8 px.
                    int dy = (int) (ev.getY() - downY);
                    windowParams.y = (int) (windowParams.y + dy * 0.8);
                    if (dragImageView != null) {
                        windowManager.updateViewLayout(dragImageView, windowParams);
                    }
                    downY = moveY;
                    int moveX = windowParams.x;
                    // Samples the middle of the dragged row in list coordinates, e.g. overlay y
                    // 500, offset 200 and row height 100 give 350.
                    int moveY2 = windowParams.y - pointerOffset + itemHeight / 2;
                    int toPosition = pointToPosition(moveX, moveY2);
                    //过度滑动
                    if (dy > 0) {
                        // Within two row heights of the bottom (or, below, of the status bar at
                        // the top), the list scrolls half a row in the move's direction.
                        if (windowParams.y > AppPaths.screenHeight - itemHeight * 2) {
                            smoothScrollBy(itemHeight / 2, 10);
                        }
                        scrollUp = false;
                    } else {
                        if (windowParams.y < UiUtils.getStatusBarHeight(getContext()) + itemHeight * 2) {
                            smoothScrollBy(-itemHeight / 2, 10);
                        }
                        scrollUp = true;
                    }
                    UiUtils.log("DragListView toPosition:" + toPosition);
                    UiUtils.log("DragListView dragPosition:" + dragPosition);
                    // A move is reported only over a different row that passes the same CardBean
                    // test as beginDrag; dragPosition then follows the target so the next report
                    // starts there.
                    if (dropListener != null && toPosition != -1 && dragPosition != toPosition) {
                        // getChildAt takes an index relative to the first visible row, not an
                        // adapter position.
                        View childAt = getChildAt(toPosition - getFirstVisiblePosition());
                        View viewById = childAt.findViewById(R.id.tv_name);
                        if (viewById != null) {
                            CardBean cardBean = (CardBean) viewById.getTag();
                            if (cardBean.type != -1 && cardBean.type != -2 && cardBean.dragState == 1 && viewById.getVisibility() == View
                                .VISIBLE) {
                                dropListener.onDragMove(scrollUp, dragPosition, toPosition);
                                dragPosition = toPosition;
                            }
                        }
                    }
                    break;
            }
        } else {
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    public int getDropPosition() {
        // Returns the last accepted target, or -1 after resetDragPosition.
        return dragPosition;
    }

    public void resetDragPosition() {
        dragPosition = -1;
    }

    private void showDragImage(Bitmap bm, int y) {
        // The overlay is a non-focusable translucent window pinned to x 0 at the given screen y.
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = y;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        iv.setBackgroundColor(getResources().getColor(R.color.color_dedede));
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        // Any earlier overlay is removed first, so at most one is on screen.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    public void setDropListener(DragListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setIsLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
        // Meant to follow a long click on a down point already recorded by onInterceptTouchEvent.
        if (isLongClick) {
            beginDrag();
        }
    }

    private void beginDrag() {
        dragPosition = pointToPosition(downX, downY);
        // INVALID_POSITION means the down point was not on any row.
        if (dragPosition == AdapterView.INVALID_POSITION) {
            return;
        }
        View itemView = getChildAt(dragPosition - getFirstVisiblePosition());
        View childAt = itemView.findViewById(R.id.tv_name);
        if (childAt != null) {
            CardBean cardBean = (CardBean) childAt.getTag();
            if (cardBean.type != -1 && cardBean.type != -2 && cardBean.dragState == 1 && isLongClick && childAt.getVisibility() == View
                .VISIBLE) {
                int itemtop = itemView.getTop() + childAt.getTop();
                int itembottom = itemtop + childAt.getHeight();
                int itemleft = itemView.getLeft() + childAt.getLeft();
                int itemright = itemleft + childAt.getWidth();
                // The drag starts only if the down point lies strictly inside the tv_name view,
                // whose bounds are moved into list coordinates by adding the row's offsets.
                if (downX > itemleft && downX < itemright && downY > itemtop && downY < itembottom) {
                    itemHeight = itemView.getHeight();
                    scrollZone = itemHeight * 2;
                    itemView.setDrawingCacheEnabled(true);
                    Bitmap drawingCache = itemView.getDrawingCache();
                    // A copy is taken so the bitmap outlives the drawing cache recycled below.
                    Bitmap bm = Bitmap.createBitmap(drawingCache);
                    pointerOffset = rawDownY - downY;
                    // Adding the list's screen offset to the row top places the overlay exactly
                    // over the row.
                    showDragImage(bm, pointerOffset + itemView.getTop());
                    drawingCache.recycle();
                    itemView.setDrawingCacheEnabled(false);

                    // The row fades out in 50 ms so only the overlay seems to move; a 50 ms
                    // vibration marks the start.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(itemView, "alpha", 1.0f, 0.0f);
                    anim.setDuration(50);
                    anim.start();
                    isDragging = true;
                    if (vibrator == null) {
                        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    vibrator.vibrate(50);
                }
            }
        }
    }
}
