/*
 * Screen that lists the children of one dream category. onCreate reads firstName and firstId from
 * the intent, shows the name as the title and starts loadSecondList, which fills secondList from
 * DreamDatabase on a new thread and signals the outcome through the weak handler to
 * handlerMessage. That method picks the layout: parent ids 11 and 12 get the ListView with
 * DreamSearchAdapter, any other id the GridView with DreamCategoryAdapter, both backed by
 * secondList. Tapping an entry opens DreamResultActivity for that child, and the loading view's
 * retry reruns the load.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.DreamItem;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.DreamDatabase;
import cn.ralvitor.ecalendar.manager.HandlerUtils;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class DreamSecondTabActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener{

    private ETIconButtonTextView backButton;
    private GridView gridView;
    private ListView listView;
    /**
     * getStringExtra returns null when the extra is absent, so this default lasts only until
     * onCreate.
     */
    private String firstName = "";
    private int firstId = 0;
    private ArrayList<DreamItem> secondList = new ArrayList<>();
    private LoadingView loadingView;

    /**
     * Codes sent from the loader thread to handlerMessage: 100 when at least one child row was
     * read, 101 when none were.
     */
    private final int MSG_LOAD_SUCCESS = 100;
    private final int MSG_LOAD_EMPTY = 101;

    /**
     * Built with this activity as its MessageListener, so the loader's codes arrive at
     * handlerMessage.
     */
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    RelativeLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dream_second_tab);
        firstName = getIntent().getStringExtra("firstName");
        firstId = getIntent().getIntExtra("firstId", 0);

        rootLayout = (RelativeLayout) findViewById(R.id.LinearLayout01);
        setTheme(rootLayout);
        backButton = (ETIconButtonTextView) findViewById(R.id.button1);
        backButton.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_dream_second_tab);
        listView = (ListView) findViewById(R.id.lv_dream_second_tab);
        loadingView = (LoadingView) findViewById(R.id.loadingView);

        loadingView.setClicklistener(new LoadingView.LoadingRetryListener() {
            @Override
            public void onRetry() {
                loadSecondList(firstId);
            }
        });
        loadSecondList(firstId);

        TextView titleTv= (TextView) findViewById(R.id.tv_title);
        titleTv.setText(firstName);
        UiUtils.applyTitleTheme(backButton,this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title),this);
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                loadingView.hide();
                // These two ids select the list branch, the only one that can carry header views,
                // which is why the click listener checks the same ids.
                if(firstId == 12 || firstId ==11){
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setOnItemClickListener(itemClickListener);
                    DreamSearchAdapter adapter = new DreamSearchAdapter(this, secondList);
                    listView.setAdapter(adapter);
                }else{
                    listView.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setOnItemClickListener(itemClickListener);
                    DreamCategoryAdapter adapter = new DreamCategoryAdapter(this, secondList);
                    gridView.setAdapter(adapter);
                }
                break;
            case MSG_LOAD_EMPTY:
                loadingView.showEmpty();
                break;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (firstId == 12 || firstId == 11) {
                // ListView positions count header views; with one header, a tap at position 3 maps
                // to secondList index 2. The range check below then ignores taps on headers or
                // beyond the data.
                position -= listView.getHeaderViewsCount();
            }
            if(position >= 0 && position < secondList.size()){
                Intent intent = new Intent(DreamSecondTabActivity.this, DreamResultActivity.class);
                intent.putExtra("secondName", secondList.get(position).name);
                intent.putExtra("secondId", secondList.get(position).id);
                intent.putExtra("is_need_share",1);
                startActivity(intent);
            }
        }
    };

    public void loadSecondList(final int parentId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a retry replaces the earlier rows instead of appending to them.
                secondList.clear();
                DreamDatabase dreamDB = DreamDatabase.getInstance(DreamSecondTabActivity.this);
                Cursor cursor = dreamDB.queryChildren(parentId);

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Column 0 is read as the child id and column 1 as its name.
                        secondList.add(new DreamItem(cursor.getInt(0), cursor.getString(1)));
                    }while (cursor.moveToNext());
                    handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                } else {
                    // A null cursor and an empty result both end in the empty state.
                    handler.sendEmptyMessage(MSG_LOAD_EMPTY);
                }
                if(cursor != null){
                    cursor.close();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // The back button just closes the screen; no result is returned.
            finish();
        }
    }

}
