/*
 * A compound view that shows how far a target time in milliseconds is from now, as two number
 * fields with unit labels and a status line for time left or already passed. setTime resets the
 * last shown values and starts a self-repeating one-second tick on a main-looper Handler; each
 * tick recomputes the fields and posts a text update only when a shown number changes. The tick
 * writes the shared text fields and the update message reads them, both on the main thread. The
 * loop ends on stopCountDown, on detaching from the window, or when the target is zero or less.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Calendar;

public class NoticeCountDownView extends LinearLayout {
	private Context context;
	// 控件
	private TextView titleView, statusView, leftTitleView, rightTitleView;

	private LinearLayout rootLayout;

	private CountDownNumberView leftNumberView, rightNumberView;

	private String leftUnitText, rightUnitText, statusText, leftValue, rightValue;

	private long targetTime;// 目标时间毫秒

	private boolean running = false;

	// 语言
	private String andHaveText, alreadyPassText, dayText, hourText, minuteText, secondText;
	private String lastLeftValue = "", lastRightValue = "";

	public NoticeCountDownView(Context context) {
		super(context);
		initView(context);
	}

	public NoticeCountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NoticeCountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the view is attached by hand below with full width and
		// wrapped height.
		View rootView = inflater.inflate(R.layout.notice_countdown_view, null);
		titleView = (TextView) rootView.findViewById(R.id.tv_notice_all_title);
		statusView = (TextView) rootView.findViewById(R.id.tv_haiyou);
		leftTitleView = (TextView) rootView.findViewById(R.id.tv_leftTitle);
		rightTitleView = (TextView) rootView.findViewById(R.id.tv_rightTitle);

		rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);

		leftNumberView = (CountDownNumberView) rootView.findViewById(R.id.cdv_leftContent);
		rightNumberView = (CountDownNumberView) rootView.findViewById(R.id.cdv_rightContent);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(rootView, lp);

		andHaveText = context.getString(R.string.andhave);
		alreadyPassText = context.getString(R.string.alreadypass);
		dayText = context.getString(R.string.day);
		hourText = context.getString(R.string.hour);
		minuteText = context.getString(R.string.min);
		secondText = context.getString(R.string.sec);
	}

	public void setRootBackground(int imgRes) {
		rootLayout.setBackgroundResource(imgRes);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置目标时间，毫秒形式
	 */
	public void setTime(long time) {
		targetTime = time;
		// Clearing these makes the first tick for the new target post an update even if its digits
		// equal the ones already shown.
		lastLeftValue = lastRightValue = "";
		startCountDown();
	}

	// 获得剩余时间
	private void getRemainTime() {
		long remainTime;
		Calendar mCalendar = Calendar.getInstance();
		statusText = andHaveText;
		// A target of zero or less stops the loop without posting, so the previous text stays on
		// screen.
		if (targetTime <= 0) {
			stopCountDown();
		} else {
			remainTime = targetTime - mCalendar.getTimeInMillis();
			if (remainTime < 0) {
				// A target in the past counts upward by its distance from now, with the status
				// switched to the already-passed text.
				remainTime = -remainTime;
				statusText = alreadyPassText;
			}
			// Only the two largest units are shown; for example 3,725,000 ms gives day 0, hour 1,
			// min 2, sec 5, so hours and minutes appear. The day count fits in an int for any
			// realistic gap.
			int day = (int) (remainTime / 24 / 60 / 60 / 1000);
			int hour = (int) ((remainTime % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
			int min = (int) (((remainTime % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) / (60 * 1000));
			int sec = (int) ((((remainTime % (24 * 60 * 60 * 1000)) % (60 * 60 * 1000)) % (60 * 1000)) / (1000));
			if (day > 0) {// 显示天和时
				leftValue = UiUtils.formatTwoDigits(day);
				leftUnitText = dayText;
				rightValue = UiUtils.formatTwoDigits(hour);
				rightUnitText = hourText;
			} else if (hour > 0) {// 显示时和分
				leftValue = UiUtils.formatTwoDigits(hour);
				leftUnitText = hourText;
				rightValue = UiUtils.formatTwoDigits(min);
				rightUnitText = minuteText;
			} else {// 显示分和秒
				leftValue = UiUtils.formatTwoDigits(min);
				leftUnitText = minuteText;
				rightValue = UiUtils.formatTwoDigits(sec);
				rightUnitText = secondText;
			}
			// An update is posted only when a displayed number changes. Both last values start
			// empty and are cleared for each new target, so the first tick always posts.
			if (!lastLeftValue.equals(leftValue) || !lastRightValue.equals(rightValue)) {
				lastLeftValue = leftValue;
				lastRightValue = rightValue;
				handler.sendEmptyMessage(MSG_UPDATE_TEXT);
			}
		}
	}

	private final int MSG_UPDATE_TEXT = 1;
	private final int MSG_TICK = 2;
	/**
	 * 定时器handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TEXT:
				statusView.setText(statusText);
				// 左侧数值和单位
				leftNumberView.setText(leftValue);
				leftTitleView.setText(leftUnitText);
				// 右侧数值和单位
				rightNumberView.setText(rightValue);
				rightTitleView.setText(rightUnitText);
				break;
			case MSG_TICK:
				// A tick that arrives after running was cleared does not reschedule, which ends
				// the loop.
				if (running) {
					getRemainTime();
					// Each tick schedules the next one, and the values are recomputed from the
					// clock every time, so small timing delays do not pile up into wrong numbers.
					sendEmptyMessageDelayed(MSG_TICK, 1000);
				}
				break;
			}
		}
	};

	/**
	 * 停止倒计时
	 */
	public void stopCountDown() {
		if (running) {
			running = false;
		}
		// Only pending ticks are removed, so an update message already queued still refreshes the
		// text once.
		handler.removeMessages(MSG_TICK);
	}

	/**
	 * 开始倒计时
	 */
	private void startCountDown() {
		if (!running) {
			running = true;
		}
		handler.sendEmptyMessage(MSG_TICK);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stopping here keeps the handler from rescheduling ticks after the view has left the
		// window.
		stopCountDown();
	}
}
