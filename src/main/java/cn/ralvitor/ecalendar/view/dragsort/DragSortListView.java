package cn.ralvitor.ecalendar.view.dragsort;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.ralvitor.calendar.play.ResourceIds;

/**
 * 可拖动排序的列表：控制器(DragSortController)开始拖动后，被拖的一行以浮动图跟着手指移动，
 * 经过的位置通知DropListener.drag，松手时通知DropListener.drop(原位置, 新位置)，由调用方调整数据。
 * 位置都不含列表头。
 */
public class DragSortListView extends ListView {

    /**
     * 生成和销毁浮动图
     */
    public interface FloatViewManager {
        /**
         * @param position 被拖的行（不含列表头）
         * @return 浮动图，null时不拖动
         */
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point position, Point touch);

        void onDestroyFloatView(View floatView);

        /**
         * @return 浮动图的透明度(0~255)，0为不透明
         */
        int getFloatAlpha();
    }

    /**
     * 拖动和放下的监听
     */
    public interface DropListener {
        /**
         * 拖到了新位置（尚未放下）
         */
        void drag(int from, int to);

        /**
         * 放下
         */
        void drop(int from, int to);
    }

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private boolean dragEnabled = true;
    private int fixedItemCount = 0;

    private View floatView;
    private int dragFrom = -1;
    private int dragTo = -1;
    private int touchOffsetY;
    private int floatY;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.DragSortListView);
            dragEnabled = a.getBoolean(ResourceIds.Styleable.DragSortListView_drag_enabled, true);
            a.recycle();
        }
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * 前面这么多行不能拖动，也不能被放到它们之间
     */
    void setFixedItemCount(int count) {
        fixedItemCount = Math.max(0, count);
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * 开始拖动
     *
     * @param position 行（不含列表头）
     * @param touchY 手指在列表中的y
     * @return 是否开始了
     */
    public boolean startDrag(int position, int touchY) {
        if (!dragEnabled || floatViewManager == null || floatView != null || position < fixedItemCount
                || getAdapter() == null || position >= getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return false;
        }
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View created = floatViewManager.onCreateFloatView(position);
        if (created == null) {
            return false;
        }
        int width = row.getWidth();
        int height = row.getHeight();
        created.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        created.layout(0, 0, width, height);
        int alpha = floatViewManager.getFloatAlpha();
        created.setAlpha((255 - alpha) / 255f);
        floatView = created;
        dragFrom = position;
        dragTo = position;
        touchOffsetY = touchY - row.getTop();
        floatY = row.getTop();
        row.setVisibility(INVISIBLE);
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    private void cancelDrag() {
        if (floatView != null) {
            showAllRows();
            floatViewManager.onDestroyFloatView(floatView);
            floatView = null;
            dragFrom = dragTo = -1;
            invalidate();
        }
    }

    private void showAllRows() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }

    private void updateRowVisibility() {
        int dragged = dragFrom + getHeaderViewsCount() - getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == dragged ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (floatView != null) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                floatY = y - touchOffsetY;
                floatPoint.set(0, floatY);
                touchPoint.set((int) ev.getX(), y);
                floatViewManager.onDragFloatView(floatView, floatPoint, touchPoint);
                int target = targetPosition(y);
                if (target != dragTo) {
                    dragTo = target;
                    if (dropListener != null) {
                        dropListener.drag(dragFrom, dragTo);
                    }
                }
                scrollIfNeeded(y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                int from = dragFrom;
                int to = dragTo;
                cancelDrag();
                if (dropListener != null && from >= 0) {
                    dropListener.drop(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    /**
     * 手指所在的行，限制在可拖动的范围内
     */
    private int targetPosition(int y) {
        int index = pointToPosition(getWidth() / 2, y);
        int count = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
        int position;
        if (index == INVALID_POSITION) {
            View first = getChildAt(0);
            position = first != null && y < first.getTop() ? getFirstVisiblePosition() - getHeaderViewsCount() : dragTo;
        } else {
            position = index - getHeaderViewsCount();
        }
        return Math.max(fixedItemCount, Math.min(count - 1, position));
    }

    private void scrollIfNeeded(int y) {
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(-edge / 4, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 4, 50);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (floatView != null) {
            updateRowVisibility();
        }
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatY);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
