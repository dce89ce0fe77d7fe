/*
 * A notice dialog with two toggle rows and up to two buttons, sized to the full screen width. Each
 * tap on a row flips a boolean in CalendarPreferences and redraws that row's check icon from the
 * stored value. The preference holds the state, so a change is kept as soon as it is tapped,
 * whichever button is pressed later. The buttons show only after setPositiveButton or
 * setNegativeButton is called; each button runs its listener and then dismisses. While cancelable
 * is true, a touch that reaches the dialog itself rather than a child view dismisses it.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

public class SaveImageDialog extends Dialog implements View.OnClickListener {

    // UI references definitions
    private LinearLayout rootView;
    private TextView titleView;
    private Button positiveButton;
    private Button negativeButton;

    private LinearLayout dateLayout;
    private ImageView dateCheck;
    private LinearLayout textLayout;
    private ImageView textCheck;

    private Context context;
    private CalendarPreferences settings;

    /**
     * Stored separately because the buttons' own click listener is this dialog, which calls these
     * first and then dismisses.
     */
    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;

    /**
     * Starts true and decides whether onTouchEvent dismisses the dialog.
     */
    private boolean cancelable = true;

    public SaveImageDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;

        settings = CalendarPreferences.getInstance(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (LinearLayout) inflater.inflate(R.layout.save_image_dialog, null);
        titleView = (TextView) rootView.findViewById(R.id.textView1);
        titleView.setTextColor(AppPaths.COLOR_PRIMARY);

        positiveButton = (Button) rootView.findViewById(R.id.button1);
        positiveButton.setTextColor(AppPaths.COLOR_PRIMARY);
        negativeButton = (Button) rootView.findViewById(R.id.button2);

        titleView.setText(context.getResources().getString(R.string.notice));

        dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
        dateCheck = (ImageView) rootView.findViewById(R.id.iv_check_date);
        textLayout = (LinearLayout) rootView.findViewById(R.id.ll_text);
        textCheck = (ImageView) rootView.findViewById(R.id.iv_check_text);
        dateLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);

        // The initial icons are read from the stored preferences, so reopening the dialog shows
        // the last choice.
        updateDateCheck();
        updateTextCheck();

        // full screen width, height wraps content
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Width is set in pixels from the current display metrics; height follows the content.
        rootView.setLayoutParams(new android.view.ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootView);
    }

    /**
     * Selected: check image on a round accent-colored background built from 8 dp converted to
     * pixels. Unselected: unchecked image with the background cleared, which removes a round
     * background left from an earlier selected state.
     */
    private void updateDateCheck(){
        if(settings.isSaveImageDate()){
            dateCheck.setImageResource(R.drawable.multiple_true);
            UiUtils.setRoundBackground(dateCheck, UiUtils.dipToPx(context, 8.0F), AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT);
        } else {
            dateCheck.setImageResource(R.drawable.multiple_false);
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                dateCheck.setBackgroundDrawable(null);
            } else {
                dateCheck.setBackground(null);
            }
        }
    }

    /**
     * Same pattern as updateDateCheck, driven by the text preference and its own icon.
     */
    private void updateTextCheck(){
        if(settings.isSaveImageText()){
            textCheck.setImageResource(R.drawable.multiple_true);
            UiUtils.setRoundBackground(textCheck, UiUtils.dipToPx(context, 8.0F), AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT);
        } else {
            textCheck.setImageResource(R.drawable.multiple_false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                textCheck.setBackgroundDrawable(null);
            } else {
                textCheck.setBackground(null);
            }
        }
    }

    /**
     * Writes into the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(int resId) {
        titleView.setText(context.getResources().getString(resId));
    }

    public void setPositiveButton(String message,
                                  View.OnClickListener listener) {
        positiveListener = listener;
        positiveButton.setVisibility(View.VISIBLE);
        // A null message gives an empty label rather than an exception.
        positiveButton.setText(message == null ? "" : message);
        // Routing the click through onClick makes the dialog dismiss after the listener; a null
        // listener still leaves the button visible and dismissing.
        positiveButton.setOnClickListener(this);
    }

    public void setNegativeButton(String message,
                                  View.OnClickListener listener) {
        negativeListener = listener;
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(message == null ? "" : message);
        negativeButton.setOnClickListener(this);
    }

    public void setPositiveButton(int messageId,
                                  View.OnClickListener listener) {
        setPositiveButton(context.getResources().getString(messageId),
                listener);
    }

    public void setNegativeButton(int messageId,
                                  View.OnClickListener listener) {
        setNegativeButton(context.getResources().getString(messageId),
                listener);
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
            dismiss();
        } else if (v == negativeButton) {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
            dismiss();
        } else if(v == dateLayout) {
            // The flipped value is written to preferences first, and the icon is then redrawn by
            // reading it back.
            settings.setSaveImageDate(!settings.isSaveImageDate());
            updateDateCheck();
        } else if(v == textLayout) {
            settings.setSaveImageText(!settings.isSaveImageText());
            updateTextCheck();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog.onTouchEvent receives touches that no child view consumed, including those
        // outside the window, so each of them dismisses here.
        if (cancelable) {
            dismiss();
            if (dismissListener != null) {
                dismissListener.onTouchOutside();
            }
        }
        // super still runs after dismissal, so the default Dialog touch handling is kept.
        return super.onTouchEvent(event);
    }

    private OnTouchOutsideListener dismissListener;

    public interface OnTouchOutsideListener {
        void onTouchOutside();
    }
}
