/*
 * Wraps one inflated row view, stored as its tag, and caches child views by id so repeated lookups
 * skip findViewById; the setters return the holder for chaining.
 */
package cn.ralvitor.ecalendar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * <ViewHolder通用> 
 * 避免在ListView的getView方法中每次都重新findViewById .
 * 提供一些常用方法.
 */
public class ViewHolder {

    private final SparseArray<View> views;
    private View itemView;
    private int position;
    public int layoutId;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.layoutId = layoutId;
        this.views = new SparseArray<View>();
        itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets obtain recover this holder from a recycled row.
        itemView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent,
            int layoutId, int position) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutId, position);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row inflated from another layout cannot be reused, so a new holder and
            // view are made.
            if (holder.layoutId != layoutId) {
                holder = new ViewHolder(context, parent, layoutId, position);
            }
        }
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // Found views are cached; an id that is not found stores null and is searched again on the
        // next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's expected type must match the actual view, or a
        // ClassCastException follows where it is used.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public ViewHolder setDrawable(int viewId, Drawable right) {
        TextView view = getView(viewId);
        // Places the drawable on the right and clears the other three sides.
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        return this;
    }
}
