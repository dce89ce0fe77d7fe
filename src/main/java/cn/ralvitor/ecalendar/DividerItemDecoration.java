/*
 * Draws a divider strip between the items of a RecyclerView list laid out vertically or
 * horizontally, and reserves room for it. The constructor loads the drawable from a resource id
 * and takes its intrinsic height as the strip's thickness. getItemOffsets adds that thickness
 * after every item. onDraw picks drawVertical or drawHorizontal by the orientation, and each
 * paints one strip per attached child except the child at adapter position 0.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private Paint paint;
    /**
     * Thickness in pixels of each strip and of each item's reserved offset; the constructor
     * replaces it with the drawable's intrinsic height, which is used for both orientations.
     */
    private int dividerSize = 1;

    /**
     * Holds either LinearLayoutManager.HORIZONTAL or VERTICAL, because setOrientation rejects
     * anything else.
     */
    private int orientation;

    public DividerItemDecoration(Context context, int orientation, int divId) {
        setOrientation(orientation);
        this.divider = ContextCompat.getDrawable(context, divId);
        // divId must name a drawable resource, since its size is read straight away.
        dividerSize = divider.getIntrinsicHeight();
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }


    /**
     * Dispatches on orientation; RecyclerView reaches this overload through the three-argument
     * onDraw below, which only defers to the superclass.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
    }


    /**
     * Strips span the list's width inside its left and right padding and start just past each
     * child's bottom margin. Example: a child with bottom 200 and bottomMargin 8, with thickness
     * 2, gets a strip from y 208 to 210.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Only children currently attached are visited, so items scrolled off screen draw nothing.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // no divider for the first item
            if (parent.getChildLayoutPosition(child) == 0) {
                continue;
            }


            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }


    /**
     * Mirrors drawVertical: strips span the height inside the top and bottom padding and start
     * right after each child's right margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // no divider for the first item
            if (parent.getChildLayoutPosition(child) == 0) {
                continue;
            }


            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * The same thickness is reserved for every item, below it in vertical lists and to its right
     * in horizontal ones.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
