package cn.ralvitor.ecalendar.sync.account.login;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;

import java.util.Hashtable;

/**
 * Login with a phone (or account name) and password. The password is also kept as the session,
 * so the login can be renewed when the server asks for it.
 */
public class RegisterTask extends LoginTask {
    private final String account;
    private final String password;

    public RegisterTask(String account, String password, Context context) {
        super(context);
        this.account = account;
        this.password = password;
    }

    @Override
    protected String fillParams(Hashtable<String, String> params) {
        EcalendarLib lib = EcalendarLib.getInstance();
        params.put("usr", lib.doTheEncrypt(context, account, 1));
        params.put("pwd", lib.doTheEncrypt(context, password, 1));
        return ApiUrls.loginUrl;
    }

    @Override
    protected String loginName() {
        return account;
    }

    @Override
    protected String session() {
        return password;
    }

    @Override
    protected String loginType() {
        return "0";
    }
}
