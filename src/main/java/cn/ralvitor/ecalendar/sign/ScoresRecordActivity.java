/*
 * Shows the user's credit history as a paged list under a header that holds the current total and
 * a ring of circles. initViews builds the header and footer, resets the shared SignManager paging
 * state and requests the first page. When the list goes idle near its end, the next page is
 * requested. Each SignManager callback only posts a message to RecordHandler, which is created on
 * the main thread and is where records, the adapter and the loading views change. After a page
 * that is not the last, the handler moves SignManager.timestamp to the oldest createTime it has
 * seen, and the next request starts from there.
 */
package cn.ralvitor.ecalendar.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.StatisticsHelper;
import cn.ralvitor.ecalendar.common.ViewHolder;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class ScoresRecordActivity extends CreditBaseActivity {
    /**
     * Message codes for RecordHandler. The two list messages carry the page in obj and put a flag
     * in arg1: 1 when more pages remain, 0 when history is over.
     */
    private static final int HANDLE_LOAD_HISTORY_MORE_SUCCESS = 0;
    private static final int HANDLE_LOAD_HISTORY_SUCCESS = 1;
    private static final int HANDLE_LOAD_FAILED = 2;
    private static final int HANDLE_ANIMATION = 3;
    private static final int HANDLE_LOAD_HISTORY_FINISH = 4;
    private static final int HANDLE_UPDATE_SCORES = 5;

    private RelativeLayout  circlesLayout;
    private LoadingView     loadingView;
    private ViewGroup       rootLayout;
    /**
     * Created with the activity on the main thread, so its messages run there. Background
     * callbacks reach the UI only through it.
     */
    private RecordHandler   handler          = new RecordHandler();
    private ListView        listView;
    private List<RecordBean> records;
    private SignManager     signManager;
    private LoadingViewBottom bottomLoading;
    private RecordAdapter   adapter;
    private TextView        scoresText;
    /**
     * Adapter position just past the last visible row, set by onScroll. It counts the header and
     * footer as rows.
     */
    private int              scrollEnd       = 0;
    /**
     * True from the moment a next-page request is sent until RecordHandler handles that page or a
     * failure.
     */
    private boolean         isLoading       = false;
    /**
     * Total taken from the first record of the first page. The load callback writes it and
     * HANDLE_UPDATE_SCORES shows it.
     */
    private int             currentScore            = 0;
    private View            headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coins_record);
        initWindowStyle(true);
        initViews();
    }

    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.ll_root);
        setTheme(rootLayout);
        // The header is inflated with no parent and added to the list, so it scrolls away with the
        // records instead of staying fixed.
        headView= LayoutInflater.from(this).inflate(R.layout.score_record_head,null);
        circlesLayout=(RelativeLayout)headView.findViewById(R.id.rl_circles);
        scoresText =(TextView) headView.findViewById(R.id.tv_now_scores);
        records = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listview_coins_record);
        listView.addHeaderView(headView);
        loadingView = (LoadingView) findViewById(R.id.lv_loading_view);
        loadingView.setVisibility(View.VISIBLE);
        bottomLoading = new LoadingViewBottom(this);
        // The footer starts with its spinner hidden and shows it only while a next page is
        // loading.
        bottomLoading.setDialogVisibility(View.GONE);
        bottomLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer jumps back to the header at the top of the list.
                listView.setSelectionFromTop(0, 0);
            }
        });
        listView.addFooterView(bottomLoading);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // More rows are requested only when scrolling is idle (state 0) near the end.
                // Because scrollEnd includes the header, 20 records put the header at position 0
                // and record 18 at position 19. The request therefore fires once position 19
                // becomes visible (scrollEnd 20), before the last record shows.
                if (scrollState == 0 && scrollEnd >= records.size()) {
                    // Stops a second page request while one is in flight. The handler clears the
                    // flag when a page arrives or a request fails.
                    if (!isLoading) {
                        isLoading=true;
                        bottomLoading.setDialogVisibility(View.VISIBLE);
                        signManager.loadHistory(new SignManager.HistoryCallback() {
                            @Override
                            public boolean onHistoryLoaded(List<RecordBean> records, boolean isOver) {
                                // Posts the page. arg1 of 1 means more pages remain, which lets
                                // the handler advance the timestamp.
                                Message message = handler.obtainMessage(HANDLE_LOAD_HISTORY_MORE_SUCCESS);
                                message.obj = records;
                                message.arg1 = isOver ? 0 : 1;
                                handler.sendMessage(message);
                                // isLoading is cleared by the handler on the main thread, so no
                                // scroll can start the next request before the timestamp has moved.
                                return false;
                            }

                            @Override
                            public void onFailure(String message) {
                            	// A failure whose message equals this text marks the end of
                            	// history, not an error, so the no-more-data toast is shown
                            	// instead of the load-failed one.
                            	if(TextUtils.equals(message, "history isOver")){ //加载到底
                            		handler.sendEmptyMessage(HANDLE_LOAD_HISTORY_FINISH);
                            	} else {
                            		handler.sendEmptyMessage(HANDLE_LOAD_FAILED);
                            	}
                            }
                        });
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored for onScrollStateChanged, which gets no position data of its own.
                scrollEnd = firstVisibleItem + visibleItemCount;
            }
        });
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        // load data
        signManager = SignManager.getInstance(this);
        // SignManager comes from getInstance, so paging state left from an earlier visit is reset
        // here. A timestamp of 0 means no page has been read yet, and the handler's loop treats 0
        // as unset.
        signManager.setTimestamp(0);
        signManager.setHistoryOver(false);
        signManager.loadHistory(new SignManager.HistoryCallback() {
            @Override
            public boolean onHistoryLoaded(List<RecordBean> records, boolean isOver) {
                Message message = handler.obtainMessage(HANDLE_LOAD_HISTORY_SUCCESS);
                message.obj = records;
                message.arg1 = isOver ? 0 : 1;
                // The first record's totalCredits is taken as the current total. The score message
                // is queued before the list message, so the header text updates first, and the
                // pulse animation follows only when arg1 is 1.
                if (records != null && records.size() > 0) {
                    currentScore =records.get(0).totalCredits;
                    Message message1 = handler.obtainMessage(HANDLE_UPDATE_SCORES);
                    message1.arg1 = isOver ? 0 : 1;
                    handler.sendMessage(message1);
                }
                // Also sent for an empty page, so the full-screen loading view is hidden once the
                // first request succeeds.
                handler.sendMessage(message);
                return true;
            }

            @Override
            public void onFailure(String message) {
                // A first-page failure also goes through HANDLE_LOAD_FAILED, which hides both the
                // full-screen and the footer loading views.
                handler.sendEmptyMessage(HANDLE_LOAD_FAILED);
            }
        });

        findViewById(R.id.tv_score_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("webTitle", getString(R.string.credit_rule));
                intent.putExtra("webUrl", "http://www.calendar.example/s_html/lz_credits/lz_credits.html");
                intent.setClass(ScoresRecordActivity.this, WebViewActivity.class);
                startActivity(intent);
                StatisticsHelper.trackPoints(ScoresRecordActivity.this, "records", "rulesClick");
            }
        });

        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.button_back),this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title),this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_score_rule),this);
    }

    /**
     * Pulses the circle ring about its own centre: from 0.8 to 1.15 over 300 ms, then from 1.15
     * back to 1.0 over 200 ms.
     */
    private void playScaleAnimation(){
        ScaleAnimation animation=new ScaleAnimation(0.8f,1.15f,0.8f,1.15f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(300);
        // Holds the 1.15 scale after the first stage ends, so the ring does not jump before the
        // second stage starts from that same size.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation animation1=new ScaleAnimation(1.15f,1.0f,1.15f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                animation1.setDuration(200);
                // Started from onAnimationEnd so the two stages run one after the other. The
                // second stage has no fill and ends at 1.0, the view's own size.
                circlesLayout.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circlesLayout.startAnimation(animation);
    }

    class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stays null for messages that carry no list, so only the two list cases reach the
            // timestamp update below.
            List<RecordBean> list = null;
            switch (msg.what) {
                case HANDLE_LOAD_HISTORY_MORE_SUCCESS:
                    list = (List<RecordBean>) msg.obj;
                    // Appends to the rows already shown. The first-page case below replaces them
                    // instead.
                    records.addAll(list);
                    adapter.notifyDataSetChanged();
                    // Cleared only after the rows are added, so the next scroll check compares
                    // against the new size.
                    isLoading = false;
                    break;
                case HANDLE_LOAD_HISTORY_SUCCESS:
                     list = (List<RecordBean>) msg.obj;
                    // Replaces anything already shown, so a repeated first load does not duplicate
                    // rows.
                    records.clear();
                    records.addAll(list);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    break;
                case HANDLE_LOAD_FAILED:
                    isLoading = false;
                    UiUtils.showToast(ScoresRecordActivity.this, getString(R.string.load_failed));
                    loadingView.setVisibility(View.GONE);
                    bottomLoading.setDialogVisibility(View.GONE);
                    break;
                // isLoading is left set here, so later idle scrolls at the bottom send no further
                // request.
                case HANDLE_LOAD_HISTORY_FINISH:
                    UiUtils.showToast(ScoresRecordActivity.this, getString(R.string.no_more_data));
                    loadingView.setVisibility(View.GONE);
                    bottomLoading.setDialogVisibility(View.GONE);
                    break;
                case HANDLE_UPDATE_SCORES:
                    // Concatenation makes this a CharSequence, so setText does not treat the
                    // number as a string resource id.
                    scoresText.setText(""+currentScore);
                    if( msg.arg1==1){
                        // The pulse runs as a separate message after the new total is on screen,
                        // and only when arg1 is 1.
                        handler.sendEmptyMessage(HANDLE_ANIMATION);
                    }
                    break;
                case HANDLE_ANIMATION:
                    playScaleAnimation();
                    break;
            }
            // Keep the oldest record time as the starting point for the next page
            if (msg.arg1 == 1 && list != null) {
                // Example: createTimes 500, 300 and 400 with a timestamp of 0 give 500 (because 0
                // counts as unset), then 300, and 300 stays. A page that ends history (arg1 0)
                // leaves the timestamp unchanged.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).createTime < signManager.timestamp || signManager.timestamp == 0) {
                        signManager.timestamp = list.get(i).createTime;
                    }
                }
                // records already holds these elements through addAll, so emptying the delivered
                // list does not change what the adapter shows.
                list.clear();
            }
        }
    }


    /**
     * Maps records one to one onto list rows. The ListView places the header and footer around
     * these positions itself.
     */
    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = ViewHolder.obtain(ScoresRecordActivity.this,convertView, R.layout.signing_record_item);
            RecordBean record = (RecordBean) getItem(position);

            // checked marks the first record of each date group, so the date label and its line
            // show once per date: dates A, A, B give shown, hidden, shown. The flag is recomputed
            // from the previous record on every bind.
            if (position == 0) {
                record.checked = true;
            } else if (position >=1) {
                final RecordBean prev = (RecordBean) getItem(position - 1);
                record.checked = !TextUtils.equals(prev.date, record.date);
            }
            TextView dateTv = (TextView) holder.findView(R.id.textview_date);
            dateTv.setText(record.date);
            dateTv.setVisibility(record.checked ? View.VISIBLE : View.GONE);
            holder.findView(R.id.view_line1).setVisibility(record.checked ? View.VISIBLE : View.GONE);
            ((TextView)holder.findView(R.id.textview_rulename)).setText(record.ruleName);
            TextView coinCountTv = (TextView) holder.findView(R.id.textview_credits);
            ImageView statusIcon=(ImageView)holder.findView(R.id.iv_credits);
            // Zero counts as a gain: 0 and above use the red colour, the increase string and the
            // get icon. Only negative values use gray and the lose icon.
            if(record.credits>=0){
                coinCountTv.setTextColor(ScoresRecordActivity.this.getResources().getColor(R.color.red_light));
                coinCountTv.setText(getString(R.string.sign_coins_increase,record.credits));
                statusIcon.setImageResource(R.drawable.icon_get_credits);
            } else {
                coinCountTv.setTextColor(ScoresRecordActivity.this.getResources().getColor(R.color.gray3));
                coinCountTv.setText(getString(R.string.sign_coins_increase2,record.credits));
                statusIcon.setImageResource(R.drawable.icon_lose_credits);
            }

            return holder.getRootView();
        }
    }
}
