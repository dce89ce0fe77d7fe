/*
 * Backs a ListView with a private copy of a list. Each row is built either through a reusable
 * ViewHolder that convert fills, or through getSpecialView for positions the subclass marks
 * special. Row layouts come from one fixed layout id or, when a ViewTypeSelector is given, from
 * the selector for each position. The selector also supplies the view type count and type, so
 * recycled rows match. replaceItems swaps the data and refreshes the list.
 */
package cn.ralvitor.ecalendar.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter{
    protected Context context;
    protected Activity activity;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected ViewTypeSelector<T> mViewTypeSelector;
    protected int layoutId;
    
    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        
        // Items are copied into a new list, so later changes to the caller's list do not reach the
        // adapter; a null list gives an empty adapter.
        this.items = new ArrayList<T>();
        if (items != null) {
            this.items.addAll(items);
        }
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    /** 
     * <实例化一个适配器>
     * @param items 数据集合
     */
    public BaseListAdapter(Activity activity, Context context, List<T> items, ViewTypeSelector<T> mViewTypeSelector) {
        this.activity = activity;
        this.context = context;
        
        this.items = new ArrayList<T>();
        if (items != null) {
            this.items.addAll(items);
        }
        inflater = LayoutInflater.from(context);
        // With a selector, layoutId stays 0 and every row layout comes from the selector.
        this.mViewTypeSelector = mViewTypeSelector;
    }
    

    /**
     * The argument must be non-null; its contents replace the current items and the list view
     * redraws.
     */
    public void replaceItems(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
    
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemViewType(int position) {
        if (mViewTypeSelector != null) {
            // Positions past the end pass the selector a null item rather than throwing.
            return mViewTypeSelector.getViewType(position,
                    position < items.size() ? items.get(position) : null);
        }
        else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        if (mViewTypeSelector != null) {
            return mViewTypeSelector.getViewTypeCount();
        }
        else {
            return super.getViewTypeCount();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Special rows skip the ViewHolder path; a null activity is only logged, and
        // getSpecialView still runs.
        if(isSpecialItem(position)){
        	try {
				checkActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	view = getSpecialView(position, convertView, parent);
        }else{
	        ViewHolder vh = obtainViewHolder(position, convertView, parent);
	        convert(position, vh, getItem(position));
	        view = vh != null ? vh.getItemView() : null;
        }
        return view;
    }
    
    private void checkActivity() throws Exception{
    	if(activity==null){
    		throw new Exception("请确保mActivity参数不为null");
    	}
    }
    
    public abstract View getSpecialView(int position, View convertView, ViewGroup parent);
    
    public abstract boolean isSpecialItem(int position);

    private ViewHolder obtainViewHolder(int position, View convertView, ViewGroup parent) {
        ViewHolder ret = null;
        if (mViewTypeSelector != null) {
            // The selector picks the layout for this item; ViewHolder.obtain re-inflates when a
            // recycled row was built from a different layout.
            ret = ViewHolder.obtain(context, convertView, parent,
                    mViewTypeSelector.getLayoutId(position, items.get(position)), position);
        }
        else {
            ret = ViewHolder.obtain(context, convertView, parent, layoutId, position);
        }
        return ret;
    }

    public abstract void convert(int position, ViewHolder vh, T t);
}
