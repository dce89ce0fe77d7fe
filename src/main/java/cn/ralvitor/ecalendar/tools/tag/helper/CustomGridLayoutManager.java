/*
 * Grid layout manager for the tag screens. Its constructors pass their arguments straight to
 * GridLayoutManager, so span count, orientation and XML attributes behave as in the base class.
 * The one change is to the layout pass.
 */
package cn.ralvitor.ecalendar.tools.tag.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomGridLayoutManager extends GridLayoutManager {
    /** GridLayoutManager,布局子 view 时抛出的异常只打印,不向外抛出
     */
        public CustomGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Only Exception is caught, so an Error thrown during layout still propagates. When a
            // layout pass fails, the children may be left as far as the base class got before the
            // throw.
            try{
                super.onLayoutChildren(recycler, state);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
