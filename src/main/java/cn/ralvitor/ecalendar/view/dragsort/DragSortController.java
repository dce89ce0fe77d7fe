package cn.ralvitor.ecalendar.view.dragsort;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 拖动排序列表的控制器：按拖动开始方式（按下、拖动、长按）在拖动手柄上开始拖动，浮动图用列表行的截图
 */
public class DragSortController extends DefaultFloatViewManager implements View.OnTouchListener {

    /** 在手柄上按下即开始拖动 */
    public static final int ON_DOWN = 0;
    /** 在手柄上按下后移动开始拖动 */
    public static final int ON_DRAG = 1;
    /** 长按开始拖动 */
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView listView;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private int dragInitMode = ON_DOWN;
    private int dragHandleId = 0;
    private boolean sortEnabled = true;
    private boolean removeEnabled = false;
    private int hitPosition = -1;
    private int downY, downX;

    public DragSortController(DragSortListView listView) {
        super(listView);
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (dragInitMode == ON_LONG_PRESS) {
                    int position = itemPosition(e, false);
                    if (position >= 0) {
                        startDrag(position, (int) e.getY());
                    }
                }
            }
        });
    }

    /**
     * @param mode ON_DOWN、ON_DRAG 或 ON_LONG_PRESS
     */
    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    /**
     * @param id 行中拖动手柄的id，按下和拖动方式只在它上面开始
     */
    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    /**
     * @param count 前面不能拖动的行数
     */
    public void setFixedItemCount(int count) {
        listView.setFixedItemCount(count);
    }

    private boolean canDrag() {
        return sortEnabled || removeEnabled;
    }

    private void startDrag(int position, int y) {
        if (canDrag()) {
            listView.startDrag(position, y);
        }
    }

    /**
     * @param onHandle 是否要求点在拖动手柄上
     * @return 行（不含列表头），没有时为-1
     */
    private int itemPosition(MotionEvent e, boolean onHandle) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        int index = listView.pointToPosition(x, y);
        if (index == DragSortListView.INVALID_POSITION) {
            return -1;
        }
        int position = index - listView.getHeaderViewsCount();
        int count = listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        if (position < 0 || position >= count) {
            return -1;
        }
        if (onHandle && dragHandleId != 0) {
            View row = listView.getChildAt(index - listView.getFirstVisiblePosition());
            View handle = row != null ? row.findViewById(dragHandleId) : null;
            if (handle == null || handle.getVisibility() != View.VISIBLE) {
                return -1;
            }
            int[] rowLoc = new int[2];
            int[] handleLoc = new int[2];
            row.getLocationOnScreen(rowLoc);
            handle.getLocationOnScreen(handleLoc);
            int hx = x - row.getLeft() - (handleLoc[0] - rowLoc[0]);
            int hy = y - row.getTop() - (handleLoc[1] - rowLoc[1]);
            if (hx < 0 || hy < 0 || hx >= handle.getWidth() || hy >= handle.getHeight()) {
                return -1;
            }
        }
        return position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled() || listView.isDragging()) {
            return false;
        }
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                hitPosition = dragInitMode == ON_LONG_PRESS ? -1 : itemPosition(ev, true);
                if (dragInitMode == ON_DOWN && hitPosition >= 0) {
                    startDrag(hitPosition, downY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragInitMode == ON_DRAG && hitPosition >= 0
                        && Math.abs(ev.getY() - downY) + Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(hitPosition, downY);
                    hitPosition = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hitPosition = -1;
                break;
        }
        return false;
    }
}
