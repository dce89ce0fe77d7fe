package cn.ralvitor.ecalendar.sign;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.MainActivity;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.event.ChallengePunchedEvent;
import cn.ralvitor.ecalendar.event.ThreadsChangedEvent;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.ViewHolder;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.SyncSettings;
import cn.ralvitor.ecalendar.tools.life.LifeListActivity;
import cn.ralvitor.ecalendar.tools.pubnotice.main.PublicNoticeMainActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TodayTaskActivity extends CreditBaseActivity implements View.OnClickListener {
    /**
     * Codes for TaskHandler. The first carries the task list in obj; the second has no payload and
     * only redraws the total line.
     */
    private static final int HANDLE_LOAD_SUCCESS = 1;
    private static final int HANDLE_REFRASH = 2;

    private WaterWaveAnimationView waveView;
    private ViewGroup                rootLayout;
    private ListView                 listView;
    private TodayTaskActivity.TaskAdapter               adapter;
    private SignManager             signManager;
    /**
     * The activity itself, kept for use inside anonymous classes and the loader thread.
     */
    private Activity                activity;

    private TextView                percentText;
    private TaskHandler           handler           = new TaskHandler();
    /**
     * Last detail result. The loadTasks callback writes it before posting its message, and
     * updateTodayScore reads it.
     */
    private TaskBean todayCredits;
    private TextView todayScoreText;
    private TextView myScoreText;
    /**
     * Total credits shown in the header. It starts from the value in preferences and is replaced
     * by each successful loadCredits.
     */
    private int totalScore;
    /**
     * Set by EventBus events and consumed by onResume, so a change seen while away causes one
     * reload on return.
     */
    private boolean      needRefresh      = false;
    private View activityHead;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_task);
        initWindowStyle(true);
        findViewById(R.id.tv_score_rule).setOnClickListener(this);
        activity = this;
        rootLayout= (ViewGroup) findViewById(R.id.ll_root);
        setTheme(rootLayout);
        listView = (ListView) findViewById(R.id.listview_task);
        adapter = new TodayTaskActivity.TaskAdapter();
        signManager = SignManager.getInstance(this);
        // Both loads start before the header and adapter are attached. Their results arrive only
        // as TaskHandler messages, which run after onCreate returns, so the header views assigned
        // below are set by then.
        loadTasks();
        loadCredits();
        SignManager.enabled = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // onItemClick positions count the header row: with one header, position 1 is task
               // 0. A tap on the header becomes -1 and is dropped by the range check.
               position = position - listView.getHeaderViewsCount();
                if (position < adapter.getTasks().size() && position >= 0) {
                    TaskItem item = adapter.getTasks().get(position);
                    if(!TextUtils.isEmpty(item.todo)){
                        if (item.todo.startsWith("zhwnl://credit/publicalert")) {
                            Intent intent = new Intent(activity, PublicNoticeMainActivity.class);
                            startActivity(intent);
                        } else if (item.todo.startsWith("zhwnl://credit/read")) {
                            Intent intent = new Intent(activity, LifeListActivity.class);
                            startActivity(intent);
                        } else if (item.todo.startsWith("zhwnl://credit/lifeService")){
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("jumpToTab", 2);
                            startActivity(intent);
                        } else {
                            UiUtils.handleUrl(activity,item.todo);
                        }
                    }

                    // Tracked for every task row tapped, whether or not anything was opened.
                    StatisticsHelper.trackPoints(TodayTaskActivity.this, "tasks", item.ruleKey+"Click");
                }
            }
        });
        activityHead = View.inflate(this, R.layout.view_credit_task_head, null);
        waveView= (WaterWaveAnimationView) activityHead.findViewById(R.id.water_ani);
        percentText= (TextView) activityHead.findViewById(R.id.tv_complete_percent);
        // Loads the digit font from assets each time the screen is created.
        percentText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "numberfont-thin-webfont.ttf"));
        myScoreText= (TextView) activityHead.findViewById(R.id.tv_my_score);
        todayScoreText= (TextView) activityHead.findViewById(R.id.tv_toady_score);
        activityHead.findViewById(R.id.tv_see_detail).setOnClickListener(this);
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(activityHead);
        listView.setAdapter(adapter);
        // The cached total shows until loadCredits, already started above, replaces it.
        totalScore = CalendarPreferences.getInstance(activity).getUserTotalCredits();
        // Registered here and unregistered in onDestroy. The onEvent methods below are the
        // subscribers.
        EventBus.getDefault().register(this);
        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back),this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title),this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_score_rule),this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_score_rule:
                Intent intent=new Intent();
                intent.putExtra("webTitle", getString(R.string.credit_rule));
                intent.putExtra("webUrl", "http://www.calendar.example/s_html/lz_credits/lz_credits.html");
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                StatisticsHelper.trackPoints(this, "records", "rulesClick");
                break;
            case R.id.tv_see_detail:
                    Intent intent1=new Intent(activity, ScoresRecordActivity.class);
                    startActivity(intent1);
                break;
        }
    }

    /**
     * The callback stores todayCredits before posting its tasks, because TaskHandler reads that
     * field when it redraws the header. Task states are saved from inside the callback. On failure
     * nothing is posted, so the previous list and header stay as they were.
     */
    private void loadTasks() {
        signManager.loadDetail(new SignManager.DetailCallback() {
            @Override
            public boolean onDetailLoaded(TaskBean todayCredits, boolean showSuccess) {
                TodayTaskActivity.this.todayCredits = todayCredits;
                handler.obtainMessage(HANDLE_LOAD_SUCCESS, todayCredits.tasks).sendToTarget();
                saveTaskStates(todayCredits.tasks);
                return false;
            }
            
            @Override
            public void onFailure(String message) {
                
            }
        });
    }
    
    /**
     * Also redraws the total line, so both header numbers change together after a task load. It
     * needs todayCredits, so only the task-load message calls it.
     */
    private void updateTodayScore(){
        updateMyScore();
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.color_4bc91e));
        String now=String.format(getString(R.string.today_get_score),todayCredits.today);
        SpannableString spannableString=new SpannableString(now);
        // Colours from index 5 to the end, leaving the first five characters in the default
        // colour. The formatted text must be at least 5 characters long or setSpan throws.
        spannableString.setSpan(colorSpan,5,now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        todayScoreText.setText(spannableString);
        percentText.setText(todayCredits.completionRate+"%");
        // The wave view gets the same completion rate that is shown as text, then starts.
        // onDestroy stops it.
        waveView.setData(todayCredits.completionRate);
        waveView.start();
    }
    
    private void updateMyScore(){
        String myScore=String.format(getString(R.string.my_score),totalScore);
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(getResources().getColor(R.color.color_4bc91e));
        SpannableString spannableString=new SpannableString(myScore);
        spannableString.setSpan(colorSpan,5,myScore.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        myScoreText.setText(spannableString);
    }

    /**
     * Copies the awardLimit of each task with one of the five known rule keys into preferences
     * under that same key. Other tasks are skipped, and if a key repeats, the last task's limit is
     * kept.
     */
    private void saveTaskStates(List<TaskItem> list){
        CalendarPreferences calendarPreferences=CalendarPreferences.getInstance(this);
        for(int i=0;i<list.size();i++){
            TaskItem item=list.get(i);
            if(TextUtils.equals(item.ruleKey,"ZHWNL_CHECKIN")){
                calendarPreferences.setIntWithSuffix("ZHWNL_CHECKIN", item.awardLimit);
            } else if (TextUtils.equals(item.ruleKey,"ZHWNL_DISCOVER")){
                calendarPreferences.setIntWithSuffix("ZHWNL_DISCOVER",item.awardLimit);
            } else if (TextUtils.equals(item.ruleKey,"ZHWNL_SHARE")){
                calendarPreferences.setIntWithSuffix("ZHWNL_SHARE",item.awardLimit);
            } else if (TextUtils.equals(item.ruleKey,"ZHWNL_READ")){
                calendarPreferences.setIntWithSuffix("ZHWNL_READ",item.awardLimit);
            } else if (TextUtils.equals(item.ruleKey,"ZHWNL_LIFE_SERVICE")){
                calendarPreferences.setIntWithSuffix("ZHWNL_LIFE_SERVICE",item.awardLimit);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the running wave and removes this activity as an EventBus subscriber, so no event
        // reaches a destroyed screen.
        waveView.stop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A thread or challenge change only flags a reload; the loading waits for onResume.
     */
    public void onEvent(ThreadsChangedEvent item) {
        needRefresh = true;
    }
    
    public void onEvent(ChallengePunchedEvent item){
        needRefresh = true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        PeacockEventLogger.logEvent("page_view", -114, 15, 0, "","");
        // Cleared before loading, so one reload runs per return however many events arrived.
        if (needRefresh) {
            needRefresh = false;
            loadTasks();
            loadCredits();
        }
    }

    public void loadCredits() {
        // The request runs on a new thread because the HTTP call returns its result synchronously.
        // All UI work is handed to TaskHandler.
        new Thread() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> params = new Hashtable<>();
                    params.put("ssy_uid", SyncSettings.getInstance(activity).getAccount());
                    // Common parameters are added before the sign is built, and app_sign is added
                    // last, so the signature covers every other parameter but not itself.
                    HttpRequestManager.addCommonParams(ApplicationManager.appContext, (Map) params);
                    params.put("app_sign", UiUtils.buildSign(params));
                    String result = HttpRequestManager.getInstance().getWithParamMap(ApiUrls.creditSumUrl, params);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        // Only a status of 1000 is acted on. An empty result, any other status or
                        // any exception posts nothing and leaves the shown total as it was.
                        if (object.optInt("status", 0) == 1000) {
                            int totalCredits = object.optJSONObject("data").optInt("total_credits", -1);
                            // -1 is the default when total_credits is absent. In that case the
                            // stored and shown totals are kept, but the refresh message is still
                            // sent.
                            if (totalCredits != -1) {
                                CalendarPreferences.getInstance(activity).setUserTotalCredits(totalCredits);
                                totalScore = totalCredits;
                            }
                            handler.sendEmptyMessage(HANDLE_REFRASH);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    class TaskAdapter extends BaseAdapter {
        /**
         * Starts empty so the list can be drawn before the first load. setTasks replaces this
         * reference with the list from the detail callback.
         */
        List<TaskItem> tasks =new ArrayList<>();

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setTasks(List<TaskItem> tasks) {
            this.tasks = tasks;
        }

        public List<TaskItem> getTasks() {
            return tasks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskItem item =(TaskItem)getItem(position);
            ViewHolder holder = ViewHolder.obtain(activity,convertView, R.layout.signing_task_item);
            ((TextView)holder.findView(R.id.textView_name)).setText(item.ruleName);
            ((TextView)holder.findView(R.id.tv_done_count)).setText(""+item.count);
            TextView limitCount=(TextView)holder.findView(R.id.tv_limit_count);
            // A positive limit shows the count over the limit plus a progress bar. A limit of zero
            // or -1 shows only the count with its unit and hides the bar.
            if(item.awardLimit>0){
                limitCount.setText("/"+item.awardLimit+"次");
            }else{
                limitCount.setText("次");
            }
            ((TextView)holder.findView(R.id.tv_desc)).setText(item.ruleDesc);
            ProgressBar progressBar=(ProgressBar)holder.findView(R.id.progress);
            if(item.awardLimit>0){
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(item.awardLimit);
                progressBar.setProgress(item.count);
            }else{
                progressBar.setVisibility(View.GONE);
            }
            TextView status=(TextView)holder.findView(R.id.tv_status);
            // A limit of -1 means unlimited: done once it has been performed at least once
            boolean isComplete = (item.awardLimit != -1 && item.count >= item.awardLimit) || (item.awardLimit == -1 && item.count > 0);
            status.setText((isComplete ? getString(R.string.sign_done) : getString(R.string.sign_undo)) + " >");
            status.setTextColor(isComplete ? (TodayTaskActivity.this.getResources().getColor(R.color.gray3))
                    : (TodayTaskActivity.this.getResources().getColor(R.color.gray5)));
            return holder.getRootView();
        }
    }

    /**
     * Created with the activity on the main thread, so it applies both loads' results to the views
     * there.
     */
    class TaskHandler extends Handler {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_LOAD_SUCCESS:
                    List<TaskItem> tasksToDay =(List<TaskItem>) msg.obj;
                    // The adapter keeps the delivered list itself, so later clicks read tasks from
                    // that same list.
                    adapter.setTasks(tasksToDay);
                    adapter.notifyDataSetChanged();
                    // Redraws the whole header, including the total line, from todayCredits and
                    // totalScore.
                    updateTodayScore();
                    break;
                case HANDLE_REFRASH:
                    // Redraws only the total line, since the task data has not changed.
                    updateMyScore();
                    break;
            }
        }
    }
}
