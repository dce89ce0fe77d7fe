/*
 * Shows the history of opened tools as a list. initViews builds the list and its adapter, then
 * loadRecords reads rows from the database on a background thread and posts them to the handler.
 * On the main thread the handler copies the rows into the adapter, or shows the empty layout when
 * there are none. Exposure for visible rows is reported 500 ms after each load and whenever
 * scrolling stops. Tapping a row opens its tool and sets needRefresh, so the next onResume reloads
 * the history.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ToolRecordBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.DisplayConstants;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.ViewHolder;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.ExposureUtils;

import java.util.ArrayList;

public class HistoryToolsRecordActivity extends EFragmentActivity implements View.OnClickListener{
    private Activity mActivity;
    private ETIconButtonTextView backButton;
    private LinearLayout noDataLayout;
    private ETBaseListView listView;
    private RecordAdapter adapter;
    private ArrayList<ToolRecordBean> records = new ArrayList<>();
    private boolean needRefresh = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_tools_record);
        mActivity = this;
        initViews();
    }

    private void initViews(){
        setTheme((RelativeLayout) findViewById(R.id.rl_root));
        listView = (ETBaseListView) findViewById(R.id.listView);
        ImageView footer = new ImageView(this);
        footer.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
        // The variable is named footer, but this 8dp grey strip is added as a header. It therefore
        // sits above the first record and takes list position 0.
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(mActivity,8f)));
        listView.addHeaderView(footer);
        listView.setDividerHeight(0);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        backButton =(ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.textView_title);

        UiUtils.applyTitleTheme(backButton, this);
        UiUtils.applyTitleTheme(titleText, this);

        // setupList must run before loadRecords, so the adapter exists when the handler's message
        // 0 arrives.
        setupList();
        loadRecords();
    }

    private void loadRecords(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This local list shadows the field, so the background thread never writes to
                    // the list the handler and adapter read. The rows reach the main thread only
                    // through the message.
                    ArrayList<ToolRecordBean> records = new ArrayList<>();
                    Cursor cursor = CalendarDatabase.getInstance(mActivity).queryToolsViewHistory();
                    // moveToFirst is false for an empty result. No rows leaves the list empty, and
                    // the handler then shows the no-data layout.
                    if (null != cursor && cursor.moveToFirst()){
                        do {
                            ToolRecordBean record = new ToolRecordBean();
                            // Columns are read by position, so this order must match the column
                            // order that queryToolsViewHistory returns.
                            record.status = cursor.getInt(0);
                            record.info.id =cursor.getInt(1);
                            record.info.iconUrl = cursor.getString(2);
                            record.info.title = cursor.getString(3);
                            record.info.description = cursor.getString(4);
                            record.info.actionUrl = cursor.getString(5);
                            record.info.name = cursor.getString(6);
                            record.info.statKey = cursor.getString(7);
                            record.info.type = cursor.getString(8);
                            record.info.toolKey = cursor.getString(9);
                            record.info.extra = cursor.getString(10);
                            record.info.params = cursor.getString(11);
                            record.info.sortIndex = cursor.getInt(12);
                            record.info.state = cursor.getInt(13);
                            record.level =cursor.getInt(14);
                            record.timestamp = cursor.getLong(15);
                            // built-in tools without an icon URL use a local icon
                            if(record.info.type.equals("inner") && TextUtils.isEmpty(record.info.iconUrl)){
                                record.errorCode = FindUtils.iconForTool(record.info.toolKey);
                            }
                            records.add(record);
                        }while (cursor.moveToNext());
                    }
                    if (cursor != null){
                        cursor.close();
                    }

                    // Message 0 hands the rows to the main thread. Message 1 follows 500 ms later,
                    // giving the list time to show the new rows before exposure is measured.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = records;
                    handler.sendMessage(msg);
                    handler.sendEmptyMessageDelayed(1,500);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 0: show the loaded records, 1: report visible items
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The rows are copied into the field here, and setRecords copies them again
                    // into the adapter's own list. A later change to one list does not reach the
                    // others.
                    ArrayList<ToolRecordBean> record = (ArrayList<ToolRecordBean>) msg.obj;
                    records.clear();
                    records.addAll(record);
                    // With no rows this returns before touching the adapter. The adapter keeps its
                    // previous rows, but the list is hidden.
                    if (records.size() == 0 ){
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        return;
                    }else {
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }
                    adapter.setRecords(records);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    reportExposure();
                    break;

            }
        }
    };

    private void setupList(){
        records.clear();
        adapter = new RecordAdapter();
        adapter.setRecords(records);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Exposure is reported only once scrolling stops, so rows are not measured while
                // moving. onScroll does nothing.
                if (i == SCROLL_STATE_IDLE) {
                    reportExposure();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    public void reportExposure(){
        try {
            // The top of the visible band is the status bar plus 46dp. For example, a 24px status
            // bar with 46dp at 138px gives topY = 162.
            int topY = UiUtils.getStatusBarHeight(mActivity) + UiUtils.dipToPx(mActivity, 46.0f);
            int screenHeight = DisplayConstants.screenHeight;
            ExposureUtils.reportExposure(listView, topY, screenHeight);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton){
            close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so a page view is logged on first display and on
        // every return.
        PeacockEventLogger.logEvent("page_view",-107,2,0,"","");
        // needRefresh is false on the first resume, so the first load comes only from initViews.
        if (needRefresh){
            needRefresh = false;
            loadRecords();
        }
    }

    /**
     * Keeps its own copy of the rows. After setRecords the caller must call notifyDataSetChanged,
     * as the handler does.
     */
    private class RecordAdapter extends BaseAdapter{
        private ArrayList<ToolRecordBean> records = new ArrayList<>();

        public void setRecords(ArrayList<ToolRecordBean> records) {
            this.records.clear();
            this.records.addAll(records);
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The recycled row view and the row layout go to ViewHolder.obtain, and each child
            // view is looked up through the holder.
            ViewHolder holder = ViewHolder.obtain(mActivity, view, R.layout.more_tools_history_item);
            View convertView = holder.getRootView();
            final ETADLayout more_tools_1  = (ETADLayout) holder.findView(R.id.ll_more_tools_1);
            TextView tv_title = (TextView) holder.findView(R.id.tv_title);
            // This uses the same id as the lookup above, so more_tools_1 and ll_more_tools_1 are
            // one view. It carries both the ad parameters and the click listener.
            final ETADLayout ll_more_tools_1  = (ETADLayout) holder.findView(R.id.ll_more_tools_1);
            TextView tv_count = (TextView) holder.findView(R.id.tv_count);
            final ToolRecordBean timeBean = (ToolRecordBean) getItem(i);
            // An id of -1 turns ad events off, so a recycled row does not report the event data
            // of an earlier record.
            if (timeBean.info.id != -1){
                more_tools_1.setAdParams(timeBean.info.id, 2, timeBean.info.adTag);
                // The position string counts from 1. For example, row 0 gets "-2.1" and row 4 gets
                // "-2.5".
                more_tools_1.setAdPosition("", "-2." + (i + 1), "");
                more_tools_1.setTongjiInfo("", 1, 0);
            } else {
                more_tools_1.setIsNeedTongji(false);
            }

            // INVISIBLE rather than GONE keeps the title's space, so rows stay aligned when a
            // title is empty.
            if (TextUtils.isEmpty(timeBean.info.title)) {
                tv_title.setVisibility(View.INVISIBLE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
            }

            tv_title.setText(timeBean.info.title);
            // Shows the level followed by the ci string resource.
            tv_count.setText(timeBean.level + getString(R.string.ci));
            ImageView line = (ImageView) holder.findView(R.id.image_line);
            // Only the last row hides its divider line. getCount is the adapter's own count and
            // does not include the list header.
            if(i == getCount()-1){
                line.setVisibility(View.GONE);
            } else{
                line.setVisibility(View.VISIBLE);
            }
            // A new listener is set on each bind and captures this row's record. A recycled view
            // therefore opens the tool of the record it now shows.
            ll_more_tools_1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    more_tools_1.trackClick();
                    // The flag is set before the tool opens, so the history reloads when this
                    // activity resumes.
                    needRefresh = true;
                    FindUtils.openTool(timeBean.info);
                }
            });
            return convertView;
        }
    }
}
