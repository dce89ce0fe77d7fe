/*
 * Adapter that shows trade records as rows with description, local date and time, a signed copper
 * amount and a status icon. setItems only stores the list reference and does not call
 * notifyDataSetChanged, so the caller has to trigger the refresh. getView inflates a row once,
 * keeps its child views in a ViewHolder stored as the view tag, and rebinds every field on reuse.
 */
package cn.ralvitor.ecalendar.tools.copper.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.copper.model.TradeRecord;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class TradeAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * A single holder field is reassigned on every getView call and only refers to the row
     * currently being bound.
     */
    ViewHolder holder;
    private ArrayList<TradeRecord> items;

    public TradeAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(ArrayList<TradeRecord> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any position before setItems
        // is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.tb_detail_item, null);
            holder = new ViewHolder();
            holder.descView = (TextView) view.findViewById(R.id.tv_desc);
            holder.dateView = (TextView) view.findViewById(R.id.tv_date);
            holder.tbDescView = (TextView) view.findViewById(R.id.tv_tb_desc);
            holder.statusView = (ImageView) view.findViewById(R.id.image_status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TradeRecord item = items.get(i);
        Calendar c = Calendar.getInstance();
        // time is treated as epoch milliseconds and read in the device's default time zone; the
        // month is zero-based, hence the +1.
        c.setTimeInMillis(item.time);
        holder.dateView.setText(NotebookTextUtil.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), true, false) + " " + UiUtils.formatTime(c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE)));
        holder.descView.setText(item.body);
        // Both views are made visible on every bind because recycled rows could carry any earlier
        // state.
        holder.tbDescView.setVisibility(View.VISIBLE);
        holder.statusView.setVisibility(View.VISIBLE);
        // For example, amount 30 with increase false shows "-30" followed by the copper string in
        // red with the red icon; with increase true it shows "+30" in the blue-green color with
        // the blue icon.
        if (!item.increase) {
            holder.tbDescView.setText("-" + item.amount + activity.getResources().getString(R.string.copper));
            holder.tbDescView.setTextColor(activity.getResources().getColor(R.color.color_e54f51));
            holder.statusView.setImageResource(R.drawable.copper_red);
        } else {
            holder.tbDescView.setText("+" + item.amount + activity.getResources().getString(R.string.copper));
            holder.tbDescView.setTextColor(activity.getResources().getColor(R.color.color_1ba3b3));
            holder.statusView.setImageResource(R.drawable.copper_blue);
        }
        return view;
    }

    class ViewHolder {
        TextView descView, dateView, tbDescView;
        ImageView statusView;
    }
}
