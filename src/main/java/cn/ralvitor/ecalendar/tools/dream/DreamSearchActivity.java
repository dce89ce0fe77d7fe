/*
 * Searches the local dream database by name and lists the matching entries, and picking one opens
 * DreamResultActivity with is_need_share set to 1. A search starts from the "searchKey" intent
 * extra, the search button, or the keyboard's search action. The query runs on a single worker
 * thread, and handlerMessage shows the results or an empty state once the worker's message
 * arrives.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DreamSearchActivity extends EFragmentActivity implements View.OnClickListener, HandlerUtils.MessageListener {

    private LinearLayout searchTab;
    private EditText searchEdit;
    private ListView resultList;
    private LoadingView loadingView;
    private ArrayList<DreamItem> results = new ArrayList<DreamItem>();
    private Activity activity;
    private String keyword;
    /**
     * A single thread, so searches run one at a time in the order they were started.
     */
    private Executor executor;
    private HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    private final int searchMessage = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_search);
        activity = this;
        keyword = getIntent().getStringExtra("searchKey");
        executor = Executors.newSingleThreadExecutor();
        initViews();
    }

    private void initViews() {
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        ETIconButtonTextView back = (ETIconButtonTextView) findViewById(R.id.tv_back);
        back.setOnClickListener(this);
        searchTab = (LinearLayout) findViewById(R.id.ll_search_tab);
        DreamSearchView searchView = new DreamSearchView(activity);
        searchTab.addView(searchView.getRootView());
        searchEdit = (EditText) searchView.getRootView().findViewById(R.id.editText_dream_search);
        final TextView searchButton = (TextView) searchView.getRootView().findViewById(R.id.tv_dream);
        // The keyboard's search action goes through the button's click path, so it gets the same
        // trimming and empty check.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClick(searchButton);
                    handled = true;
                }
                return handled;
            }
        });
        searchButton.setOnClickListener(this);
        resultList = (ListView) findViewById(R.id.lv_search_result);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is shifted by the header count, and clicks outside the result range
                // are ignored.
                int index = i - resultList.getHeaderViewsCount();
                if (index >= 0 && index < results.size()) {
                    Intent intent = new Intent(activity, DreamResultActivity.class);
                    intent.putExtra("secondId", results.get(index).id);
                    intent.putExtra("secondName", results.get(index).name);
                    intent.putExtra("is_need_share", 1);//如果是搜索结果进入结果页面需要进行即时分享
                    startActivity(intent);
                }
            }
        });
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        loadingView.hide();

        // A keyword from the intent is searched at once without trimming. Without one, the
        // keyboard is opened instead.
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            startSearch();
        }else{
            UiUtils.showKeyboard(searchEdit);
        }

        UiUtils.applyTitleTheme(back, this);
        UiUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                close();
                break;
            case R.id.tv_dream:
                UiUtils.hideKeyboard(searchEdit);
                keyword = searchEdit.getText().toString().trim();
                // Empty input starts no search and leaves the previous results on screen.
                if (!TextUtils.isEmpty(keyword)) {
                    startSearch();
                }
                break;
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case searchMessage:
                // An empty result hides the list and shows the empty state. Otherwise a new
                // adapter is set on the new list each time.
                if (results.size() <= 0) {
                    resultList.setVisibility(View.GONE);
                    loadingView.showEmpty();
                } else {
                    resultList.setVisibility(View.VISIBLE);
                    loadingView.hide();
                    DreamSearchAdapter adapter = new DreamSearchAdapter(activity, results);
                    resultList.setAdapter(adapter);
                }
                break;
        }
    }

    private void startSearch() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                queryDatabase();
            }
        });
    }

    private synchronized void queryDatabase() {
        // A new results list is filled on the worker thread, so the adapter of the last search keeps
        // its own list. The adapter is only set on the new one once this message arrives.
        results = new ArrayList<DreamItem>();
        // Overwrites the keyword field itself, e.g. "snake" becomes "%snake%". The button path
        // reassigns it from the text box before each new search.
        keyword = "%" + keyword + "%";
        Cursor cursor = DreamDatabase.getInstance(activity).queryByName(keyword);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column 0 is the entry id and column 1 its name, the same values that are sent to
                // DreamResultActivity.
                results.add(new DreamItem(cursor.getInt(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // The message is sent even with zero results, so the empty state is shown.
        handler.sendEmptyMessage(searchMessage);
    }

    @Override
    protected void onBeforeClose() {
        // Hides the keyboard before the base class closes the screen.
        UiUtils.hideKeyboard(searchEdit);
        super.onBeforeClose();
    }
}
