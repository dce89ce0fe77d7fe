package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;

/**
 * 用图标字体显示文字的TextView，文字里的字形编码显示为图标（见ETAlmanacTextView）
 */
public class ETIconTextView extends ETAlmanacTextView {

    public ETIconTextView(Context context) {
        super(context);
    }

    public ETIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
