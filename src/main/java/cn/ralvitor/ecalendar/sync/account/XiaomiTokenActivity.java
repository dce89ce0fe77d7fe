/*
 * Hosts the authorization web view from the Xiaomi base class inside this app's themed layout,
 * with a back button that closes the screen.
 */
package cn.ralvitor.ecalendar.sync.account;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.UiUtils;

/**
 * Placeholder screen shown while the Xiaomi token is being obtained: a loading view that is hidden
 * when the base class calls onHideProgress().
 */
public class XiaomiTokenActivity extends XiaomiEFragmentActivity {
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaomi_token);
        // applyTheme runs after setContentView, so the root found here already sits inside the
        // gesture wrapper.
        applyTheme((RelativeLayout)findViewById(R.id.rl_root));

        // The base class's web view is added only when one exists.
        if (super.getWebView() != null) {
            ((LinearLayout)findViewById(R.id.ll_content)).addView(super.getWebView());
        }

        loadingView = (LoadingView)findViewById(R.id.loading_view);
        // The loading view shows from the start. Only onHideProgress hides it, and the other
        // progress and error callbacks leave the screen unchanged.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(getResources().getString(R.string.openlogining));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls finish() directly rather than closeActivity, so onBeforeFinish is not run.
                finish();
            }
        });

        UiUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.btn_back), this);
        UiUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title), this);
    }

    @Override
    protected void onHideErrorUI() {

    }

    @Override
    protected void onUpdateProgress(int errorCode) {

    }

    @Override
    protected void onHideProgress() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onShowErrorUI() {

    }

    @Override
    protected void onShowProgress() {

    }
}
