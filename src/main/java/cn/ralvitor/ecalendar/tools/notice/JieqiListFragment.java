/*
 * Shows the year's solar terms from JieqiNoticeHelper in a ListView, three terms per row. The
 * first term that falls after today's start is drawn in a highlight color. onCreate groups the
 * data and builds the list once, and onCreateView returns that cached view. Tapping a term passes
 * its CalendarEvent to CalendarItemActionHandler.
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
import cn.ralvitor.ecalendar.bean.CalendarEvent;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.JieqiNoticeHelper;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class JieqiListFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * Each entry is one list row holding up to three terms.
     */
    private ArrayList<JieqiGroup> groups = new ArrayList<>();

    public static JieqiListFragment newInstance() {
        JieqiListFragment fragment = new JieqiListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is detached from any previous parent, because a view can have only one
        // parent.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup p = (ViewGroup) rootView.getParent();
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadJieqi must fill groups before initViews sets the adapter.
        loadJieqi();
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jieqi_list, null);

        listView = (ListView) rootView.findViewById(R.id.listView);
        TextView blankText = new TextView(getActivity());
        // The 8dp blank header adds top spacing; it is added before setAdapter, which older
        // ListView versions require.
        blankText.setHeight(UiUtils.dipToPx(getActivity(), 8.0F));
        listView.addHeaderView(blankText);
        JieqiAdapter adapter = new JieqiAdapter();
        listView.setAdapter(adapter);
    }

    private void loadJieqi() {
        ArrayList<CalendarEvent> datas = JieqiNoticeHelper.getYearSolarTermDays(getActivity());
        JieqiGroup group = new JieqiGroup();
        // The threshold is today at 00:00:01 with the current millisecond kept. The same calendar
        // is reused for each term, so term times share those seconds and milliseconds. A term at
        // 00:00 today equals the threshold and is not marked, while one at 08:00 today is.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        long todeyStartTime = calendar.getTimeInMillis();
        boolean isDone = false;
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            // mark the first upcoming term so it is highlighted
            if (!isDone) {
                CalendarEvent e = datas.get(i);
                // Calendar months are zero-based, hence smonth - 1.
                calendar.set(e.syear, e.smonth - 1, e.sdate, e.shour, e.sminute);
                if (calendar.getTimeInMillis() > todeyStartTime) {
                    // The adapter reads a non-empty data string as the highlight flag; once one
                    // term is marked, later terms are not checked.
                    e.data = "1";
                    isDone = true;
                }
            }
            // three terms per row
            group.items.add(datas.get(i));
            // Indices 2, 5 and 8 each close a row, so 24 terms give 8 rows of three.
            if (i % 3 == 2) {
                groups.add(group);
                group = new JieqiGroup();
            }
        }
    }

    class JieqiAdapter extends BaseAdapter {
        private JieqiViewHolder viewHolder;

        @Override
        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jieqi_item, null);
                viewHolder = new JieqiViewHolder();
                viewHolder.layouts[0] = (LinearLayout) convertView.findViewById(R.id.ll_item0);
                viewHolder.layouts[1] = (LinearLayout) convertView.findViewById(R.id.ll_item1);
                viewHolder.layouts[2] = (LinearLayout) convertView.findViewById(R.id.ll_item2);

                viewHolder.nameTexts[0] = (TextView) convertView.findViewById(R.id.tv_name0);
                viewHolder.nameTexts[1] = (TextView) convertView.findViewById(R.id.tv_name1);
                viewHolder.nameTexts[2] = (TextView) convertView.findViewById(R.id.tv_name2);
                viewHolder.dateTexts[0] = (TextView) convertView.findViewById(R.id.tv_date0);
                viewHolder.dateTexts[1] = (TextView) convertView.findViewById(R.id.tv_date1);
                viewHolder.dateTexts[2] = (TextView) convertView.findViewById(R.id.tv_date2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (JieqiViewHolder) convertView.getTag();
            }

            JieqiGroup group = (JieqiGroup) getItem(position);
            // Loops only over the terms this row holds; the row layout has three slots.
            for (int i = 0; i < group.items.size(); i++) {
                final CalendarEvent e = group.items.get(i);

                // A new listener is set on each bind so a recycled row opens the term it now
                // shows; e is final so the anonymous class can capture it.
                viewHolder.layouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CalendarItemActionHandler(getActivity()).onItemClick(e);
                    }
                });
                viewHolder.nameTexts[i].setText(e.title);
                // The color is reset on each bind because rows are recycled: the grey color for
                // ordinary terms, the orange one for the marked term.
                if(TextUtils.isEmpty(e.data)) {
                    viewHolder.dateTexts[i].setTextColor(getResources().getColor(R.color.color_7f7f7f));
                }else {
                    viewHolder.dateTexts[i].setTextColor(getResources().getColor(R.color.color_ff8600));
                }

                // Month and day are padded to two digits, so month 3 becomes 03, and each is
                // followed by its localized unit.
                viewHolder.dateTexts[i].setText(e.syear + getString(R.string.str_year) + UiUtils.formatTwoDigits(e.smonth) + getString(R.string.str_month) + UiUtils.formatTwoDigits(e.sdate) + getString(R.string.str_day));
            }
            return convertView;
        }

        class JieqiViewHolder {
            LinearLayout[] layouts = new LinearLayout[3];
            TextView[] nameTexts = new TextView[3];
            TextView[] dateTexts = new TextView[3];
        }
    }

    /**
     * Holds one row's terms, in list order.
     */
    class JieqiGroup {
        public ArrayList<CalendarEvent> items = new ArrayList<CalendarEvent>();
    }
}
