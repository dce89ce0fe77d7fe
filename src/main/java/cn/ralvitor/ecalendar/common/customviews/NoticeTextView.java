package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示提醒时间的文字，单行，过长时末尾省略
 */
public class NoticeTextView extends TextView {

    public NoticeTextView(Context context) {
        super(context);
        init();
    }

    public NoticeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoticeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
