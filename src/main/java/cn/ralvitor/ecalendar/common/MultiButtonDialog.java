/*
 * Dialog with four buttons, inflated from a layout and sized to the full screen width. Each click
 * reports the button number 1 to 4 to an optional listener and does not dismiss the dialog itself.
 * setButtonsVisible hides or shows the middle two buttons and makes the first and last visible. A
 * touch that reaches the dialog's own onTouchEvent dismisses it.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.ralvitor.calendar.play.R;

/**
 * 用户选择或者判断框
 */
public class MultiButtonDialog extends Dialog {

    public interface OnButtonClickListener {
        void onButtonClick(int which);
    }

    private Context context;
    private LinearLayout contentView;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;

    public MultiButtonDialog(final Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notice_data_dialog_new, null);

        button1 = (Button) contentView.findViewById(R.id.button1_zxl);
        button2 = (Button) contentView.findViewById(R.id.button2_zxl);
        button3 = (Button) contentView.findViewById(R.id.button3_zxl);
        button4 = (Button) contentView.findViewById(R.id.button4_zxl);

        DisplayMetrics outMetrics = this.context.getResources().getDisplayMetrics();
        // The content takes the display width in pixels and wraps its height.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                outMetrics.widthPixels,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        button1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setOnButtonClickListener do nothing. The handlers read the field
                // on each click, so the listener can be replaced at any time.
                if (listener != null)
                    listener.onButtonClick(1);
            }
        });

        button2.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(2);
            }
        });

        button3.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(3);
            }
        });

        button4.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onButtonClick(4);
            }
        });

        setContentView(contentView);
    }

    public void setButtonsVisible(boolean showbutton2, boolean showbutton3) {
        button2.setVisibility(showbutton2 ? View.VISIBLE : View.GONE);
        button3.setVisibility(showbutton3 ? View.VISIBLE : View.GONE);
        button1.setVisibility(View.VISIBLE);
        button4.setVisibility(View.VISIBLE);
    }

    private boolean cancelOnTouchOutside = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog delivers touches here when no view in the window consumed them, such as taps
        // outside the content. cancelOnTouchOutside is not changed anywhere in this class, so such
        // a touch dismisses the dialog.
        if (cancelOnTouchOutside) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    private OnButtonClickListener listener = null;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

}
