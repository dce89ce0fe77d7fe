/*
 * Hosts the form for adding a new memorial entry or editing a stored one, keeping the working
 * values in a FestivalItemBean plus its DataFestivalBean and mirroring them into the on-screen
 * texts. On first view creation it reads the arguments, binds the views and fills the form from
 * one of three sources: guide preload data, a requested date for a new entry, or a database row
 * when catId names an existing event. Pickers started from onClick report back through
 * onActivityResult or the hosting activity's call to onDateSelected, and the on-screen texts are
 * refreshed by posting message codes to the handler. The host calls saveEvent to insert or update
 * the row, and getUnsavedWarning before leaving.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.EditTextActivity;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarItemActionHandler;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.FestivalItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.RecordGuideNetBean;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.notebook.SettingNoticeAdvanceActivity;
import cn.ralvitor.ecalendar.tools.notebook.SettingNoticeRepeatActivity;

import java.util.Calendar;

public class AddMemorialFragment extends Fragment implements OnClickListener {

	/**
	 * Inflated once and reused, so the form keeps what the user typed when the fragment's view is
	 * torn down and rebuilt.
	 */
	private View rootView = null;
	private Context context = null;
	private Activity activity = null;

	// input
	private EditText titleEdit;

	private ViewGroup selectTimeLayout;
	private ViewGroup noticeLayout;
	private ViewGroup replyLayout;
	private TextView timeText;
	private TextView noticeText;
	private TextView replyText;

	private ViewGroup remarkEmptyLayout;
	private ViewGroup remarkLayout;
	private TextView remarkText;

	private TextView lunarSolarText; // 添加日期后面的公历或农历
	/**
	 * True only when the arguments ask for it; fields are then taken from SharedData.preloadData
	 * if that is non-null.
	 */
	private boolean isGuideAdd = false;
	/**
	 * Id of the event being edited; -1 means a new entry, which decides the fill path, the flag
	 * and insert versus update in saveEvent, and how getUnsavedWarning decides.
	 */
	private int catId = -1;

	private CalendarDatabase dbManager;

	private FestivalItemBean event;
	private DataFestivalBean festival;

	private AddFestivalActivity.AddFestivalListener listener;

	private RecordGuideNetBean.PreloadData preloadData;

	/**
	 * Snapshot of collectContent taken right after an existing event is loaded; getUnsavedWarning
	 * compares against it to detect edits.
	 */
	private String initialContent = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only the first time; readArguments must run before initData, and
		// bindViews must run before it too, because the fill methods write straight into the bound
		// views.
		if (rootView == null) {
			activity = getActivity();
			context = getActivity().getApplicationContext();
			rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_memorial, null);

			readArguments();
			bindViews();
			initData();
		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container before being returned again.
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setListener(AddFestivalActivity.AddFestivalListener listener) {
		this.listener = listener;
	}

	private void bindViews() {
		titleEdit = (EditText) rootView.findViewById(R.id.et_memorial_title);
		focusTitle();
		selectTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_time_memorial);
		selectTimeLayout.setOnClickListener(this);
		noticeLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_notice_memorial);
		noticeLayout.setOnClickListener(this);
		replyLayout = (ViewGroup) rootView.findViewById(R.id.ll_select_reply_memorial);
		replyLayout.setOnClickListener(this);
		timeText = (TextView) rootView.findViewById(R.id.text_time_memorial);
		noticeText = (TextView) rootView.findViewById(R.id.text_notice_memorial);
		replyText = (TextView) rootView.findViewById(R.id.text_reply_memorial);

		remarkEmptyLayout = (ViewGroup) rootView.findViewById(R.id.vg_remark_empty);
		remarkEmptyLayout.setOnClickListener(this);
		remarkLayout = (ViewGroup) rootView.findViewById(R.id.vg_remark);
		remarkLayout.setOnClickListener(this);
		remarkText = (TextView) rootView.findViewById(R.id.tv_remark);

		lunarSolarText = (TextView) rootView.findViewById(R.id.tv_gongli_nongli);
	}

	private void readArguments() {
		Bundle b = getArguments();
		if (b != null) {
			isGuideAdd = b.getBoolean("isGuideAdd", false);
			catId = b.getInt("catid", -1);
		}
		// Fetched here, before initData, because loadEventFromCursor needs it when catId is set.
		dbManager = CalendarDatabase.getInstance(activity);
	}

	private void initData() {
		// The beans are created only if absent, so a second call keeps the values already being
		// edited.
		if (event == null) {
			event = new FestivalItemBean();
			festival = new DataFestivalBean();
		}
		if (isGuideAdd && SharedData.preloadData != null) {
			preloadData = SharedData.preloadData;
			fillFromPreload();
		} else if (catId == -1) {
			fillFromDate();
		} else {
			loadEventFromCursor();
			fillFromEvent();
			// The snapshot is taken only after the views are filled, so it matches what the user
			// first sees.
			initialContent = collectContent();
		}
	}

	private String collectContent() {
		// Concatenates the displayed title, time, repeat and remark texts into one string, used
		// only for equality checks.
		return "" + titleEdit.getText() + timeText.getText() + replyText.getText() + remarkText.getText();
	}

	private void fillFromPreload() {
		Calendar c = Calendar.getInstance();

		titleEdit.setText(preloadData.title);
		titleEdit.setSelection(preloadData.title.length());
		// start_time is read as epoch milliseconds; if it is empty or not a number, the calendar
		// keeps the current moment.
		if (!TextUtils.isEmpty(preloadData.start_time)) {
			try {
				c.setTimeInMillis(Long.parseLong(preloadData.start_time));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		event.syear = c.get(Calendar.YEAR);
		event.smonth = c.get(Calendar.MONTH) + 1;
		event.sdate = c.get(Calendar.DAY_OF_MONTH);

		event.shour = c.get(Calendar.HOUR_OF_DAY);
		event.sminute = c.get(Calendar.MINUTE);

		// An empty or unparsable is_normal leaves the bean's existing isNormal value as it is.
		if (!TextUtils.isEmpty(preloadData.is_normal)) {
			try {
				event.isNormal = Integer.parseInt(preloadData.is_normal);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The time label is refreshed through the handler (case 2003) rather than here.
		handler.sendEmptyMessage(2003);

		// A negative advance turns the reminder off by setting isRing to 0, but it is still kept
		// as the only advance entry.
		if (!TextUtils.isEmpty(preloadData.advance)) {
			try {
				event.advance = (long) Integer.parseInt(preloadData.advance);
				if (event.advance < 0) {
					event.isRing = 0;
				}
				festival.advances = new long[] { event.advance };
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Advance is in seconds (saveEvent multiplies it by 1000), so 24 * 3600 = 86400 is a
			// one-day-early reminder.
			event.advance = 24 * 3600;
			festival.advances = new long[] { event.advance };
		}
		noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));

		if (!TextUtils.isEmpty(preloadData.cycle_type)) {
			try {
				int type = Integer.parseInt(preloadData.cycle_type);
				int week = 0;
				if (!TextUtils.isEmpty(preloadData.cycle_week)) {
					week = Integer.parseInt(preloadData.cycle_week);
				}
				event.cycle = type;
				event.cycleWeek = week;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			event.cycle = 1;
			event.cycleWeek = 0;
		}
		replyText.setText(UiUtils.getCycleText(event.cycle, event.cycleWeek));
	}

	private void fillFromDate() {
		Calendar c = Calendar.getInstance();
		// Any of year, month or date missing or 0 falls back to today; month is taken 1-based,
		// like smonth.
		int year = getArguments().getInt("year", 0);
		int month = getArguments().getInt("month", 0);
		int day = getArguments().getInt("date", 0);
		if (year == 0 || month == 0 || day == 0) {
			event.syear = c.get(Calendar.YEAR);
			event.smonth = c.get(Calendar.MONTH) + 1;
			event.sdate = c.get(Calendar.DAY_OF_MONTH);
		} else {
			event.syear = year;
			event.smonth = month;
			event.sdate = day;
		}

		event.shour = c.get(Calendar.HOUR_OF_DAY);
		// The hour is the current hour with minutes zeroed, e.g. opened at 14:37 the time starts
		// as 14:00.
		event.sminute = 0;

		event.advance = 24 * 3600;
		festival.advances = new long[] { event.advance };
		noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));

		timeText.setText(NotebookTextUtil.formatDate(event.syear, event.smonth, event.sdate, event.isNormal == 1, true, festival.isLeapMonth) + " " + UiUtils.formatTime(event.shour, event.sminute));
		if (event.isNormal == 1) {
			lunarSolarText.setText(R.string.gongli);
		} else {
			lunarSolarText.setText(R.string.nongli);
		}

		event.cycle = 1;
		event.cycleWeek = 0;
		replyText.setText(UiUtils.getCycleText(event.cycle, event.cycleWeek));
	}

	private void fillFromEvent() {
		// Edits go into the event's own festival bean when it has one, so saveEvent writes them
		// back to the same object.
		if (event.festivalBean != null)
			festival = event.festivalBean;
		else
			festival = new DataFestivalBean();

		titleEdit.setText(event.title);
		titleEdit.setSelection(event.title.length());
		// When the reminder is off, a one-day advance is still seeded, so turning reminders on
		// later has a default, while the label shows the no-notice text.
		if (event.isRing == 0) {
			event.advance = 24 * 3600;
			festival.advances = new long[] { event.advance };
			noticeText.setText(context.getResources().getString(R.string.noNotice));
		} else {
			// An empty advances array is replaced by a single one-day entry so the label and the
			// advance picker always get a value.
			if (festival.advances.length <= 0) {
				festival.advances = new long[] { 24 * 3600 };
			}
			noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
		}
		replyText.setText(UiUtils.getCycleText(event.cycle, event.cycleWeek));

		timeText.setText(NotebookTextUtil.formatDate(event.syear, event.smonth, event.sdate, event.isNormal == 1, true, festival.isLeapMonth) + " " + UiUtils.formatTime(event.shour, event.sminute));

		if (event.isNormal == 1) {
			lunarSolarText.setText(R.string.gongli);
		} else {
			lunarSolarText.setText(R.string.nongli);
		}

		// Only one of the remark layouts is visible: the filled one when a note exists, otherwise
		// the empty placeholder.
		if (!TextUtils.isEmpty(event.note)) {
			remarkLayout.setVisibility(View.VISIBLE);
			remarkEmptyLayout.setVisibility(View.GONE);
		} else {
			remarkLayout.setVisibility(View.GONE);
			remarkEmptyLayout.setVisibility(View.VISIBLE);
		}
		remarkText.setText(event.note);
	}

	/**
	 * Writes the form into the bean and persists it, returning the id from insertEvent for a new
	 * entry or the result of updateEvent when editing.
	 */
	public long saveEvent() {
		Calendar cl = Calendar.getInstance();
		long id;
		event.updateTime = System.currentTimeMillis(); // 这里先把入库时间设为现在
		// isSyn is reset to 0 on every save, including edits.
		event.isSyn = 0;
		event.lineType = 2; // 纪念日
		if (catId == -1) {
			event.flag = 5;
		} else {
			event.flag = 6;
		}
		// The title is stored trimmed, the same form that isTitleEmpty checks.
		event.title = titleEdit.getText().toString().trim();
		// Calendar months are 0-based, so smonth - 1; seconds and milliseconds keep the values
		// from getInstance.
		cl.set(event.syear, event.smonth - 1, event.sdate, event.shour, event.sminute);
		event.remindTime = cl.getTimeInMillis(); // 事件的开始时间
		// Subtracting advance seconds gives the notify fields, e.g. a 09:00 start with advance
		// 86400 stores n-fields for 09:00 on the previous day.
		cl.setTimeInMillis(cl.getTimeInMillis() - event.advance * 1000); // 提醒时间
		event.nyear = cl.get(Calendar.YEAR);
		event.nmonth = cl.get(Calendar.MONTH) + 1;
		event.ndate = cl.get(Calendar.DAY_OF_MONTH);
		event.nhour = cl.get(Calendar.HOUR_OF_DAY);
		event.nminute = cl.get(Calendar.MINUTE);
		event.subCatId = 1004;
		event.festivalBean = festival;
		// data is rebuilt from festivalBean, so festivalBean must be assigned first.
		event.data = event.getFestivalDataStr();
		if (catId == -1) {
			id = dbManager.insertEvent(event);
			// The row id is kept on the bean before it is handed to
			// CalendarItemActionHandler.onItemClick.
			event.id = (int) id;
			CalendarItemActionHandler itemHandler = new CalendarItemActionHandler(activity);
			itemHandler.onItemClick(event);

			// Passing 0, 0 turns off the activity transition animation.
			this.getActivity().overridePendingTransition(0, 0);
		} else {
			id = dbManager.updateEvent(event);
			// Edits notify RefreshManager with the event's id, flag, lineType and subCatId.
			RefreshManager.getInstance(activity).notifyChange(event.id, event.flag, event.lineType, event.subCatId);
		}
		return id;
	}

	private void loadEventFromCursor() {
		// Columns are read by fixed position, so this depends on the column order returned by
		// queryEventById.
		Cursor c = dbManager.queryEventById(catId);
		if (c != null && c.moveToFirst()) {
			event.id = c.getInt(0);
			event.sid = c.getString(1);
			event.flag = c.getInt(2);
			event.isSyn = c.getInt(3);
			event.updateTime = c.getLong(4);
			event.lineType = c.getInt(5);
			// The non-greedy pattern strips markup tags from the title, e.g. "<b>Hi</b>" becomes
			// "Hi".
			event.title = c.getString(6).replaceAll("<.*?>", "");
			event.note = c.getString(7);
			event.status = c.getInt(8);
			event.isRing = c.getInt(9);
			event.ring = c.getString(10);
			event.isNormal = c.getInt(11);
			event.syear = c.getInt(12);
			event.smonth = c.getInt(13);
			event.sdate = c.getInt(14);
			event.shour = c.getInt(15);
			event.sminute = c.getInt(16);
			event.nyear = c.getInt(17);
			event.nmonth = c.getInt(18);
			event.ndate = c.getInt(19);
			event.nhour = c.getInt(20);
			event.nminute = c.getInt(21);
			event.advance = c.getLong(22);
			event.cycle = c.getInt(23);
			event.cycleWeek = c.getInt(24);
			event.data = c.getString(25);
			event.otherData = c.getString(26);
			event.remindTime = c.getLong(27);
			event.subCatId = c.getInt(28);
			event.formatVersionCode = c.getInt(29);
			event.updateTime = c.getLong(30);
			// For non-solar dates (isNormal 0) the day is capped at 30.
			if (event.isNormal == 0) {
				if (event.sdate > 30)
					event.sdate = 30;
			}

			// Called after data is read, because it is passed the freshly loaded data string.
			event.onRingChanged(event.data);
			// 从数据库里更新数据的时候，依据事件类型设置重复属性
			if (event.subCatId == 1004) {
				// A 1004 event with cycle 0 and year 0 is given cycle 1.
				if (event.cycle == 0)
					if (event.syear == 0)
						event.cycle = 1;
			}
		}
		// The cursor is closed whether or not a row was found; if none was, the bean keeps its
		// defaults.
		if (c != null) {
			c.close();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each branch hides the keyboard first; the request codes passed to the pickers (1000,
		// 2000, 111) are the ones onActivityResult checks.
		if (v == selectTimeLayout) {
			UiUtils.hideKeyboard(titleEdit);
			if (listener != null) {
				// Date picking is handed to the listener, which is expected to report back through
				// onDateSelected; with no listener set the tap does nothing.
				listener.onDateSelected(event.syear, event.smonth, event.sdate, event.shour, event.sminute, event.isNormal, true, festival.isLeapMonth);
			}
		} else if (v == noticeLayout) {
			UiUtils.hideKeyboard(titleEdit);
			// With reminders off the picker is given {-1} instead of the stored advances.
			SettingNoticeAdvanceActivity.start(this, 1000, event.isRing == 0 ? new long[] { -1 } : festival.advances);
		} else if (v == replyLayout) {
			UiUtils.hideKeyboard(titleEdit);
			SettingNoticeRepeatActivity.start(this, 2000, event.cycle, event.cycleWeek, event.isNormal);
		} else if (v == remarkLayout || v == remarkEmptyLayout) {
			UiUtils.hideKeyboard(titleEdit);
			EditTextActivity.startForResult(this, 111, getString(R.string.remark), event.note);
		}
	}

	public void setAdvances(long[] advances) {
		// An empty result means no reminder: isRing becomes 0 and a one-day default is stored;
		// otherwise isRing becomes 2.
		if (advances.length <= 0) {
			festival.advances = new long[] { 24 * 3600 };
			event.isRing = 0;
		} else {
			festival.advances = advances;
			event.isRing = 2;
		}
		// event.advance is reset to one day in both cases; the chosen list lives only in
		// festival.advances.
		event.advance = 24 * 3600;
		handler.sendEmptyMessage(2008);
	}

	public void setRepeat(int cycle, int cycleWeek) {
		event.cycle = cycle;
		event.cycleWeek = cycleWeek;
		handler.sendEmptyMessage(2009);
	}

	/**
	 * Each message code repaints one label: 2008 the notice text, 2009 the repeat text, 2003 the
	 * date, time and calendar-type labels.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2008:
				if (event.isRing == 0) {
					noticeText.setText(context.getResources().getString(R.string.noNotice));
				} else {
					noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
				}
				break;
			case 2009:
				replyText.setText(UiUtils.getCycleText(event.cycle, event.cycleWeek));
				break;
            case 2003:
                timeText.setText(NotebookTextUtil.formatDate(event.syear, event.smonth, event.sdate, event.isNormal == 1, true, festival.isLeapMonth) + " " + UiUtils.formatTime(event.shour, event.sminute));
                if (event.isNormal == 1) {
                    lunarSolarText.setText(R.string.gongli);
                } else {
                    lunarSolarText.setText(R.string.nongli);
                }
                break;
			default:
				break;
			}
		}
	};

	public void onDateSelected(int y, int mon, int d, int h, int min, int isNormal, int isLeapMonth) {
		event.syear = y;
		event.smonth = mon;
		event.sdate = d;
		event.shour = h;
		event.sminute = min;

		// The leap-month flag is stored on the festival bean, which formatDate and the date picker
		// read back.
		festival.isLeapMonth = isLeapMonth;

		if (event.isNormal != isNormal) {
			event.isNormal = isNormal;
			// 非公历时重复类型3不可用，重置重复设置
			if (event.isNormal != 1 && event.cycle == 3) {
				event.cycle = 0;
				event.cycleWeek = 0;
				handler.sendEmptyMessage(2009);
			}
		}
		handler.sendEmptyMessage(2003);
	}

	public void hideKeyboard() {
		UiUtils.hideKeyboard(titleEdit);
	}

	public boolean isTitleEmpty() {
		return TextUtils.isEmpty(titleEdit.getText().toString().trim());
	}

	/**
	 * Returns an empty string when there is nothing to warn about; a new entry warns only if a
	 * title was typed, an edited one if any captured text changed.
	 */
	public String getUnsavedWarning() {
		UiUtils.hideKeyboard(titleEdit);
		String result = "";
		if (catId == -1) {
			if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
				result = activity.getString(R.string.lose_your_modify);
			}
		} else {
			if (!collectContent().equals(initialContent)) {
				result = activity.getString(R.string.lose_your_modify);
			}
		}
		return result;
	}

	/**
	 * Also called from bindViews before the other views are bound, so it touches only titleEdit.
	 */
	public void focusTitle() {
		if (titleEdit != null) {
			titleEdit.requestFocus();
			titleEdit.setSelection(titleEdit.getText().toString().trim().length());
			// The keyboard is shown 100 ms later through the handler rather than right after
			// requesting focus.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					UiUtils.showKeyboard(titleEdit);
				}
			}, 100);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers change nothing; only RESULT_OK results are applied.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1000) {
				setAdvances(data.getLongArrayExtra("INTENT_RESULT"));
			} else if (requestCode == 2000) {
				setRepeat(data.getIntExtra("INTENT_CYCLE", 0), data.getIntExtra("INTENT_CYCLE_WEEK", 0));
			} else if (requestCode == 111) {// 备注
				UiUtils.hideKeyboard(titleEdit);
				// The note is saved on the bean at once, and the remark layouts are toggled the
				// same way fillFromEvent does.
				event.note = data.getStringExtra("result");
				remarkText.setText(event.note);

				if (!TextUtils.isEmpty(event.note)) {
					remarkLayout.setVisibility(View.VISIBLE);
					remarkEmptyLayout.setVisibility(View.GONE);
				} else {
					remarkLayout.setVisibility(View.GONE);
					remarkEmptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
