/*
 * Card view that shows a reminder's title, time range, repeat rule, place and details link, and
 * lets the user add the reminder to the local calendar database once. The constructor checks
 * whether an event with the reminder's uuid is already stored and shows either the add button or
 * the already-added button. A successful add in onClick goes through saveReminder, notifies
 * RefreshManager and swaps the buttons. The details link is offered to UiUtils.handleUrl first and
 * opens in WebViewActivity only when that returns false.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.common.NoticeDialog;
import cn.ralvitor.ecalendar.common.RepeatCalc;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.RecordItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.PlaceItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.ReferItem;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindMeView extends LinearLayout implements View.OnClickListener {
	private View rootView;
	private TextView contentText;
	private TextView timeText;
	private LinearLayout cycleLayout;
	private TextView cycleText;
	private LinearLayout locationLayout;
	private TextView locationText;
    private Button remindButton;
    private Button alreadyRemindButton;
	private TextView detailsText;

    /**
     * Filled by saveReminder. Its id, flag, isRing and subCatId are read right after insertion for
     * the change notification.
     */
    private RecordItemBean eventBean = new RecordItemBean();// 事件bean
    private DataRecordBean dataRecord = new DataRecordBean();// dataRecord 中存放比较详细的信息
    /**
     * True once an event for this reminder exists, either found by the constructor query or
     * created by a successful save. It stops a second tap from inserting a duplicate.
     */
    private boolean alreadySaved = false;
    private Context context;
	private CalendarDatabase reminderManager;

	private LifeReminder remindInfo;
	private LayoutInflater inflater;
	private String sourceUrl ="";
	
	public RemindMeView(Context context, LifeReminder reminder, String sourceUrl) {
		super(context);
		reminderManager = CalendarDatabase.getInstance(context);
		this.context = context;
		this.remindInfo = reminder;
        this.sourceUrl = sourceUrl;
        // The uuid queried here is the same value saveReminder stores in otherData. Any first row
        // marks the reminder as saved, and a null cursor leaves it unsaved.
        Cursor cursor = reminderManager.queryEventsByOtherData(this.remindInfo.uuid);
        if (cursor != null) {
            alreadySaved = cursor.moveToFirst();
            cursor.close();
        }
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.remind_me, null);
		contentText = (TextView) rootView.findViewById(R.id.tv_content);
		timeText = (TextView) rootView.findViewById(R.id.tv_time);
		cycleLayout = (LinearLayout) rootView.findViewById(R.id.ll_cycle);
		cycleText = (TextView) rootView.findViewById(R.id.tv_cycle);
		locationLayout = (LinearLayout) rootView.findViewById(R.id.ll_location);
		locationText = (TextView) rootView.findViewById(R.id.tv_location);
		remindButton = (Button) rootView.findViewById(R.id.btn_remind);
        alreadyRemindButton = (Button)rootView.findViewById(R.id.btn_already_remind);
		detailsText = (TextView) rootView.findViewById(R.id.tv_details);
        adjustTextSizes();
        updateButtonState();
		remindButton.setOnClickListener(this);
        alreadyRemindButton.setOnClickListener(this);
		// Without a URL the details link is hidden, though it still receives the click listener
		// below.
		if (TextUtils.isEmpty(this.remindInfo.url)) {
			detailsText.setVisibility(View.GONE);
		}
		detailsText.setOnClickListener(this);


        contentText.setText(this.remindInfo.title);
        String time = formatTime(this.remindInfo.startTime);
        // An endTime of 0 or less shows only the start time. Otherwise both times are shown,
        // joined by "~".
        timeText.setText(this.remindInfo.endTime > 0 ? time + "~" + formatTime(this.remindInfo.endTime) : time);
        // The repeat row is hidden only when cycleType and cycleWeek are both 0.
        if (this.remindInfo.cycleType == 0 && this.remindInfo.cycleWeek == 0) {
            cycleLayout.setVisibility(View.GONE);
        } else {
            cycleLayout.setVisibility(View.VISIBLE);
            cycleText.setText(UiUtils.getCycleText(this.remindInfo.cycleType,this.remindInfo.cycleWeek));
        }

        if (TextUtils.isEmpty(this.remindInfo.address)) {
            locationLayout.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(this.remindInfo.address);
        }

		addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void onClick(View v) {
	    if (v == remindButton) {
            if (!alreadySaved) {
                long result = saveReminder();
                // A result above 0 counts as success. Zero or a negative result leaves
                // alreadySaved false, so the user can tap again.
                if (result > 0) {
                    RefreshManager.getInstance(context).notifyChange(eventBean.id, eventBean.flag,eventBean.isRing,eventBean.subCatId);
                    NoticeDialog noticeDialog = new NoticeDialog(context);
                    noticeDialog.setMessageText(context.getString(R.string.add_remind_success));
                    // The button's listener does nothing, so pressing it leaves the dialog's own
                    // behaviour unchanged.
                    noticeDialog.setPositiveButton(context.getString(R.string.iknow), new OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });
                    noticeDialog.show();
                    alreadySaved = true;
                    updateButtonState();
                } else {
                    UiUtils.showToast(context, "未保存成功，请重试");
                }
            }
        } else if (v == alreadyRemindButton){
            UiUtils.showToast(context,getResources().getString(R.string.already_remind));
        } else if (v == detailsText) {
            if (!UiUtils.handleUrl(context,remindInfo.url)){
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webTitle", remindInfo.title);
                intent.putExtra("webUrl", remindInfo.url);
                context.startActivity(intent);
            }
        }
	}

    // 保存提醒
    private long saveReminder() {
        // Builds eventBean and its DataRecordBean from the reminder, inserts the event and returns
        // insertEvent's result. The date fields follow the device's default time zone.
        Calendar c = Calendar.getInstance();
        eventBean.isRing = 8;// 请求提醒标记
        eventBean.location = "";
        eventBean.dayDiff = -1;
        eventBean.subCatId = 8001;// 来源是帖子
        eventBean.content = remindInfo.title;
        eventBean.status = 2;

        eventBean.advance = remindInfo.advanceMinutes;
        JSONObject dataOth = new JSONObject();
        try {
            dataOth.put("uuid", remindInfo.uuid);
        } catch (JSONException e) {
         }
        eventBean.otherData = dataOth.toString();

        c.setTimeInMillis(remindInfo.startTime);
        eventBean.syear = c.get(Calendar.YEAR);
        eventBean.smonth = c.get(Calendar.MONTH) + 1;
        eventBean.sdate = c.get(Calendar.DAY_OF_MONTH);
        eventBean.shour = c.get(Calendar.HOUR_OF_DAY);
        eventBean.sminute = c.get(Calendar.MINUTE);

        // The n* fields hold the start time moved back by advance × 1000 milliseconds. With an
        // advance of 0 they equal the s* fields.
        c.setTimeInMillis(remindInfo.startTime);
        c.setTimeInMillis(c.getTimeInMillis() - eventBean.advance * 1000L);
        eventBean.nyear = c.get(Calendar.YEAR);
        eventBean.nmonth = c.get(Calendar.MONTH) + 1;
        eventBean.ndate = c.get(Calendar.DAY_OF_MONTH);
        eventBean.nhour = c.get(Calendar.HOUR_OF_DAY);
        eventBean.nminute = c.get(Calendar.MINUTE);

        eventBean.cycle = remindInfo.cycleType;
        eventBean.cycleWeek = remindInfo.cycleWeek;

        dataRecord.end_date = remindInfo.endTime;
        dataRecord.is_allday = 0;
        dataRecord.medias = null;
        dataRecord.peoples = null;
        PlaceItem place = new PlaceItem();
        place.x = "";
        place.y = "";
        place.name = remindInfo.address;
        place.address = "";
        dataRecord.place = place;
        ReferItem refer = new ReferItem();
        refer.name = remindInfo.title;
        refer.url = sourceUrl;
        refer.postid = remindInfo.postId;
        refer.picurl = remindInfo.picUrl;
        dataRecord.refer = refer;

        // recordBean is attached first because the last_happen_date calculation and
        // getRecordDataStr both read it through eventBean.
        eventBean.recordBean = dataRecord;
        // stop_date is not assigned in this method, so last_happen_date is computed only if the
        // record already carries one.
        if (dataRecord.stop_date != 0) {// 有截止时间时，计算出最后一次发生时间
            eventBean.recordBean.last_happen_date = RepeatCalc.getEventMillis(eventBean);
        }
        eventBean.recordBean.advances = null;
        // 将bean变成dataJson字符串格式
        eventBean.data = eventBean.getRecordDataStr();
        eventBean.updateTime = System.currentTimeMillis();
        // 闹钟时间取事件发生时间
        c.set(eventBean.syear, eventBean.smonth - 1, eventBean.sdate, eventBean.shour, eventBean.sminute);
        // c.set replaced only year through minute. remindTime therefore keeps the second and
        // millisecond left in c by the advance computation.
        eventBean.remindTime= c.getTimeInMillis();
        eventBean.isSyn = 0;
        eventBean.flag = 5;

        return reminderManager.insertEvent(eventBean);
    }

    private void adjustTextSizes() {
        // ratio is (screenWidth − 600) / 480. A width of 1080 gives 1, adding 1 to each base size.
        float ratio = (AppPaths.screenWidth - 600) / 480;
        contentText.setTextSize(14 + ratio);
        timeText.setTextSize(12 + ratio);
        locationText.setTextSize(12 + ratio);
        detailsText.setTextSize(12 + ratio);
    }

    /**
     * Exactly one of the two buttons is visible at any time, chosen by alreadySaved.
     */
    private void updateButtonState() {
        if (alreadySaved) {
            remindButton.setVisibility(View.GONE);
            alreadyRemindButton.setVisibility(View.VISIBLE);
        } else {
            remindButton.setVisibility(View.VISIBLE);
            alreadyRemindButton.setVisibility(View.GONE);
        }
    }

    /**
     * Produces year年month月day日, a space, then UiUtils.formatTime of hour and minute, in the
     * default time zone. MONTH gets +1 because Calendar counts months from 0.
     */
    private String formatTime(long startTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);
        String time = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" +
                c.get(Calendar.DAY_OF_MONTH) + "日" + " "
                + UiUtils.formatTime(c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE));
        return time;
    }
}
