package cn.ralvitor.ecalendar.tools.todo;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.event.StateFlag;
import cn.ralvitor.ecalendar.common.EGuideDataFragmentActivity;
import cn.ralvitor.ecalendar.common.SharedData;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.RefreshManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.TodoItemBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean.DataSubToDoBean;
import cn.ralvitor.ecalendar.tools.life.LifePublishRelativeLayout;
import cn.ralvitor.ecalendar.tools.notebook.NotebookTextUtil;
import cn.ralvitor.ecalendar.tools.notice.DateTimePickerView;

import java.util.Calendar;

public class TodoEditActivity extends EGuideDataFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {
    private ListView listView;
    private TodoAdapter adapter;
    private ETIconButtonTextView backButton, saveButton;
    private EditText titleEdit, footerEdit;
    private ImageView doneImage, clearDateImage;
    private TextView addDateText, selectDateText, selectTimeText;
    private LinearLayout datetimeLayout, dateTimeContainer;

    /**
     * Created on first use by showDateTimePicker and reused after that, so null means the picker
     * has never been opened.
     */
    private DateTimePickerView dateTimeView;
    /**
     * The one bean that every handler, the adapter and saveTodo read and write. For a new to-do,
     * initData fills it with defaults.
     */
    private TodoItemBean mData = new TodoItemBean();
    private int todoId = -1;
    /**
     * Set by edits to the done state, sub-items or date. onKeyDown uses it to decide whether Back
     * saves or just closes.
     */
    private boolean isModify = false;
    private LifePublishRelativeLayout mPublishLayout;
    /**
     * True while the root layout is shrunk, which the resize listener reads as the soft keyboard
     * being shown.
     */
    private boolean isShow = false;
    private Animation inAnimation, outAnimation;
    /**
     * Set when a time or date tap arrives while the keyboard is up. The matching picker opens once
     * the 101 message reports that the keyboard has gone.
     */
    private boolean reShowSelectTime = false;
    private boolean reShowSelectDate = false;


