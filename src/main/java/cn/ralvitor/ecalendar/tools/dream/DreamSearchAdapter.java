/*
 * Adapter that shows each DreamItem as a one-line row from dream_search_item and hides the title
 * when the name is empty; DreamSecondTabActivity uses it for its list layout. A null list counts
 * as empty.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DreamItem;

import java.util.ArrayList;

public class DreamSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SearchViewHolder holder;
    private ArrayList<DreamItem> items;

    public DreamSearchAdapter(Activity act, ArrayList<DreamItem> items) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows keep their TextView in a holder set as the view's tag, so recycled rows skip
        // findViewById.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.dream_search_item, null);
            holder = new SearchViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        }else{
            holder = (SearchViewHolder) convertView.getTag();
        }

        if(items != null && items.size() != 0){
            DreamItem item = items.get(position);
            if(TextUtils.isEmpty(item.name)){
                holder.titleView.setVisibility(View.GONE);
            }else{
                // Visibility has to be reset because rows are recycled: a row hidden for an empty
                // name and then reused for a named item would otherwise stay GONE.
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(item.name);
            }
        }
        return convertView;
    }

    class SearchViewHolder{
        TextView titleView;
    }
}
