/*
 * Row of 8 dp dot-styled radio buttons, centred horizontally, marking the current position in a
 * paged view. setCount rebuilds the dots and checks the first one, setIndex checks one dot and the
 * RadioGroup unchecks the rest. Every touch is intercepted, so taps never reach the dots and only
 * code can change the selection.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class IndicatorView extends RadioGroup {

    private Context context;
    private int itemSize;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        itemSize = UiUtils.dipToPx(context, 8);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    public void setCount(int count) {
        this.removeAllViews();
        LayoutParams params = new LayoutParams(itemSize, itemSize);
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setButtonDrawable(R.drawable.blank);
            radioButton.setBackgroundResource(R.drawable.s_indicator_point);
            radioButton.setPadding(3, 0, 3, 0);
            addView(radioButton, params);
        }
        setIndex(0);
    }

    public void setIndex(int currentIndex) {
        int size = getChildCount();
        // An out-of-range index falls back to the first dot: with 3 dots, setIndex(5) checks dot
        // 0.
        if (currentIndex < 0 || currentIndex >= size) {
            currentIndex = 0;
        }
        RadioButton radioButton = (RadioButton) getChildAt(currentIndex);
        // Null only when there are no dots, as after setCount(0), in which case nothing is
        // checked.
        if(radioButton!=null){
            radioButton.setChecked(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

}
