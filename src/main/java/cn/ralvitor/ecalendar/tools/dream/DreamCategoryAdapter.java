/*
 * Adapter that shows each DreamItem as one cell holding only its name, inflated from
 * dream_category_item; DreamSecondTabActivity uses it for its grid layout. A null list counts as
 * empty.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DreamItem;

import java.util.ArrayList;

public class DreamCategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Working slot rather than per-row state: each getView call reassigns it to the holder of the
     * row being bound.
     */
    private CategoryViewHolder holder;
    private ArrayList<DreamItem> items;

    public DreamCategoryAdapter(Activity act, ArrayList<DreamItem> items) {
        inflater = LayoutInflater.from(act);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position); 
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New cells keep their TextView in a holder stored as the view's tag, so recycled cells
        // skip findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.dream_category_item, null);
            holder = new CategoryViewHolder();
            holder.categoryText = (TextView) convertView.findViewById(R.id.tv_category);
            convertView.setTag(holder);
        }else{
            holder = (CategoryViewHolder) convertView.getTag();
        }

        if(items != null && items.size() != 0){
            holder.categoryText.setText(items.get(position).name);
        }
        return convertView;
    }
    
    
    class CategoryViewHolder{
        TextView categoryText;
    }

}
