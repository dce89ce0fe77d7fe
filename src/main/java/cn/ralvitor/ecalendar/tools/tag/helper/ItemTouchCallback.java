package cn.ralvitor.ecalendar.tools.tag.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class ItemTouchCallback extends android.support.v7.widget.a.a_2.a_3 {
    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.u viewHolder) {
        int dragFlags;
        final RecyclerView.h layoutmanager = recyclerView.getLayoutManager();
        // Both grid and staggered grid managers get four-way drag; every other layout manager gets
        // vertical drag only.
        if (layoutmanager instanceof GridLayoutManager || layoutmanager instanceof StaggeredGridLayoutManager) {
            //网格布局(上下左右拖动)
            dragFlags = 15;
        } else {
            //线性布局(上下拖动)
            dragFlags = 3;
        }
        // Swipe is disabled, so the swipe callback further down never has work to do.
        int swipeFLags = 0;
        return android.support.v7.widget.a.a_2.a_3.b(dragFlags, swipeFLags);
    }

    /**
     * 拖动后调用
     */
    @Override
    public boolean b(RecyclerView recyclerView,
                          RecyclerView.u source,
                          RecyclerView.u target) {
        // Items of different view types never swap; returning false refuses the move.
        if (source.h() != target.h()) {
            return false;
        }

        //回调adapter中的onItemMove方法
        if (recyclerView.getAdapter() instanceof ItemMoveListener) {
            ((ItemMoveListener) recyclerView.getAdapter()).onItemMove(source.e(), target.e());
        }
        return true;
    }

    @Override
    public void a(RecyclerView.u viewHolder, int direction) {

    }

    /**
     * 拖动状态改变时回调
     */
    @Override
    public void b(RecyclerView.u viewHolder, int actionState) {
        //不为空闲状态
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                //使用者实现ItemTouchViewHolder
                ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.b(viewHolder, actionState);
    }

    /**
     * 松手后调用
     */
    @Override
    public void c(RecyclerView recyclerView, RecyclerView.u viewHolder) {
        // Pairs with onItemSelected so the holder can undo whatever it changed when the drag
        // began.
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
        super.c(recyclerView, viewHolder);
    }
}
