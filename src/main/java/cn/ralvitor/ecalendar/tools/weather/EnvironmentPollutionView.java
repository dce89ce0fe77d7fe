/*
 * Shows six pollutant readings in a two-column grid. initViews attaches an empty PollutionAdapter
 * and loads two resource arrays, keys and names. setData builds six PollutionItems from the values
 * in the fixed order pm25, pm10, o3, so2, no2 and co, pairing value i with keys[i] and names[i].
 * Both arrays must therefore list pollutants in that order and hold at least six entries. Null
 * data leaves the grid as it was.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.AirQuality;

import java.util.ArrayList;

public class EnvironmentPollutionView {

    private Context context;
    private RecyclerView recyclerView;
    private PollutionAdapter adapter;
    /**
     * These initial arrays are replaced in initViews by the resource arrays.
     */
    private String[] keys = new String[6];
    private String[] names = new String[6];

    private View rootView;

    public EnvironmentPollutionView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_environment_pollution, null);
        initViews(rootView);
    }

    private void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_pollution);
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);
        // The adapter is attached while it has no items, and getItemCount returns 0 until setData
        // runs.
        adapter = new PollutionAdapter();
        recyclerView.setAdapter(adapter);
        keys = context.getResources().getStringArray(R.array.pollution_tyle);
        names = context.getResources().getStringArray(R.array.pollution_type_zh);
    }

    public void setData(AirQuality data) {
        if (data != null) {
            String[] values = {data.pm25, data.pm10, data.o3, data.so2, data.no2, data.co};
            ArrayList<PollutionItem> items = new ArrayList<>();
            // Always exactly six items. Missing values become "--", so every grid cell shows
            // something.
            for (int i = 0; i < 6; i++) {
                PollutionItem item = new PollutionItem();
                if (TextUtils.isEmpty(values[i])) {
                    values[i] = "--";
                }
                item.value = values[i];
                item.key = keys[i];
                item.name = names[i];
                items.add(item);
            }
            // setItems also calls notifyDataSetChanged, so no extra refresh is needed here.
            adapter.setItems(items);
        }
    }

    public View getRoot() {
        return rootView;
    }

    public class PollutionItem {
        public String key = "";
        public String name = "";
        public String value = "";
    }

    public class PollutionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<PollutionItem> items;

        public void setItems(ArrayList<PollutionItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item root's layout params are not applied by the
            // grid.
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_environment_pollution_item, null);
            return new PollutionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // nameView shows the key string and zhNameView shows the name string, each taken from
            // the resource array at the same index.
            PollutionItem data = items.get(position);
            ((PollutionViewHolder) holder).valueView.setText(data.value);
            ((PollutionViewHolder) holder).nameView.setText(data.key);
            ((PollutionViewHolder) holder).zhNameView.setText(data.name);
        }

        @Override
        public int getItemCount() {
            // the adapter is attached before any data is set
            return items == null ? 0 : items.size();
        }

        public class PollutionViewHolder extends RecyclerView.ViewHolder {
            public TextView valueView, nameView, zhNameView;

            public PollutionViewHolder(View itemView) {
                super(itemView);
                valueView = (TextView)itemView.findViewById(R.id.tv_pollution_value);
                nameView = (TextView)itemView.findViewById(R.id.tv_pollution);
                zhNameView = (TextView)itemView.findViewById(R.id.tv_pollution_zh);
            }
        }


    }
}
