/*
 * Lets the user write a wish of at most 30 characters and publish it. Tapping OK trims the text
 * and, if it is not empty, publishWish calls WishingApi.postWish on a new thread. The callback
 * relays the outcome through the handler, which hides the loading view and shows a toast. On
 * success it also posts a WishEvent of type add, stores today's key as the publish date in
 * CalendarPreferences and closes the screen. levelResolver is created on first use by publishWish
 * or by the handler.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.CalendarPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.PeacockEventLogger;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.remind.ResultCallback;

public class WishingPublishActivity extends EFragmentActivity {
    //数据
    private final int MSG_PUBLISH_SUCCESS = 1;
    private final int MSG_PUBLISH_FAILED = 2;
    private final int MSG_LOADING = 3;
    /**
     * Maximum wish length in characters, enforced by the text watcher and shown in the counter.
     */
    private final int MAX_LENGTH = 30;

    //控件
    private ETIconButtonTextView btnBack;
    private ImageView btnOk;
    private EditText editContent;
    private TextView textNum;
    private LoadingView loadingView;

    //逻辑
    private Context appContext;
    private WishingApi levelResolver;
    /**
     * Text made only of spaces trims to empty and gets the toast instead of being published. The
     * click event is logged on every OK tap, whether or not anything is sent.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnBack) {
                UiUtils.hideKeyboard(editContent);
                close();
            } else if (v == btnOk) {
                String content = editContent.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    UiUtils.hideKeyboard(editContent);
                    publishWish(content);
                } else {
                    UiUtils.showToast(appContext, getResources().getString(R.string.wish_publish_none));
                }

                //模块点击率 -6
                PeacockEventLogger.logEvent("click", -6001, 5, 0, "", "");
            }
        }
    };
    /**
     * Work is only forwarded to the handler, which belongs to the thread that created the
     * activity, so view changes happen there. A returned result must be a Wish; it is marked
     * enabled before it is passed on. onEmpty is the failure path.
     */
    private ResultCallback publishCallback = new ResultCallback() {
        @Override
        public void onResult(Object result) {
            Wish wish = (Wish) result;
            wish.enabled = true;
            handler.obtainMessage(MSG_PUBLISH_SUCCESS, wish).sendToTarget();
        }

        @Override
        public void onEmpty() {
            handler.sendEmptyMessage(MSG_PUBLISH_FAILED);
        }
    };
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PUBLISH_SUCCESS:
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(appContext, getResources().getString(R.string.wish_publish_success));
                    // The WishEvent goes out on the main thread, where its receivers touch their views.
                    EventBus.getDefault().post(new WishEvent(WishEvent.TYPE_ADD, (Wish) msg.obj));
                    if (levelResolver == null) {
                        levelResolver = new WishingApi(appContext);
                    }

                    // The date is stored only after a successful publish, using WishingApi's key
                    // for today.
                    CalendarPreferences.getInstance(appContext).setWishPublishDate(levelResolver.todayKey());
                    close();
                    break;
                case MSG_PUBLISH_FAILED:
                    loadingView.setVisibility(View.GONE);
                    UiUtils.showToast(appContext, getResources().getString(R.string.wish_publish_failed));
                    break;
                case MSG_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishing_publish);
        appContext = getApplicationContext();
        initViews();
    }

    /**
     * 设置主题并初始化控件
     */
    private void initViews() {
        setThemeAttr((RelativeLayout) findViewById(R.id.rl_root));

        btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(clickListener);
        btnOk = (ImageView) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(clickListener);
        editContent = (EditText) findViewById(R.id.editText_content);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Input over 30 characters is cut to the first 30, the caret moves to the end and
                // a toast names the limit. setText fires this watcher again with 30 characters, so
                // pasting 35 characters ends with "30/30".
                int len = s.toString().length();
                if (len <= MAX_LENGTH) {
                    textNum.setText(len + "/" + MAX_LENGTH);
                } else {
                    UiUtils.showToast(appContext, String.format(getResources().getString(R.string.wish_publish_long), MAX_LENGTH));
                    editContent.setText(s.toString().subSequence(0, MAX_LENGTH));
                    editContent.setSelection(MAX_LENGTH);
                    editContent.requestFocus();
                }
            }
        });
        textNum = (TextView) findViewById(R.id.text_edit_num);

        UiUtils.showKeyboard(editContent);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        // Setting a listener, even null, makes the loading view clickable, so it takes taps while
        // it is shown.
        loadingView.setOnClickListener(null);
    }

    /**
     * 发布一个许愿
     */
    private void publishWish(final String content) {
        if (levelResolver == null) {
            levelResolver = new WishingApi(appContext);
        }

        // The request runs off the main thread. MSG_LOADING is sent first so the loading view
        // appears before the request starts.
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_LOADING);
                levelResolver.postWish(publishCallback, content);
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isUseGestureView() {
        return false;
    }

    @Override
    protected void onBeforeClose() {
        // The keyboard is hidden before any close so it is not left open.
        UiUtils.hideKeyboard(editContent);
        super.onBeforeClose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is logged on every resume, not only the first.
        PeacockEventLogger.logEvent("page_view", -6, 5, 0, "", "");
    }
}
