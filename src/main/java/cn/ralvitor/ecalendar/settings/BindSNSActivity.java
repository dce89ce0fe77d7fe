package cn.ralvitor.ecalendar.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;

/**
 * 社交账号绑定：微博、人人、百度各一行，显示是否已授权；点未绑定的一行去授权（OauthManagerActivity 的 oauthType 1、3、4）。
 */
public class BindSNSActivity extends EFragmentActivity implements View.OnClickListener {

    private static final String[] NAMES = {"新浪微博", "人人网", "百度"};
    private static final String[] KEYS = {SnsAccountManager.SINA_TOKEN_KEY, SnsAccountManager.RENREN_TOKEN_KEY,
            SnsAccountManager.BAIDU_TOKEN_KEY};
    private static final int[] OAUTH_TYPES = {1, 3, 4};

    private SnsAccountManager accountManager;
    private TextView[] rows = new TextView[NAMES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = new SnsAccountManager(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("绑定社交账号");
        title.setGravity(Gravity.CENTER);
        int pad = UiUtils.dipToPx(this, 14);
        title.setPadding(pad, pad, pad, pad);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER);
        titleBar.addView(title);
        root.addView(titleBar);
        UiUtils.applyTitleTheme(title, this);
        for (int i = 0; i < NAMES.length; i++) {
            rows[i] = new TextView(this);
            rows[i].setPadding(pad, pad, pad, pad);
            rows[i].setTag(i);
            rows[i].setOnClickListener(this);
            root.addView(rows[i]);
        }
        setContentView(root);
        setTheme(titleBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < NAMES.length; i++) {
            rows[i].setText(NAMES[i] + "    " + (accountManager.isAuthorized(KEYS[i]) ? "已绑定" : "未绑定"));
        }
    }

    @Override
    public void onClick(View v) {
        int i = (Integer) v.getTag();
        if (!accountManager.isAuthorized(KEYS[i])) {
            Intent intent = new Intent(this, OauthManagerActivity.class);
            intent.putExtra("oauthType", OAUTH_TYPES[i]);
            startActivity(intent);
        }
    }
}
