/*
 * Settings screen with one master switch and three checkable items, each toggle written straight
 * to the CalendarSettings singleton. The master switch reads and writes the isNightMode value:
 * when on, the three item checkboxes are shown with black titles; when off, the boxes are hidden
 * and the titles gray. The items toggle flags 94, 95 and 96 in order. Every change also sets
 * CalendarFragment.isTodayMode and sends the month widget update broadcast.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class RecordInCalSettingActivity extends EFragmentActivity implements View.OnClickListener {
    private ETIconButtonTextView backButton;
    private ImageView calendarCheckImage;
    private View item1Layout, item2Layout, item3Layout;
    private RelativeLayout calendarSwitchLayout;
    private TextView[] titleTexts;
    private ImageView[] checkImages;
    private CalendarSettings calendarSettings;
    private LinearLayout contentLayout;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_record_in_cal_setting);
        rootLayout = (LinearLayout)findViewById(R.id.LinearLayout_root);
        setTheme(rootLayout);
        initViews();
    }

    private void initViews() {

        calendarSettings = CalendarSettings.getInstance(ApplicationManager.appContext);
        contentLayout = (LinearLayout)findViewById(R.id.linearLayout1);
        item1Layout = findViewById(R.id.layout_item_1);
        item2Layout = findViewById(R.id.layout_item_2);
        item3Layout = findViewById(R.id.layout_item_3);
        calendarSwitchLayout =(RelativeLayout)findViewById(R.id.linearLayout_settings_syscalendarbutton);
        calendarCheckImage = (ImageView)findViewById(R.id.iv_record_show_in_cal);
        backButton = (ETIconButtonTextView)findViewById(R.id.button_back);

        item1Layout.setOnClickListener(this);
        item2Layout.setOnClickListener(this);
        item3Layout.setOnClickListener(this);
        calendarSwitchLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The arrays follow item order: index 0 is item1Layout and flag 94, 1 is item2Layout and
        // flag 95, 2 is item3Layout and flag 96.
        checkImages = new ImageView[3];
        titleTexts = new TextView[3];

        // Each item layout holds the same child ids, so lookups are made on the item view rather
        // than the activity.
        checkImages[0] = (ImageView)item1Layout.findViewById(R.id.iv_check);
        checkImages[1] = (ImageView)item2Layout.findViewById(R.id.iv_check);
        checkImages[2] = (ImageView)item3Layout.findViewById(R.id.iv_check);

        titleTexts[0] = (TextView)item1Layout.findViewById(R.id.tv_title);
        titleTexts[1] = (TextView)item2Layout.findViewById(R.id.tv_title);
        titleTexts[2] = (TextView)item3Layout.findViewById(R.id.tv_title);
        titleTexts[0].setText(getString(R.string.task_str));
        titleTexts[1].setText(getString(R.string.note_str));
        titleTexts[2].setText(getString(R.string.fes_str));

        // Only the third item shows a description line.
        TextView tipText = (TextView)item3Layout.findViewById(R.id.tv_des);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(getString(R.string.record_show_in_cal_tip0));

        // The master switch value decides both the switch image and whether the per-item controls
        // show; onClick repeats this view logic after a toggle, so the two places must stay in
        // step.
        boolean isNight = calendarSettings.isNightMode();

        calendarCheckImage.setImageResource(isNight?R.drawable.check_true:R.drawable.check_false);
        // Item checkboxes reflect their stored flags even while hidden, so turning the master
        // switch back on shows the earlier choices.
        checkImages[0].setImageResource(calendarSettings.isFlag(94)?R.drawable.check_box_sel:R.drawable.check_box_bg);
        checkImages[1].setImageResource(calendarSettings.isFlag(95)?R.drawable.check_box_sel:R.drawable.check_box_bg);
        checkImages[2].setImageResource(calendarSettings.isFlag(96)?R.drawable.check_box_sel:R.drawable.check_box_bg);


        for(int i=0;i<3;i++){
            checkImages[i].setVisibility(isNight?View.VISIBLE:View.GONE);
            titleTexts[i].setTextColor(ApplicationManager.appContext.getResources().getColor(isNight?R.color.black:R.color.gray3));
        }
        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme((TextView)findViewById(R.id.textView1), this);
    }
    @Override
    public void onClick(View v) {
        // Fetched again on each click rather than relying on the instance kept by initViews.
        calendarSettings = CalendarSettings.getInstance(ApplicationManager.appContext);
        if(v==backButton){
            close();
        } else if(v==calendarSwitchLayout){
            // The new value is stored before the views are updated, so the views show what was
            // saved.
            boolean isNight = !calendarSettings.isNightMode();
            calendarSettings.setNightMode(isNight);
            calendarCheckImage.setImageResource(isNight?R.drawable.check_true:R.drawable.check_false);

            for(int i=0;i<3;i++){
                checkImages[i].setVisibility(isNight?View.VISIBLE:View.GONE);
                titleTexts[i].setTextColor(ApplicationManager.appContext.getResources().getColor(isNight?R.color.black:R.color.gray3));
            }
            // The same widget update broadcast is sent for the master switch and for every item
            // toggle.
            sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE"));
            CalendarFragment.isTodayMode = true;
        } else if(v==item1Layout){
            // Each item inverts its stored flag, updates only its own checkbox image, then saves;
            // title colors are left to the master switch.
            boolean check = !calendarSettings.isFlag(94);
            checkImages[0].setImageResource(check?R.drawable.check_box_sel:R.drawable.check_box_bg);
            calendarSettings.setFlag(94,check);
            CalendarFragment.isTodayMode = true;
            sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE"));
        } else if(v==item2Layout){
            boolean check = !calendarSettings.isFlag(95);
            checkImages[1].setImageResource(check?R.drawable.check_box_sel:R.drawable.check_box_bg);
            calendarSettings.setFlag(95,check);
            CalendarFragment.isTodayMode = true;
            sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE"));

        } else if(v==item3Layout){
            boolean check = !calendarSettings.isFlag(96);
            checkImages[2].setImageResource(check?R.drawable.check_box_sel:R.drawable.check_box_bg);
            calendarSettings.setFlag(96,check);
            CalendarFragment.isTodayMode = true;
            sendBroadcast(new Intent("cn.ralvitor.ecalendar.play_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE"));
        }

    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // close() runs first, and the key is then still passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }
}