    /**
     * Messages sent here are queued and handed back to handlerMessage, so handlers that send 2 and
     * then 0 get the header refreshed before the list.
     */
    private HandlerUtils.WeakHandler mHandler = new HandlerUtils.WeakHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_todo);
        initData();
        init();
        if (hasPreload && preloadData != null) {
            fillFromShare();
        } else {
            loadTodo(todoId);
        }
        if (todoId == -1) {
            UiUtils.showKeyboard(titleEdit);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        todoId = intent.getIntExtra("id", -1);
        // Category defaults for a new to-do. A loaded row overwrites them in loadTodo.
        mData.lineType = 4;
        mData.subCatId = 4001;
        mData.isRing = 0;

        if (todoId == -1) {
            mData.todoBean = new DataTodoBean();

            // A date of 0 means the caller passed no day. The year and month extras are then
            // replaced by today as well.
            int year = intent.getIntExtra("year", 0);
            int month = intent.getIntExtra("month", 0);
            int date = intent.getIntExtra("date", 0);

            Calendar calendar = Calendar.getInstance();
            // Hour and minute always come from the current time, even when the caller supplied a
            // day.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            if (date == 0) {
                year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, and the bean stores months as 1 to 12, so one is
                // added. For example, March gives 2 + 1 = 3.
                month = calendar.get(Calendar.MONTH) + 1;
                date = calendar.get(Calendar.DATE);
            }

            mData.syear = year;
            mData.smonth = month;
            mData.sdate = date;
            mData.shour = hour;
            mData.sminute = minute;
            // The n fields mirror the s fields. Every place in this class that sets the start date
            // copies it into them as well.
            mData.nyear = year;
            mData.nmonth = month;
            mData.ndate = date;
            mData.nhour = hour;
            mData.nminute = minute;
            mData.isNormal = 1;
        }
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        inAnimation.setDuration(300);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        outAnimation.setDuration(300);
    }

    private void init() {
        // The resize listener infers keyboard state from height. A shrink (h < oldh) counts as
        // keyboard shown, state 2, and anything else as hidden, state 1. The result goes out as
        // message 101 with the state in arg1.
        setTheme((RelativeLayout) findViewById(R.id.root_view));
        mPublishLayout = (LifePublishRelativeLayout) findViewById(R.id.rl_root);
        mPublishLayout.setResizeableScrollViewListener(new LifePublishRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                int state;
                if (h < oldh) {
                    state = 2;
                    isShow = true;
                } else {
                    isShow = false;
                    state = 1;
                }
                mHandler.obtainMessage(101, state, 0).sendToTarget();
            }
        });
        dateTimeContainer = (LinearLayout) findViewById(R.id.ll_date_time);
        FrameLayout layout = (FrameLayout) findViewById(R.id.fl_trans);
        // Touching the area outside an open picker commits its current result through notifyResult
        // and then hides it. Returning false lets the touch carry on to the views underneath.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dateTimeContainer.getVisibility() == View.VISIBLE) {
                    if (dateTimeView != null) {
                        dateTimeView.notifyResult();
                    }
                    showDateTimeView(false);
                }
                return false;
            }
        });
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        UiUtils.applyTitleTheme(backButton, this);
        saveButton = (ETIconButtonTextView) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        UiUtils.applyTitleTheme(saveButton, this);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        UiUtils.applyTitleTheme(textView, this);
        listView = (ListView) findViewById(R.id.listView);

        // 标题
        View view = getLayoutInflater().inflate(R.layout.activity_edit_todo_header, null);
        listView.addHeaderView(view);
        doneImage = (ImageView) view.findViewById(R.id.iv_isDone);
        doneImage.setOnClickListener(this);
        addDateText = (TextView) view.findViewById(R.id.tv_adddate);
        addDateText.setOnClickListener(this);
        selectDateText = (TextView) view.findViewById(R.id.tv_selectdate);
        selectDateText.setOnClickListener(this);
        selectTimeText = (TextView) view.findViewById(R.id.tv_selecttime);
        selectTimeText.setOnClickListener(this);
        clearDateImage = (ImageView) view.findViewById(R.id.iv_clearDate);
        clearDateImage.setOnClickListener(this);
        datetimeLayout = (LinearLayout) view.findViewById(R.id.layout_datetime);
        titleEdit = (EditText) view.findViewById(R.id.et_title);
        // Pressing IME Done or Enter in the title moves focus to the footer input and scrolls
        // toward the end of the list, so typing continues with the sub-items.
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(adapter.getCount()>0){
                        listView.setSelection(adapter.getCount()-1);
                    }
                    titleEdit.clearFocus();
                    footerEdit.requestFocus();
                    result = true;
                }
                return result;
            }
        });
        titleEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    if(adapter.getCount()>0){
                        listView.setSelection(adapter.getCount()-1);
                    }
                    titleEdit.clearFocus();
                    footerEdit.requestFocus();
                    result = true;
                }
                return result;
            }
        });


        //尾部
        view = getLayoutInflater().inflate(R.layout.activity_edit_todo_footer, null);
        listView.addFooterView(view);
        footerEdit = (EditText) view.findViewById(R.id.editText1);
        // Done or Enter in the footer adds its trimmed text as a sub-item and clears the field.
        // addSubItem ignores empty text, so an empty Enter only clears.
        footerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addSubItem(footerEdit.getText().toString().trim());
                    footerEdit.setText("");
                    result = true;
                }
                return result;
            }
        });
        footerEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    addSubItem(footerEdit.getText().toString().trim());
                    footerEdit.setText("");
                    result = true;
                }
                return result;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DataSubToDoBean subToDoBean = mData.todoBean.list.get(position - 1);

                TodoEditDialog todoEditDialog = new TodoEditDialog(TodoEditActivity.this, subToDoBean);
                todoEditDialog.setListener(new TodoEditDialog.TodoEditListener() {
                    @Override
                    public void onSave(DataSubToDoBean subToDoBean) {
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onToggle(DataSubToDoBean subToDoBean) {
                        // Unchecking any sub-item clears the parent done flag at once. Checking
                        // one marks the parent done only when every item is done, for example 3 of
                        // 3 after countDoneItems.
                        if (subToDoBean.done == 0) {
                            mData.todoBean.isDone = 0;
                        } else {
                            mData.countDoneItems();
                            mData.todoBean.isDone = mData.doneCount == mData.totalCount ? 1 : 0;
                        }
                        mHandler.sendEmptyMessage(2);
                        mHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onDelete(DataSubToDoBean subToDoBean) {
                        mData.todoBean.list.remove(subToDoBean);
                        mData.countDoneItems();
                        // The totalCount > 0 guard keeps a list emptied by deletion from counting
                        // as done, since 0 done of 0 would otherwise match.
                        mData.todoBean.isDone = mData.totalCount > 0 && mData.doneCount == mData.totalCount ? 1 : 0;
                        mHandler.sendEmptyMessage(2);
                        mHandler.sendEmptyMessage(0);
                    }

                });
                todoEditDialog.show();
            }
        });


    }

    //加载数据
    private void loadTodo(int todoId) {
        // A new to-do has nothing to read, so only the list and header are refreshed from the
        // defaults set in initData.
        if (todoId == -1) {
            mHandler.sendEmptyMessage(0);
            mHandler.sendEmptyMessage(2);
        } else {
            CalendarDatabase db = CalendarDatabase.getInstance(this);
            Cursor cursor = db.queryEventById(todoId);
            // Columns are read by position, 0 to 30, so this mapping must follow the column order
            // returned by queryEventById. If no row is found, the bean keeps its initData
            // defaults.
            if (cursor != null && cursor.moveToFirst()) {
                if (mData == null) {
                    mData = new TodoItemBean();
                }
                mData.id = cursor.getInt(0);
                mData.sid = cursor.getString(1);
                mData.flag = cursor.getInt(2);
                mData.isSyn = cursor.getInt(3);
                mData.tx = cursor.getLong(4);
                mData.lineType = cursor.getInt(5);
                mData.title = cursor.getString(6);
                mData.note = cursor.getString(7);
                mData.catId = cursor.getInt(8);
                mData.isRing = cursor.getInt(9);
                mData.ring = cursor.getString(10);
                mData.isNormal = cursor.getInt(11);
                mData.syear = cursor.getInt(12);
                mData.smonth = cursor.getInt(13);
                mData.sdate = cursor.getInt(14);
                mData.shour = cursor.getInt(15);
                mData.sminute = cursor.getInt(16);
                mData.nyear = cursor.getInt(17);
                mData.nmonth = cursor.getInt(18);
                mData.ndate = cursor.getInt(19);
                mData.nhour = cursor.getInt(20);
                mData.nminute = cursor.getInt(21);
                mData.advance = cursor.getInt(22);
                mData.cycle = cursor.getInt(23);
                mData.cycleWeek = cursor.getInt(24);
                mData.data = cursor.getString(25);
                mData.otherData = cursor.getString(26);
                mData.remindTime = cursor.getLong(27);
                mData.subCatId = cursor.getInt(28);
                mData.formatVersionCode = cursor.getInt(29);
                mData.updateTime = cursor.getLong(30);
                mData.onRingChanged(mData.data);
            }
            // The cursor is closed whether or not a row was found, and both refresh messages are
            // sent either way.
            if (cursor != null) {
                cursor.close();
            }
            mHandler.sendEmptyMessage(0);
            mHandler.sendEmptyMessage(2);
        }
    }

    //预加载数据
    private void fillFromShare() {
        // The Calendar starts at the current time. If start_time is missing or not a number of
        // milliseconds, the to-do is dated now, and a parse failure is only printed.
        Calendar cd = Calendar.getInstance();
        String title = preloadData.title;
        // A preloaded title is used only when it is not empty. Otherwise the bean keeps its
        // existing title.
        if (!TextUtils.isEmpty(title)) {
            mData.title = title;
        }
        if (!TextUtils.isEmpty(preloadData.start_time)) {
            try {
                cd.setTimeInMillis(Long.parseLong(preloadData.start_time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mData.syear = cd.get(Calendar.YEAR);
        mData.smonth = cd.get(Calendar.MONTH) + 1;
        mData.sdate = cd.get(Calendar.DATE);
        mData.shour = cd.get(Calendar.HOUR_OF_DAY);
        mData.sminute = cd.get(Calendar.MINUTE);
        mData.nyear = mData.syear;
        mData.nmonth = mData.smonth;
        mData.ndate = mData.sdate;
        mData.nhour = mData.shour;
        mData.nminute = mData.sminute;

        mHandler.sendEmptyMessage(0);
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == saveButton) {
            // The save button checks the trimmed text for emptiness and the untrimmed text for
            // length, while saveTodo stores the trimmed title. A title of only spaces is rejected.
            if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                titleEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
                titleEdit.requestFocus();
            } else if (titleEdit.getText().toString().length() > 100) {
                titleEdit.setError(Html.fromHtml("<font color=\"#000000\">内容过长</font>"));
                titleEdit.requestFocus();
            } else {
                String string = footerEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(string)) {
                    addSubItem(string);
                }
                saveTodo();
            }
        } else if (v == doneImage) {
            // (isDone + 1) % 2 flips 0 to 1 and 1 to 0. Every sub-item is then forced to the same
            // state, so doneCount can be set to totalCount or 0 without recounting.
            mData.todoBean.isDone = (mData.todoBean.isDone + 1) % 2;
            for (DataSubToDoBean subToDoBean : mData.todoBean.list) {
                subToDoBean.done = mData.todoBean.isDone;
            }
            mData.doneCount = mData.todoBean.isDone == 1 ? mData.totalCount : 0;
            doneImage.setImageResource(mData.todoBean.isDone == 1 ? R.drawable.check_box_sel : R.drawable.check_box_bg);
            mHandler.sendEmptyMessage(2);
            mHandler.sendEmptyMessage(0);
            isModify = true;
        } else if (v == addDateText) {
            // Each date or time tap hides the keyboard first if it is showing and sets a flag. The
            // picker then opens from message 101 once the keyboard is gone, so the two never
            // overlap.
            if (isShow) {
                UiUtils.hideKeyboard(titleEdit);
                reShowSelectDate = true;
            } else {
                mHandler.sendEmptyMessage(3);
            }

        } else if (v == selectDateText) {
            if (isShow) {
                UiUtils.hideKeyboard(titleEdit);
                reShowSelectDate = true;
            } else {
                mHandler.sendEmptyMessage(3);
            }

        } else if (v == selectTimeText) {
            if (isShow) {
                UiUtils.hideKeyboard(titleEdit);
                reShowSelectTime = true;
            } else {
                mHandler.sendEmptyMessage(4);
            }

        } else if (v == clearDateImage) {
            // Clearing the date sets isRing to 0, which makes message 2 hide the date row and show
            // the add-date text. The stored date is reset to now with a solar date flag, isNormal
            // 1.
            mData.isRing = 0;
            Calendar cd = Calendar.getInstance();
            mData.syear = cd.get(Calendar.YEAR);
            mData.smonth = cd.get(Calendar.MONTH) + 1;
            mData.sdate = cd.get(Calendar.DATE);
            mData.shour = cd.get(Calendar.HOUR_OF_DAY);
            mData.sminute = cd.get(Calendar.MINUTE);
            mData.isNormal = 1;
            mData.nyear = mData.syear;
            mData.nmonth = mData.smonth;
            mData.ndate = mData.sdate;
            mData.nhour = mData.shour;
            mData.nminute = mData.sminute;
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Returns false only for empty text, and callers ignore the result. Adding an undone item
     * always clears the parent done flag.
     */
    private boolean addSubItem(String text) {
        boolean result = true;
        if (!TextUtils.isEmpty(text)) {
            isModify = true;
            DataSubToDoBean dataSubToDoBean = new DataSubToDoBean();
            dataSubToDoBean.text = text;
            mData.todoBean.list.add(dataSubToDoBean);
            mData.todoBean.isDone = 0;
            mHandler.sendEmptyMessage(2);
            mHandler.sendEmptyMessage(0);

            // Posted after messages 2 and 0, so it runs once the adapter knows about the new row.
            // It then scrolls toward the end and keeps focus in the footer for the next entry.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount()-1);
                    titleEdit.clearFocus();
                    footerEdit.requestFocus();
                }
            });
        } else {
            result = false;
        }
        return result;
    }

    private void saveTodo() {
        CalendarDatabase db = CalendarDatabase.getInstance(this);
        mData.isSyn = 0;
        // The title saved is the trimmed edit text. The sub-item list is serialised into data by
        // getTodoDataStr before the row is written.
        mData.title = titleEdit.getText().toString().trim();
        mData.data = mData.getTodoDataStr();
        mData.updateTime = System.currentTimeMillis();

        Calendar cd = Calendar.getInstance();
        // Months are stored as 1 to 12, and Calendar expects 0 to 11, hence smonth - 1. A to-do
        // marked done has its reminder turned off before the time is stored.
        cd.set(mData.syear, mData.smonth - 1, mData.sdate, mData.shour, mData.sminute);
        if (mData.todoBean.isDone == 1) {
            mData.isRing = 0;
        }
        mData.remindTime = cd.getTimeInMillis();

        // An id of -1 takes the insert path with flag 5, and the new row id is stored back as an
        // int. Any other id updates the row with flag 6.
        if (mData.id == -1) {
            //新增
            mData.flag = 5;
            long id = db.insertEvent(mData);
            mData.id = (int) id;
        } else {
            //修改
            mData.flag = 6;
            db.updateEvent(mData);
        }
        RefreshManager.getInstance(this).notifyChange(mData.id, mData.flag, mData.lineType, mData.subCatId);
        // When the screen was opened with preloaded share data, that data is cleared from
        // SharedData, and a StateFlag for guideId is posted on EventBus.
        if (hasPreload && preloadData != null) {
            SharedData.preloadData = null;
            EventBus.getDefault().post(new StateFlag(guideId));
        }
        setResult(RESULT_OK);
        close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While the picker is open, Back only hides the picker and the editor stays open.
            if (dateTimeContainer.getVisibility() == View.VISIBLE) {
                showDateTimeView(false);
                return true;
            }

            // An unmodified screen, or one whose title is empty and has no sub-items, closes
            // without saving. An empty or over-100-character title with content blocks leaving.
            // Any other modified screen is saved, with the footer text added as a last sub-item.
            if (isModify) {
                String string = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(string) && mData.todoBean.list.size() < 1) {
                    close();
                    return true;
                } else if (TextUtils.isEmpty(string)) {
                    titleEdit.setError(Html.fromHtml("<font color=\"#000000\">" + getResources().getString(R.string.canNotNull) + "</font>"));
                    titleEdit.requestFocus();
                    return true;
                } else if (string.length() > 100) {
                    titleEdit.setError(Html.fromHtml("<font color=\"#000000\">内容过长</font>"));
                    titleEdit.requestFocus();
                    return true;
                }

                String text = footerEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    addSubItem(text);

                }
                saveTodo();
                return true;
            } else {
                close();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBeforeClose() {
        super.onBeforeClose();
        UiUtils.hideKeyboard(titleEdit);
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 0://列表数据调整
                if (adapter == null) {
                    adapter = new TodoAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                // Text already typed in the title box wins over the bean's title. Without this,
                // the refresh would overwrite what the user typed. The cursor is then placed at
                // the end of the title.
                String title = titleEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(title)) {
                    mData.title = title;
                }
                titleEdit.setText(mData.title);
                titleEdit.setSelection(mData.title.length());
                if (mData.todoBean.isDone == 1) {
                    doneImage.setImageResource(R.drawable.check_box_sel);
                } else {
                    doneImage.setImageResource(R.drawable.check_box_bg);
                }
                // Any non-zero isRing counts as having a date, so the formatted date and time are
                // shown instead of the add-date prompt.
                if (mData.isRing != 0) {
                    selectDateText.setText(NotebookTextUtil.formatDate(mData.syear, mData.smonth, mData.sdate, mData.isNormal == 1));
                    selectTimeText.setText(UiUtils.formatTime(mData.shour, mData.sminute));
                    datetimeLayout.setVisibility(View.VISIBLE);
                    addDateText.setVisibility(View.GONE);
                } else {
                    datetimeLayout.setVisibility(View.GONE);
                    addDateText.setVisibility(View.VISIBLE);
                }
                break;
            case 3://选择日期
                showDateTimePicker(1);
                break;
            case 4://选择时间
                showDateTimePicker(2);
                break;
            case 101://响应键盘事件
                // When the keyboard has gone (arg1 1), a pending time request is served before a
                // date request. If the keyboard appears (arg1 2), the picker container is hidden.
                if (msg.arg1 == 1) {
                    if (reShowSelectTime) {
                        reShowSelectTime = false;
                        mHandler.sendEmptyMessage(4);
                    } else if (reShowSelectDate) {
                        reShowSelectDate = false;
                        mHandler.sendEmptyMessage(3);
                    }

                } else {
                    dateTimeContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Serves the bean's sub-item list directly, so its count is just the list size, without the
     * header and footer. getItem and getItemId are unused placeholders, and callers look items up
     * by position.
     */
    private class TodoAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return mData.todoBean.list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final DataSubToDoBean subToDoBean = mData.todoBean.list.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(TodoEditActivity.this).inflate(R.layout.adapter_todoedit_list, null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_selected);
                viewHolder.checkBox.setOnClickListener(doneClickListener);
                viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                viewHolder.deleteButton.setOnClickListener(deleteClickListener);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each row's buttons carry their current position as a tag, so one shared listener per
            // action can find the right sub-item after views are recycled.
            viewHolder.checkBox.setTag(position);
            viewHolder.deleteButton.setTag(position);
            if (subToDoBean.done == 1) {
                viewHolder.checkBox.setImageResource(R.drawable.check_box_sel);
                viewHolder.titleText.setTextColor(getResources().getColor(R.color.grey));
                SpannableString text = new SpannableString(subToDoBean.text);
                // A done item is greyed and struck through across its whole text. An undone item
                // is shown in plain black.
                text.setSpan(new StrikethroughSpan(), 0, subToDoBean.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.titleText.setText(text);
            } else {
                viewHolder.checkBox.setImageResource(R.drawable.check_box_bg);
                viewHolder.titleText.setTextColor(getResources().getColor(R.color.black));
                viewHolder.titleText.setText(subToDoBean.text);
            }

            return convertView;
        }


        private View.OnClickListener doneClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                DataSubToDoBean subToDoBean = mData.todoBean.list.get(position);
                // Toggles one sub-item and recomputes the parent flag the same way as the dialog's
                // onToggle. Unchecking always clears it, and checking sets it only when all items
                // are done.
                subToDoBean.done = subToDoBean.done == 0 ? 1 : 0;
                if (subToDoBean.done == 0) {
                    mData.todoBean.isDone = 0;
                } else {
                    mData.countDoneItems();
                    mData.todoBean.isDone = mData.doneCount == mData.totalCount ? 1 : 0;
                }
                mHandler.sendEmptyMessage(2);
                mHandler.sendEmptyMessage(0);
                isModify = true;
            }

        };
        private View.OnClickListener deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Removes by the tagged position, then recounts. The totalCount > 0 guard keeps an
                // empty list from reading as done.
                mData.todoBean.list.remove(position);
                mData.countDoneItems();
                mData.todoBean.isDone = mData.totalCount > 0 && mData.doneCount == mData.totalCount ? 1 : 0;
                mHandler.sendEmptyMessage(2);
                mHandler.sendEmptyMessage(0);
                isModify = true;
            }
        };
    }

    /**
     * Caches a row's three child views in the row's tag so getView skips findViewById on recycled
     * rows.
     */
    class ViewHolder {
        TextView titleText;
        ImageView checkBox;
        ImageView deleteButton;
    }


    /**
     * The select argument picks the picker's tab: 1 from message 3 for the date, and 2 from
     * message 4 for the time. A stored year of 0 makes the picker start at the current year.
     */
    private void showDateTimePicker(int select) {
        if (dateTimeView == null) {
            // The container is emptied before the first picker is added, so it only ever holds
            // this single picker.
            dateTimeContainer.removeAllViews();
            dateTimeView = new DateTimePickerView(this);
            dateTimeView.setDateTimeListener(dateTimeListener);
            dateTimeContainer.addView(dateTimeView);
        }
        Calendar c = Calendar.getInstance();
        dateTimeView.setValues(
                mData.isNormal == 1,
                true,
                mData.syear == 0,
                false,
                mData.syear == 0 ? c.get(Calendar.YEAR) : mData.syear,
                mData.smonth,
                mData.sdate, mData.shour, mData.sminute, 0, false);
        dateTimeView.setSelectPosition(select);
        showDateTimeView(true);
    }


    DateTimePickerView.DateTimeListener dateTimeListener = new DateTimePickerView.DateTimeListener() {

        @Override
        public void onDateTimeSelected(boolean isNormal, boolean showLunarSwitch, int year, int month, int day, int hour, int min, int sec) {
            // Choosing a value sets isRing to 2, so the header shows the date row. The choice is
            // copied into both the s and n fields, and the lunar or solar choice goes into
            // isNormal.
            mData.isRing = 2;
            mData.syear = year;
            mData.smonth = month;
            mData.sdate = day;
            mData.shour = hour;
            mData.sminute = min;
            mData.nyear = year;
            mData.nmonth = month;
            mData.ndate = day;
            mData.nhour = hour;
            mData.nminute = min;

            mData.isNormal = isNormal ? 1 : 0;
            mHandler.sendEmptyMessage(2);
            isModify = true;
            showDateTimeView(false);
        }

        @Override
        public void onCancel() {
            showDateTimeView(false);
        }

    };


    private void showDateTimeView(boolean show) {
        if (show) {
            // The animation is attached before the visibility change, so showing slides the picker
            // up and hiding slides it down over 300 ms, as set in initData.
            dateTimeContainer.setAnimation(inAnimation);
            dateTimeContainer.setVisibility(View.VISIBLE);
        } else {
            dateTimeContainer.setAnimation(outAnimation);
            dateTimeContainer.setVisibility(View.GONE);
        }

    }


    /**
     * Opts this screen out of the base class's gesture view and slide guide, and asks for a
     * transparent status bar.
     */
    @Override
    public boolean isUseGestureView() {
        return false;
    }

    @Override
    public boolean isGotoSlideGuide() {
        return false;
    }

    @Override
    protected boolean useTransparentStatusBar() {
        return true;
    }
}
