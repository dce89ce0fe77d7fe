package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.common.ETBaseListView;

/**
 * 应用通用的列表，带上下滑动方向监听（见ETBaseListView）
 */
public class ETListView extends ETBaseListView {

    public ETListView(Context context) {
        super(context);
    }

    public ETListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
