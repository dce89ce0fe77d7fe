package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import cn.ralvitor.calendar.play.ResourceIds;

/**
 * 标题栏上的图标按钮：按buttonType显示对应的按钮字样（返回、收藏、日历、编辑、完成等），
 * 未设类型时显示布局中给的文字
 */
public class ETIconButtonTextView extends TextView {

    public static final int TYPE_BACK = 2;
    public static final int TYPE_COLLECT = 3;
    public static final int TYPE_CALENDAR = 13;
    public static final int TYPE_COLLECTED = 14;
    public static final int TYPE_EDIT = 15;
    public static final int TYPE_DONE = 16;

    private int buttonType = 0;

    public ETIconButtonTextView(Context context) {
        this(context, null);
    }

    public ETIconButtonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ETIconButtonTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ETIconButtonTextView);
            int type = a.getInt(ResourceIds.Styleable.ETIconButtonTextView_buttonType, 0);
            a.recycle();
            if (type != 0) {
                setButtonType(type);
            }
        }
    }

    /**
     * 设置按钮类型，显示该类型的字样
     *
     * @param type 按钮类型，如TYPE_BACK
     */
    public void setButtonType(int type) {
        buttonType = type;
        String label = labelOf(type);
        if (label != null) {
            setText(label);
        }
    }

    public int getButtonType() {
        return buttonType;
    }

    private static String labelOf(int type) {
        switch (type) {
            case TYPE_BACK:
                return "返回";
            case TYPE_COLLECT:
                return "收藏";
            case TYPE_CALENDAR:
                return "日历";
            case TYPE_COLLECTED:
                return "已收藏";
            case TYPE_EDIT:
                return "编辑";
            case TYPE_DONE:
                return "完成";
            default:
                return null;
        }
    }
}
