/*
 * Lists twelve periods of one day in AlmanacTimeAdapter, each a ShiChenBean built from
 * CnNongLiManager, LunarInfoProvider and HuangliDatabase, and lets the user share the page.
 * onCreate reads the date from the intent, computes the per-period values and the lunar date, and
 * fills the list. A period is highlighted and scrolled to only when the date is today.
 * buildShareText then quotes that period, and for any other date it quotes the cyclical month and
 * day instead.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ShiChenBean;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ScreenshotUtil;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HuangliDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeJiXiongActivity extends EFragmentActivity implements View.OnClickListener {
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView shareButton;
    private ListView listView;
    private int currentYear, currentMonth, currentDay;
    private int year, month, day;
    private CnNongLiManager nongLiManager;
    private String[] oldShiJiNames;
    private String[] shiChenNames;
    private Handler handler;
    private long[] nongLiDate;
    private ShareDialog shareDialog;
    private ArrayList<ShiChenBean> items = new ArrayList<ShiChenBean>();
    /**
     * Index of the period highlighted in the list, or -1 when the shown date is not today.
     */
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_jixiong_activity);
        setTheme((LinearLayout) findViewById(R.id.linearLayout));
        nongLiManager = new CnNongLiManager();
        // Missing extras give 0 for year and the fields' initial 0 for month and day, and any zero
        // switches the page to today's date.
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", month);
        day = getIntent().getIntExtra("date", day);
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to match the 1-based month from the intent.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentDay = cal.get(Calendar.DATE);
        if (year == 0 || month == 0 || day == 0) {
            year = currentYear;
            month = currentMonth;
            day = currentDay;
        }

        handler = new Handler();
        oldShiJiNames = getResources().getStringArray(R.array.str_old_shiji_array);
        shiChenNames = getResources().getStringArray(R.array.str_shichen_array);

        initUI();
        // The loop reads the first twelve entries of this list, one per period, so the list must
        // hold at least twelve.
        ArrayList<int[]> jiXiongList = nongLiManager.calDayTimeCyclical(year, month, day);
        nongLiDate = nongLiManager.calGongliToNongli(year, month, day);
        HuangliDatabase db = HuangliDatabase.getInstance(getApplicationContext());
        for (int i = 0; i < 12; i++) {
            int[] jxJinShen = jiXiongList.get(i);
            ShiChenBean info = new ShiChenBean();

            info.shiChen = shiChenNames[i];
            // Element 0 of the pair drives the cyclical name through modulo 10 and modulo 12
            // lookups, and also the clash text; element 1 is stored as jiXiong unchanged.
            info.ganZhi = AlmanacIcons.glyphSetD[jxJinShen[0] % 10] + AlmanacIcons.glyphSetE[jxJinShen[0] % 12] + "\ue6c6";
            info.jiXiong = jxJinShen[1];
            info.chongSha = nongLiManager.calChongSha(jxJinShen[0]);

            String yi = LunarInfoProvider.getInstance().getDirectionOfGod(jxJinShen[0]);
            // The split must give at least seven parts, and parts 0, 2, 6 and 1 are joined in that
            // order with spaces.
            String[] yis = yi.split("&");
            info.shenSha = (yis[0] + " " + yis[2] + " " + yis[6] + " " + yis[1] + " ");
            // The lookup is keyed by lunar date element 5 and the period index. An empty first or
            // second result becomes the placeholder string.
            String[] yiJi = db.getShiChenInfo((int) (nongLiDate[5]), i);

            if (TextUtils.isEmpty(yiJi[0])) {
                info.yi = (getString(R.string.zanwu));
            } else {
                info.yi = (yiJi[0]);
            }

            if (TextUtils.isEmpty(yiJi[1])) {
                info.ji = (getString(R.string.zanwu));
            } else {
                info.ji = (yiJi[1]);
            }

            items.add(info);
        }

        // Only today's date gets a highlighted period: at 14:00 today the list selects period 7,
        // while any other date scrolls to the top with nothing highlighted.
        if (currentYear == year && currentMonth == month && currentDay == day) {
            selectedIndex = getTimeIndex();
        } else {
            selectedIndex = -1;
        }
        AlmanacTimeAdapter adapter = new AlmanacTimeAdapter(this, selectedIndex);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        if (selectedIndex != -1) {
            listView.setSelection(selectedIndex);
        } else {
            listView.setSelection(0);
        }
    }

    private void initUI() {
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(shareButton, this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(title, this);
    }

    /** 获取当前时辰 */
    private int getTimeIndex() {
        // Maps the hour to two-hour slots that start at 1:00, so hour 1 gives 1 and hour 22 gives
        // 11; hours 23 and 0 match no range and keep the initial 0.
        int index = 0;
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hours >= 23 && hours < 1)
            index = 0;
        else if (hours >= 1 && hours < 3)
            index = 1;
        else if (hours >= 3 && hours < 5)
            index = 2;
        else if (hours >= 5 && hours < 7)
            index = 3;
        else if (hours >= 7 && hours < 9)
            index = 4;
        else if (hours >= 9 && hours < 11)
            index = 5;
        else if (hours >= 11 && hours < 13)
            index = 6;
        else if (hours >= 13 && hours < 15)
            index = 7;
        else if (hours >= 15 && hours < 17)
            index = 8;
        else if (hours >= 17 && hours < 19)
            index = 9;
        else if (hours >= 19 && hours < 21)
            index = 10;
        else if (hours >= 21 && hours < 23)
            index = 11;

        return index;

    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == shareButton) {
            shareScreenshot();
        }
    }

    public void shareScreenshot() {
        // The dialog is shown first, and the screenshot is taken 100 ms later on the same handler.
        shareDialog = new ShareDialog(this);
        shareDialog.shareText("示例日历——黄历", buildShareText(), AppPaths.TEMP_DIR + "shot.jpg", "http://calendar.example/almanac/index.html?d=" + year + UiUtils.formatTwoDigits(month) + UiUtils.formatTwoDigits(day));
        shareDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenshotUtil.captureActivityWithCallback(TimeJiXiongActivity.this, handler, 12);
            }
        }, 100);
    }

    private String buildShareText() {
        StringBuffer sb = new StringBuffer();
        sb.append(year + "年").append(month + "月").append(day + "日");
        // Elements 1 and 2 of the lunar date are 1-based indexes into the lunar month name and
        // lunar day name arrays.
        sb.append(CnNongLiManager.lunarMonth[(int) nongLiDate[1] - 1] + CnNongLiManager.lunarDate[(int) nongLiDate[2] - 1]);
        if (currentYear == year && currentMonth == month && currentDay == day) {
            // Guards the lookup of today's period. The text then adds that period's cyclical name,
            // its period name and its clash.
            if (selectedIndex < items.size()) {
                ShiChenBean info = items.get(selectedIndex);
                sb.append(info.ganZhi + "时").append(info.shiChen).append(info.chongSha);
            }
        } else {
            // Any other date is described by lunar date elements 4 and 5, passed through
            // cyclicalm.
            sb.append(nongLiManager.cyclicalm((int) nongLiDate[4]) + "月");
            sb.append(nongLiManager.cyclicalm((int) nongLiDate[5]) + "日");
            sb.append("的时辰宜忌");
        }
        return sb.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view on every resume, so coming back from the share dialog or another screen
        // counts again.
        PeacockEventLogger.logEvent("page_view", -11204, 4, 0, "", "");
    }
}
