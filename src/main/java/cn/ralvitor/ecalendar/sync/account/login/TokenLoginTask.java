package cn.ralvitor.ecalendar.sync.account.login;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApiUrls;

import java.util.Hashtable;

/**
 * Login with the token a sign-in service gave: 1 Weibo, 2 QQ, 3 Renren, 4 Baidu, 5 WeChat,
 * 6 Xiaomi. The token setting then holds "100" + the type (1001 to 1006).
 */
public class TokenLoginTask extends LoginTask {
    private static final String[] TYPE_NAMES = {"", "SINA", "QQ", "RENREN", "BAIDU", "WEIXIN", "XIAOMI"};

    private final int type;
    private final String accessToken;
    private final String openId;

    public TokenLoginTask(int type, String accessToken, String openId, Context context) {
        super(context);
        this.type = type;
        this.accessToken = accessToken;
        this.openId = openId;
    }

    @Override
    protected String fillParams(Hashtable<String, String> params) {
        params.put("type", type > 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "");
        params.put("open_id", openId == null ? "" : openId);
        params.put("access_token", accessToken == null ? "" : accessToken);
        return ApiUrls.oauthLoginUrl;
    }

    @Override
    protected String loginName() {
        return "100" + type;
    }

    @Override
    protected String session() {
        return "";
    }

    @Override
    protected String loginType() {
        return String.valueOf(type);
    }
}
