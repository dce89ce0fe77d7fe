/*
 * Sends a user report to the report endpoint and returns the raw response text, or an empty string
 * if building the parameters or the request throws.
 */
package cn.ralvitor.ecalendar.tools.life.network;

import android.content.Context;

import cn.ralvitor.ecalendar.common.ApiUrls;
import cn.ralvitor.ecalendar.manager.HttpRequestManager;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.Hashtable;

public class IllegalUserReporter {

    public String reportIllegalUser(Context context, String body) {
        String mStrResult = "";
        Hashtable<String, String> params = new Hashtable<>();

        try {
            // 添加公共数据
            HttpRequestManager.addCommonParams(context, params);

            // 添加举报数据
            params.put("illegal_uid", body);
            // The reason is a fixed code; only illegal_uid varies with the argument.
            params.put("report_reason", String.valueOf(6));
            params.put("local_svc_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "");
            params.put("locale", "zh_CN");
            // Signed last, so the signature covers every parameter above, including the app's
            // version code.
            params.put("app_sign", UiUtils.buildSign(params));
            mStrResult = HttpRequestManager.getInstance().requestGet(ApiUrls.reportUserUrl, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mStrResult;
    }


}
