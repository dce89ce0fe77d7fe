package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.Comment;
import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.eventbus.life.PostUpdateEvent;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.life.bean.PostBean;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * A post of the community: its title and text on top, its comments below. The post comes from
 * "objstring" (the caller's JSON of it) at once and from the server by "tid"; the comments from
 * the server. Tapping a comment opens its replies; the bottom bar writes a comment.
 */
public class LifeDetailsActivity extends EFragmentActivity implements View.OnClickListener {

    /** The ad item opened last from a list, read by the related-reading list. */
    public static int lastAdId = -1;

    private static final int MSG_SHOW_POST = 1;
    private static final int MSG_SHOW_COMMENTS = 2;
    private static final int MSG_LOAD_FAILED = 3;
    private static final int REQUEST_PUBLISH = 1001;

    private Activity activity;
    private ListView listView;
    private LoadingView loadingView;
    private RelativeLayout emptyLayout;
    private RelativeLayout bottomLayout;
    private TextView titleText;
    private TextView contentText;
    private TextView nickText;
    private LifeThreadAdapter adapter;

    private String tid = "";
    private PostBean post;
    private ArrayList<Comment> comments = new ArrayList<>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_POST:
                    showPost();
                    break;
                case MSG_SHOW_COMMENTS:
                    adapter.setThreads(comments);
                    adapter.notifyDataSetChanged();
                    break;
                case MSG_LOAD_FAILED:
                    loadingView.setVisibility(View.GONE);
                    // Without a post from the caller there is nothing to show: the empty layout
                    // offers a retry.
                    if (post == null) {
                        listView.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life_details_activity);
        activity = this;
        Intent intent = getIntent();
        tid = intent.getStringExtra("tid");
        if (tid == null) {
            tid = "";
        }
        lastAdId = intent.getIntExtra("ad_item_id", lastAdId);

        setTheme((LinearLayout) findViewById(R.id.ll_root));
        findViewById(R.id.button_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        loadingView = (LoadingView) findViewById(R.id.loading);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        emptyLayout.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        findViewById(R.id.rl_add_comment).setOnClickListener(this);

        View head = LayoutInflater.from(this).inflate(R.layout.life_details_head, null);
        titleText = (TextView) head.findViewById(R.id.text_title);
        nickText = (TextView) head.findViewById(R.id.tv_nick);
        contentText = (TextView) head.findViewById(R.id.tv_content);
        listView.addHeaderView(head);
        adapter = new LifeThreadAdapter(activity, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < comments.size()) {
                    Intent it = new Intent(activity, LifeCommentDetailsActivity.class);
                    it.putExtra("comment_id", comments.get(index).commentId);
                    startActivityForResult(it, REQUEST_PUBLISH);
                }
            }
        });

        String objString = intent.getStringExtra("objstring");
        if (!TextUtils.isEmpty(objString)) {
            try {
                post = PostBean.fromJson(new JSONObject(objString));
                if (TextUtils.isEmpty(tid)) {
                    tid = "" + post.postId;
                }
                post.forbidden = intent.getBooleanExtra("isForbiden", post.forbidden);
                showPost();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        load();
    }

    private void showPost() {
        loadingView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        if (post == null) {
            return;
        }
        // A blocked post keeps its place but shows no text and takes no comments.
        bottomLayout.setVisibility(post.forbidden ? View.GONE : View.VISIBLE);
        titleText.setText(post.getDisplayTitle());
        titleText.setVisibility(TextUtils.isEmpty(post.getDisplayTitle()) ? View.GONE : View.VISIBLE);
        nickText.setText(post.nick);
        contentText.setText(post.forbidden ? "" : post.getDisplayContent());
    }

    /** Loads the post, then its first page of comments, on a worker thread. */
    private void load() {
        if (post == null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> params = new Hashtable<>();
                params.put("tid", tid);
                HttpRequestManager.addCommonParams(activity, params);
                params.put("app_sign", UiUtils.buildSign(params));
                String json = HttpRequestManager.getInstance().requestGet(ApiUrls.postDetailUrl, params);
                boolean ok = false;
                try {
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject object = new JSONObject(json);
                        JSONObject data = object.optJSONObject("data");
                        if (object.optInt("status") == 1000 && data != null) {
                            post = PostBean.fromJson(data);
                            ok = true;
                            postUpdate(post);
                            handler.sendEmptyMessage(MSG_SHOW_POST);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!ok) {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    return;
                }
                loadComments();
            }
        }).start();
    }

    /** The lists that show this post take its fresh counters. */
    private void postUpdate(PostBean p) {
        if (p == null) {
            return;
        }
        PostUpdateEvent event = new PostUpdateEvent();
        event.type = 1;
        event.postId = p.postId;
        event.likeState = p.likeState;
        event.unlikeState = p.unlikeState;
        event.likeCount = p.likeCount;
        event.unlikeCount = p.unlikeCount;
        event.commentCount = p.commentCount;
        event.collectNum = p.collectNum;
        event.isCollect = p.isCollect;
        event.praiseList = p.praiseList;
        EventBus.getDefault().post(event);
    }

    private void loadComments() {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("post_id", tid);
        params.put("page", "1");
        HttpRequestManager.addCommonParams(activity, params);
        params.put("app_sign", UiUtils.buildSign(params));
        String json = HttpRequestManager.getInstance().requestGet(ApiUrls.commentListUrl, params);
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                JSONArray array = object.optJSONArray("data");
                if (object.optInt("status") == 1000 && array != null) {
                    ArrayList<Comment> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        Comment c = new Comment();
                        c.parseJson(array.optJSONObject(i));
                        list.add(c);
                    }
                    comments = list;
                    handler.sendEmptyMessage(MSG_SHOW_COMMENTS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.rl_empty:
                emptyLayout.setVisibility(View.GONE);
                load();
                break;
            case R.id.rl_add_comment:
                Intent intent = new Intent(activity, LifePublishActivity.class);
                intent.putExtra("flag", 3);
                intent.putExtra("post_id", tid);
                startActivityForResult(intent, REQUEST_PUBLISH);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PUBLISH && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            // The post comes again with its comments, so the lists showing it take its new counts.
            load();
        }
    }
}
