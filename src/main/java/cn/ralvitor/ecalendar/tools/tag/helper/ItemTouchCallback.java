/*
 * Drag-only ItemTouchHelper callback. It turns off long-press dragging and swiping, so a drag
 * starts only when code calls ItemTouchHelper.startDrag. Each move between items of the same view
 * type is forwarded to the adapter if the adapter implements ItemMoveListener. View holders that
 * implement ItemTouchViewHolder are told when they are picked up and when they are released.
 */
package cn.ralvitor.ecalendar.tools.tag.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, the owning screen must start drags itself, for example from a
        // handle's touch listener.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        final RecyclerView.LayoutManager layoutmanager = recyclerView.getLayoutManager();
        // ItemTouchHelper direction bits are UP=1, DOWN=2, LEFT=4, RIGHT=8. So 15 allows all four
        // directions in grids, and 3 allows only up and down in linear lists.
        if (layoutmanager instanceof GridLayoutManager || layoutmanager instanceof StaggeredGridLayoutManager) {
            //网格布局(上下左右拖动)
            dragFlags = 15;
        } else {
            //线性布局(上下拖动)
            dragFlags = 3;
        }
        int swipeFLags = 0;
        return makeMovementFlags(dragFlags, swipeFLags);
    }

    /**
     * 拖动后调用
     */
    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Refusing a move across view types keeps items from being dropped into another section.
        // Returning false leaves the dragged item where it is.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        //回调adapter中的onItemMove方法
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // True is returned even when the adapter is not an ItemMoveListener. The helper then
        // treats the move as done although no data changed.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /**
     * 拖动状态改变时回调
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //不为空闲状态
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                //使用者实现ItemTouchViewHolder
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        // The super call keeps ItemTouchHelper's default handling after the holder has been
        // notified.
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 松手后调用
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
        // The holder's onItemClear runs before the default clear, which resets the view's drag
        // translation and elevation.
        super.clearView(recyclerView, viewHolder);
    }
}
