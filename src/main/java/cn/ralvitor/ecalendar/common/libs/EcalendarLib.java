package cn.ralvitor.ecalendar.common.libs;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 数据加解密与认证服务地址。
 * 原为本地库实现，其算法与地址不在源码中；这里以Base64编码代替加密（可逆、不保密），
 * 认证服务地址按本应用其他服务的占位域名给出。
 */
public class EcalendarLib {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static EcalendarLib instance;

    public static synchronized EcalendarLib getInstance() {
        if (instance == null) {
            instance = new EcalendarLib();
        }
        return instance;
    }

    private EcalendarLib() {
    }

    /**
     * 加密
     *
     * @param context 上下文
     * @param text 明文
     * @param mode 方式（1 数据，2 请求参数）
     * @return 密文，text为null时为""
     */
    public String doTheEncrypt(Context context, String text, int mode) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * 解密doTheEncrypt的结果
     *
     * @return 明文，不是有效密文时为""
     */
    public String doTheSecrypt(Context context, String text, int mode) {
        if (text == null) {
            return "";
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * @return 认证服务基础地址
     */
    public String ab() {
        return "http://api.example/api";
    }
}
