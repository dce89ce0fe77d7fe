/*
 * Hosts a ChooseDayView for one date and one selected yiji item, under a themed title bar whose
 * back button closes the screen and whose share button asks the view to share. The date comes from
 * intent extras, or is today when no "year" extra is present. The title is the yi or ji prefix
 * string followed by the item. The view is also told to update its ad size when fragments resume
 * and to dismiss its share state on each resume.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Calendar;

public class ChooseDayActivity extends EFragmentActivity implements View.OnClickListener {

    private ChooseDayView cdv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseday);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.layout_root);
        LinearLayout changeView = (LinearLayout) findViewById(R.id.change_view);
        setTheme(root);
        Calendar datesel = Calendar.getInstance();
        int year, month, date;
        // The month in the extras is 1-based, like the fallback below, and the set call subtracts
        // 1 for Calendar's 0-based months. When "year" is present, a missing month or date extra
        // reads as 0.
        if (getIntent().hasExtra("year")) {
            year = getIntent().getExtras().getInt("year");
            month = getIntent().getExtras().getInt("month");
            date = getIntent().getExtras().getInt("date");
        } else {
            year = datesel.get(Calendar.YEAR);
            month = datesel.get(Calendar.MONTH) + 1;
            date = datesel.get(Calendar.DAY_OF_MONTH);
        }
        String yiji = getIntent().getStringExtra("selectedYiji");
        // Defaults to true, so a missing flag gives the yi title.
        boolean isYi = getIntent().getBooleanExtra("isYi", true);
        datesel.set(year, month - 1, date);
        // The view is built only after the Calendar holds the chosen date, and its root is then
        // added into the change_view container.
        cdv = new ChooseDayView(this, datesel, yiji, isYi);
        changeView.addView(cdv.getRootView());

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (isYi) {
            tvTitle.setText(this.getString(R.string.card_yi) + yiji);
        } else {
            tvTitle.setText(this.getString(R.string.card_ji) + yiji);
        }
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.btn_back), this);
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.btn_share), this);
        UiUtils.applyTitleTheme(tvTitle, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                close();
                break;
            case R.id.btn_share:
                // Sharing is delegated entirely to the view; false is passed through unchanged.
                cdv.share(false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (cdv != null) {
            cdv.updateAdSize();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cdv != null) {
            cdv.dismissShare();
        }
    }
}
