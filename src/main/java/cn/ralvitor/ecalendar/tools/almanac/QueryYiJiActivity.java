/*
 * Shows five groups of yi/ji activity names from string resources, four per row. Tapping a name
 * opens ChooseDayActivity with that name, the selected tab and the date. The date comes from the
 * intent extras or falls back to today. The yi and ji tabs change only their own look and the isYi
 * value passed on click. The grid is the same for both tabs.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class QueryYiJiActivity extends EFragmentActivity implements View.OnClickListener {
    private Activity activity;

    private ImageView yiTextView, jiTextView, yiLineView, jiLineView;
    private LinearLayout contentLayout;

    private boolean isYi = true;
    private int year, month, day;
    /**
     * itemNames is indexed in step with yiJiGroups, so itemNames[i] titles group i and needs at
     * least five entries.
     */
    private String[] itemNames;
    private ArrayList<String[]> yiJiGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_query_yiji);
        initDate();
        initViews();
    }

    private void initDate() {
        // Extras "year", "month" and "date" default to 0 when absent. Month is kept 1-based,
        // matching the fallback below.
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        day = getIntent().getIntExtra("date", 0);

        // If any one part is missing or zero, the whole date is replaced with today's, not just
        // that part.
        if (0 == year || 0 == month || 0 == day) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    private void initViews() {
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_yi).setOnClickListener(this);
        findViewById(R.id.rl_ji).setOnClickListener(this);

        yiTextView = (ImageView) findViewById(R.id.iv_yi_text);
        jiTextView = (ImageView) findViewById(R.id.iv_ji_text);
        yiLineView = (ImageView) findViewById(R.id.iv_yi_line);
        jiLineView = (ImageView) findViewById(R.id.iv_ji_line);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        loadYiJiData();

        // Tab state and content are independent, since the grid does not depend on isYi.
        updateTabState();
        buildContent();

        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.btn_back), this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);

    }

    private void loadYiJiData() {
        itemNames = getResources().getStringArray(R.array.yiji_item_name);
        yiJiGroups = new ArrayList<String[]>();
        yiJiGroups.add(getResources().getStringArray(R.array.yiji_marriage));
        yiJiGroups.add(getResources().getStringArray(R.array.yiji_life));
        yiJiGroups.add(getResources().getStringArray(R.array.yiji_commercial));
        yiJiGroups.add(getResources().getStringArray(R.array.yiji_build));
        yiJiGroups.add(getResources().getStringArray(R.array.yiji_sacrifice));
    }

    /**
     * Clears earlier views first, so calling it again does not duplicate groups.
     */
    private void buildContent() {
        contentLayout.removeAllViews();

        for (int i = 0; i < yiJiGroups.size(); i++) {
            String[] data = yiJiGroups.get(i);
            int lineNumber;
            // Ceiling of length / 4, for example 10 names give 2 full rows plus 1 partial row, so
            // 3 rows, and 8 names give 2.
            if (data.length % 4 == 0) {
                lineNumber = data.length / 4;
            } else {
                lineNumber = data.length / 4 + 1;
            }
            View contentItemView = LayoutInflater.from(activity).inflate(R.layout.view_yiji_content_item, null);
            TextView lineTitle = (TextView) contentItemView.findViewById(R.id.tv_line_title);
            lineTitle.setText(itemNames[i]);

            LinearLayout contentLine = (LinearLayout) contentItemView.findViewById(R.id.ll_line);
            // The array is reused for each row and refilled from that row's inflated view before
            // use.
            TextView[] textViews = new TextView[4];
            for (int j = 0; j < lineNumber; j++) {
                View lineView = LayoutInflater.from(activity).inflate(R.layout.view_yiji_contem_line, null);
                textViews[0] = (TextView) lineView.findViewById(R.id.tv0);
                textViews[1] = (TextView) lineView.findViewById(R.id.tv1);
                textViews[2] = (TextView) lineView.findViewById(R.id.tv2);
                textViews[3] = (TextView) lineView.findViewById(R.id.tv3);
               for (int k=0;k<4;k++) {
                   int position = j * 4 + k;
                   if (position < data.length) {
                       textViews[k].setText(data[position]);
                       // The tag keeps the group and the index within it, so the click listener
                       // can look up the name without reading the view's text.
                       YiJiTag tag = new YiJiTag(i, position);
                       textViews[k].setTag(tag);
                       textViews[k].setOnClickListener(itemClickListener);
                   } else {
                       // INVISIBLE keeps the empty cell's space in the row, unlike GONE. With 10
                       // names, positions 10 and 11 of the last row are hidden this way.
                       textViews[k].setVisibility(View.INVISIBLE);
                   }
               }
                contentLine.addView(lineView);
            }
            contentLayout.addView(contentItemView);
        }
    }

    /**
     * isYi is read at click time, so the tab selected when tapping decides whether
     * ChooseDayActivity searches for yi or ji days.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            YiJiTag tag = (YiJiTag) view.getTag();
            String selectedYiji = yiJiGroups.get(tag.group)[tag.item];
            Intent chooseDayIntent = new Intent(activity, ChooseDayActivity.class);
            chooseDayIntent.putExtra("selectedYiji", selectedYiji);
            chooseDayIntent.putExtra("isYi", isYi);
            chooseDayIntent.putExtra("year", year);
            chooseDayIntent.putExtra("month", month);
            chooseDayIntent.putExtra("date", day);
            startActivity(chooseDayIntent);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (ApplicationManager.getInstance().getTopActivityIndex() == 0) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                close();
                break;
            case R.id.rl_yi:
                // Only the tab visuals change here. The grid is not rebuilt.
                isYi = true;
                updateTabState();
                break;
            case R.id.rl_ji:
                isYi = false;
                updateTabState();
                break;
            default:
                break;
        }
    }

    private void updateTabState() {
        if (isYi) {
            yiTextView.setImageResource(R.drawable.icon_yi_selected);
            jiTextView.setImageResource(R.drawable.icon_ji_default);
            yiLineView.setBackgroundColor(getResources().getColor(R.color.color_4A923E));
            jiLineView.setBackgroundColor(getResources().getColor(R.color.trans));
        } else {
            yiTextView.setImageResource(R.drawable.icon_yi_default);
            jiTextView.setImageResource(R.drawable.icon_ji_selected);
            yiLineView.setBackgroundColor(getResources().getColor(R.color.trans));
            jiLineView.setBackgroundColor(getResources().getColor(R.color.color_D03F3F));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page-view event is logged on every resume, including returns from ChooseDayActivity.
        PeacockEventLogger.logEvent("page_view", -11202, 4, 0, "", "");
    }

    /**
     * Holds a group index into yiJiGroups and an item index into that group's array.
     */
    private class YiJiTag {
        int group;
        int item;

        YiJiTag(int group, int item) {
            this.group = group;
            this.item = item;
        }
    }
}
