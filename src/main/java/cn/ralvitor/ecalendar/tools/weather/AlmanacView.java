/*
 * Builds an almanac card for one Gregorian date. The constructor inflates and wires the layout
 * once. Each updateDate call converts the date with CnNongLiManager and then fills in the glyph
 * date, the week-of-year line, the cyclical month and day, the yi/ji text from HuangliDatabase and
 * the clash line. The converted array is the shared source: its entries pick glyphs, key the
 * database lookups and feed the cyclical names. Taps on the content container go to an optional
 * OnContainerClickListener, and adjustAdPosition reports ad exposure only while that container is
 * visible.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacIcons;
import cn.ralvitor.ecalendar.tools.almanac.LunarInfoProvider;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;

import java.util.Calendar;

public class AlmanacView {
    private View view;
    private LinearLayout container;
    private ETAlmanacTextView dateView;
    private TextView weekView;
    private TextView nongliDateView;
    private TextView yiView;
    private TextView jiView;
    private TextView calendarButton;
    private TextView fangweiView;
    private CnNongLiManager nongLiManager;
    private LunarInfoProvider almanacManager;
    private Context context;
    private OnContainerClickListener listener;
    private ETADLayout adLayout;

    private int year, month, day;

    /**
     * Only clicks on the ll_content container are forwarded, and nothing happens while no listener
     * is set.
     */
    private View.OnClickListener containerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_content:
                    if (listener != null)
                        listener.onContainerClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result of the last database lookup, replaced on every updateDate; it may be null when the
     * database has no entry.
     */
    private cn.ralvitor.ecalendar.bean.AlmanacBean almanacInfo;

    public interface OnContainerClickListener {
        void onContainerClick();
    }

    public void setClickListener(OnContainerClickListener listener) {
        this.listener = listener;
    }

    /**
     * The layout is inflated here, so getView returns a non-null view straight after construction,
     * but the text fields stay empty until updateDate runs.
     */
    public AlmanacView(Context context) {
        this.context = context;
        nongLiManager = new CnNongLiManager();
        almanacManager = LunarInfoProvider.getInstance();
        initViews();
    }

    private void initViews() {
        // The null guard keeps the inflated view if initViews ever runs again; the findViewById
        // lookups are repeated either way.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.view_weather_huangli, null);

        container = view.findViewById(R.id.ll_content);
        container.setOnClickListener(containerClickListener);

        dateView = view.findViewById(R.id.tv_date);
        weekView = view.findViewById(R.id.tv_week);
        nongliDateView = view.findViewById(R.id.tv_nongli_date);
        yiView = view.findViewById(R.id.tv_yi);
        jiView = view.findViewById(R.id.tv_ji);

        calendarButton = view.findViewById(R.id.tv_to_calendar);
        fangweiView = view.findViewById(R.id.tv_nongli_fangwei);

        UiUtils.setBorderBackground(calendarButton, 2, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.trans), context.getResources().getColor(R.color.trans), UiUtils.dipToPx(context, 4));

        adLayout = view.findViewById(R.id.et_ad_layout);
        adLayout.setAdParams(-106, 13,0);
    }

    public void updateDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // Entries 1 and 2 of the result are 1-based indexes into the glyph tables, so a value of 1
        // selects element 0. Entries 4 and 5 key the database lookups and the cyclical month and
        // day names.
        long[] n = nongLiManager.calGongliToNongli(this.year, this.month, this.day);
        StringBuilder nongliSB = new StringBuilder();
        // The extra glyph is prepended only when entry 6 equals 1; any other value adds nothing.
        nongliSB.append(n[6] == 1 ? "\uE699" : "");
        nongliSB.append(AlmanacIcons.glyphPairs[(int) (n[1]) - 1]);
        nongliSB.append(AlmanacIcons.glyphCombos[(int) (n[2]) - 1]);
        String date = nongliSB.toString();
        dateView.setText(date);

        // Yi/ji text and the clash both come from entries 4 and 5, but the clash is then
        // overwritten with the LunarInfoProvider value computed from entry 5 alone.
        HuangliDatabase huangliDatabase = HuangliDatabase.getInstance(context);
        // 宜忌和冲煞
        almanacInfo = huangliDatabase.getHuangliInfo((int) n[4], (int) n[5], context);
        // Skipped if the database returns no entry; later code checks for null.
        if (almanacInfo != null)
            almanacInfo.clash = almanacManager.getClash((int) n[5]);
        // 宜忌详细内容
        String[] yjDetail = huangliDatabase.getHuangliDetail((int) n[4], (int) n[5]);
        // 日宜忌
        if (yjDetail.length == 2) {
            // Blank or whitespace-only text falls back to the zanwu string; otherwise the
            // untrimmed text is shown. An array of any length other than 2 sets the zanwu string
            // on both fields.
            yiView.setText(yjDetail[0].trim().equals("") ? context.getString(R.string.zanwu) : yjDetail[0]);
            jiView.setText(yjDetail[1].trim().equals("") ? context.getString(R.string.zanwu) : yjDetail[1]);
        } else {
            yiView.setText(context.getString(R.string.zanwu));
            jiView.setText(context.getString(R.string.zanwu));
        }

        // For week 3 this reads str_rank_di, the Chinese numeral for 3 and str_week, then two
        // spaces and the formatted date.
        weekView.setText(context.getString(R.string.str_rank_di) + UiUtils.toChineseNumber(getWeekOfYear(this.year, this.month, this.day))
                + context.getString(R.string.str_week) + "  "
                + UiUtils.formatLunarDate(this.year, this.month, this.day, 1));

        StringBuffer sb = new StringBuffer();
        sb.append(nongLiManager.cyclicalm((int) n[4]) + context.getString(R.string.str_month)).append("  ").append(nongLiManager.cyclicalm((int) n[5]) + context.getString(R.string.str_day));
        nongliDateView.setText(sb.toString());

        // The clash line gets a leading space and is removed from layout (GONE) when there is no
        // entry or its clash is empty.
        if (almanacInfo != null && !TextUtils.isEmpty(almanacInfo.clash)) {
            fangweiView.setVisibility(View.VISIBLE);
            fangweiView.setText(" " + almanacInfo.clash);
        } else {
            fangweiView.setVisibility(View.GONE);
        }
    }


    private int getWeekOfYear(int year, int month, int day) {
        try {
            Calendar c = Calendar.getInstance();
            // A non-zero time mode makes weeks start on Monday; zero makes them start on Sunday.
            // This changes which week a day near a week boundary falls in.
            c.setFirstDayOfWeek(CalendarSettings.getInstance(context).getTimeMode() != 0 ? Calendar.MONDAY : Calendar.SUNDAY);
            // With a minimum of one day, the week containing January 1 is always week 1, even when
            // January 1 is the last day of that week.
            c.setMinimalDaysInFirstWeek(1);
            // Calendar months are 0-based, so the 1-based month passed in is reduced by one.
            c.set(year, month - 1, day);
            return c.get(Calendar.WEEK_OF_YEAR);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the label still renders, showing week zero.
            return 0;
        }
    }

    /**
     * The value goes straight to setVisibility, so callers pass View.VISIBLE, INVISIBLE or GONE.
     */
    public void setAdVisibility(int vis) {
        adLayout.setVisibility(vis);
    }

    /**
     * The top margin is the status bar height plus 44dp; for example, 72px plus 132px at density 3
     * gives 204px.
     */
    public void adjustAdPosition() {
        int statusBarHeight = UiUtils.getStatusBarHeight(context);
        int globalMargin = UiUtils.dipToPx(context, 44);
        int topMargin = statusBarHeight + globalMargin;

        // Exposure is not reported while the content container is hidden.
        if (container.getVisibility() == View.VISIBLE) {
            ExposureUtils.reportExposure(adLayout, topMargin, AppPaths.screenHeight);
        }
    }

    public View getView() {
        return this.view;
    }
}
