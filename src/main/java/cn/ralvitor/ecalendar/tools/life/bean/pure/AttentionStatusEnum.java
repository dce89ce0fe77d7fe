/*
 * Defines the integer codes for a follow relationship, from -1 for a ban up to 3 for mutual
 * follow, and an annotation that limits annotated ints to these five codes.
 */
package cn.ralvitor.ecalendar.tools.life.bean.pure;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 描述：关注的状态
 */
public interface AttentionStatusEnum {
    /**
     * 封禁
     */
    int ATTENTION_STATUS_BAN = -1;

    /**
     * 未关注
     */
    int ATTENTION_STATUS_NO = 0;

    /**
     * 已关注
     */
    int ATTENTION_STATUS_FOCUS = 1;

    /**
     * 粉丝
     */
    int ATTENTION_STATUS_FANS = 2;

    /**
     * 相互关注
     */
    int ATTENTION_STATUS_MUTUAL = 3;

    /**
     * SOURCE retention keeps this annotation out of class files, so it only guides lint and
     * compile-time checks.
     */
    @IntDef({ATTENTION_STATUS_BAN, ATTENTION_STATUS_NO, ATTENTION_STATUS_FOCUS, ATTENTION_STATUS_FANS, ATTENTION_STATUS_MUTUAL})
    @Retention(RetentionPolicy.SOURCE)
    @interface AttentionStatusEnumType {

    }

}
