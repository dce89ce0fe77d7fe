/*
 * Hosts the date-calculation screen. It inflates its own layout, embeds the view of a
 * CalculatePanel in one container, and drives that panel from three tab labels and a back button.
 * Each tab click does three things together: it moves the CalculateSelectView marker to index 0–2,
 * it makes the chosen label white and the other two the theme colour, and it asks the panel to
 * show section 1–3. The click handler and the initial highlight both read the colour fields, so
 * those fields must be set before the views are bound.
 */
package cn.ralvitor.ecalendar.tools.calculate;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.customviews.CalculateSelectView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class CalculateActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Created in onCreate after initViews. Tab clicks call its showPanel, so it must exist before
     * any tab can be tapped.
     */
    CalculatePanel calculatePanel;
    private ETIconButtonTextView mBack;
    private LinearLayout mLayout;
    /**
     * Colour for the unselected tab labels, taken from AppPaths.COLOR_PRIMARY.
     */
    private int themeColor;
    /**
     * Colour for the selected tab label.
     */
    private int whiteColor;
    private LinearLayout layouts;
    private CalculateSelectView selectView;
    private TextView tv_calculate;
    private TextView tv_exchange;
    private TextView tv_distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_activity);
        mLayout = (LinearLayout) findViewById(R.id.linearLayout_root);
        themeColor = AppPaths.COLOR_PRIMARY;
        // Both colours are assigned before initViews because initViews paints the first tab with
        // them; if it ran earlier, both would still be 0.
        whiteColor = getResources().getColor(R.color.white);
        initViews();
        layouts = (LinearLayout) findViewById(R.id.linearLayout2);
        calculatePanel = new CalculatePanel(this);
        // The panel's root view is not part of this activity's layout until it is added here. The
        // panel starts with its first section visible, which matches the first highlighted tab.
        layouts.addView(calculatePanel.getView());
        setTheme(mLayout);
    }

    /**
     * This binds the back button and the three tabs, then sets the initial tab
     * colours and adjusts the title views.
     */
    public void initViews() {
        mBack = (ETIconButtonTextView) findViewById(R.id.button1);
        mBack.setOnClickListener(this);
        selectView = (CalculateSelectView) findViewById(R.id.calculateSelectView);
        tv_calculate = (TextView) findViewById(R.id.tv_calculate);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        tv_calculate.setOnClickListener(this);
        tv_distance.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
        highlightFirstTab();
        UiUtils.applyTitleTheme(mBack, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        // The select view counts positions from 0 while showPanel counts from 1, so each tab
        // passes n to the select view and n+1 to the panel.
        switch (v.getId()) {
            case R.id.button1:
                finish();
                break;
            case R.id.tv_calculate:
                selectView.setSelectPosition(0);
                tv_calculate.setTextColor(whiteColor);
                tv_distance.setTextColor(themeColor);
                tv_exchange.setTextColor(themeColor);
                calculatePanel.showPanel(1);
                break;
            case R.id.tv_distance:
                tv_calculate.setTextColor(themeColor);
                tv_distance.setTextColor(whiteColor);
                tv_exchange.setTextColor(themeColor);
                selectView.setSelectPosition(1);
                calculatePanel.showPanel(2);
                break;
            case R.id.tv_exchange:
                tv_calculate.setTextColor(themeColor);
                tv_distance.setTextColor(themeColor);
                tv_exchange.setTextColor(whiteColor);
                selectView.setSelectPosition(2);
                calculatePanel.showPanel(3);
                break;

            default:
                break;
        }
    }

    /**
     * This only paints the first tab as selected (white) and the other two in
     * the theme colour, matching the panel's initial state.
     */
    private void highlightFirstTab() {
        tv_calculate.setTextColor(whiteColor);
        tv_distance.setTextColor(themeColor);
        tv_exchange.setTextColor(themeColor);
    }

}
