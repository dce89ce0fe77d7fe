/*
 * Shows hourly AQI as a horizontal strip of bars. setData keeps only entries whose airQuality has
 * a non-empty aqi, copies their aqi and time into HourData items, and records the largest AQI. It
 * then passes both to HourAdapter. Each bar's height is scaled against that maximum, so the
 * highest hour reaches 80dp, and its color is picked by AQI level. The adapter is created on the
 * first usable data set and reused afterwards. The class itself is not a View; callers attach
 * getRoot().
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.CurrentWeather;
import cn.ralvitor.ecalendar.common.customviews.WeatherRecyclerView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class EnvironmentHourView {

    private Context context;
    private WeatherRecyclerView recyclerView;
    private LinearLayout contentLayout;
    /**
     * Null until setData first finds at least one hour with an AQI; later calls reuse it.
     */
    private HourAdapter adapter;
    /**
     * Holds the last non-empty list passed to setData.
     */
    private ArrayList<CurrentWeather> hours;

    private View rootView;

    public EnvironmentHourView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_environment_hour, null);
        initViews(rootView);
    }

    private void initViews(View v) {
        recyclerView = (WeatherRecyclerView) v.findViewById(R.id.lv_hour_environment);
        recyclerView.setPeacockArgs("cn.ralvitor.ecalendar.tools.weather.EnvironmentHourView",
                "air_hour");
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Horizontal and not reversed, so the first hour in the data appears at the left.
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        contentLayout = (LinearLayout) v.findViewById(R.id.ll_content);
    }

    public void setData(ArrayList<CurrentWeather> data) {
        // Null and empty lists both hide the section.
        if (data == null) {
            contentLayout.setVisibility(View.GONE);
        } else if (data.size() <= 0) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            hours = data;
            //避免data中的数据全是null
            boolean showHour = false;
            // This first pass only decides visibility: one entry with an AQI is enough to show the
            // section. Every element must be non-null, because each one is dereferenced.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).airQuality != null && !TextUtils.isEmpty(data.get(i).airQuality.aqi)) {
                    showHour = true;
                }
            }
            if (!showHour) {
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                ArrayList<HourData> arrayList = new ArrayList<HourData>();
                // Starts at 0 and ends as the largest AQI kept; for example, hours of 35, 80 and
                // 120 give 120.
                int maxAQi = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).airQuality != null && !TextUtils.isEmpty(data.get(i).airQuality.aqi)) {
                        HourData item = new HourData();
                        item.aqi = data.get(i).airQuality.aqi;
                        item.time = data.get(i).airQuality.time;
                        arrayList.add(item);
                        if (maxAQi < (Integer.valueOf(item.aqi))) {
                            maxAQi = (Integer.valueOf(item.aqi));
                        }
                    }
                }
                if (arrayList.size() > 0) {
                    // The first time, the adapter is created and attached with its data already
                    // set. Later calls swap the list and must call notifyDataSetChanged, because
                    // HourAdapter.setData does not notify on its own.
                    if (adapter == null) {
                        adapter = new HourAdapter(context);
                        adapter.setData(arrayList, maxAQi);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setData(arrayList, maxAQi);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    public View getRoot() {
        return rootView;
    }


    /**
     * Uses a single view type. hourList must be set before the RecyclerView asks for the item
     * count; the outer setData ensures this by calling setData before setAdapter.
     */
    public class HourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<HourData> hourList;
        private int maxAqi;

        public HourAdapter(Context context) {
            this.context = context;
        }

        public void setData(ArrayList<HourData> hourList, int maxAQi) {
            this.hourList = hourList;
            // maxAqi is the scale for every bar, so it must come from the same list as hourList.
            this.maxAqi = maxAQi;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createHourViewHolder(parent, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHourViewHolder((HourViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return hourList.size();
        }

        public HourViewHolder createHourViewHolder(ViewGroup parent, int viewType) {
            HourViewHolder viewHolder;
            // The minimum width is one eighth of the screen width, so about eight hours fit across
            // the screen; for example, 1080px gives 135px items.
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_environment_hour, null);
            itemView.setMinimumWidth(getItemWidth());
            viewHolder = new HourViewHolder(itemView);

            return viewHolder;
        }

        public void bindHourViewHolder(HourViewHolder holder, int position) {
            holder.bind(hourList.get(position), maxAqi);
        }


        public class HourViewHolder extends RecyclerView.ViewHolder {
            TextView aqiView;
            TextView timeView;
            View barView;

            public HourViewHolder(View itemView) {
                super(itemView);
                aqiView = (TextView) itemView.findViewById(R.id.tv_aqi);
                timeView = (TextView) itemView.findViewById(R.id.tv_time);
                barView = itemView.findViewById(R.id.view_bar);
            }

            public void bind(HourData item, int maxAQi) {
                if (!TextUtils.isEmpty(item.aqi)) {
                    // Guards the division below. A maximum of 0 only occurs when every AQI is 0,
                    // and then every height is 0.
                    if (maxAQi == 0) maxAQi = 1;
                    aqiView.setText(item.aqi);
                    timeView.setText(formatHour(item.time));
                    //aqi/maxAQi*80
                    int height = Integer.valueOf(item.aqi) * 80 / maxAQi;
                    // The cast requires the bar's parent in adapter_environment_hour to be a
                    // RelativeLayout.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) barView.getLayoutParams();
                    params.height = UiUtils.dipToPx((Context) context, (float) height);
                    barView.setLayoutParams(params);
                    setBarColor(UiUtils.getAqiLevel(item.aqi));
                }
            }

            /**
             * Levels 0 to 5 each get their own rounded color. Any other level makes the bar
             * INVISIBLE, which keeps its space so the item width stays the same.
             */
            private void setBarColor(int level) {
                switch (level) {
                    case 0:
                        barView.setVisibility(View.VISIBLE);
                        UiUtils.setRoundBackground(barView,
                                2,
                                context.getResources().getColor(R.color.environment_detail_good),
                                context.getResources().getColor(R.color.environment_detail_good)
                        );
                        break;
                    case 1:
                        barView.setVisibility(View.VISIBLE);
                        UiUtils.setRoundBackground(barView,
                                2,
                                context.getResources().getColor(R.color.environment_detail_moderate),
                                context.getResources().getColor(R.color.environment_detail_moderate)
                        );
                        break;
                    case 2:
                        barView.setVisibility(View.VISIBLE);
                        UiUtils.setRoundBackground(barView,
                                2,
                                context.getResources().getColor(R.color.environment_detail_lightly),
                                context.getResources().getColor(R.color.environment_detail_lightly)
                        );
                        break;
                    case 3:
                        barView.setVisibility(View.VISIBLE);
                        UiUtils.setRoundBackground(barView,
                                2,
                                context.getResources().getColor(R.color.environment_detail_moderately),
                                context.getResources().getColor(R.color.environment_detail_moderately)
                        );
                        break;
                    case 4:
                        barView.setVisibility(View.VISIBLE);
                        UiUtils.setRoundBackground(barView,
                                2,
                                context.getResources().getColor(R.color.environment_detail_heavily),
                                context.getResources().getColor(R.color.environment_detail_heavily)
                        );
                        break;
                    case 5:
                        barView.setVisibility(View.VISIBLE);
                        UiUtils.setRoundBackground(barView,
                                2,
                                context.getResources().getColor(R.color.environment_detail_severely),
                                context.getResources().getColor(R.color.environment_detail_severely)
                        );
                        break;
                    default:
                        barView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Returns screen width in pixels divided by 8 with integer division.
     */
    private int getItemWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        return dm.widthPixels / 8;
    }

    /**
     * Takes the two characters that come just before the last two and appends 时. For example, a
     * time ending in "1430" yields "14时". The string needs at least four characters.
     */
    private String formatHour(String time) {
        return time.substring(time.length() - 4, time.length() - 2) + "时";
    }

    /**
     * Holds one hour copied from airQuality; setData only creates one when aqi is non-empty.
     */
    class HourData {
        String time;
        String aqi;
    }
}
