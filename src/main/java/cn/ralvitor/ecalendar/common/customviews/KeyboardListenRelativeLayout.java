package cn.ralvitor.ecalendar.common.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出/收起的RelativeLayout：窗口因键盘变矮时为弹出，恢复高度时为收起
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final byte KEYBOARD_STATE_SHOW = -3;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_INIT = -1;

    /**
     * 键盘状态的监听
     */
    public interface KeyboardStateListener {
        /**
         * @param state KEYBOARD_STATE_SHOW 或 KEYBOARD_STATE_HIDE
         */
        void onKeyboardStateChanged(int state);
    }

    private KeyboardStateListener listener;
    private boolean hasKeyboard = false;
    private int maxHeight = 0;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxHeight = Math.max(maxHeight, h);
        // 高度减少超过屏幕的1/5视为键盘弹出
        int threshold = getResources().getDisplayMetrics().heightPixels / 5;
        if (!hasKeyboard && maxHeight - h > threshold) {
            hasKeyboard = true;
            if (listener != null) {
                listener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
            }
        } else if (hasKeyboard && maxHeight - h <= threshold) {
            hasKeyboard = false;
            if (listener != null) {
                listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
            }
        }
    }
}
