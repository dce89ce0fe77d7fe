/*
 * Picks a view type and layout id for each list position and item.
 */
package cn.ralvitor.ecalendar.view;

public interface ViewTypeSelector<T> {
    public int getViewTypeCount();

    public int getViewType(int position, T item);
    
    public int getLayoutId(int position, T item);
}
