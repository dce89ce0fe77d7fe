/*
 * Edits one countdown entry held in a FestivalItemBean and its DataFestivalBean. The entry can be
 * new (catid argument -1), prefilled from SharedData.preloadData in guide mode, or loaded by id
 * from CalendarDatabase. The view is built once, and initData picks the source and fills the
 * title, date, notice, repeat and remark rows; for an existing entry it also records a text
 * snapshot that getUnsavedWarning compares against. Row clicks hand date picking to the
 * AddFestivalListener or open result screens, whose answers come back through onActivityResult or
 * the public on...Changed methods, change the beans and refresh rows through the handler. The host
 * calls saveEvent to derive the remind fields and insert or update the row.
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
import cn.ralvitor.ecalendar.tools.notebook.SettingNoticeAdvanceActivity;
import cn.ralvitor.ecalendar.tools.notebook.SettingNoticeRepeatActivity;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;

import java.util.Calendar;

public class AddCountdownFragment extends Fragment implements View.OnClickListener {
    private View rootView = null;
    private EditText titleEdit;
    private ViewGroup timeLayout;
    private ViewGroup noticeLayout;
    private ViewGroup repeatLayout;
    private ViewGroup remarkLayout;
    private ViewGroup remarkEmptyLayout;
    private TextView timeText;
    private TextView noticeText;
    private TextView repeatText;
    private TextView remarkText;
    private TextView lunarText;
    private Context appContext = null;
    private Activity activity = null;
    private CalendarDatabase eventDao;
    /**
     * Working copy of the entry; every row reads from it and saveEvent writes it back to the
     * database.
     */
    private FestivalItemBean event;
    /**
     * Holds the advance list and the leap-month flag; saveEvent attaches it to event before
     * saving.
     */
    private DataFestivalBean festival;
    private RecordGuideNetBean.PreloadData preload;
    private boolean isGuideAdd = false;
    /**
     * Row id being edited, or -1 for a new entry; it selects insert versus update, flag 5 versus
     * 6, and which unsaved-change test applies.
     */
    private int catId = -1;
    private AddFestivalActivity.AddFestivalListener listener;
    private String originalState = ""; // 用于记录原始状态，当前状态比较，防止没有修改却提示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and filled only once, and later calls reuse it, so edits survive
        // the fragment's view being recreated.
        if (null == rootView) {
            activity = getActivity();
            appContext = getActivity().getApplicationContext();
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_countdown, null);
            // Order matters: arguments set catId and eventDao before the views exist, and initData
            // needs the views to write into.
            initArguments();
            initViews();
            initData();
        } else {
            // A View may have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so the cached root is detached before it is returned again.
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

    private void initArguments() {
        Bundle arg = getArguments();
        if (null != arg) {
            isGuideAdd = arg.getBoolean("isGuideAdd", false);
            // A missing catid defaults to -1, the new-entry case.
            catId = arg.getInt("catid", -1);
        }
        eventDao = CalendarDatabase.getInstance(activity);
    }

    public void setListener(AddFestivalActivity.AddFestivalListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        titleEdit = rootView.findViewById(R.id.et_countdown_title);
        // The handler field is initialized with the instance, so focusTitle's delayed post already
        // works this early.
        focusTitle();
        timeLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_time_countdown);
        timeLayout.setOnClickListener(this);
        noticeLayout = rootView.findViewById(R.id.ll_select_notice_countdown);
        noticeLayout.setOnClickListener(this);
        repeatLayout = rootView.findViewById(R.id.ll_select_reply_countdown);
        repeatLayout.setOnClickListener(this);
        timeText = rootView.findViewById(R.id.text_time_countdown);
        noticeText = rootView.findViewById(R.id.text_notice_countdown);
        repeatText = rootView.findViewById(R.id.text_reply_countdown);
        remarkEmptyLayout = rootView.findViewById(R.id.vg_remark_empty);
        remarkEmptyLayout.setOnClickListener(this);
        remarkLayout = rootView.findViewById(R.id.vg_remark);
        remarkLayout.setOnClickListener(this);
        remarkText = rootView.findViewById(R.id.tv_remark);
        lunarText = rootView.findViewById(R.id.tv_gongli_nongli);
    }

    private void initData() {
        // Runs only for a fresh view, so event is normally null here; an existing one is kept.
        if (null == event) {
            event = new FestivalItemBean();
            festival = new DataFestivalBean();
        }
        // Guide mode takes priority over catId, and falls through to the other branches when no
        // preload is stored.
        if (isGuideAdd && SharedData.preloadData != null) {
            preload = SharedData.preloadData;
            fillFromPreload();
        } else if (catId == -1) {
            fillDefaults();
        } else {
            loadFromCursor();
            fillFromEvent();
            // The snapshot is taken only after every row is filled, so it matches what the user
            // first sees; new entries leave it empty.
            originalState = buildStateString();
        }
    }

    /**
     * Concatenates the visible texts of the five rows in a fixed order; getUnsavedWarning compares
     * the result against originalState.
     */
    private String buildStateString() {
        return new StringBuilder().append(titleEdit.getText()).append(timeText.getText()).append(noticeText.getText())
                .append(repeatText.getText()).append(remarkText.getText()).toString();
    }

    private void fillFromPreload() {
        // Starts at the current time, which stays in place when start_time is empty or not a
        // number of milliseconds.
        Calendar c = Calendar.getInstance();
        titleEdit.setText(preload.title);
        titleEdit.setSelection(preload.title.length());
        if (!TextUtils.isEmpty(preload.start_time)) {
            try {
                c.setTimeInMillis(Long.parseLong(preload.start_time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        event.syear = c.get(Calendar.YEAR);
        event.smonth = c.get(Calendar.MONTH) + 1;
        event.sdate = c.get(Calendar.DAY_OF_MONTH);
        event.shour = c.get(Calendar.HOUR_OF_DAY);
        event.sminute = c.get(Calendar.MINUTE);
        // A parse failure leaves isNormal at the bean's existing value.
        if (!TextUtils.isEmpty(preload.is_normal)) {
            try {
                event.isNormal = Integer.parseInt(preload.is_normal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(preload.advance)) {
            try {
                // 如果从接口传回的是正数，则提前event.advance秒提醒
                event.advance = Integer.parseInt(preload.advance);
                // A negative advance turns the reminder off, but it is still stored as the only
                // advance.
                if (event.advance < 0) {
                    event.isRing = 0;
                }
                festival.advances = new long[]{event.advance};
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without an advance the default is one day: 24 * 3600 = 86400 seconds.
            event.advance = 24 * 3600;
            festival.advances = new long[]{event.advance};
        }
        noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
        showDateLabels();
        if (!TextUtils.isEmpty(preload.cycle_type)) {
            try {
                // Both values are parsed before either is assigned, so a bad cycle_week leaves
                // cycle and cycleWeek untouched.
                int cycle = Integer.parseInt(preload.cycle_type);
                int weekCycle = 0;
                if (!TextUtils.isEmpty(preload.cycle_week)) {
                    weekCycle = Integer.parseInt(preload.cycle_week);
                }
                event.cycle = cycle;
                event.cycleWeek = weekCycle;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        repeatText.setText(UiUtils.getCycleText(event.cycle, event.cycleWeek));
    }

    /** Writes the event's date and time, and whether it is solar or lunar, into their rows. */
    private void showDateLabels() {
        // isNormal == 1 is passed as the solar flag and also picks the gongli label below; the
        // time is appended after a space.
        timeText.setText(NotebookTextUtil.formatDate(event.syear, event.smonth, event.sdate, event.isNormal == 1, true,
                festival.isLeapMonth) + " " + UiUtils.formatTime(event.shour, event.sminute));
        if (event.isNormal == 1) {
            lunarText.setText(R.string.gongli);
        } else {
            lunarText.setText(R.string.nongli);
        }
    }

    private void fillDefaults() {
        Calendar c = Calendar.getInstance();
        // The year, month and date arguments are used only when all three are non-zero; otherwise
        // today's date applies, with the month shifted from Calendar's zero-based value.
        int curYear = getArguments().getInt("year", 0);
        int curMonth = getArguments().getInt("month", 0);
        int curDate = getArguments().getInt("date", 0);
        if (curYear == 0 || curMonth == 0 || curDate == 0) {
            event.syear = c.get(Calendar.YEAR);
            event.smonth = c.get(Calendar.MONTH) + 1;
            event.sdate = c.get(Calendar.DAY_OF_MONTH);
        } else {
            event.syear = curYear;
            event.smonth = curMonth;
            event.sdate = curDate;
        }
        // The hour comes from the current time and the minutes are reset, so at 14:37 the start
        // becomes 14:00.
        event.shour = c.get(Calendar.HOUR_OF_DAY);
        event.sminute = 0;
        event.advance = 24 * 3600;
        festival.advances = new long[]{event.advance};
        noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
        showDateLabels();
        repeatText.setText(UiUtils.getCycleText(event.cycle, event.cycleWeek));
    }

    private void fillFromEvent() {
        // Reuses the bean loaded with the event, so later changes to festival also reach
        // event.festivalBean.
        if (event.festivalBean != null) {
            festival = event.festivalBean;
        } else {
            festival = new DataFestivalBean();
        }
        titleEdit.setText(event.title);
        titleEdit.setSelection(event.title.length());
        // When the reminder is off, the advance is reset to one day, so turning it back on starts
        // from that default, while the row shows the no-notice text.
        if (event.isRing == 0) {
            event.advance = 24 * 3600;
            festival.advances = new long[]{event.advance};
            noticeText.setText(appContext.getResources().getString(R.string.noNotice));
        } else {
            // An empty advance list is replaced with one day, so getAdvanceText always gets a
            // value.
            if (festival.advances.length <= 0) {
                festival.advances = new long[]{24 * 3600};
            }
            noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
        }
        repeatText.setText(UiUtils.getCycleText(event.cycle, event.cycleWeek));
        showDateLabels();
        // Exactly one of the two remark rows is visible: the filled one when a note exists, the
        // empty placeholder otherwise.
        if (!TextUtils.isEmpty(event.note)) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkEmptyLayout.setVisibility(View.GONE);
        } else {
            remarkLayout.setVisibility(View.GONE);
            remarkEmptyLayout.setVisibility(View.VISIBLE);
        }
        remarkText.setText(event.note);
    }

    public long saveEvent() {
        long id = 0;
        Calendar c = Calendar.getInstance();
        // isSyn is cleared on every save, whether new or edited.
        event.updateTime = System.currentTimeMillis();
        event.isSyn = 0;
        // 倒计日标识为2
        event.lineType = 2;
        if (catId == -1) {
            event.flag = 5;
        } else {
            event.flag = 6;
        }
        event.title = titleEdit.getText().toString().trim();
        // Calendar months are zero-based, hence smonth - 1; seconds and milliseconds keep the
        // current values from getInstance.
        c.set(event.syear, event.smonth - 1, event.sdate, event.shour, event.sminute);
        event.remindTime = c.getTimeInMillis();
        // advance is in seconds, so it is multiplied by 1000; with a start of 09:30 and an advance
        // of 86400, the n fields become 09:30 on the previous day.
        c.setTimeInMillis(c.getTimeInMillis() - event.advance * 1000);
        event.nyear = c.get(Calendar.YEAR);
        event.nmonth = c.get(Calendar.MONTH) + 1;
        event.ndate = c.get(Calendar.DAY_OF_MONTH);
        event.nhour = c.get(Calendar.HOUR_OF_DAY);
        event.nminute = c.get(Calendar.MINUTE);
        event.subCatId = 1005;
        event.festivalBean = festival;
        event.data = event.getFestivalDataStr();
        // A new entry is inserted, takes the returned id and is opened through
        // CalendarItemActionHandler with the window transition suppressed; an edit is updated, and
        // RefreshManager is told which item changed.
        if (catId == -1) {
            id = eventDao.insertEvent(event);
            event.id = (int) id;
            new CalendarItemActionHandler(activity).onItemClick(event);
            getActivity().overridePendingTransition(0, 0);
        } else {
            id = eventDao.updateEvent(event);
            RefreshManager.getInstance(activity).notifyChange(event.id, event.flag, event.lineType, event.subCatId);
        }
        // Returns the insert result for new entries and the update result for edits.
        return id;
    }

    private void loadFromCursor() {
        // The column reads below are positional, so they rely on the query returning exactly this
        // column order, indexes 0 to 30.
        Cursor cursor = eventDao.queryEventById(catId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                event.id = cursor.getInt(0);
                event.sid = cursor.getString(1);
                event.flag = cursor.getInt(2);
                event.isSyn = cursor.getInt(3);
                event.tx = cursor.getLong(4);
                event.lineType = cursor.getInt(5);
                // The reluctant pattern removes each tag on its own, so a stored "<b>Trip</b>"
                // becomes "Trip".
                event.title = cursor.getString(6).replaceAll("<.*?>", "");
                event.note = cursor.getString(7);
                event.catId = cursor.getInt(8);
                event.isRing = cursor.getInt(9);
                event.ring = cursor.getString(10);
                event.isNormal = cursor.getInt(11);
                event.syear = cursor.getInt(12);
                event.smonth = cursor.getInt(13);
                event.sdate = cursor.getInt(14);
                event.shour = cursor.getInt(15);
                event.sminute = cursor.getInt(16);
                event.nyear = cursor.getInt(17);
                event.nmonth = cursor.getInt(18);
                event.ndate = cursor.getInt(19);
                event.nhour = cursor.getInt(20);
                event.nminute = cursor.getInt(21);
                event.advance = cursor.getLong(22);
                event.cycle = cursor.getInt(23);
                event.cycleWeek = cursor.getInt(24);
                event.data = cursor.getString(25);
                event.otherData = cursor.getString(26);
                event.remindTime = cursor.getLong(27);
                event.subCatId = cursor.getInt(28);
                event.formatVersionCode = cursor.getInt(29);
                event.updateTime = cursor.getLong(30);
                // When isNormal is 0 the day is capped at 30, so a stored 31 is shown as 30.
                if (event.isNormal == 0 && event.sdate > 30) {
                    event.sdate = 30;
                }
                event.onRingChanged(event.data);
                // An entry of sub-category 1004 with cycle 0 and year 0 is given cycle 1.
                if (event.subCatId == 1004 && event.cycle == 0 && event.syear == 0) {
                    event.cycle = 1;
                }
            }
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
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
    public void onClick(View view) {
        // Views are matched by identity against the stored rows, and each branch hides the
        // keyboard first.
        if (view == timeLayout) {
            UiUtils.hideKeyboard(titleEdit);
            if (listener != null) {
                // Date picking is left to the listener; nothing happens here if none was set.
                listener.onDateSelected(event.syear, event.smonth, event.sdate, event.shour, event.sminute, event.isNormal, false,
                        festival.isLeapMonth);
            }
        } else if (view == noticeLayout) {
            UiUtils.hideKeyboard(titleEdit);
            // With the reminder off, the screen receives {-1} instead of the stored advances;
            // request code 1000 routes the answer to onAdvanceChanged.
            SettingNoticeAdvanceActivity.start(this, 1000, event.isRing == 0 ? new long[]{-1} : festival.advances);
        } else if (view == repeatLayout) {
            UiUtils.hideKeyboard(titleEdit);
            // Request code 2000 routes the answer to onCycleChanged; isNormal is passed along with
            // the current cycle.
            SettingNoticeRepeatActivity.start(this, 2000, event.cycle, event.cycleWeek, event.isNormal);
        } else if (view == remarkLayout || view == remarkEmptyLayout) {
            UiUtils.hideKeyboard(titleEdit);
            // Request code 111 brings the edited note back to onActivityResult.
            EditTextActivity.startForResult(this, 111, activity.getString(R.string.remark), event.note);
        }
    }

    public void onAdvanceChanged(long[] advances) {
        // An empty list means no reminder: isRing becomes 0 and the list falls back to one day, so
        // it is never empty; any other list sets isRing to 2.
        if (advances.length <= 0) {
            festival.advances = new long[]{24 * 3600};
            event.isRing = 0;
        } else {
            festival.advances = advances;
            event.isRing = 2;
        }
        // event.advance is reset to one day whatever was chosen, and saveEvent uses this value for
        // the n fields.
        event.advance = 24 * 3600;
        // The notice row is refreshed through the handler rather than directly.
        handler.sendEmptyMessage(2008);
    }

    public void onCycleChanged(int cycle, int weekCycle) {
        event.cycle = cycle;
        event.cycleWeek = weekCycle;
        handler.sendEmptyMessage(2009);
    }

    public void onDateChanged(int year, int month, int day, int hour, int minute, int isLunar, int isLeap) {
        event.syear = year;
        event.smonth = month;
        event.sdate = day;
        event.shour = hour;
        event.sminute = minute;
        festival.isLeapMonth = isLeap;
        // Only a switch of isNormal to a value other than 1 matters here: a cycle of 3 is then
        // cleared to 0 with cycleWeek 0, and the repeat row is refreshed.
        if (event.isNormal != isLunar) {
            event.isNormal = isLunar;
            if (event.isNormal != 1) {
                if (event.cycle == 3) {
                    event.cycle = 0;
                    event.cycleWeek = 0;
                    handler.sendEmptyMessage(2009);
                }
            }
        }
        // The date row is always refreshed, after any repeat refresh queued above.
        handler.sendEmptyMessage(2003);
    }

    // 2003: time text, 2008: notice text, 2009: repeat text
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message only redraws one row from the current beans; no state changes here.
            switch (msg.what) {
                case 2003:
                    showDateLabels();
                    break;
                case 2008:
                    // Matches fillFromEvent: isRing 0 shows the no-notice text, otherwise the
                    // advance list.
                    if (event.isRing == 0) {
                        noticeText.setText(appContext.getResources().getString(R.string.noNotice));
                    } else {
                        noticeText.setText(NotebookTextUtil.getAdvanceText(festival.advances));
                    }
                    break;
                case 2009:
                    repeatText.setText(UiUtils.getCycleText(event.cycle, event.cycleWeek));
                    break;
                default:
                    break;
            }
        }
    };

    public void hideKeyboard() {
        UiUtils.hideKeyboard(titleEdit);
    }

    /**
     * Whitespace-only titles count as empty, matching the trim in saveEvent.
     */
    public boolean isTitleEmpty() {
        return TextUtils.isEmpty(titleEdit.getText().toString().trim());
    }

    /**
     * An empty string means there is nothing to warn about.
     */
    public String getUnsavedWarning() {
        UiUtils.hideKeyboard(titleEdit);
        // A new entry warns when its title has text; an edited one warns when the row texts differ
        // from the snapshot taken in initData.
        if (catId == -1) {
            if (!TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                return activity.getString(R.string.lose_your_modify);
            } else {
                return "";
            }
        } else {
            String s = buildStateString();
            if (!s.equals(originalState)) {
                return activity.getString(R.string.lose_your_modify);
            } else {
                return "";
            }
        }
    }

    public void focusTitle() {
        if (titleEdit != null) {
            titleEdit.requestFocus();
            // The cursor goes to the trimmed title length, so trailing spaces stay after it.
            titleEdit.setSelection(titleEdit.getText().toString().trim().length());
            // The keyboard is shown 100 ms later through the handler rather than at once.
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
        // Cancelled results are ignored, so the beans keep their current values.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                // The chosen advances arrive as a long array under INTENT_RESULT.
                onAdvanceChanged(data.getLongArrayExtra("INTENT_RESULT"));
            } else if (requestCode == 2000) {
                // Missing cycle extras default to 0.
                onCycleChanged(data.getIntExtra("INTENT_CYCLE", 0), data.getIntExtra("INTENT_CYCLE_WEEK", 0));
            } else if (requestCode == 111) {
                UiUtils.hideKeyboard(titleEdit);
                event.note = data.getStringExtra("result");
                remarkText.setText(event.note);
                // An empty or missing note switches back to the empty remark placeholder.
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
