package cn.ralvitor.ecalendar.sync.account.login;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.common.libs.EcalendarLib;

import java.util.Hashtable;

/**
 * Registers a phone with the SMS verification code and a password; the new account is signed in
 * as by a phone login.
 */
public class AccountLoginTask extends LoginTask {
    private final String phone;
    private final String password;
    private final String verifyCode;

    public AccountLoginTask(String phone, String password, String verifyCode, Context context) {
        super(context);
        this.phone = phone;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    @Override
    protected String fillParams(Hashtable<String, String> params) {
        EcalendarLib lib = EcalendarLib.getInstance();
        params.put("usr", lib.doTheEncrypt(context, phone, 1));
        params.put("pwd", lib.doTheEncrypt(context, password, 1));
        params.put("code", verifyCode);
        return ApiUrls.verifyCodeRegisterUrl;
    }

    @Override
    protected String loginName() {
        return phone;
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
