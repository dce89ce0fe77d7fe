/*
 * Draws a check-in grid of numbered day circles, 11 per row, for a notice lasting lastDays days.
 * render turns each check-in timestamp into a zero-based day index counted from local midnight of
 * the publish day, and finds today's index the same way. It then rebuilds the rows, styling each
 * cell as past, today (checked or not) or future, and adds a tick or medal for checked days. The
 * layout is inflated once in the constructor; render can run repeatedly because it clears the
 * container first.
 */
package cn.ralvitor.ecalendar.tools.pubnotice.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.CircleRingView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;

public class CheckinRecordView {
    private Activity activity;
    private View root;
    private LinearLayout container;

    public CheckinRecordView(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so root carries no layout params until the caller adds it
        // somewhere.
        root = LayoutInflater.from(activity).inflate(R.layout.view_public_notice_checkin_record, null);
        container = (LinearLayout) root.findViewById(R.id.ll_root);
    }

    /**
     * 渲染数据
     * 
     * @param checkList
     *            打卡时间记录列表
     * @param publishTime
     *            发布时间（毫秒），以当天零时为起点计算打卡天数
     * @param lastDays
     *            打卡持续天数
     */
    public void render(JSONArray checkList, long publishTime, int lastDays) {

        // 计算出发布日期的零时毫秒
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(publishTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        // Second and milliseconds are set to 0, so the day start is exactly
        // midnight.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // E.g. a publishTime of 15:30 on some day gives 00:00:00.000 of that day in the device
        // time zone.
        long zeroOfDay = calendar.getTimeInMillis();

        ArrayList<Integer> checked = new ArrayList<Integer>();

        // 解析打卡列表
        try {
            if (checkList != null && checkList.length() > 0) {
                int day;
                for (int i = 0; i < checkList.length(); i++) {
                    // The long division truncates toward zero: 1.5 days after zeroOfDay gives 1,
                    // and half a day before it gives 0, so day 0 is the publish day.
                    day = (int) ((checkList.optLong(i) - zeroOfDay) / (1000 * 60 * 60 * 24));
                    checked.add(day);
                }
            }
        } catch (Exception e) {}

        // Same arithmetic as the check-ins; before the publish day this is 0 or negative, so no
        // cell is styled as past.
        int today = (int) ((System.currentTimeMillis() - zeroOfDay) / (1000 * 60 * 60 * 24));

        // Clearing first lets render be called again without stacking old rows under the new ones.
        container.removeAllViews();

        int margin;
        int recordWidth;

        // Cell side is the screen width minus 72dp, split into 11; e.g. 1080px with 72dp = 216px
        // at 3x density gives (1080 - 216) / 11 = 78px.
        recordWidth = (AppPaths.screenWidth - UiUtils.dipToPx(activity, 72)) / 11;
        margin = UiUtils.dipToPx(activity, 4);

        // Ceiling of lastDays / 11: 22 gives 2 rows, 23 gives 3, and 0 gives no rows.
        int rows = (lastDays % 11 == 0 ? lastDays / 11 : lastDays / 11 + 1);// 21天为2行，30天为3行，60天为6行
        for (int i = 0; i < rows; i++) {

            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 11; j++) {
                int date = j + 11 * i;
                // Ends the last row early; e.g. with lastDays 21 the second row holds dates 11 to
                // 20, ten cells.
                if (date >= lastDays) {
                    break;
                }
                final View recordView = LayoutInflater.from(activity).inflate(R.layout.view_public_notice_record_item,
                        null);
                final CircleRingView crv = recordView.findViewById(R.id.crv_circle);
                final TextView tv = recordView.findViewById(R.id.tv_num);
                final ImageView iv = recordView.findViewById(R.id.iv_check);
                // The label is one-based while date is zero-based.
                tv.setText("" + (date + 1));

                if (date < today) {
                    // 过去的日子：圆环与文字设置为灰色
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) crv.getLayoutParams();
                    // Grey cells shrink the ring 6px inside the cell. Only today's unchecked cell
                    // keeps the layout's ring size and uses a width-4 green ring.
                    params.width = recordWidth - 6;
                    params.height = recordWidth - 6;
                    crv.setRingColor(activity.getResources().getColor(R.color.color_EAEAEA));
                    tv.setTextColor(activity.getResources().getColor(R.color.color_EAEAEA));
                } else {
                    if (date == today) {
                        // 今天：已打卡为灰色，未打卡为绿色
                        if (checked.contains(date)) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) crv.getLayoutParams();
                            params.width = recordWidth - 6;
                            params.height = recordWidth - 6;
                            crv.setRingColor(activity.getResources().getColor(R.color.color_EAEAEA));
                            tv.setTextColor(activity.getResources().getColor(R.color.color_EAEAEA));
                        } else {
                            // 今天未打卡，使用绿色粗圆环
                            crv.setRingColor(activity.getResources().getColor(R.color.color_4bc91e));
                            crv.setRingWidth(4);
                            tv.setTextColor(activity.getResources().getColor(R.color.color_4bc91e));
                        }

                    } else {
                        // 未到的日子：灰色圆环，深色文字
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) crv.getLayoutParams();
                        params.width = recordWidth - 6;
                        params.height = recordWidth - 6;
                        crv.setRingColor(activity.getResources().getColor(R.color.color_EAEAEA));
                        tv.setTextColor(activity.getResources().getColor(R.color.yydb_color_4e4e4e));
                    }
                }

                // The tick or medal depends only on whether the index is in checked, so it shows
                // on past, today and future cells alike.
                if (checked.contains(date)) {
                    iv.setVisibility(View.VISIBLE);
                    // Zero-based indices 6, 13 and 20 are days 7, 14 and 21, which get the medal
                    // image instead of the tick.
                    if (date == 6 || date == 13 || date == 20) {
                        iv.setImageResource(R.drawable.pic_medal_small0);
                    } else {
                        iv.setImageResource(R.drawable.icon_checkin_sure);
                    }
                } else {
                    iv.setVisibility(View.GONE);
                }


                // Square cells of recordWidth; only cells after the first in a row get a left
                // margin, so 11 cells sit with 10 gaps between them.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(recordWidth, recordWidth);
                if (j != 0) {
                    params.leftMargin = margin;
                }
                ll.addView(recordView, params);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Likewise only rows after the first get the top margin.
            if (i != 0) {
                params.topMargin = margin;
            }
            container.addView(ll, params);
        }
    }

    public View getView() {
        return root;
    }
}
