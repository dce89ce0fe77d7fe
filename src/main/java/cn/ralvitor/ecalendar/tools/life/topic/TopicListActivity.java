package cn.ralvitor.ecalendar.tools.life.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.net.TopicListResponseBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.net.ApiCallbacks;
import cn.ralvitor.ecalendar.tools.life.bean.pure.TopicItem;
import cn.ralvitor.ecalendar.tools.life.network.TopicListLoader;

import java.util.ArrayList;

/**
 * All topics ("more" in the hot topic strip), page by page; a topic opens its post list.
 */
public class TopicListActivity extends EFragmentActivity implements View.OnClickListener {

    private final TopicListResponseBean topics = new TopicListResponseBean();
    private final ArrayList<TopicItem> shown = new ArrayList<>();
    private ListView listView;
    private LoadingView loadingView;
    private ArrayAdapter<TopicItem> adapter;
    private TopicListLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list_activity);
        setTheme((LinearLayout) findViewById(R.id.ll_root));
        findViewById(R.id.button_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        loadingView = (LoadingView) findViewById(R.id.loading);
        adapter = new ArrayAdapter<TopicItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TopicItem item = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText("#" + item.name + "#");
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.abst);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicItem item = shown.get(position);
                Intent intent = new Intent(TopicListActivity.this, TopicDetailActivity.class);
                TopicDetailActivity.putTopicExtras(intent, "" + item.id, item.name);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= shown.size() - 1
                    && topics.data.page < topics.data.totalPage) {
                    loader.loadTopics(topics.data.page + 1, true);
                }
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int count, int total) {
            }
        });

        loader = new TopicListLoader(this, topics);
        // The loader's callbacks go by the kind of result, not by their names: onError brings a
        // new first page, onProgress a further page; the others end a load with nothing new.
        loader.setListener(new ApiCallbacks.RequestListener() {
            public void onBegin() {
            }

            public void onSuccess(Object data) {
            }

            public void onError(Object data) {
                show();
            }

            public void onProgress(Object data) {
                show();
            }

            public void onCancel(Object data) {
                loadingView.showError();
            }

            public void onRetry(Object data) {
                show();
            }

            public void onTimeout(Object data) {
                show();
            }

            public void onComplete(Object data) {
            }

            public void onFinish(Object data) {
            }
        });
        loader.loadTopics(1, false);
    }

    private void show() {
        loadingView.setVisibility(View.GONE);
        shown.clear();
        shown.addAll(topics.data.ver);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            finish();
        }
    }
}
