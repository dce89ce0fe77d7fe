/*
 * Feeds a ListView from a private copy of CalendarEvent items. Each item's itemType is used as its
 * view type. Row creation goes to one lazily created RecordViewFactory, which also receives the
 * adapter, the inherited editMode and the position. replaceItems swaps the contents and refreshes
 * the list.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.EditableBaseAdapter;
import cn.ralvitor.ecalendar.tools.record.adapter.RecordViewFactory;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends EditableBaseAdapter {
    private Activity activity;
    /**
     * A fresh list owned by the adapter. The constructor and replaceItems copy into it rather than
     * keeping the caller's list, and a null constructor argument leaves it empty.
     */
    public ArrayList<CalendarEvent> items = new ArrayList<>();
    private ListView listView;
    private RecordViewFactory viewFactory;

    public EventListAdapter(ListView listView, List<CalendarEvent> items, Activity activity) {
        this.activity = activity;
        if (items != null) {
            this.items.addAll(items);
        }
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null || items.size() < 1 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every itemType returned by getItemViewType to fall in 0 to 13 for this
        // count.
        return 14;
    }

    @Override
    public int getItemViewType(int position) {
        return items == null || items.size() < 1 ? -1 : items.get(position).itemType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The factory is built on the first row request and then reused for every later row.
        if (viewFactory == null) {
            viewFactory = new RecordViewFactory();
        }
        return viewFactory.getView(listView, activity, type, items.get(position), this, convertView, editMode, position);
    }

    public void replaceItems(ArrayList<CalendarEvent> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
