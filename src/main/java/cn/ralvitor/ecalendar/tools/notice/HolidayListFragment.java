/*
 * Lists national holidays in a ListView, or shows an empty placeholder when there are none. The
 * data is loaded and the view inflated once in onCreate, and onCreateView hands back that same
 * cached view each time. Each row shows the holiday's date, weekday, name, holiday range, optional
 * day count and optional adjusted working days. A year header appears on rows whose ifInSameYear
 * flag is false.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;

import java.util.ArrayList;

public class HolidayListFragment extends BaseFragment {
    private View rootView;
    private LinearLayout emptyView;
    private ListView listView;
    /**
     * Replaced by the loaded list in onCreate; the result may be null, which initViews treats like
     * an empty list.
     */
    private ArrayList<NationalHolidayBean> holidays = new ArrayList<NationalHolidayBean>();

    public static HolidayListFragment newInstance() {
        HolidayListFragment fragment = new HolidayListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which uses this data to choose between the list and the empty
        // view.
        loadHolidays();
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned again; the inflater and container arguments are not used.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup p = (ViewGroup) rootView.getParent();
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    @SuppressWarnings("unchecked")
    private void loadHolidays() {
        holidays = HolidayManager.getNationalHolidays(getActivity());
    }

    private void initViews() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_holiday_list, null);

        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        listView = (ListView) rootView.findViewById(R.id.listview);
        // No adapter is set in the empty case, so getCount never runs against a null list.
        if(holidays == null || holidays.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else {
            HolidayAdapter adapter = new HolidayAdapter();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Reads the fragment's holidays field directly, so it shows the list that onCreate loaded.
     */
    class HolidayAdapter extends BaseAdapter {
        private HolidayViewHolder viewHolder;

        @Override
        public int getCount() {
            return holidays.size();
        }

        @Override
        public Object getItem(int position) {
            return holidays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: the findViewById lookups run only when a row is first inflated
            // and are then reused through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_holiday_item, null);
                viewHolder = new HolidayViewHolder();
                viewHolder.headLayout = (LinearLayout) convertView.findViewById(R.id.ll_head);
                viewHolder.yearText = (TextView) convertView.findViewById(R.id.tv_head_year);

                viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.weekdayText = (TextView) convertView.findViewById(R.id.tv_weekday);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.fangjiaText = (TextView) convertView.findViewById(R.id.tv_fangjia);
                viewHolder.totalDaysText = (TextView) convertView.findViewById(R.id.tv_total_days);
                viewHolder.tiaoxiuText = (TextView) convertView.findViewById(R.id.tv_tiaoxiu);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HolidayViewHolder) convertView.getTag();
            }

            NationalHolidayBean item = (NationalHolidayBean) getItem(position);
            // Every optional part is set to visible or gone on each bind; otherwise a recycled row
            // would keep the previous item's state.
            if (item.ifInSameYear) {
                viewHolder.headLayout.setVisibility(View.GONE);
            } else {
                viewHolder.headLayout.setVisibility(View.VISIBLE);
                // The header shows the year number followed by the localized year suffix.
                viewHolder.yearText.setText(item.y + getString(R.string.str_year));
            }
            viewHolder.dateText.setText(item.dateStr);
            viewHolder.weekdayText.setText(item.weekStr);
            viewHolder.nameText.setText(item.name);

            // An empty holiday range still shows the label, with a fixed none text instead of
            // being hidden.
            if(TextUtils.isEmpty(item.fangjiaStr)) {
                viewHolder.fangjiaText.setText("假期：无");
            }else {
                viewHolder.fangjiaText.setText("假期：" + item.fangjiaStr);
            }

            // A count of 0 hides the line; a count such as 7 is shown inside the day-count
            // wording.
            if (item.totalDays == 0) {
                viewHolder.totalDaysText.setVisibility(View.GONE);
            } else {
                viewHolder.totalDaysText.setVisibility(View.VISIBLE);
                viewHolder.totalDaysText.setText("共" + item.totalDays + "天");
            }

            // Adjusted working days are shown only when present, with their own prefix.
            if(TextUtils.isEmpty(item.tiaoxiuStr)) {
                viewHolder.tiaoxiuText.setVisibility(View.GONE);
            }else {
                viewHolder.tiaoxiuText.setVisibility(View.VISIBLE);
                viewHolder.tiaoxiuText.setText("调休：" + item.tiaoxiuStr);
            }

            return convertView;
        }

        class HolidayViewHolder {
            LinearLayout headLayout;
            TextView yearText;

            TextView dateText;
            TextView weekdayText;
            TextView nameText;
            TextView fangjiaText;
            TextView totalDaysText;
            TextView tiaoxiuText;
        }
    }
}
